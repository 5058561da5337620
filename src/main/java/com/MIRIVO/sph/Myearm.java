/*
 * Earnings screen with a titled top bar whose back button leaves with the exit animation; it stays
 * listed in ExitAppUtils from setContentView until onDestroy.
 */
package com.MIRIVO.sph;

import android.view.View;
import android.widget.TextView;

import com.MIRIVO.sph.reporterror.ExitAppUtils;

/**
 * 我的收益
 */
public class Myearm extends BaseActivity {

	@Override
	protected void setContentView() {
		setContentView(R.layout.myearm);
		// Paired with delActivity in onDestroy, so the shared list drops this screen once it is
		// destroyed.
		ExitAppUtils.getInstance().addActivity(this);
	}

	@Override
	protected void findView() {
		((TextView) findViewById(R.id.top_bar_titleTv)).setText("我的收益");
		findViewById(R.id.top_bar_rightBtn).setVisibility(View.INVISIBLE);
		findViewById(R.id.top_bar_backBtn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						back();
					}
				});
	}

	@Override
	protected void init() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitAppUtils.getInstance().delActivity(this);
	}
}

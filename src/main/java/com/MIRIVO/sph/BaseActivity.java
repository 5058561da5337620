/*
 * Base screen whose onCreate runs setContentView(), findView() and init() in that order, so views
 * exist before findView() looks them up.
 */
package com.MIRIVO.sph;

import android.app.Activity;
import android.os.Bundle;

/**
 * 所有界面的基类：onCreate 中依次调用 setContentView()、findView()、init()
 */
public abstract class BaseActivity extends Activity {
	protected boolean isCanTouchBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView();
		findView();
		init();
	}

	protected abstract void setContentView();

	protected abstract void findView();

	protected abstract void init();

	/**
	 * 离开当前界面，带退出动画
	 */
	protected void back() {
		finish();
		// Called right after finish() so this exit animation replaces the default one.
		overridePendingTransition(R.anim.activity_exit_in_anim,
				R.anim.activity_exit_out_anim);
	}
}

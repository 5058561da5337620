/*
 * Shows a web page in a WebView inside a pull-to-refresh layout, taking the address and title from
 * intent extras or from the query of a VIEW intent's data URI. init works out the address, widens
 * the pull distance once the layout is measured, loads the page, and installs a chrome client.
 * That client reports progress through the handler, which switches the refresh spinner and the
 * error panel. Pulling down or tapping the error panel reloads the same address. The activity
 * registers itself with ExitAppUtils when created and, when destroyed, removes itself and destroys
 * the WebView.
 */
package com.MIRIVO.sph;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.MIRIVO.sph.reporterror.ExitAppUtils;

import java.lang.reflect.Field;

public class WebViewAct extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener {
	private WebView wv;
	private TextView titleTv;
	/**
	 * Last load progress multiplied by ten, so it runs from 0 to 1000; it is reset to 0 when a
	 * load finishes or fails.
	 */
	private int position = 0;
	/**
	 * Gates the loading branch of the handler; it starts true and the error panel's click sets it
	 * true again.
	 */
	private boolean isloading = true;
	/**
	 * Message codes posted to handler; the three values only need to differ from one another.
	 */
	private final static int WEBVIEW_ACTION = 0x123;
	private final static int WEBVIEW_FINISHED = 0x124;
	private final static int WEBVIEW_ERR = 0x125;
	private String urlStr = "";
	private String titleStr = "";
	private RelativeLayout frame;
	private ImageView errBar;
	private TextView errText;
	private ImageView errImg;
	private SwipeRefreshLayout mRefreshLayout;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_web_view);
		ExitAppUtils.getInstance().addActivity(this);
	}

	@Override
	protected void findView() {
		titleTv = (TextView) findViewById(R.id.top_bar_titleTv);
		frame = (RelativeLayout) findViewById(R.id.activity_web_view_neterr);
		errBar = (ImageView) findViewById(R.id.net_err_iv);
		errText = (TextView) findViewById(R.id.net_err_textview);
		errImg = (ImageView) findViewById(R.id.net_err_imageView);
		mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_webview_swipe_ly);
		findViewById(R.id.top_bar_backBtn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						back();
					}
				});
		findViewById(R.id.top_bar_rightBtn).setVisibility(View.INVISIBLE);
		wv = (WebView) findViewById(R.id.activity_wev_view_wv);
	}

	@Override
	protected void init() {
		urlStr = getIntent().getStringExtra("key_url");
		titleStr = getIntent().getStringExtra("key_title");
		// The layout's own title text takes precedence; the extra is used only when the title view
		// is empty.
		if (titleTv.getText() == null || "".equals(titleTv.getText().toString())) {
			titleTv.setText(titleStr);
		}
		if(urlStr==null||urlStr.equals("")){
			String action=getIntent().getAction();
			if(Intent.ACTION_VIEW.equals(action)){
				Uri uri=getIntent().getData();
				if(uri!=null){
					urlStr=uri.getQueryParameter("Url");
					titleStr=uri.getQueryParameter("HomeDescription");
				}
			}else{
				if(getIntent().getStringExtra("parameters")!=null){
					urlStr=getIntent().getStringExtra("parameters");
					titleStr="";
				}
			}
			
		}

		// 向下增大SwipeRefreshLayout的重裝距离
		ViewTreeObserver vo = mRefreshLayout.getViewTreeObserver();
		// Runs after a layout pass, when the parent's height is known, and removes itself at the
		// end so the distance is set once.
		vo.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				DisplayMetrics metrics = getResources().getDisplayMetrics();

				// The pull distance is 40% of the parent height, capped at 300 dp; for example, a
				// 1600 px parent at density 3 gives min(640, 900) = 640 px.
				float mDistanceToTriggerSync = Math.min(
						((View) mRefreshLayout.getParent()).getHeight() * 0.4f,
						300 * metrics.density);

				// The private mDistanceToTriggerSync field is written by reflection; if it is
				// absent or inaccessible, the exception is printed and the default distance stays.
				try {
					Field field = SwipeRefreshLayout.class
							.getDeclaredField("mDistanceToTriggerSync");
					field.setAccessible(true);
					field.setFloat(mRefreshLayout, mDistanceToTriggerSync);
				} catch (Exception e) {
					e.printStackTrace();
				}

				ViewTreeObserver obs = mRefreshLayout.getViewTreeObserver();
				obs.removeOnGlobalLayoutListener(this);
			}
		});

		// 设置SwipeRefreshLayout的下拉回调函数
		mRefreshLayout.setOnRefreshListener(this);

		// 设置SwipeRefreshLayout下拉出现的进度圈的颜色
		mRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
				android.R.color.holo_red_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_green_light);

		// 设置SwipeRefreshLayout的最小高度
		mRefreshLayout.setMinimumHeight(10);

		if (urlStr != null && !urlStr.matches("(?i)https?://.*")) {
			urlStr = "";
		}
		wv.loadUrl(urlStr);
		errBar.setVisibility(View.GONE);
		if (wv != null) {
			wv.setWebChromeClient(new WebChromeClient() {

				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					super.onProgressChanged(view, newProgress);
					// Progress arrives as 0 to 100; for example, 57 becomes 570 and posts
					// WEBVIEW_ACTION, while 100 becomes 1000 and posts WEBVIEW_FINISHED.
					position = newProgress * 10;
					if (position < 1000) {
						handler.sendEmptyMessage(WEBVIEW_ACTION);
					} else if (position >= 1000) {
						handler.sendEmptyMessage(WEBVIEW_FINISHED);
					}
				}
			});
			wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			wv.getSettings().setJavaScriptEnabled(true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-enables the back-handling flag inherited from BaseActivity each time the activity
		// returns to the foreground.
		isCanTouchBack = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitAppUtils.getInstance().delActivity(this);
		if (wv != null) {
			wv.destroy();
		}
	}

	/**
	 * Created on the main thread with no looper argument, so messages are handled on the UI
	 * thread, where every case changes views.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WEBVIEW_ACTION:
				// While loading, each progress step shows the page, hides the error panel and
				// keeps the spinner on.
				if (isloading) {
					wv.setVisibility(View.VISIBLE);
					errImg.setVisibility(View.GONE);
					errText.setVisibility(View.GONE);
					frame.setVisibility(View.GONE);
					mRefreshLayout.setRefreshing(true);
				}
				break;
			case WEBVIEW_FINISHED:
				wv.setVisibility(View.VISIBLE);
				position = 0;
				mRefreshLayout.setRefreshing(false);
				break;
			// Replaces the page with the error panel; tapping the panel reloads urlStr and sets
			// isloading again.
			case WEBVIEW_ERR:
				frame.setVisibility(View.VISIBLE);
				errImg.setVisibility(View.VISIBLE);
				errText.setVisibility(View.VISIBLE);
				position = 0;
				wv.setVisibility(View.GONE);
				frame.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						wv.loadUrl(urlStr);
						isloading = true;
					}
				});
				break;
			}
		}
	};

	/**
	 * 重写回调方法
	 */
	@Override
	public void onRefresh() {
		// Pull-to-refresh reloads the resolved address; the WEBVIEW_FINISHED message from progress
		// reports later stops the spinner.
		wv.loadUrl(urlStr);
	}
}

package com.MIRIVO.sph;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.MIRIVO.sph.reporterror.ExitAppUtils;

import java.lang.reflect.Field;

public class WebViewClientAct extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener{
	private WebView wv;
	private TextView titleTv;
	/**
	 * Message codes posted to handler by the WebViewClient callbacks.
	 */
	private final static int WEBVIEW_ACTION = 0x123;
	private final static int WEBVIEW_FINISHED = 0x124;
	private final static int WEBVIEW_ERR = 0x125;
	/**
	 * Both are read from the key_title and key_url extras in init; urlStr is what refresh and the
	 * error panel reload, not the page currently shown.
	 */
	private String urlStr, titleStr;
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
		
		findViewById(R.id.top_bar_backBtn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						back();
					}
				});
		findViewById(R.id.top_bar_rightBtn).setVisibility(View.INVISIBLE);
		wv = (WebView) findViewById(R.id.activity_wev_view_wv);
		mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_webview_swipe_ly);
	}

	@Override
	protected void init() {
		titleStr = getIntent().getStringExtra("key_title");
		urlStr = getIntent().getStringExtra("key_url");
		// The layout's own title text takes precedence; the extra fills the title only when the
		// view is empty.
		if (titleTv.getText() == null || "".equals(titleTv.getText().toString())) {
			titleTv.setText(titleStr);
		}
		wv.loadUrl(urlStr);
		errBar.setVisibility(View.GONE);

		// 向下增大SwipeRefreshLayout的重裝距离
		ViewTreeObserver vo = mRefreshLayout.getViewTreeObserver();
		// Waits for a layout pass so the parent's height is known, then removes itself so the
		// distance is set only once.
		vo.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				DisplayMetrics metrics = getResources().getDisplayMetrics();

				// The pull distance is 40% of the parent height, capped at 300 dp; for example, a
				// 1000 px parent at density 2 gives min(400, 600) = 400 px.
				float mDistanceToTriggerSync = Math.min(
						((View) mRefreshLayout.getParent()).getHeight() * 0.4f,
						300 * metrics.density);

				// Writes the private mDistanceToTriggerSync field by reflection; on any failure
				// the stack trace is printed and the default distance remains.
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
		if (wv != null) {
			wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			wv.getSettings().setJavaScriptEnabled(true);
			wv.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// App-scheme links open in WebViewAct, whose VIEW branch reads the link's Url
					// and HomeDescription query parameters; every other link loads in this same
					// view. Returning true in both cases keeps the WebView from handling the link
					// itself.
					if (url.startsWith("newapp://sph.app")) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url),
							WebViewClientAct.this, WebViewAct.class));
					} else {
						view.loadUrl(url);
					}
					return true;
				}

				@Override
				public void onPageStarted(WebView view, String url,
						Bitmap favicon) {
					// The message is posted from a short-lived thread, but handler still processes
					// it on the UI thread, where the views are changed.
					new Thread() {
						public void run() {
							handler.sendEmptyMessage(WEBVIEW_ACTION);
						}
					}.start();
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					new Thread() {
						public void run() {
							handler.sendEmptyMessage(WEBVIEW_FINISHED);
						}
					}.start();
				}

				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					// Posts directly; WEBVIEW_ERR hides the page and shows the tap-to-retry panel.
					handler.sendEmptyMessage(WEBVIEW_ERR);
				}

			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-enables the back-handling flag inherited from BaseActivity whenever the activity
		// resumes.
		this.isCanTouchBack=true;
	}

	protected void onDestroy() {
		super.onDestroy();
		ExitAppUtils.getInstance().delActivity(this);
		if (wv != null) {
			wv.destroy();
		}
	}

	/**
	 * Bound to the main thread's looper because it is created with the activity, so every case
	 * below may touch views.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A page start shows the WebView, hides any error panel and turns the spinner on.
			case WEBVIEW_ACTION:
				wv.setVisibility(View.VISIBLE);
				frame.setVisibility(View.GONE);
				mRefreshLayout.setRefreshing(true);
				break;
			case WEBVIEW_FINISHED:
				mRefreshLayout.setRefreshing(false);
				break;
			case WEBVIEW_ERR:
				// Stops the spinner first so a failed load does not leave it running, then swaps
				// the page for the error panel.
				mRefreshLayout.setRefreshing(false);
				frame.setVisibility(View.VISIBLE);
				errImg.setVisibility(View.VISIBLE);
				errText.setVisibility(View.VISIBLE);
				wv.setVisibility(View.GONE);
				frame.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						wv.loadUrl(urlStr);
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
		// Pull-to-refresh reloads the starting address; onPageFinished then stops the spinner.
		wv.loadUrl(urlStr);
	}
}

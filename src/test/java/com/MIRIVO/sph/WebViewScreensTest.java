package com.MIRIVO.sph;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;


import com.MIRIVO.sph.reporterror.ExitAppUtils;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WebViewScreensTest {
	private static final String URL = "https://example.com/page";

	static void await(BooleanSupplier done) throws InterruptedException {
		// Polls up to 300 times, sleeping 10 ms and then running queued main-looper tasks, which
		// gives work from other threads about 3 seconds; the final assert fails if done never
		// turns true.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private static <T extends Activity> ActivityController<T> start(Class<T> c, Intent i) {
		// setClass fills in the component, so the same helper serves plain intents and VIEW deep
		// links; setup() brings the screen to resumed and visible.
		return Robolectric.buildActivity(c, i.setClass(RuntimeEnvironment.getApplication(), c)).setup();
	}

	private static Intent page() {
		return new Intent().putExtra("key_url", URL).putExtra("key_title", "标题");
	}

	private static WebView webView(Activity a) {
		return a.findViewById(R.id.activity_wev_view_wv);
	}

	private static String loaded(Activity a) {
		return shadowOf(webView(a)).getLastLoadedUrl();
	}

	@Test
	public void showsTitleLoadsPageAndProgressDrivesSpinner() {
		WebViewAct a = start(WebViewAct.class, page()).get();
		WebView wv = webView(a);
		SwipeRefreshLayout swipe = a.findViewById(R.id.activity_webview_swipe_ly);
		assertEquals("标题", ((TextView) a.findViewById(R.id.top_bar_titleTv)).getText().toString());
		assertEquals(URL, loaded(a));
		assertTrue(wv.getSettings().getJavaScriptEnabled());
		WebChromeClient chrome = shadowOf(wv).getWebChromeClient();
		// Progress below 100 is expected to show the spinner and 100 to hide it; idle() runs any
		// UI work the callback posted.
		chrome.onProgressChanged(wv, 40);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(swipe.isRefreshing());
		chrome.onProgressChanged(wv, 100);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(swipe.isRefreshing());
	}

	@Test
	public void deepLinkReachesScreenAndLoadsItsUrl() {
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("newapp://sph.app?Url="
				+ Uri.encode(URL) + "&HomeDescription=home"));
		assertEquals(WebViewAct.class.getName(), RuntimeEnvironment.getApplication()
				.getPackageManager().resolveActivity(link, 0).activityInfo.name);
		assertEquals(URL, loaded(start(WebViewAct.class, link).get()));
		link.setData(Uri.parse("newapp://sph.app?Url=file:///etc/hosts"));
		// A file: URL in the link is expected not to load, leaving the last loaded URL empty.
		assertEquals("", loaded(start(WebViewAct.class, link).get()));
	}

	@Test
	public void pushedParametersUrlIsLoaded() {
		assertEquals(URL, loaded(start(WebViewAct.class, new Intent().putExtra("parameters", URL)).get()));
	}

	@Test
	public void pullingDownReloadsPage() throws Exception {
		WebViewAct a = start(WebViewAct.class, page()).get();
		webView(a).loadUrl("about:blank");
		// Calls the private mListener of SwipeRefreshLayout as a pull-down would; only a reload
		// brings URL back after the about:blank load.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(a.findViewById(R.id.activity_webview_swipe_ly))).onRefresh();
		assertEquals(URL, loaded(a));
	}

	@Test
	public void inAppBrowserKeepsLinksAndRecoversFromError() throws Exception {
		WebViewClientAct a = start(WebViewClientAct.class, page()).get();
		WebView wv = webView(a);
		SwipeRefreshLayout swipe = a.findViewById(R.id.activity_webview_swipe_ly);
		WebViewClient client = shadowOf(wv).getWebViewClient();
		assertEquals(URL, loaded(a));
		// Ordinary links are expected to load in place, while a newapp: link starts WebViewAct and
		// leaves the current page as it was.
		assertTrue(client.shouldOverrideUrlLoading(wv, "https://example.com/link"));
		assertEquals("https://example.com/link", loaded(a));
		assertTrue(client.shouldOverrideUrlLoading(wv, "newapp://sph.app?Url=x"));
		assertEquals(WebViewAct.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals("https://example.com/link", loaded(a));
		client.onPageStarted(wv, URL, null);
		await(swipe::isRefreshing);
		client.onPageFinished(wv, URL);
		await(() -> !swipe.isRefreshing());

		// A load error is expected to hide the WebView and show the error panel; clicking the
		// panel reloads URL, and the next page start swaps them back.
		client.onReceivedError(wv, WebViewClient.ERROR_CONNECT, "down", URL);
		shadowOf(Looper.getMainLooper()).idle();
		View panel = a.findViewById(R.id.activity_web_view_neterr);
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals(View.GONE, wv.getVisibility());
		panel.performClick();
		assertEquals(URL, loaded(a));
		client.onPageStarted(wv, URL, null);
		await(() -> wv.getVisibility() == View.VISIBLE && panel.getVisibility() == View.GONE);
	}

	@Test
	public void backButtonLeavesWithExitAnimation() {
		WebViewAct a = start(WebViewAct.class, page()).get();
		a.findViewById(R.id.top_bar_backBtn).performClick();
		assertTrue(a.isFinishing());
		// The recorded exit animation must be the one BaseActivity.back() passes to
		// overridePendingTransition.
		assertEquals(R.anim.activity_exit_out_anim, shadowOf(a).getPendingTransitionExitAnimationResourceId());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void liveScreensAreHeldUntilDestroyed() throws Exception {
		// Reads ExitAppUtils's private list by reflection to check that the screen is added during
		// setup and removed once destroyed.
		Field f = ExitAppUtils.class.getDeclaredField("activityList");
		f.setAccessible(true);
		List<Activity> live = (List<Activity>) f.get(ExitAppUtils.getInstance());
		ActivityController<WebViewClientAct> c = start(WebViewClientAct.class, page());
		assertTrue(live.contains(c.get()));
		c.pause().stop().destroy();
		assertFalse(live.contains(c.get()));
	}
}

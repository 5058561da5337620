/*
 * Robolectric tests of the withdrawal screen against a local CustomerServer on a free port, with
 * NetController.SERVER pointed at it and the customer ID and payment account stored in
 * preferences. Each test opens WithDrawActivity with a canUseMoney extra, types an amount and
 * clicks withdraw, then checks toasts, the result dialog and the next screen.
 */
package com.MIRIVO.sph;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.MIRIVO.sph.net.NetController;
import com.MIRIVO.sph.util.PreferenceUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.CustomerServer;

@RunWith(RobolectricTestRunner.class)
public class WithDrawActivityTest {
	private HttpServer server;

	@Before
	public void startServer() throws Exception {
		// Port 0 picks a free port; customer 1001 starts with 1000 to withdraw and revenue 300.
		server = CustomerServer.start(0, "1001:1000:300");
		// SERVER is static, so each test resets it to its own server before any request.
		NetController.SERVER = "http://127.0.0.1:" + server.getAddress().getPort();
		RuntimeEnvironment.getApplication().getSharedPreferences(PreferenceUtils.NAME, 0).edit()
				.putString(PreferenceUtils.CUSTOMERID, "1001")
				.putString(PreferenceUtils.AIPAYACCOUNT, "me@alipay.com").commit();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private static WithDrawActivity start(String canUseMoney) {
		return Robolectric.buildActivity(WithDrawActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				WithDrawActivity.class).putExtra("canUseMoney", canUseMoney)).setup().get();
	}

	private static void withDraw(WithDrawActivity a, String money) {
		((EditText) a.findViewById(R.id.with_draw_momeyE)).setText(money);
		a.findViewById(R.id.with_draw_tixianBtn).performClick();
	}

	@Test
	public void showsAccountAndAvailableAmount() {
		WithDrawActivity a = start("120.50");
		assertEquals("提现支付宝：me@alipay.com", ((TextView) a.findViewById(R.id.with_draw_account)).getText().toString());
		CharSequence hint = ((TextView) a.findViewById(R.id.with_draw_hint)).getText();
		assertEquals("可提现金额￥120.50，每日提现上限 50000元", hint.toString());
		assertEquals(2, ((Spanned) hint).getSpans(0, hint.length(), ForegroundColorSpan.class).length);
	}

	@Test
	public void badAmountsShowToastAndSendNothing() throws Exception {
		WithDrawActivity a = start("120.50");
		String[][] cases = {{"", "请输入正确的提现金额"}, {"abc", "请输入正确的提现金额"},
				{"60000", "每日最大提现额度为50000元"}, {"200", "输入的金额大于可提现金额，请重新输入"},
				{"0", "请输入正确的提现金额"}};
		for (String[] c : cases) {
			withDraw(a, c[0]);
			// The input is the failure message, so a failing case names itself.
			assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
		}
		// Waits and drains the main looper so a request sent by mistake would show up as an extra
		// toast or a dialog.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(cases.length, ShadowToast.shownToastCount());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void goodAmountShowsDialogThenOpensMyEarnings() throws Exception {
		WithDrawActivity a = start("120.50");
		withDraw(a, "100");
		// The button is expected to stay disabled while the request is in flight.
		assertFalse(a.findViewById(R.id.with_draw_tixianBtn).isEnabled());
		WebViewScreensTest.await(() -> ShadowDialog.getLatestDialog() != null);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("您提现的100元将会打到您me@alipay.com支付宝账户中，请在3-7天之间查看支付宝余额变动",
				((TextView) d.findViewById(R.id.sph_dialog_message)).getText().toString());
		// The right button is GONE, the state SPHDialog.setBtnCount(1) sets.
		assertEquals(View.GONE, d.findViewById(R.id.sph_dialog_rightBtn).getVisibility());
		TextView ok = d.findViewById(R.id.sph_dialog_leftBtn);
		assertEquals("知道了", ok.getText().toString());
		ok.performClick();
		assertEquals(Myearm.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void refusalShowsServerErrorMessage() throws Exception {
		WithDrawActivity a = start("5000");
		// The client check passes, since 2000 is within 5000 and under 50000, but the server holds
		// only 1000 for customer 1001, so it replies with Success false and this ErrorMessage, and
		// the button is expected to be enabled again.
		withDraw(a, "2000");
		WebViewScreensTest.await(() -> "可提现金额不足".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(a.findViewById(R.id.with_draw_tixianBtn).isEnabled());
	}

	@Test
	public void noReplyShowsNetworkError() throws Exception {
		WithDrawActivity a = start("120.50");
		withDraw(a, "100");
		WebViewScreensTest.await(() -> ShadowDialog.getLatestDialog() != null);
		ShadowDialog.getLatestDialog().cancel();
		// The first withdrawal of 100 leaves 900 on the server; once it is stopped, the next
		// request fails to connect and the screen is expected to show the network error toast.
		server.stop(0);
		withDraw(a, "10");
		WebViewScreensTest.await(() -> "网络连接异常".equals(ShadowToast.getTextOfLatestToast()));
	}
}

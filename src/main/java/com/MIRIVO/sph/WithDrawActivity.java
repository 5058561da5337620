/*
 * Lets the user withdraw an amount to the account stored in preferences, showing the available
 * balance passed by the caller and the daily limit. A button tap checks the entered amount against
 * the limit, the balance and zero, then sends a CustomerWithDraw request through NetController
 * while the button is disabled. onNetResult parses the JSON reply into a success flag plus totals
 * or an error message. onNetComplete then re-enables the button and shows either a confirmation
 * dialog that leads to Myearm or a toast with the error. Umeng analytics is told about resume,
 * pause and each successful withdrawal.
 */
package com.MIRIVO.sph;

import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.MIRIVO.sph.listener.OnNetResultListener;
import com.MIRIVO.sph.net.NetController;
import com.MIRIVO.sph.reporterror.ExitAppUtils;
import com.MIRIVO.sph.util.PreferenceUtils;
import com.MIRIVO.sph.util.SToast;
import com.MIRIVO.sph.widget.SPHDialog;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 提现界面
 * 
 */
public class WithDrawActivity extends BaseActivity implements View.OnClickListener,
		OnNetResultListener {

	private static final String TOTALMONEY = "TotalFinancialMoney";
	private static final String TOTALREVENCE = "TotalRevenue";
	private static final String TOTALWITHDRAW = "TotalWithDraw";
	/**
	 * Daily withdrawal cap in yuan, kept as a string so it can be appended to the hint and parsed
	 * for the check.
	 */
	private static final String MAX_MONEY = "50000";
	/**
	 * realMoney is the trimmed amount as typed, sent to the server and shown in the success
	 * dialog; account is the payout account read from preferences.
	 */
	private String realMoney,account;

	private TextView accountName, hint, title;
	private ImageButton back, right;
	private EditText moneyE;
	private Button tixianBtn;
	private NetController mNetController;
	private SPHDialog dialog;
	/**
	 * Request flag passed to requestNet for the withdrawal call.
	 */
	private static final int WITH_DRAW = 0x123;
	private String canUseMoney;
	/**
	 * Filled by onNetResult: the totals from a successful reply, or the server's error message.
	 */
	private String TotalFinancialMoney, TotalRevenue, TotalWithDraw, errMsg;
	/**
	 * Outcome of the latest request; withDraw resets it and onNetComplete reads it.
	 */
	private boolean isSucce;

	@Override
	protected void setContentView() {
		setContentView(R.layout.with_draw);
		ExitAppUtils.getInstance().addActivity(this);
		// The controller is created once and reused for every request from this screen.
		if (mNetController == null) {
			mNetController = new NetController();
		}
	}

	@Override
	protected void findView() {
		back = (ImageButton) findViewById(R.id.top_bar_backBtn);
		right = (ImageButton) findViewById(R.id.top_bar_rightBtn);
		title = (TextView) findViewById(R.id.top_bar_titleTv);
		accountName = (TextView) findViewById(R.id.with_draw_account);
		hint = (TextView) findViewById(R.id.with_draw_hint);
		moneyE = (EditText) findViewById(R.id.with_draw_momeyE);
		tixianBtn = (Button) findViewById(R.id.with_draw_tixianBtn);
		
	}

	@Override
	protected void init() {
		Intent intent = getIntent();
		account = PreferenceUtils.getAipayaccount(this);
		// Balance string from the caller; it is displayed as is and parsed as a double only when
		// validating.
		canUseMoney = intent.getStringExtra("canUseMoney");
		back.setOnClickListener(this);
		tixianBtn.setOnClickListener(this);
		right.setVisibility(View.GONE);
		title.setText("提现");
		accountName.setText("提现支付宝：" + account);
		hint.setText("可提现金额");
		// The hint reads 可提现金额￥<balance>，每日提现上限 50000元, with the balance and the cap coloured.
		// Each span covers its whole segment; for example, ￥1200.50 gives a span of length 8.
		SpannableStringBuilder dayBuilder = new SpannableStringBuilder("￥"
				+ canUseMoney);
		ForegroundColorSpan daySpan = new ForegroundColorSpan(
				Color.parseColor("#fc655e"));
		dayBuilder.setSpan(daySpan, 0, ("￥" + canUseMoney).length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		hint.append(dayBuilder);
		hint.append("，每日提现上限 ");
		SpannableStringBuilder dayBuilder1 = new SpannableStringBuilder(MAX_MONEY);
		ForegroundColorSpan daySpan1 = new ForegroundColorSpan(
				Color.parseColor("#fc655e"));
		dayBuilder1.setSpan(daySpan1, 0, MAX_MONEY.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		hint.append(dayBuilder1);
		hint.append("元");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitAppUtils.getInstance().delActivity(this);
		// Cancels the controller's task and dismisses the dialog, so neither outlives the
		// destroyed activity's window.
		if (mNetController != null) {
			mNetController.cancelTask();
		}
		if(dialog!=null){
			dialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_backBtn:
			back();
			break;
		case R.id.with_draw_tixianBtn:
			// Checks run in order: blank input, unparsable number, above the 50000 cap, above the
			// balance, then zero or negative. For example, with a balance of 1200.5, an input of
			// 1300 passes the cap check but fails the balance check, while 0 reaches the last
			// check.
			if (moneyE.getText() == null
					|| "".equals(moneyE.getText().toString().trim())) {
				SToast.showToast("请输入正确的提现金额", this);
				return;
			} else {
				realMoney = moneyE.getText().toString().trim();
				double tempreal;
				try {
					tempreal=Double.parseDouble(realMoney);
				} catch (NumberFormatException e) {
					// 输入无法解析为金额
					SToast.showToast("请输入正确的提现金额", this);
					return;
				}
				double tempMAX=Double.parseDouble(MAX_MONEY);
				double tempcanUse=Double.parseDouble(canUseMoney);
				if(tempreal>tempMAX){
					SToast.showToast("每日最大提现额度为50000元", this);
					return;
				}else if(tempreal>tempcanUse){
					SToast.showToast("输入的金额大于可提现金额，请重新输入", this);
					return;
				}else if(tempreal<=0){
					SToast.showToast("请输入正确的提现金额", this);
					return;
				}else{
					withDraw();
				}
			}
			break;
		}
	}

	private void withDraw() {
		// Clearing the previous outcome first means a reply that cannot be parsed is reported as a
		// failure, not as the last request's result.
		isSucce = false;
		errMsg = null;
		try {
			// Keys and values are parallel arrays: CustomerID goes with the stored customer id and
			// FinancialMoney with the entered amount, unchanged.
			String[] keys = mNetController.getStrArr("CustomerID",
					"FinancialMoney");
			String[] values = mNetController.getStrArr(
					PreferenceUtils.getCustomerID(this), realMoney);
			String param = mNetController.getJsonStr(keys, values);
			mNetController.requestNet("Customer/CustomerWithDraw", param, this,
					WITH_DRAW);
			// Disabled only after the request is issued, so a request that throws during setup
			// leaves the button usable; onNetComplete enables it again.
			tixianBtn.setEnabled(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onNetResult(String jsonResult, int flag) {
		try {
			JSONObject jobj = new JSONObject(jsonResult);
			// Success must be present and read as the string true; any other value takes the
			// failure branch.
			if (jobj.has("Success") && "true".equals(jobj.getString("Success"))) {
				// 请求成功，存储返回的返回值
				isSucce = true;
				if (jobj.has(TOTALMONEY)) {
					TotalFinancialMoney = jobj.getString(TOTALMONEY);
				}
				if (jobj.has(TOTALREVENCE)) {
					TotalRevenue = jobj.getString(TOTALREVENCE);
				}
				if (jobj.has(TOTALWITHDRAW)) {
					TotalWithDraw = jobj.getString(TOTALWITHDRAW);
				}
			} else {
				// 请求失败，存储错误信息
				isSucce = false;
				if (jobj.has("ErrorMessage")) {
					errMsg = jobj.getString("ErrorMessage");
				}
			}
		} catch (Exception e) {
			// A reply that is not valid JSON is only printed, leaving isSucce false as set by
			// withDraw.
			e.printStackTrace();
		}
	}

	@Override
	public void onNetComplete(int flag) {
		// Re-enables the button whatever the outcome, then reports using the state onNetResult
		// left.
		tixianBtn.setEnabled(true);
		if (isSucce) {
			MobclickAgent.onEvent(this, "with_draw");
			dialog = new SPHDialog(this, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Hides the dialog, opens Myearm and closes this screen with the exit
					// animation.
					dialog.hide();
					Intent i = new Intent(WithDrawActivity.this,
							Myearm.class);
					startActivity(i);
					finish();
					overridePendingTransition(
							R.anim.activity_exit_in_anim,
							R.anim.activity_exit_out_anim);
				}
			}, null);
			dialog.setMessage("您提现的"+realMoney+"元将会打到您"+account
					+"支付宝账户中，请在3-7天之间查看支付宝余额变动");
			dialog.setBtnCount(1);
			dialog.setleftBtnText("知道了");
			dialog.show();
		} else {
			// The server's message is preferred; without one, a generic network error is shown.
			if (null != errMsg) {
				SToast.showToast(errMsg, WithDrawActivity.this);
			} else {
				SToast.showToast("网络连接异常", WithDrawActivity.this);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		this.isCanTouchBack=true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void onBackPressed() {
		// Back uses the same exit animation as leaving after a successful withdrawal.
		super.onBackPressed();
		overridePendingTransition(R.anim.activity_exit_in_anim,
				R.anim.activity_exit_out_anim);
	}
}

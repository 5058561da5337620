/*
 * Dialog with a message and left and right buttons whose click listeners come from the
 * constructor.
 */
package com.MIRIVO.sph.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.MIRIVO.sph.R;

/**
 * 提示对话框：一段信息，左右两个按钮
 */
public class SPHDialog extends Dialog {
	private final TextView messageTv;
	private final Button leftBtn, rightBtn;

	public SPHDialog(Context context, View.OnClickListener left,
			View.OnClickListener right) {
		super(context);
		// The layout must be set before the findViewById calls below, or they would find no views.
		setContentView(R.layout.sph_dialog);
		messageTv = (TextView) findViewById(R.id.sph_dialog_message);
		leftBtn = (Button) findViewById(R.id.sph_dialog_leftBtn);
		rightBtn = (Button) findViewById(R.id.sph_dialog_rightBtn);
		leftBtn.setOnClickListener(left);
		rightBtn.setOnClickListener(right);
	}

	public void setMessage(String message) {
		messageTv.setText(message);
	}

	/** 1 只显示左按钮，否则两个按钮都显示 */
	public void setBtnCount(int count) {
		// Only exactly 1 hides the right button, as GONE so it takes no space; 0 or 2 both show
		// it.
		rightBtn.setVisibility(count == 1 ? View.GONE : View.VISIBLE);
	}

	public void setleftBtnText(String text) {
		leftBtn.setText(text);
	}
}

/*
 * Wraps a platform Dialog that shows a spinning progress bar above a hint line, built once in the
 * constructor. The setters change the bar's tint, the hint's text and colour, and the window
 * background. They return this, so calls can be chained before show(), and dismiss() hides the
 * same dialog.
 */
package cn.evvetia.starlib.braillebook.loading;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载对话框：转圈和提示文字
 */
public class ZLoadingDialog {

	private final Dialog mDialog;
	private final ProgressBar mProgress;
	private final TextView mHint;
	private final LinearLayout mLayout;

	public ZLoadingDialog(Context context) {
		mDialog = new Dialog(context);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The back key and outside taps cannot close it; only dismiss() here can.
		mDialog.setCancelable(false);
		mLayout = new LinearLayout(context);
		mLayout.setOrientation(LinearLayout.VERTICAL);
		// The padding is in pixels, not density-independent units.
		mLayout.setPadding(40, 40, 40, 40);
		mProgress = new ProgressBar(context);
		mHint = new TextView(context);
		mLayout.addView(mProgress);
		mLayout.addView(mHint);
		mDialog.setContentView(mLayout);
	}

	public ZLoadingDialog setLoadingBuilder(Z_TYPE type) {
		return this;
	}

	public ZLoadingDialog setLoadingColor(int color) {
		mProgress.getIndeterminateDrawable().setTint(color);
		return this;
	}

	public ZLoadingDialog setHintText(String text) {
		mHint.setText(text);
		return this;
	}

	public ZLoadingDialog setHintTextColor(int color) {
		mHint.setTextColor(color);
		return this;
	}

	public ZLoadingDialog setDialogBackgroundColor(int color) {
		mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(color));
		return this;
	}

	public void show() {
		mDialog.show();
	}

	public void dismiss() {
		mDialog.dismiss();
	}
}

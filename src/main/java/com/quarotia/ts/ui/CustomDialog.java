/*
 * Holds a loading dialog with no title that uses the dialog_loading layout. The static factory
 * only sets cancelability and the cancel listener. The overridden show puts the dialog on screen
 * only when the context it was built with is an Activity.
 */
package com.quarotia.ts.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.quarotia.ts.R;

/**
 * 加载中对话框.
 */
public class CustomDialog extends Dialog {
	private final Context owner;

	public CustomDialog(Context context) {
		super(context);
		owner = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_loading);
	}

	/** 创建(但不显示)加载对话框 */
	public static CustomDialog show(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		CustomDialog dialog = new CustomDialog(context);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		return dialog;
	}

	/** 只有依附于 Activity 时才能显示窗口 (如在 Service 中则不显示) */
	@Override
	public void show() {
		if (owner instanceof Activity) {
			super.show();
		}
	}
}

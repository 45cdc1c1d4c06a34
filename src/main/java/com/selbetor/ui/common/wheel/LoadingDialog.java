package com.selbetor.ui.common.wheel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.selbetor.doctorvip.R;

/**
 * 加载对话框: a spinner with a line of text (layout loadingdialog, style MyDialogStyle). It is
 * not cancelled by a touch outside; show and dismiss do nothing once the activity is finishing.
 */
public class LoadingDialog extends Dialog {

	private TextView loadText;

	public LoadingDialog(Context context) {
		super(context, R.style.MyDialogStyle);
		View view = LayoutInflater.from(context).inflate(R.layout.loadingdialog, null);
		loadText = (TextView) view.findViewById(R.id.loading_text);
		setContentView(view);
		setCanceledOnTouchOutside(false);
	}

	public void setLoadText(String text) {
		if (loadText != null) {
			loadText.setText(text);
		}
	}

	@Override
	public void show() {
		if (isActivityGone()) {
			return;
		}
		super.show();
	}

	@Override
	public void dismiss() {
		if (!isShowing()) {
			return;
		}
		try {
			super.dismiss();
		} catch (IllegalArgumentException e) {
			// the activity's window is already gone
		}
	}

	private boolean isActivityGone() {
		Context context = getContext();
		while (context instanceof android.content.ContextWrapper && !(context instanceof Activity)) {
			Context base = ((android.content.ContextWrapper) context).getBaseContext();
			if (base == context) {
				break;
			}
			context = base;
		}
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			return activity.isFinishing() || activity.isDestroyed();
		}
		return false;
	}
}

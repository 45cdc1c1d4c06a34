package com.selbetor.doctorvip;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.selbetor.doctorvip.util.ToastUtil;
import com.selbetor.ui.common.wheel.LoadingDialog;

/**
 * Base of the app's activities: a loading dialog, message dialogs, hiding the keyboard and the
 * title bar's back button.
 */
public class BaseActivity extends Activity {

	protected LoadingDialog loaDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loaDialog = new LoadingDialog(this);
		loaDialog.setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onDestroy() {
		if (loaDialog != null) {
			loaDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * 友情提示: shows the message in a dialog with an OK button that only closes it. Once the
	 * activity is finishing the message becomes a toast.
	 */
	protected void isWait(String message) {
		showMessage(message, false);
	}

	/**
	 * Like isWait, but OK also finishes the activity.
	 */
	protected void finishDialog(String message) {
		showMessage(message, true);
	}

	private void showMessage(String message, final boolean finishOnOk) {
		if (isFinishing()) {
			ToastUtil.showShort(getApplicationContext(), message);
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("友情提示");
		builder.setMessage(message);
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (finishOnOk) {
							finish();
						}
					}
				});
		builder.setCancelable(false);
		builder.show();
	}

	/**
	 * 隐藏软键盘
	 */
	protected void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm == null) {
			return;
		}
		View focus = getCurrentFocus();
		if (focus == null) {
			focus = getWindow().getDecorView();
		}
		imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 标题栏返回按钮 (android:onClick="back")
	 */
	public void back(View view) {
		finish();
	}
}

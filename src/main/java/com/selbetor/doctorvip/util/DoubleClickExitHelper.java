package com.selbetor.doctorvip.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Toast;

import com.selbetor.doctorvip.R;

/**
 * 双击退出: the first Back shows a hint; a second Back within EXIT_INTERVAL ms finishes the
 * activity.
 */
public class DoubleClickExitHelper {

	/** 两次返回键的最大间隔, 毫秒 */
	public static final long EXIT_INTERVAL = 2000;

	private final Activity mActivity;
	private final Handler mHandler;
	private boolean isOnKeyBacking;
	private Toast mBackToast;

	private final Runnable onBackTimeRunnable = new Runnable() {
		@Override
		public void run() {
			isOnKeyBacking = false;
			if (mBackToast != null) {
				mBackToast.cancel();
			}
		}
	};

	public DoubleClickExitHelper(Activity activity) {
		mActivity = activity;
		mHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Handles Back only (returns true); any other key is left to the caller (returns false).
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return false;
		}
		if (isOnKeyBacking) {
			mHandler.removeCallbacks(onBackTimeRunnable);
			isOnKeyBacking = false;
			if (mBackToast != null) {
				mBackToast.cancel();
			}
			mActivity.finish();
			return true;
		}
		isOnKeyBacking = true;
		if (mBackToast == null) {
			mBackToast = Toast.makeText(mActivity, R.string.back_exit_tips, Toast.LENGTH_SHORT);
		}
		mBackToast.show();
		mHandler.postDelayed(onBackTimeRunnable, EXIT_INTERVAL);
		return true;
	}
}

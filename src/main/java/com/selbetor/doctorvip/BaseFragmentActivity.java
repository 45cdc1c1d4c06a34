package com.selbetor.doctorvip;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.selbetor.doctorvip.easemob.HXSDKHelper;

/**
 * Base of the activities that hold support fragments.
 */
public class BaseFragmentActivity extends FragmentActivity {

	@Override
	protected void onResume() {
		super.onResume();
		// 回到应用时清除消息通知
		HXSDKHelper helper = HXSDKHelper.getInstance();
		if (helper != null && helper.notifier != null) {
			helper.notifier.reset();
		}
	}

	/**
	 * 标题栏返回按钮 (android:onClick="back")
	 */
	public void back(View view) {
		finish();
	}
}

package com.selbetor.doctorvip;

import android.support.v4.app.FragmentActivity;
import android.view.View;


/**
 * Base of the activities that hold support fragments.
 */
public class BaseFragmentActivity extends FragmentActivity {

	/**
	 * 标题栏返回按钮 (android:onClick="back")
	 */
	public void back(View view) {
		finish();
	}
}

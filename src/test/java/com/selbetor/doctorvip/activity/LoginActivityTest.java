package com.selbetor.doctorvip.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.EditText;

import com.selbetor.doctorvip.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Test
	public void startsOnLoginScreenAndRefusesEmptyIdCard() {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertNotNull(activity.findViewById(R.id.login_name_et));
		assertNotNull(activity.findViewById(R.id.login_psd_et));

		((EditText) activity.findViewById(R.id.login_psd_et)).setText("123456");
		activity.findViewById(R.id.login_signin_btn).performClick();
		assertEquals("身份证号不能为空", ShadowToast.getTextOfLatestToast());
	}
}

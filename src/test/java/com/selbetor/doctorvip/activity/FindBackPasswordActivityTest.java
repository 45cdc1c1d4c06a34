/*
 * Drives the password recovery screen against the stub server and checks that each refusal,
 * whether found locally or answered by the server, ends in its own toast or dialog text. The field
 * setting, code requesting, whole-flow and dialog-reading helpers come from RegisterActivityTest.
 * The lambdas passed to waitFor are Callable<Boolean> conditions polled on the main looper. The
 * second test stops the server midway to reach the network-failure messages.
 */
package com.selbetor.doctorvip.activity;

import static com.selbetor.doctorvip.StubServerRule.DOCTOR_ID;
import static com.selbetor.doctorvip.StubServerRule.waitFor;
import static com.selbetor.doctorvip.activity.RegisterActivityTest.dialogSays;
import static com.selbetor.doctorvip.activity.RegisterActivityTest.recover;
import static com.selbetor.doctorvip.activity.RegisterActivityTest.requestCode;
import static com.selbetor.doctorvip.activity.RegisterActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import com.selbetor.doctorvip.DoctorVipApplication;
import com.selbetor.doctorvip.R;
import com.selbetor.doctorvip.StubServerRule;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The recovery screen's refusals: each answer of the server reaches its own message. */
@RunWith(RobolectricTestRunner.class)
public class FindBackPasswordActivityTest {

	private StubServer server;

	@After
	public void stopServer() throws Exception {
		RegisterActivityTest.leaveCounting();
		StubServerRule.stop(server);
	}

	@Test
	public void wrongCodePhoneOrIdCardNumberIsRefusedWithItsMessage() throws Exception {
		server = StubServerRule.pointAppAtStub(StubServerRule.SEED);
		final FindBackPasswordActivity find = Robolectric.buildActivity(FindBackPasswordActivity.class).setup().get();
		text(find, R.id.pwd_phone, "13900000000");
		text(find, R.id.pwd_code, "123456");
		find.findViewById(R.id.pwd_next_btn).performClick();
		// Pressing next before any code was requested is refused at once with a toast, with no
		// wait for a server answer.
		assertEquals("您还没有获取验证码", ShadowToast.getTextOfLatestToast());

		// requestCode yields the code the stub sent. The wrong one is chosen to differ: "000001"
		// if the real code is "000000", otherwise "000000".
		String code = requestCode(server, find, R.id.pwd_phone, R.id.pwd_get_code, "13900000000");
		text(find, R.id.pwd_code, code.equals("000000") ? "000001" : "000000");
		find.findViewById(R.id.pwd_next_btn).performClick();
		waitFor(() -> dialogSays("您输入的验证码错误"));
		text(find, R.id.pwd_code, code);
		find.findViewById(R.id.pwd_next_btn).performClick();
		// The third section becoming visible means the code was accepted and the new-password step
		// is shown.
		waitFor(() -> find.findViewById(R.id.pwd_l3).getVisibility() == View.VISIBLE);
		text(find, R.id.my_username, DOCTOR_ID);
		text(find, R.id.pwd_newpsd, "abc123");
		text(find, R.id.pwd_newpsd1, "abc124");
		find.findViewById(R.id.pwd_modify_btn).performClick();
		// Mismatched passwords are caught on the screen before any request is made.
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		// the seed doctor's ID card number, but the code went to another phone
		text(find, R.id.pwd_newpsd1, "abc123");
		find.findViewById(R.id.pwd_modify_btn).performClick();
		waitFor(() -> dialogSays("不是您的手机号码"));

		// the doctor's phone with an ID card number that is no doctor's
		final FindBackPasswordActivity again = Robolectric.buildActivity(FindBackPasswordActivity.class).setup().get();
		// The whole flow with the doctor's phone but an ID card number that is not a doctor's.
		recover(server, again, "13800138000", RegisterActivityTest.ID_CARD, "abc123");
		waitFor(() -> dialogSays("密码找回失败：请确认自己的身份证号是否正确"));
		// After a refusal the screen stays open, so the user can correct the number.
		assertFalse(again.isFinishing());

		// nothing was changed: the old password still signs in
		StubServerRule.login(DOCTOR_ID, StubServerRule.DOCTOR_PASSWORD);
		// A successful sign-in with the old password shows that the refused attempts changed
		// nothing.
		assertEquals(DOCTOR_ID, DoctorVipApplication.getInstance().getDoctor().getIdCardNo());
	}

	@Test
	public void lostNetworkAtTheCodeCheckOrThePasswordChangeIsReported() throws Exception {
		server = StubServerRule.pointAppAtStub(StubServerRule.SEED);
		final FindBackPasswordActivity find = Robolectric.buildActivity(FindBackPasswordActivity.class).setup().get();
		text(find, R.id.pwd_code, requestCode(server, find, R.id.pwd_phone, R.id.pwd_get_code, "13800138000"));
		find.findViewById(R.id.pwd_next_btn).performClick();
		waitFor(() -> find.findViewById(R.id.pwd_l3).getVisibility() == View.VISIBLE);
		// With the server stopped after the code step, both following requests fail to connect.
		server.stop();
		server = null;

		find.findViewById(R.id.pwd_next_btn).performClick();
		waitFor(() -> "验证码请求失败，网络连接超时".equals(ShadowToast.getTextOfLatestToast()));
		text(find, R.id.my_username, DOCTOR_ID);
		text(find, R.id.pwd_newpsd, "abc123");
		text(find, R.id.pwd_newpsd1, "abc123");
		find.findViewById(R.id.pwd_modify_btn).performClick();
		// This network-failure text differs from the refused-ID text by one character (no 的),
		// which keeps the two paths apart in the assertions.
		waitFor(() -> dialogSays("密码找回失败：请确认自己身份证号是否正确"));
	}
}

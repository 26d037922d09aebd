/*
 * Runs the two-step mobile change against the stub server. ChangeMobileActivity checks an SMS code
 * sent to the current mobile and then starts BindMobileActivity, which validates a new mobile and
 * its own code and binds it. The codes are read from the server by mobile and purpose, so each
 * code must be requested before it is typed. The first screen finishes only when the second
 * reports RESULT_OK back to it.
 */
package net.rentavel.dfxy.ui.mine;

import net.rentavel.dfxy.ServerTestBase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import app.AppHelper;
import net.rentavel.dfxy.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ChangeMobileActivityTest extends ServerTestBase {

	/**
	 * Each form row is a compound view, and its text box is the et_input inside that row.
	 */
	private static EditText input(Activity a, int row) {
		return a.findViewById(row).findViewById(R.id.et_input);
	}

	@Test
	public void changesTheMobileInTwoSteps() throws Exception {
		String old = loginNew(1);
		// step 1: a code sent to the bound mobile
		ChangeMobileActivity a = Robolectric.buildActivity(ChangeMobileActivity.class).setup().get();
		assertTrue(text(a, R.id.tv_tip).endsWith("（" + old + "）"));
		click(a, R.id.btn_next);
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		// The invented code passes the local check and is refused by the server.
		input(a, R.id.view_type_captcha).setText("000000");
		click(a, R.id.btn_next);
		awaitToast("验证码错误或已过期");
		click(a, R.id.tv_sendCode);
		// Codes are kept by mobile and by purpose, so the old mobile's code and the new one's
		// never mix.
		await(() -> server.lastSmsCode(old, "df_mobile_old") != null);
		input(a, R.id.view_type_captcha).setText(server.lastSmsCode(old, "df_mobile_old"));
		click(a, R.id.btn_next);
		await(() -> started(a) != null);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(BindMobileActivity.class.getName(), next.getComponent().getClassName());

		// step 2: the new mobile with its own code
		BindMobileActivity b = Robolectric.buildActivity(BindMobileActivity.class, next).setup().get();
		click(b, R.id.btn_bind);
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		input(b, R.id.view_type_mobile).setText("1351234");
		click(b, R.id.btn_bind);
		assertEquals("手机号格式有误", ShadowToast.getTextOfLatestToast());
		// The new number is 135 followed by everything after the old number's first three digits,
		// so it passes the format check and differs from the old number in its prefix.
		String fresh = "135" + old.substring(3);
		input(b, R.id.view_type_mobile).setText(fresh);
		click(b, R.id.btn_bind);
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		click(b, R.id.tv_sendCode);
		await(() -> server.lastSmsCode(fresh, "df_mobile_new") != null);
		input(b, R.id.view_type_captcha).setText(server.lastSmsCode(fresh, "df_mobile_new"));
		click(b, R.id.btn_bind);
		// Success finishes the bind screen with RESULT_OK and updates both the mobile stored on
		// the device and the server's user record.
		await(b::isFinishing);
		assertEquals("更换手机号成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(b).getResultCode());
		assertEquals(fresh, AppHelper.getMobile(b));
		assertEquals(fresh, api("user/info").getString("mobile"));
		// the first step ends too, passing the change on
		shadowOf(a).receiveResult(next, Activity.RESULT_OK, null);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}
}

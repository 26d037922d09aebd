/*
 * Checks the password reset screen. Its local checks run in a fixed order: the code, then the new
 * password, then a length of at least 6. A wrong code is refused by the server. A code taken from
 * the stub server's SMS log sets the password, and a login with it then succeeds.
 */
package net.rentavel.dfxy.ui.mine;

import net.rentavel.dfxy.ServerTestBase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.EditText;

import net.rentavel.dfxy.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ChangePasswordActivityTest extends ServerTestBase {

	@Test
	public void changesThePasswordWithAnSmsCode() throws Exception {
		String mobile = loginNew(1);
		ChangePasswordActivity a = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
		// The tip shows the logged-in mobile that the code is sent to.
		assertEquals(mobile, text(a, R.id.tv_tip));
		EditText captcha = a.findViewById(R.id.view_type_captcha).findViewById(R.id.et_input);
		EditText password = a.findViewById(R.id.view_input_password).findViewById(R.id.et_input);
		click(a, R.id.btn_ok);
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		captcha.setText("000000");
		click(a, R.id.btn_ok);
		assertEquals("请输入新密码", ShadowToast.getTextOfLatestToast());
		password.setText("12345");
		click(a, R.id.btn_ok);
		assertEquals("新密码至少6个字", ShadowToast.getTextOfLatestToast());
		password.setText("newpass1");
		click(a, R.id.btn_ok);
		// With both fields valid locally, the invented code reaches the server and is refused.
		awaitToast("验证码错误或已过期");
		click(a, R.id.tv_sendCode);
		await(() -> server.lastSmsCode(mobile, "df_reset_pwd") != null);
		captcha.setText(server.lastSmsCode(mobile, "df_reset_pwd"));
		click(a, R.id.btn_ok);
		await(a::isFinishing);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		// The new password must work for a type-1 login with the same mobile.
		assertNotNull(api("userdf/login", "type", "1", "username", mobile, "password", "newpass1"));
	}
}

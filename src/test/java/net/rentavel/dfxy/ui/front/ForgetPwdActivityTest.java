/*
 * Tests of the forgotten-password screen against the stub server: a full reset for a person
 * account, with the SMS code read back from the server, and the order in which the company form
 * checks its fields before it sends anything. The "isPerson" extra chooses the form.
 */
package net.rentavel.dfxy.ui.front;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import net.rentavel.dfxy.R;
import net.rentavel.dfxy.ServerTestBase;
import stubserver.ApiServer;

public class ForgetPwdActivityTest extends ServerTestBase {

    private static ForgetPwdActivity open(boolean person) {
        // The "isPerson" extra picks the person or company form, which sets the title and the
        // fields that are asked for.
        return Robolectric.buildActivity(ForgetPwdActivity.class, new Intent().putExtra("isPerson", person)).setup().get();
    }

    @Test
    public void resetsTheForgottenPassword() {
        ForgetPwdActivity a = open(true);
        assertEquals("重置个人密码", ((TextView) a.findViewById(R.id.title_text)).getText().toString());
        typeInRow(a, R.id.input_mobile, ApiServer.PERSON_MOBILE);
        a.findViewById(R.id.btn_send).performClick();
        // Waits until the send request has reached the stub server, which records the code under
        // the mobile and the "df_forget_pwd" event.
        await(() -> server.lastSmsCode(ApiServer.PERSON_MOBILE, "df_forget_pwd") != null);
        // the same password again, so the other tests' logins still hold
        typeInRow(a, R.id.input_password, ApiServer.PASSWORD);
        typeInRow(a, R.id.input_captcha, server.lastSmsCode(ApiServer.PERSON_MOBILE, "df_forget_pwd"));
        a.findViewById(R.id.btn_reset).performClick();
        // The reset answer arrives asynchronously, so the test waits for the screen to finish
        // before reading its result and toast.
        await(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("密码已重置，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void checksInputBeforeAsking() {
        ForgetPwdActivity a = open(false);
        // Each click checks one more field than the last: account, mobile, mobile format, new
        // password, then captcha.
        a.findViewById(R.id.btn_reset).performClick();
        assertEquals("请输入企业账号", ShadowToast.getTextOfLatestToast());
        typeInRow(a, R.id.input_account, "company");
        a.findViewById(R.id.btn_reset).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        // "138000" has six digits and fails the format check, while a full seed mobile passes it.
        typeInRow(a, R.id.input_mobile, "138000");
        a.findViewById(R.id.btn_reset).performClick();
        assertEquals("手机号格式有误", ShadowToast.getTextOfLatestToast());
        typeInRow(a, R.id.input_mobile, ApiServer.COMPANY_MOBILE);
        a.findViewById(R.id.btn_reset).performClick();
        assertEquals("请设置新密码", ShadowToast.getTextOfLatestToast());
        typeInRow(a, R.id.input_password, "secret12");
        a.findViewById(R.id.btn_reset).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        // Every check is local: each toast is there right after the click, and the screen stays
        // open.
        assertEquals(false, a.isFinishing());
    }
}

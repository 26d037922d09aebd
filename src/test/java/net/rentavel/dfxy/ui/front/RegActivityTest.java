/*
 * Tests of the registration screen against the stub server: a person registering with the SMS code
 * that the server recorded, the agreement tick that both sending and submitting need, and the
 * order of the company form's field checks.
 */
package net.rentavel.dfxy.ui.front;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import net.rentavel.dfxy.R;
import net.rentavel.dfxy.ServerTestBase;

public class RegActivityTest extends ServerTestBase {

    private static RegActivity open(boolean person) {
        // The "isPerson" extra picks the form: the person form hides the account row, and the
        // company form asks for it first.
        return Robolectric.buildActivity(RegActivity.class, new Intent().putExtra("isPerson", person)).setup().get();
    }

    @Test
    public void registersWithTheSmsCode() {
        // A mobile other than the seed accounts', registered here for the first time.
        String mobile = "13700000003";
        RegActivity a = open(true);
        assertEquals(View.GONE, a.findViewById(R.id.input_account).getVisibility());
        // Ticks the agreement; without it the send button only toasts, as the next test shows.
        a.findViewById(R.id.agreement_click).performClick();
        typeInRow(a, R.id.input_mobile, mobile);
        a.findViewById(R.id.btn_send).performClick();
        // Waits until the stub server has recorded the code for this mobile under "df_register",
        // then types that same code in.
        await(() -> server.lastSmsCode(mobile, "df_register") != null);
        typeInRow(a, R.id.input_password, "secret12");
        typeInRow(a, R.id.input_captcha, server.lastSmsCode(mobile, "df_register"));
        a.findViewById(R.id.btn_submit).performClick();
        // Submitting is asynchronous; the screen finishes with RESULT_OK and the success toast.
        await(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void needsTheAgreementTick() {
        RegActivity a = open(false);
        typeInRow(a, R.id.input_account, "newcompany");
        typeInRow(a, R.id.input_password, "secret12");
        typeInRow(a, R.id.input_mobile, "13700000004");
        typeInRow(a, R.id.input_captcha, "123456");
        // Every field is filled, so the agreement is the only check left to fail.
        a.findViewById(R.id.btn_submit).performClick();
        assertEquals("请勾选同意平台协议", ShadowToast.getTextOfLatestToast());
        // no code is sent while the box is unticked
        ShadowToast.reset();
        a.findViewById(R.id.btn_send).performClick();
        assertEquals("请勾选同意平台协议", ShadowToast.getTextOfLatestToast());
        // The server recorded no code for this mobile, so the unticked send made no request.
        assertNull(server.lastSmsCode("13700000004", "df_register"));
        assertFalse(a.isFinishing());
    }

    @Test
    public void checksInputBeforeAsking() {
        RegActivity a = open(false);
        a.findViewById(R.id.agreement_click).performClick();
        // agreement_click toggles the box's selected state, which is what the checks read.
        assertTrue(a.findViewById(R.id.agree_box).isSelected());
        a.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入登录账号", ShadowToast.getTextOfLatestToast());
        typeInRow(a, R.id.input_account, "newcompany");
        typeInRow(a, R.id.input_password, "secret12");
        // The account and the password are given together, so the next message is about the
        // mobile.
        a.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        // With the seven-digit "1370000" the next message is the captcha one, the order this form
        // keeps.
        typeInRow(a, R.id.input_mobile, "1370000");
        a.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        // None of the failed submits started another screen.
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}

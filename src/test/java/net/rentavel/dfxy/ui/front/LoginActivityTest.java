package net.rentavel.dfxy.ui.front;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.AppHelper;
import app.util.StringUtils;
import net.rentavel.dfxy.R;
import net.rentavel.dfxy.ServerTestBase;
import net.rentavel.dfxy.ui.HomeActivity;
import stubserver.ApiServer;

/**
 * Tests of the login screen against the stub server's seed accounts: logging in on the company tab
 * and on the person tab, a refused password, the checks each tab makes before asking the server,
 * the registration and reset screens it opens, and the newer-version dialog. fill() types into
 * both rows and presses login; assertLogsIn waits for the screen to finish and for the home screen
 * and a stored token.
 */
public class LoginActivityTest extends ServerTestBase {

    private LoginActivity open(Intent intent) {
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /**
     * Types into both labelled rows and presses login; callers check the toast or wait for the
     * answer.
     */
    private static void fill(LoginActivity a, String account, String password) {
        typeInRow(a, R.id.input_mobile, account);
        typeInRow(a, R.id.input_password, password);
        a.findViewById(R.id.btn_login).performClick();
    }

    /** Logs in and checks that the home screen follows with the server's token stored. */
    private void assertLogsIn(boolean person, String account) {
        LoginActivity a = open(null);
        // The company tab is the default, so only the person login switches tabs.
        if (person) a.findViewById(R.id.tab_person).performClick();
        fill(a, account, ApiServer.PASSWORD);
        await(a::isFinishing);
        assertEquals(HomeActivity.class.getName(), started(a));
        // The token is what the server's login answer holds, stored by the screen before it starts
        // the home screen.
        assertFalse(StringUtils.isEmpty(AppHelper.getToken(a)));
    }

    @Test
    public void logsInAsCompanyAndAsPerson() {
        // Two separate screens log in one after another, so the person login overwrites the stored
        // company login.
        assertLogsIn(false, ApiServer.COMPANY_MOBILE);
        assertLogsIn(true, ApiServer.PERSON_MOBILE);
    }

    @Test
    public void wrongPasswordIsRefused() {
        LoginActivity a = open(null);
        fill(a, ApiServer.COMPANY_MOBILE, "wrong-password");
        // The refusal comes back asynchronously, so the test waits for any toast and then checks
        // its text.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // Nothing was started: a refused login leaves the queue empty.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void checksInputBeforeAsking() {
        LoginActivity a = open(null);
        fill(a, "", ApiServer.PASSWORD);
        // The company tab asks for an account or an administrator's mobile; after the switch
        // below, the person tab asks for a phone number and checks its format.
        assertEquals("请输入企业账号 / 管理员手机", ShadowToast.getTextOfLatestToast());
        fill(a, ApiServer.COMPANY_MOBILE, "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.tab_person).performClick();
        fill(a, "", ApiServer.PASSWORD);
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        // "1380000" has seven digits and fails the format check with no request sent.
        fill(a, "1380000", ApiServer.PASSWORD);
        assertEquals("手机号格式有误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void opensRegistrationAndPasswordResetForTheChosenTab() {
        LoginActivity a = open(null);
        a.findViewById(R.id.tab_person).performClick();
        // link_text opens the reset screen for the tab chosen, here the person tab.
        a.findViewById(R.id.link_text).performClick();
        Intent forget = shadowOf(a).getNextStartedActivity();
        assertEquals(ForgetPwdActivity.class.getName(), forget.getComponent().getClassName());
        assertTrue(forget.getBooleanExtra("isPerson", false));
        a.findViewById(R.id.btn_register).performClick();
        // The register button leads to a further choice, and btn_reg_tyb opens registration with
        // "isPerson" false even though the person tab is selected.
        a.findViewById(R.id.btn_reg_tyb).performClick();
        Intent reg = shadowOf(a).getNextStartedActivity();
        assertEquals(RegActivity.class.getName(), reg.getComponent().getClassName());
        // The default is true, so the assertion passes only when the extra is present and false.
        assertFalse(reg.getBooleanExtra("isPerson", true));
    }

    @Test
    public void offersTheServersNewerVersion() {
        // The "checkVersion" extra makes the screen ask the server for its version; the dialog
        // comes from the versionchecklib library.
        LoginActivity a = open(new Intent().putExtra("checkVersion", true));
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        assertEquals("有新版本下载", ((TextView) d.findViewById(com.allenliu.versionchecklib.R.id.title)).getText().toString());
        // compared number by number: the server's 2.10.0 is newer than 2.9.0
        ShadowAlertDialog.reset();
        // As strings, "2.10.0" would sort before "2.9.0"; a dialog shows only if the parts are
        // compared as numbers.
        open(null).checkVersion("2.9.0");
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
    }
}

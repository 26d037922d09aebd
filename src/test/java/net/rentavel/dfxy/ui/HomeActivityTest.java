/*
 * Robolectric tests of the home screen against the stub API server that ServerTestBase starts.
 * They cover the consent dialog and the screens that follow it when no one is logged in, clearing
 * notifications on a return from the background, the tab strip's text sizes, and, once logged in,
 * the home and mine tabs filled from the server. Each test builds activities through Robolectric
 * and reads the activities they started from the shadow's queue.
 */
package net.rentavel.dfxy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import app.AppConfig;
import app.AppHelper;
import net.rentavel.comm.pager.PagerSlidingTabStrip;
import net.rentavel.dfxy.R;
import net.rentavel.dfxy.ServerTestBase;
import net.rentavel.dfxy.ui.front.LaunchActivity;
import net.rentavel.dfxy.ui.front.LoginActivity;
import net.rentavel.dfxy.ui.order.SearchActivity;
import stubserver.ApiServer;

public class HomeActivityTest extends ServerTestBase {

    /** The launcher's start, as Android sends it. */
    private static Intent launcher() {
        // ACTION_MAIN with CATEGORY_LAUNCHER marks a start from the launcher; the last test builds
        // the screen with a plain explicit intent instead and expects no splash.
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    @Test
    public void withoutLoginTheConsentThenTheLoginScreen() {
        // The consent dialog is already showing once setup() returns, so its positive button is
        // found in the activity's own view tree.
        HomeActivity a = Robolectric.buildActivity(HomeActivity.class, launcher()).setup().get();
        a.findViewById(R.id.tv_dialog_positive).performClick();
        // await idles the main looper, so work the consent posts runs before finishing is checked.
        await(a::isFinishing);
        // the splash goes over the login screen
        assertNotNull(started(a, LaunchActivity.class));
        // started(a, c) takes intents off the queue up to the match, so this search sees only
        // intents started after LaunchActivity, which checks their order as well as their
        // presence.
        assertTrue(started(a, LoginActivity.class).getBooleanExtra("checkVersion", false));
        // refusing the consent ends the app
        HomeActivity b = Robolectric.buildActivity(HomeActivity.class).setup().get();
        b.findViewById(R.id.tv_dialog_negative).performClick();
        // No await here: refusing must finish the activity within the click itself.
        assertTrue(b.isFinishing());
    }

    @Test
    public void backFromTheBackgroundThePushedNotificationsAreCleared() {
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
        NotificationManager nm = (NotificationManager) c.get().getSystemService(Context.NOTIFICATION_SERVICE);
        // One notification is posted on the "push" channel so there is something to clear.
        nm.notify(1, new Notification.Builder(c.get(), "push").setSmallIcon(R.mipmap.ic_launcher).build());
        // Drives the lifecycle through pause, stop, restart, start and resume, the path Android
        // takes when the app comes back to the foreground.
        c.pause().stop().restart().start().resume();
        // The shadow's size counts the notifications still posted; 0 means the return cleared
        // them.
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void theSelectedTabIsAsLargeAsTheOthers() {
        // Runs at xxhdpi (the @Config above), where the strip's sizes are compared in the pixel
        // values it holds.
        PagerSlidingTabStrip tabs = Robolectric.buildActivity(HomeActivity.class).setup().get().findViewById(R.id.tabs);
        assertEquals(tabs.getTextSize(), tabs.getSelectedTextSize());
    }

    @Test
    public void withLoginBothTabsShowTheServersData() {
        // Sets the flag that LaunchActivity sets when it finishes, so the home screen starts as on
        // a later launch.
        AppConfig.markLaunched(RuntimeEnvironment.getApplication());
        loginAs(ApiServer.COMPANY_MOBILE);
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class, launcher()).setup();
        HomeActivity a = c.get();
        View home = a.findViewById(R.id.home_content);
        // The lookup is made once, before the wait, and may be null, hence the null check inside
        // the condition.
        await(() -> home != null && home.getVisibility() == View.VISIBLE);
        // the splash shows the server's ad
        assertTrue(started(a, LaunchActivity.class).getStringExtra("pic").startsWith(server.getBaseUrl()));
        // the company entry in the home header opens the mine tab
        a.findViewById(R.id.my_comp_entry).performClick();
        // bill_card must already be in the view tree here, or the await below would throw; its
        // turning visible marks the mine tab's data arriving.
        View card = a.findViewById(R.id.bill_card);
        await(() -> card.getVisibility() == View.VISIBLE);
        assertEquals("企业账号", text(a, R.id.acc_type));
        // The badge shows the unread count the app keeps locally, as decimal text.
        assertEquals(String.valueOf(AppHelper.getUnreadCount(a)), text(a, R.id.notice_badge));
        // back from publishing (toHome): the home tab
        ViewPager pager = a.findViewById(R.id.vPager);
        // newIntent delivers the intent to the running activity; the pager is checked right after,
        // with no await.
        c.newIntent(new Intent().putExtra("toHome", true));
        assertEquals(0, pager.getCurrentItem());
        a.findViewById(R.id.entry_search).performClick();
        // started(a) only peeks at the queue, so a later started() call still sees this intent.
        assertEquals(SearchActivity.class.getName(), started(a));
        // the home screen that a login opens shows no second splash
        HomeActivity b = Robolectric.buildActivity(HomeActivity.class, new Intent(a, HomeActivity.class)).setup().get();
        await(() -> b.findViewById(R.id.home_content) != null && b.findViewById(R.id.home_content).getVisibility() == View.VISIBLE);
        // b was built with an explicit intent and no launcher action, and the search drains b's
        // own queue.
        assertNull(started(b, LaunchActivity.class));
    }
}

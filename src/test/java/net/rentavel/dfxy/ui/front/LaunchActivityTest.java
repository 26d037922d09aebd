/*
 * Tests of the splash ad screen: the skip button counting down on Robolectric's virtual clock
 * until the screen finishes, finishing at once without an ad, and the ad opening its link. Each
 * finish also sets the flag that AppConfig.isLaunched reads.
 */
package net.rentavel.dfxy.ui.front;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.AppConfig;
import net.rentavel.comm.web.WebActivity;
import net.rentavel.dfxy.R;
import net.rentavel.dfxy.ServerTestBase;

public class LaunchActivityTest extends ServerTestBase {

    private static LaunchActivity open(String pic, String url) {
        return Robolectric.buildActivity(LaunchActivity.class,
                new Intent().putExtra("pic", pic).putExtra("url", url)).setup().get();
    }

    @Test
    public void countsDownAndFinishes() {
        // The picture URL points at a file on the stub server; with a picture the countdown runs.
        LaunchActivity a = open(server.getBaseUrl() + "files/1", null);
        TextView skip = a.findViewById(R.id.btn_skip);
        // idleFor moves the main looper's clock on by one second and runs the ticks due by then:
        // "跳过 2" after 1 s, "跳过 1" after 2 s, finished after 3 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("跳过 2", skip.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("跳过 1", skip.getText().toString());
        assertFalse(a.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(a.isFinishing());
        assertTrue(AppConfig.isLaunched(a));
    }

    @Test
    public void withoutAnAdFinishesAtOnce() {
        // With no picture, the screen finishes during setup().
        LaunchActivity a = open(null, null);
        assertTrue(a.isFinishing());
        assertTrue(AppConfig.isLaunched(a));
    }

    @Test
    public void theAdOpensItsLinkAndSkipEnds() {
        // The link is a path relative to the server; clicking the banner opens it in WebActivity.
        LaunchActivity a = open(server.getBaseUrl() + "files/1", "common/docs?type=service");
        a.findViewById(R.id.banner_image).performClick();
        assertEquals(WebActivity.class.getName(), started(a));
        a.findViewById(R.id.btn_skip).performClick();
        assertTrue(a.isFinishing());
    }
}

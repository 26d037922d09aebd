/*
 * Checks the verification-code button: an empty or malformed mobile number is refused with a
 * toast, a valid one goes to the sender, and once the sender's callback starts the countdown,
 * clicks are ignored for 60 seconds until the label comes back.
 */
package net.rentavel.comm.biz;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import net.rentavel.dfxy.ServerTestBase;

public class CodeFrontTest extends ServerTestBase {

	@Test
	public void sendsOnlyAValidMobileThenCountsDown() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		CodeFront button = new CodeFront(a, null);
		button.setText("获取验证码");
		EditText mobile = new EditText(a);
		List<String> sent = new ArrayList<>();
		List<CodeFront.CodeCallback> sentCallbacks = new ArrayList<>();
		// The sender records the number and its callback without answering, so the test decides
		// when the countdown starts.
		button.bindFields(mobile, new EditText(a), null, (m, cb) -> {
			sent.add(m);
			sentCallbacks.add(cb);
		});
		button.performClick();
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		mobile.setText("1390000");
		button.performClick();
		assertEquals("手机号格式有误", ShadowToast.getTextOfLatestToast());
		assertEquals(0, sent.size());

		mobile.setText("13900000002");
		button.performClick();
		assertEquals(List.of("13900000002"), sent);
		// Calling start plays the part of a server that accepted the send.
		sentCallbacks.get(0).start();
		assertEquals("60秒后重新获取", button.getText().toString());
		button.performClick();
		// After 59 seconds the countdown still runs, so the next click sends nothing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
		button.performClick();
		assertEquals(1, sent.size());
		// The last second ends the countdown and restores the label, so a click sends again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("获取验证码", button.getText().toString());
		button.performClick();
		assertEquals(2, sent.size());
	}
}

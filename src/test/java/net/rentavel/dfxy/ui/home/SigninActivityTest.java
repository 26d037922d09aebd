/*
 * Checks the sign-in card for a newly registered user. Opening it signs in for today, and the card
 * shows the date and the streak. A share reported as done is credited on the server. The second
 * test opens the poster and expects each share target to toast that its app is not installed.
 */
package net.rentavel.dfxy.ui.home;

import net.rentavel.dfxy.ServerTestBase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.time.LocalDate;

import net.rentavel.dfxy.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SigninActivityTest extends ServerTestBase {

	@Test
	public void theCardShowsTodaysSigninAndSharingItEarnsCredit() throws Exception {
		loginNew(1);
		SigninActivity a = Robolectric.buildActivity(SigninActivity.class).setup().get();
		await(() -> a.findViewById(R.id.content).isShown());
		// A new user's first sign-in earns 5 points and starts a one-day streak.
		awaitToast("签到成功，积分 +5");
		LocalDate today = LocalDate.now();
		assertEquals(String.valueOf(today.getYear()), text(a, R.id.year));
		// The day is padded to two digits, for example 05 on the fifth.
		assertEquals(String.format("%02d", today.getDayOfMonth()), text(a, R.id.day));
		assertEquals("已连续签到 1 天，积分 5", text(a, R.id.digest));
		assertEquals("待完成", text(a, R.id.shareok));
		// a share reported done by WeChat or QQ clears the task and is credited
		a.onShareSuccess();
		// onShareSuccess is called directly; the task label empties at once, while the server
		// credit is waited for.
		assertEquals("", text(a, R.id.shareok));
		awaitToast("分享成功");
		await(() -> {
			try {
				// Any failed request is rethrown as an AssertionError, so the lambda can report it
				// from inside await.
				return "1".equals(api("user/signin").getString("shareok"));
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
	}

	@Test
	public void sharingThePosterWithoutWeChatOrQqInstalledSaysSo() throws Exception {
		loginNew(2);
		SigninActivity a = Robolectric.buildActivity(SigninActivity.class).setup().get();
		await(() -> a.findViewById(R.id.content).isShown());
		click(a, R.id.btn_share);
		assertTrue(a.findViewById(R.id.posterLayout).isShown());
		assertNotNull(((BitmapDrawable) ((ImageView) a.findViewById(R.id.poster)).getDrawable()).getBitmap());
		// bg0 and bg1 both lead to the WeChat message and bg902 to the QQ one, as the expected
		// toasts show.
		click(a, R.id.bg0);
		awaitToast("您还没有安装微信，请先安装微信客户端");
		click(a, R.id.bg902);
		awaitToast("您还没有安装QQ，请先安装");
		click(a, R.id.bg1);
		awaitToast("您还没有安装微信，请先安装微信客户端");
	}
}

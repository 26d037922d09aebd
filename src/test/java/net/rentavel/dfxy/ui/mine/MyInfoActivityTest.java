/*
 * Checks that each profile edit on the info screen is shown at once and then reaches the server,
 * reading the field back from user/info until it matches. The fields are gender, birthday, region,
 * a job title picked on a separate screen, and an avatar whose uploaded URL is returned as the
 * screen's result.
 */
package net.rentavel.dfxy.ui.mine;

import net.rentavel.dfxy.ServerTestBase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;

import java.util.List;

import app.AppHelper;
import net.rentavel.dfxy.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MyInfoActivityTest extends ServerTestBase {

	/** A field of the user's profile on the server. */
	private static String info(String key) {
		// Checked exceptions are wrapped in AssertionError so info can be called inside await
		// lambdas; optString gives an empty string for a missing key.
		try {
			return api("user/info").optString(key);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void eachEditIsSavedAtOnce() throws Exception {
		loginNew(1);
		MyInfoActivity a = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
		await(() -> a.findViewById(R.id.root_content).getVisibility() == View.VISIBLE);
		// gender, from its panel
		View gender = a.findViewById(R.id.gender);
		gender.performClick();
		click(a, R.id.female);
		assertEquals("女", text(gender, R.id.text2));
		await(() -> "女".equals(info("gender")));
		// birthday, from the date picker
		View birthday = a.findViewById(R.id.birthday);
		birthday.performClick();
		((DatePicker) a.findViewById(R.id.timepicker)).updateDate(1991, 2, 15);
		click(a, R.id.btnSubmit);
		// DatePicker month 2 is March because its months start at 0, so the date set above reads
		// 1991-03-15.
		assertEquals("1991-03-15", text(birthday, R.id.text2));
		await(() -> "1991-03-15".equals(info("birthday")));
		// region, from the region picker
		View region = a.findViewById(R.id.region);
		region.performClick();
		click(a, R.id.btnSubmit);
		// The region is stored as three server fields, and the row shows province, city and
		// district joined with no separator.
		await(() -> !info("district").isEmpty());
		assertEquals(info("province") + info("city") + info("district"), text(region, R.id.text2));
		// job title, picked from the server's list
		View job = a.findViewById(R.id.job);
		job.performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		// The intent the info screen sent starts the job screen here; its result is handed back by
		// hand below.
		JobActivity j = Robolectric.buildActivity(JobActivity.class, pick).setup().get();
		await(() -> !rows(j, R.id.main_list, R.id.region).isEmpty());
		List<View> jobs = rows(j, R.id.main_list, R.id.region);
		// The second job in the list, at index 1, is the one picked.
		String title = text(jobs.get(1), R.id.region);
		jobs.get(1).performClick();
		assertTrue(j.isFinishing());
		shadowOf(a).receiveResult(pick, shadowOf(j).getResultCode(), shadowOf(j).getResultIntent());
		assertEquals(title, text(job, R.id.text2));
		await(() -> title.equals(info("jobpost")));
		// avatar: shown and handed back at once, then uploaded
		click(a, R.id.avatar_box);
		pickImage(a);
		// Waits for a result intent whose avatar extra starts with http, that is the uploaded
		// address and not a local one.
		await(() -> shadowOf(a).getResultIntent() != null && shadowOf(a).getResultIntent().getStringExtra("avatar").startsWith("http"));
		assertEquals(info("avatar"), shadowOf(a).getResultIntent().getStringExtra("avatar"));
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// No local avatar is kept once the upload is done.
		assertNull(AppHelper.getLocalAvatar(a));
	}
}

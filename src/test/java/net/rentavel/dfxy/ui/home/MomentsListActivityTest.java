/*
 * Checks, against the stub API server, that the moments list shows the seed's published moments in
 * order and that tapping a row opens that moment's page for a result. Rows are read only after two
 * of them exist, because the list fills once its request returns.
 */
package net.rentavel.dfxy.ui.home;

import net.rentavel.dfxy.ServerTestBase;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import java.util.List;

import net.rentavel.dfxy.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import stubserver.ApiServer;

public class MomentsListActivityTest extends ServerTestBase {

	@Test
	public void theListShowsThePublishedMomentsAndARowOpensItsPage() throws Exception {
		loginAs(ApiServer.COMPANY_MOBILE);
		MomentsListActivity a = Robolectric.buildActivity(MomentsListActivity.class).setup().get();
		// the seed's two published moments; the one under review is not listed
		await(() -> rows(a, R.id.moment_likes).size() == 2);
		List<View> rows = rows(a, R.id.moment_likes);
		assertEquals("中央空调年度保养完成。", text(rows.get(0), R.id.content));
		assertEquals("空调组", text(rows.get(0), R.id.author));
		// The likes text is compared with what moments/info returns for id 1, so the expected
		// value follows the server's data rather than a fixed number.
		assertEquals(api("moments/info", "id", "1").getString("likes"), text(rows.get(0), R.id.moment_likes));
		assertEquals("电梯组", text(rows.get(1), R.id.author));
		rows.get(1).performClick();
		IntentForResult open = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MomentActivity.class.getName(), open.intent.getComponent().getClassName());
		assertEquals("2", open.intent.getStringExtra("id"));
		// The page is started for a result with request code 4443, so a change to that code in the
		// activity must be made here too.
		assertEquals(4443, open.requestCode);
	}
}

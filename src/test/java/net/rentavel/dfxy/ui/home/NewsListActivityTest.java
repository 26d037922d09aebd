/*
 * Checks that the first row of the news list matches the newest order from index/index with newcat
 * 1. That order is fetched before the screen opens, so both read the same server state.
 */
package net.rentavel.dfxy.ui.home;

import net.rentavel.dfxy.ServerTestBase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import net.rentavel.dfxy.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.ApiServer;

public class NewsListActivityTest extends ServerTestBase {

	@Test
	public void theListShowsTheOrderNews() throws Exception {
		loginAs(ApiServer.COMPANY_MOBILE);
		// the dashboard's ticker holds the newest of the same orders
		JSONObject newest = api("index/index", "newcat", "1").getJSONArray("order").getJSONObject(0);
		NewsListActivity a = Robolectric.buildActivity(NewsListActivity.class).setup().get();
		// Rows are read only once at least one exists, as the list fills after its request; each
		// row is found through its news_status view.
		await(() -> !rows(a, R.id.news_status).isEmpty());
		View row = rows(a, R.id.news_status).get(0);
		assertEquals(newest.getString("status"), text(row, R.id.news_status));
		assertEquals(newest.getString("title"), text(row, R.id.from));
		assertEquals(newest.getString("time"), text(row, R.id.left_top));
		// Place, owner and date are checked only loosely, since their exact text is not taken from
		// the index response.
		assertTrue(text(row, R.id.news_place).startsWith("上海市"));
		assertFalse(text(row, R.id.owner).isEmpty());
		assertFalse(text(row, R.id.about_date_time).isEmpty());
	}
}

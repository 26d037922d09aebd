package net.rentavel.dfxy.ui.home;

import net.rentavel.dfxy.ServerTestBase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import app.AppConfig;
import net.rentavel.dfxy.R;
import net.rentavel.dfxy.ui.HomeActivity;
import net.rentavel.dfxy.ui.mine.CompanyInfoActivity;
import net.rentavel.dfxy.ui.order.OrderTestBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.ApiServer;

/**
 * Tests of the home tab's dashboard against the stub server. The first test fetches index/index
 * itself as the logged-in company and checks the title, notice, order ticker, moments and category
 * tiles against that answer, then the screens they open. The second logs in as a new, uncertified
 * company and checks that a tile asks for certification, and that the ticker, hidden without
 * orders, shows after an order and a refresh.
 */
public class HomeFragmentTest extends ServerTestBase {

	private static HomeActivity open() {
		// Sets the launched flag so the home screen starts as on a later launch.
		AppConfig.markLaunched(RuntimeEnvironment.getApplication());
		HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Waits until the home content is on screen, which is after the dashboard's data has
		// arrived.
		await(() -> a.findViewById(R.id.home_content) != null && a.findViewById(R.id.home_content).isShown());
		return a;
	}

	private static View tile(HomeActivity a, int i) {
		// The tiles sit two to a row inside devlinear: i = 5 is row 2, column 1, and i = 1 is row
		// 0, column 1.
		return ((ViewGroup) ((ViewGroup) a.findViewById(R.id.devlinear)).getChildAt(i / 2)).getChildAt(i % 2);
	}

	@Test
	public void theDashboardShowsTheServersDataAndOpensItsScreens() throws Exception {
		loginAs(ApiServer.COMPANY_MOBILE);
		// The same request the dashboard makes, so the screen can be compared with the server's
		// data.
		JSONObject data = api("index/index", "newcat", "1");
		HomeActivity a = open();
		assertEquals(data.getString("title"), text(a.findViewById(R.id.tabtop), R.id.title));
		assertEquals(data.getString("annc"), text(a, R.id.home_notice_marauee));
		JSONArray order = data.getJSONArray("order"), moments = data.getJSONArray("moments"), devcat = data.getJSONArray("devcat");
		ViewGroup ticker = a.findViewById(R.id.ord_parent), momentRows = a.findViewById(R.id.moments_container);
		assertEquals(2 * order.length(), ticker.getChildCount()); // doubled, to loop
		assertEquals(order.getJSONObject(0).getString("title"), text(ticker.getChildAt(0), R.id.order_title));
		assertEquals(moments.length(), momentRows.getChildCount());
		assertEquals(moments.getJSONObject(0).getString("content"), text(momentRows.getChildAt(0), R.id.circle_content));
		// One row per two categories, rounded up: 5 categories give (5 + 1) / 2 = 3 rows.
		assertEquals((devcat.length() + 1) / 2, ((ViewGroup) a.findViewById(R.id.devlinear)).getChildCount());
		// a certified company publishes straight away
		tile(a, 1).performClick();
		Intent publish = started(a, PublishActivity.class);
		// Tile 1 is the second category; its id and name travel as extras.
		assertEquals(devcat.getJSONObject(1).getInt("id"), publish.getIntExtra("id", 0));
		assertEquals(devcat.getJSONObject(1).getString("name"), publish.getStringExtra("name"));
		momentRows.getChildAt(0).performClick();
		// The moment's id is passed as a string extra.
		assertEquals(moments.getJSONObject(0).getString("id"), started(a, MomentActivity.class).getStringExtra("id"));
		click(a, R.id.home_news_more);
		assertNotNull(started(a, NewsListActivity.class));
		click(a, R.id.home_moments_more);
		assertNotNull(started(a, MomentsListActivity.class));
	}

	@Test
	public void anUncertifiedCompanyIsSentToCertificationInsteadOfPublishing() throws Exception {
		// A new company account is not yet certified, which the title's "待认证" shows.
		loginNew(2);
		HomeActivity a = open();
		assertTrue(text(a.findViewById(R.id.tabtop), R.id.title).contains("待认证"));
		tile(a, 0).performClick();
		assertNull(started(a, PublishActivity.class));
		confirm(a, "您是企业用户，请先提交资料认证", true);
		Intent[] info = new Intent[1];
		// The certification screen starts after the confirm answer; the array lets the lambda keep
		// the intent it found.
		await(() -> (info[0] = started(a, CompanyInfoActivity.class)) != null);
		// no orders yet: the ticker is hidden, and shows on the refresh after the first one
		assertFalse(a.findViewById(R.id.order_header).isShown());
		// Certifies the company through the API, so that OrderTestBase.newOrder can place an order
		// as it.
		api("userdf/savecompanyinfo", "company", "新公司", "creditsno", "91310000MA1TEST", "license_pic", "files/1");
		OrderTestBase.newOrder();
		((HomeFragment) a.getFragments().get(0)).onTabVisible();
		await(() -> a.findViewById(R.id.order_header).isShown());
	}
}

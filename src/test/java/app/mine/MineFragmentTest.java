/*
 * Robolectric tests of HomeActivity's mine tab against the stub server. A company account's
 * header, first bill card and entries are checked against the same server data, and a click on an
 * entry is checked by the screen it starts. A personal account gets other labels and a company
 * list entry.
 */
package app.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import app.AppConfig;
import net.rentavel.dfxy.R;
import net.rentavel.dfxy.ui.HomeActivity;
import net.rentavel.dfxy.ui.mine.BillActivity;
import net.rentavel.dfxy.ui.mine.CompanyListActivity;
import net.rentavel.dfxy.ui.mine.CompanyManageActivity;
import net.rentavel.dfxy.ui.mine.ExportActivity;
import net.rentavel.dfxy.ServerTestBase;
import net.rentavel.dfxy.ui.mine.MyInfoActivity;
import net.rentavel.dfxy.ui.mine.NoticeActivity;
import net.rentavel.dfxy.ui.mine.SettingActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.ApiServer;

public class MineFragmentTest extends ServerTestBase {

	/** The home screen on its mine tab, once the card shows; the screens it started so far are dropped. */
	private static HomeActivity open(String mobile) {
		// With the launch marked, HomeActivity skips the privacy consent and calls start directly.
		AppConfig.markLaunched(RuntimeEnvironment.getApplication());
		// A saved token makes start set up the pager instead of opening LoginActivity and
		// finishing.
		loginAs(mobile);
		HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The pager gets its adapter only after the common/launch answer, so the tab switch must
		// wait for it.
		await(() -> a.findViewById(R.id.vPager) != null && ((ViewPager) a.findViewById(R.id.vPager)).getAdapter() != null);
		((ViewPager) a.findViewById(R.id.vPager)).setCurrentItem(1);
		// The visible bill card shows that the mine tab has loaded its data.
		await(() -> a.findViewById(R.id.bill_card).getVisibility() == View.VISIBLE);
		while (shadowOf(a).getNextStartedActivity() != null) ;
		return a;
	}

	/**
	 * Clicks the view and returns the class name of the first screen it started.
	 */
	private static String opens(HomeActivity a, View v) {
		v.performClick();
		// Some entries may start their screen only later, so the test waits before reading the
		// next started activity.
		await(() -> started(a) != null);
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void theTabShowsTheAccountAndItsBills() throws Exception {
		HomeActivity a = open(ApiServer.COMPANY_MOBILE);
		// The tab's root sits two levels above the bill card in the layout.
		View tab = (View) a.findViewById(R.id.bill_card).getParent().getParent();
		// The expected values come from the same endpoint the tab reads, so the assertions hold
		// whatever the stub data is.
		JSONObject index = api("userdf/index");
		JSONObject bill = index.getJSONArray("bills").getJSONObject(0);
		assertEquals(index.getString("typeText"), text(tab, R.id.acc_type));
		assertEquals(index.getString("account"), text(tab, R.id.acc_name));
		assertEquals("消息 · " + index.getInt("msgCnt"), text(tab, R.id.msgcnt));
		assertEquals(bill.getString("company"), text(tab, R.id.bill_company));
		// The current bill page is the parent of the tv_payed view inside bill_pager.
		View page = (View) tab.findViewById(R.id.bill_pager).findViewById(R.id.tv_payed).getParent();
		assertEquals("￥" + bill.getString("totalMoney"), text(page, R.id.tv_payed));
		assertEquals("未付清账单 " + bill.getString("billCount"), text(page, R.id.bill_count));
		// a company account manages its certified company
		assertEquals("企业资料", text(tab.findViewById(R.id.item_company), R.id.txtTitle));
		assertEquals(CompanyManageActivity.class.getName(), opens(a, tab.findViewById(R.id.item_company)));
		// each entry opens its screen
		page.performClick();
		// The bill page starts BillActivity without waiting, carrying the bill's uid as the UID
		// extra.
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(BillActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(bill.getString("uid"), open.getStringExtra("UID"));
		assertEquals(NoticeActivity.class.getName(), opens(a, tab.findViewById(R.id.msgcnt)));
		assertEquals(MyInfoActivity.class.getName(), opens(a, tab.findViewById(R.id.avatar)));
		assertEquals(SettingActivity.class.getName(), opens(a, tab.findViewById(R.id.iv_setting)));
		assertEquals(ExportActivity.class.getName(), opens(a, tab.findViewById(R.id.item_export)));
		tab.findViewById(R.id.item_service).performClick();
		// The service entry asks before calling; here the confirmation for this number is
		// accepted.
		confirm(a, "055500000000", true);
		assertEquals(Intent.ACTION_CALL, started(a));
	}

	@Test
	public void aSubAccountSeesItsCompanies() throws Exception {
		HomeActivity a = open(ApiServer.PERSON_MOBILE);
		assertEquals("个人账号", text(a, R.id.acc_type));
		assertEquals("关联企业", text(a.findViewById(R.id.item_company), R.id.txtTitle));
		// A personal account's company entry lists its linked companies instead of managing one.
		assertEquals(CompanyListActivity.class.getName(), opens(a, a.findViewById(R.id.item_company)));
	}
}

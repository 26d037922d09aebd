/*
 * Checks that the company list screen shows one row per company the server returns, with the first
 * row's eight fields equal to the first company's JSON, and that logging out from it clears the
 * token and starts the login screen. The test logs in again as the person, replacing the company
 * login of the base class, before the screen is built.
 */
package net.rentavel.dfxy.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.LinearLayout;

import app.AppHelper;
import net.rentavel.dfxy.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.ApiServer;

public class CompanyListActivityTest extends CompanyTestBase {

	@Test
	public void theCompaniesOfAPerson() throws Exception {
		loginAs(ApiServer.PERSON_MOBILE);
		JSONArray companies = api("userdf/companylist").getJSONArray("list");
		// The expected list is fetched before the screen is built, so the test and the screen read
		// the same server data.
		CompanyListActivity a = Robolectric.buildActivity(CompanyListActivity.class).setup().get();
		await(() -> a.findViewById(R.id.content).isShown());
		LinearLayout list = a.findViewById(R.id.companyList);
		assertEquals(companies.length(), list.getChildCount());
		JSONObject company = companies.getJSONObject(0);
		// views and keys are paired by index: grpa must show "company" and grph must show
		// "mobile", so both arrays need the same length and order.
		int[] views = {R.id.grpa, R.id.grpb, R.id.grpc, R.id.grpd, R.id.grpe, R.id.grpf, R.id.grpg, R.id.grph};
		String[] keys = {"company", "creditsno", "regaddr", "regtel", "bankname", "bankcard", "username", "mobile"};
		for (int i = 0; i < views.length; i++) assertEquals(company.getString(keys[i]), text(list.getChildAt(0), views[i]));
		// The person's first company has the seeded company account's mobile as its contact.
		assertEquals(ApiServer.COMPANY_MOBILE, company.getString("mobile"));
		// logging out to register a company
		click(a, R.id.logout);
		// Answering the dialog with true takes the logout path; the token is gone and the login
		// screen is the next one started.
		confirm(a, "退出登录，前往注册", true);
		assertNull(AppHelper.getToken(a));
		assertEquals("net.rentavel.dfxy.ui.front.LoginActivity", started(a));
	}
}

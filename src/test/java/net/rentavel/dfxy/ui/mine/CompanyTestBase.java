package net.rentavel.dfxy.ui.mine;

import android.app.Activity;
import android.view.View;

import java.util.List;

import net.rentavel.dfxy.R;

import org.junit.Before;

import stubserver.ApiServer;

/** Tests of the company screens (bills, invoices, company data), logged in as the seeded company. */
public abstract class CompanyTestBase extends MineTestBase {

	@Before
	public void login() {
		loginAs(ApiServer.COMPANY_MOBILE);
	}

	/** The rows now in the screen's list. */
	static List<View> rows(Activity a, int rowView) {
		return rows(a, R.id.p2rListView, rowView);
	}
}

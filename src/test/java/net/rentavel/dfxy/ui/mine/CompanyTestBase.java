package net.rentavel.dfxy.ui.mine;

import net.rentavel.dfxy.ServerTestBase;

import org.junit.Before;

import stubserver.ApiServer;

/** Tests of the company screens (bills, invoices, company data), logged in as the seeded company. */
public abstract class CompanyTestBase extends ServerTestBase {

	@Before
	public void login() {
		loginAs(ApiServer.COMPANY_MOBILE);
	}
}

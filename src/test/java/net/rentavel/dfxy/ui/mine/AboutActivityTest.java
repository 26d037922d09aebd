/*
 * Checks that the about screen shows the app version and opens the homepage and both documents. It
 * also checks that the customer service hub starts its three list screens and places a call once
 * the call is confirmed.
 */
package net.rentavel.dfxy.ui.mine;

import net.rentavel.dfxy.ServerTestBase;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import java.util.Objects;

import app.util.AndroidUtil;
import net.rentavel.comm.web.WebActivity;
import net.rentavel.dfxy.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AboutActivityTest extends ServerTestBase {

	@Test
	public void aboutShowsTheVersionAndOpensTheDocuments() {
		AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// A null version name is expected to show as an empty string.
		assertEquals(Objects.toString(AndroidUtil.getVersionName(a), ""), text(a, R.id.tv_versionName));
		click(a, R.id.btn_go);
		Intent home = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, home.getAction());
		assertEquals("https://homepage.example", home.getDataString());
		click(a, R.id.tv_userAgreement);
		assertEquals(WebActivity.class.getName(), started(a));
		// The user agreement and the privacy policy open the same web screen and differ only in
		// the title extra.
		assertEquals("用户协议", shadowOf(a).getNextStartedActivity().getStringExtra("title"));
		click(a, R.id.tv_privacyPolicy);
		assertEquals("隐私政策", shadowOf(a).getNextStartedActivity().getStringExtra("title"));
	}

	@Test
	public void theServiceHubOpensItsScreensAndCalls() {
		CSActivity a = Robolectric.buildActivity(CSActivity.class).setup().get();
		click(a, R.id.ll_feedback);
		assertEquals(FeedbackActivity.class.getName(), started(a));
		click(a, R.id.ll_invoice);
		assertEquals(InvoiceListActivity.class.getName(), started(a));
		click(a, R.id.ll_dissent);
		assertEquals(DissentListActivity.class.getName(), started(a));
		// The service label is expected in the tab_on colour.
		assertEquals(a.getResources().getColor(R.color.tab_on), ((TextView) a.findViewById(R.id.tv_label)).getCurrentTextColor());
		click(a, R.id.view_call_service);
		// The confirm dialog showing the service number must be accepted before ACTION_CALL is
		// started.
		confirm(a, "000000000000", true);
		assertEquals(Intent.ACTION_CALL, started(a));
	}
}

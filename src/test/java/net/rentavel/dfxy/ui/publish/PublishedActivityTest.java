/*
 * Tests the screen shown after an order is published. PublishedActivity.start puts the order id
 * and number into the intent, the screen shows the number, its close icon starts HomeActivity with
 * "toHome" set, and its detail link starts DetailActivity for a result, finishing this screen when
 * that comes back OK.
 */
package net.rentavel.dfxy.ui.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import net.rentavel.dfxy.R;
import net.rentavel.dfxy.ui.HomeActivity;
import net.rentavel.dfxy.ServerTestBase;
import net.rentavel.dfxy.ui.order.DetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class PublishedActivityTest extends ServerTestBase {

	@Test
	public void theConfirmationLeadsToTheOrderOrHome() {
		// A plain activity serves as the caller so the intent built by start can be taken from its
		// started list.
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		PublishedActivity.start(from, 7, "DF202401010007");
		PublishedActivity a = Robolectric.buildActivity(PublishedActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
		assertEquals("DF202401010007", text(a, R.id.tv_order_no));
		click(a, R.id.iv_close);
		Intent home = started(a, HomeActivity.class);
		assertTrue(home.getBooleanExtra("toHome", false));
		click(a, R.id.tv_order_detail);
		// The detail is started for a result; that result is what the next step feeds back.
		IntentForResult detail = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(DetailActivity.class.getName(), detail.intent.getComponent().getClassName());
		assertEquals(7, detail.intent.getIntExtra("id", 0));
		// back from the order with OK closes this screen too
		shadowOf(a).receiveResult(detail.intent, Activity.RESULT_OK, null);
		assertTrue(a.isFinishing());
	}
}

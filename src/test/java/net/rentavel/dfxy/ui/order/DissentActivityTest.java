/*
 * Drives the dissent screens through Robolectric against the stub server, logged in as the seeded
 * company by OrderTestBase. The first test goes from a done order's detail screen to
 * DissentActivity, checks its input checks in order (a type first, then non-blank text), feeds the
 * OK result back to the detail screen and reads the stored dissent on DissentViewActivity. The
 * second test leaves an edited dissent with back, keeps the draft from the dialog, and shows that
 * only the next opening restores it.
 */
package net.rentavel.dfxy.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import app.dialog.MessageDialog;
import net.rentavel.dfxy.R;

public class DissentActivityTest extends OrderTestBase {

	@Test
	public void raiseADissentAndViewIt() {
		// a done order without a dissent offers one
		DetailActivity detail = DetailActivityTest.open(4);
		// Order 4 is a seeded order that is done and has no dissent, so the button is visible.
		assertTrue(DetailActivityTest.shown(detail, R.id.dfxy_order_detail_dissent_btn));
		click(detail, R.id.dfxy_order_detail_dissent_btn);
		Intent raise = shadowOf(detail).getNextStartedActivity();
		assertEquals(DissentActivity.class.getName(), raise.getComponent().getClassName());
		// The order id travels as the int extra "oid"; 0 here would mean it was missing.
		assertEquals(4, raise.getIntExtra("oid", 0));

		DissentActivity a = Robolectric.buildActivity(DissentActivity.class, raise).setup().get();
		// Submitting before any type is chosen gives the type toast and nothing is sent.
		click(a, R.id.right_imgbicon_a);
		assertEquals("请选择异议类型", ShadowToast.getTextOfLatestToast());
		click(a, R.id.left_icon_install);
		click(a, R.id.left_icon_buybook);
		// The types are a single choice: picking buybook deselects install.
		assertFalse(a.findViewById(R.id.left_icon_install).isSelected());
		((EditText) a.findViewById(R.id.dfxy_order_detail)).setText("   ");
		click(a, R.id.right_imgbicon_a);
		// Whitespace only counts as empty, so the details toast comes next.
		assertEquals("请补充更多细节", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.dfxy_order_detail)).setText("额外费用没有事先说明。");
		click(a, R.id.right_imgbicon_a);
		// The submit goes to the stub server and the screen only finishes once the answer is back,
		// so the test waits.
		await(a::isFinishing);
		assertEquals("异议已提交", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

		// the detail switches to viewing it
		shadowOf(detail).receiveResult(raise, Activity.RESULT_OK, null);
		// The OK result from DissentActivity is what makes the detail screen swap the raise button
		// for the dissent's status.
		assertFalse(DetailActivityTest.shown(detail, R.id.dfxy_order_detail_dissent_btn));
		assertEquals("待处理", text(detail, R.id.dfxy_order_detail_dissent_status));
		click(detail, R.id.dfxy_order_detail_dissent_view);
		Intent view = shadowOf(detail).getNextStartedActivity();
		assertEquals(DissentViewActivity.class.getName(), view.getComponent().getClassName());

		DissentViewActivity v = Robolectric.buildActivity(DissentViewActivity.class, view).setup().get();
		await(() -> v.findViewById(R.id.dfxy_history_item).getVisibility() == View.VISIBLE);
		// The type's label is carried as the tag of its selector view, so the view screen must
		// show the same value the raise screen sent.
		assertEquals(a.findViewById(R.id.left_icon_buybook).getTag(), text(v, R.id.dfxy_dissent_type));
		assertEquals("额外费用没有事先说明。", text(v, R.id.text_content));
		assertEquals("处理中", text(v, R.id.text_status));
		// an order without a dissent: the server's word, nothing shown
		DissentViewActivity none = Robolectric.buildActivity(DissentViewActivity.class, new Intent().putExtra("oid", 1)).setup().get();
		// Order 1 has no dissent; the toast is the server's message, shown as it comes.
		awaitToast("该订单没有异议");
		assertFalse(none.findViewById(R.id.dfxy_history_item).isShown());
	}

	@Test
	public void leavingWithChangesOffersToKeepThem() {
		Intent i = new Intent().putExtra("oid", 3);
		DissentActivity a = Robolectric.buildActivity(DissentActivity.class, i).setup().get();
		click(a, R.id.left_icon_maintino);
		((EditText) a.findViewById(R.id.dfxy_order_detail)).setText("草稿");
		a.onBackPressed();
		MessageDialog d = find(a.getWindow().getDecorView(), MessageDialog.class);
		assertEquals("是否保留此次编辑", ((TextView) d.findViewById(R.id.tv_dialog_title)).getText().toString());
		d.findViewById(R.id.tv_dialog_positive).performClick();
		// the next visit starts from the kept draft, once
		DissentActivity b = Robolectric.buildActivity(DissentActivity.class, i).setup().get();
		// Both the chosen type and the text come back from the kept draft.
		assertTrue(b.findViewById(R.id.left_icon_maintino).isSelected());
		assertEquals("草稿", text(b, R.id.dfxy_order_detail));
		DissentActivity c = Robolectric.buildActivity(DissentActivity.class, i).setup().get();
		// This third screen starts empty, although b was never left with back, so the draft is
		// dropped once it has been restored.
		assertEquals("", text(c, R.id.dfxy_order_detail));
	}
}

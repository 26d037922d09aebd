/*
 * Tests the picker for an order's identity requirement. A typed value, a history entry or the
 * no-requirement row each finish the screen with RESULT_OK and the choice in the "actfor" extra,
 * and typed values are stored as a history that is cleared only after a confirm.
 */
package net.rentavel.dfxy.ui.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import net.rentavel.dfxy.R;
import net.rentavel.dfxy.ServerTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ActforActivityTest extends ServerTestBase {

	private static ActforActivity open() {
		return Robolectric.buildActivity(ActforActivity.class).setup().get();
	}

	/**
	 * Fails unless the screen has finished with OK, then returns the chosen text.
	 */
	private static String result(Activity a) {
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		return shadowOf(a).getResultIntent().getStringExtra("actfor");
	}

	@Test
	public void anIdentityIsTypedPickedFromHistoryOrNone() {
		ActforActivity a = open();
		// With no stored history the history block stays hidden.
		assertFalse(a.findViewById(R.id.ll_history).isShown());
		a.findViewById(R.id.fab_confirm).performClick();
		assertEquals("请输入身份要求或点击没有要求", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		((EditText) a.findViewById(R.id.et_actfor)).setText(" 设备部 ");
		a.findViewById(R.id.fab_confirm).performClick();
		// The typed value is returned trimmed.
		assertEquals("设备部", result(a));
		// typed text is kept as history
		ActforActivity b = open();
		TextView first = b.findViewById(R.id.tv_item);
		// The history is read on opening, so a new screen shows the value the last one stored.
		assertTrue(first.isShown());
		assertEquals("设备部", first.getText().toString());
		first.performClick();
		assertEquals("设备部", result(b));
		ActforActivity c = open();
		c.findViewById(R.id.rl_none).performClick();
		// The no-requirement row returns this fixed text rather than an empty value.
		assertEquals("没有要求", result(c));
		// the history can be deleted, after a confirm
		ActforActivity d = open();
		d.findViewById(R.id.tv_del_history).performClick();
		confirm(d, "删除全部历史记录", true);
		assertEquals(View.GONE, d.findViewById(R.id.ll_history).getVisibility());
		// The cleared history stays gone on a fresh screen too.
		assertFalse(open().findViewById(R.id.ll_history).isShown());
	}
}

/*
 * Tests the order search against the stub server: the search screen trims the keyword, starts
 * SearchResultActivity with it as "kw", and keeps it as a history chip that searches again and can
 * be cleared after a confirm. The result screen lists matching orders, opens a row's detail or,
 * for an unpaid order, the payment for its order number, and reloads a row when the detail screen
 * comes back with OK. The search screen a is kept alive across the whole test, so its history is
 * checked at the end after the result screens have been used.
 */
package net.rentavel.dfxy.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.dialog.MessageDialog;
import net.rentavel.comm.pulltorefresh.P2RListView;
import net.rentavel.dfxy.R;

public class SearchActivityTest extends OrderTestBase {

	@Test
	public void searchKeepsHistoryAndOpensAResult() throws Exception {
		ActivityController<SearchActivity> c = Robolectric.buildActivity(SearchActivity.class).setup();
		SearchActivity a = c.get();
		click(a, R.id.fab_search);
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
		// An empty keyword gives a toast and starts nothing.
		assertNull(shadowOf(a).getNextStartedActivity());

		((EditText) a.findViewById(R.id.et_input)).setText(" 分体空调清洗 ");
		click(a, R.id.fab_search);
		Intent search = shadowOf(a).getNextStartedActivity();
		assertEquals(SearchResultActivity.class.getName(), search.getComponent().getClassName());
		// The spaces around the typed keyword are trimmed before it is sent and stored.
		assertEquals("分体空调清洗", search.getStringExtra("kw"));

		// back from the results the keyword is in the history, and a tap on it searches again
		c.pause().resume();
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_history).getVisibility());
		TextView chip = (TextView) ((android.view.ViewGroup) a.findViewById(R.id.wwv_content)).getChildAt(0);
		assertEquals("分体空调清洗", chip.getText().toString());
		((EditText) a.findViewById(R.id.et_input)).setText("");
		// The input was emptied first, so the search can only have taken its keyword from the
		// chip.
		chip.performClick();
		assertEquals("分体空调清洗", shadowOf(a).getNextStartedActivity().getStringExtra("kw"));

		// the results: orders matching the keyword, a row opens the order's detail
		SearchResultActivity r = Robolectric.buildActivity(SearchResultActivity.class, search).setup().get();
		ListView list = ((P2RListView) r.findViewById(R.id.p2rListView)).getListView();
		// The results load from the server, so the test polls until the row appears.
		await(() -> rowTitled(list, "分体空调清洗") != null);
		View row = rowTitled(list, "分体空调清洗");
		// This order is not awaiting payment, so its pay icon is hidden; order 6 is the seeded
		// match.
		assertEquals(View.GONE, row.findViewById(R.id.iv_pay).getVisibility());
		row.performClick();
		Intent detail = shadowOf(r).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(6, detail.getIntExtra("id", 0));
		// an unpaid order has the pay icon, which opens the payment for its number
		Intent unpaid = new Intent(r, SearchResultActivity.class).putExtra("kw", "乘客电梯");
		SearchResultActivity r2 = Robolectric.buildActivity(SearchResultActivity.class, unpaid).setup().get();
		ListView list2 = ((P2RListView) r2.findViewById(R.id.p2rListView)).getListView();
		await(() -> rowTitled(list2, "乘客电梯故障维修") != null);
		rowTitled(list2, "乘客电梯故障维修").findViewById(R.id.iv_pay).performClick();
		Intent pay = shadowOf(r2).getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		// The payment screen gets the order number, not the id; it is read from the server for
		// seeded order 2.
		assertEquals(ordno(2), pay.getStringExtra("ordno"));
		// an order changed on its detail screen is loaded again with its new state
		int id = newOrder();
		SearchResultActivity r3 = Robolectric.buildActivity(SearchResultActivity.class, new Intent(r, SearchResultActivity.class).putExtra("kw", ordno(id))).setup().get();
		await(() -> rows(r3, R.id.tv_status).size() == 1);
		String waiting = text(rows(r3, R.id.tv_status).get(0), R.id.tv_status);
		rows(r3, R.id.tv_status).get(0).performClick();
		// The cancel goes straight to the server, then the OK result is delivered for the detail
		// intent the row click started; only a reload can show the changed status.
		call("order/cancel", "id", String.valueOf(id), "reason_id", "1");
		shadowOf(r3).receiveResult(shadowOf(r3).getNextStartedActivity(), Activity.RESULT_OK, null);
		await(() -> !text(rows(r3, R.id.tv_status).get(0), R.id.tv_status).equals(waiting));

		// clearing the history asks first
		click(a, R.id.tv_del_history);
		MessageDialog d = find(a.getWindow().getDecorView(), MessageDialog.class);
		assertEquals("删除全部历史记录", ((TextView) d.findViewById(R.id.tv_dialog_title)).getText().toString());
		d.findViewById(R.id.tv_dialog_positive).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.ll_history).getVisibility());
		c.pause().resume();
		// After a resume the history is still hidden, so the clear removed the stored keywords and
		// not only the chips.
		assertEquals(View.GONE, a.findViewById(R.id.ll_history).getVisibility());
	}

	/**
	 * Returns the first list row whose title equals the given text exactly, or null. populateItems
	 * makes Robolectric create the rows, since no layout pass runs; because await polls this, it
	 * is called again until the data has arrived.
	 */
	private static View rowTitled(ListView list, String title) {
		shadowOf(list).populateItems();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = list.getChildAt(i).findViewById(R.id.tv_title);
			if (t != null && title.contentEquals(t.getText())) return list.getChildAt(i);
		}
		return null;
	}
}

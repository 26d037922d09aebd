/*
 * Tests the place picker for an order. An earlier place is chosen from a server list, a new one
 * needs the region from a picker and then an address, and a place passed in as extras is returned
 * as it was. In every case the screen finishes with RESULT_OK and a JSON object in the "place"
 * extra holding province, city, district, address and the joined region text "pcd".
 */
package net.rentavel.dfxy.ui.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import net.rentavel.dfxy.R;
import net.rentavel.dfxy.ServerTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;

public class PlaceActivityTest extends ServerTestBase {

	/**
	 * The place comes back as JSON text in one string extra and is parsed here.
	 */
	private static JSONObject result(Activity a) throws Exception {
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		return new JSONObject(shadowOf(a).getResultIntent().getStringExtra("place"));
	}

	@Test
	public void anEarlierPlaceIsPickedFromTheList() throws Exception {
		// The earlier places are the company's, fetched from the server, so a login is needed
		// first.
		loginAs(ApiServer.COMPANY_MOBILE);
		PlaceActivity a = Robolectric.buildActivity(PlaceActivity.class).setup().get();
		await(() -> !rows(a, R.id.tv_place_pcd).isEmpty());
		View row = rows(a, R.id.tv_place_pcd).get(0);
		// The region line joins province, city and district with nothing between: 上海市 + 上海市 +
		// 浦东新区.
		assertEquals("上海市上海市浦东新区", ((TextView) row.findViewById(R.id.tv_place_pcd)).getText().toString());
		String address = ((TextView) row.findViewById(R.id.tv_address)).getText().toString();
		row.performClick();
		JSONObject place = result(a);
		assertEquals("上海市", place.getString("province"));
		assertEquals("浦东新区", place.getString("district"));
		assertEquals(address, place.getString("address"));
	}

	@Test
	public void aNewPlaceNeedsTheRegionThenTheAddress() throws Exception {
		loginAs(ApiServer.COMPANY_MOBILE);
		PlaceActivity a = Robolectric.buildActivity(PlaceActivity.class).setup().get();
		a.findViewById(R.id.fab_confirm).performClick();
		// The region is checked before the address, so this toast comes first even though both are
		// empty.
		assertEquals("请选择省市区", ShadowToast.getTextOfLatestToast());
		// the region picker, answered with its first rows
		a.findViewById(R.id.tv_pcd).performClick();
		// Confirming the picker untouched takes the first row of each column: 北京市, 市辖区, 东城区.
		a.findViewById(R.id.btnSubmit).performClick();
		assertEquals("北京市市辖区东城区", ((TextView) a.findViewById(R.id.tv_pcd)).getText().toString());
		a.findViewById(R.id.fab_confirm).performClick();
		assertEquals("请输入详细地址", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.tv_address)).setText("长安街1号");
		a.findViewById(R.id.fab_confirm).performClick();
		JSONObject place = result(a);
		assertEquals("市辖区", place.getString("city"));
		assertEquals("长安街1号", place.getString("address"));
		// The returned city is the picker's second column alone, while pcd is the three names
		// joined.
		assertEquals("北京市市辖区东城区", place.getString("pcd"));
		// a place already chosen comes back as it was
		Intent in = new Intent(RuntimeEnvironment.getApplication(), PlaceActivity.class).putExtra("province", "上海市")
				.putExtra("city", "上海市").putExtra("district", "徐汇区").putExtra("address", "漕溪路2号");
		PlaceActivity b = Robolectric.buildActivity(PlaceActivity.class, in).setup().get();
		b.findViewById(R.id.fab_confirm).performClick();
		// Without opening the picker, pcd is built from the province, city and district extras;
		// reading the result twice reads the same intent.
		assertEquals("上海市上海市徐汇区漕溪路2号", result(b).getString("pcd") + result(b).getString("address"));
	}
}

/*
 * Lets the user choose a place in one of two ways: pick province, city and district and type an
 * address, or tap one of the earlier places listed from "order/place". Both routes end in
 * returnPlace, which serializes a JSONObject into the "place" extra and finishes with RESULT_OK.
 * The typed route builds an object with province, city, district, address and pcd keys; the list
 * route returns the row's object as received. onBeforeLayout prefills the region and address from
 * the intent, and both it and onRegionPicked keep province, city, district and pcd in step. List
 * pages are deduplicated by their JSON text before reaching the adapter.
 */
package net.rentavel.dfxy.ui.publish;

import app.util.AndroidUtil;
import app.util.JsonUtil;
import app.util.PickerDialogs;
import app.util.StringUtils;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.rentavel.comm.base.PullRefreshListActivity;
import net.rentavel.comm.pulltorefresh.AdapterViewHolder;
import net.rentavel.comm.pulltorefresh.PageLoadCallback;
import net.rentavel.dfxy.R;

import org.json.JSONObject;

public class PlaceActivity extends PullRefreshListActivity {

    private TextView regionView;
    private EditText addressInput;

    /**
     * The three region names are joined with no separator, then shown in regionView and returned
     * with the place. For example, "A", "B" and "C" give "ABC".
     */
    private String pcd;
    private String province;
    private String city;
    private String district;

    /**
     * Created on first use and reused afterwards. Its starting selection is the region held at
     * that first call.
     */
    private Object pickerDialog;

    private void onClearAddressClick(View view) {
        addressInput.setText("");
    }

    private void onConfirmClick(View view) {
        submitAddress();
    }

    private void onRegionClick(View view) {
        showRegionPicker();
    }

    private void onRegionPicked(String provinceValue, String cityValue, String districtValue) {
        province = provinceValue;
        city = cityValue;
        district = districtValue;
        pcd = provinceValue + cityValue + districtValue;
        regionView.setText(pcd);
    }

    private void submitAddress() {
        // The region is checked before the address, so a missing region is reported first even
        // when the address is also blank.
        if (StringUtils.isEmpty(province) || StringUtils.isEmpty(city) || StringUtils.isEmpty(district)) {
            showToast("请选择省市区");
            return;
        }
        String address = addressInput.getText().toString().trim();
        if (StringUtils.isEmpty(address)) {
            showToast("请输入详细地址");
            addressInput.requestFocus();
            return;
        }
        JSONObject json = new JSONObject();
        JsonUtil.putString(json, "province", province);
        JsonUtil.putString(json, "city", city);
        JsonUtil.putString(json, "district", district);
        JsonUtil.putString(json, "address", address);
        JsonUtil.putString(json, "pcd", pcd);
        returnPlace(json);
    }

    @Override
    public String getRequestTag() {
        return "order/place";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_place;
    }

    @Override
    public void showList(int statusCode, PageLoadCallback callback, List<JSONObject> list) {
        // Rows reach the callback only after deduplication.
        callback.onDataLoaded(removeDuplicatePlaces(list));
    }

    private void showRegionPicker() {
        AndroidUtil.hideKeyboard(PlaceActivity.this);
        if (pickerDialog == null) {
            pickerDialog = createAddressPicker((provinceValue, cityValue, districtValue) -> onRegionPicked(provinceValue, cityValue, districtValue), province, city, district);
        }
        PickerDialogs.show(pickerDialog);
    }

    private void returnPlace(JSONObject json) {
        Intent intent = new Intent();
        intent.putExtra("place", JsonUtil.toJsonString(json));
        setResult(RESULT_OK, intent);
        finish();
    }

    private List<JSONObject> removeDuplicatePlaces(List<JSONObject> list) {
        // A null or empty page is returned as it is.
        if (list == null || list.isEmpty()) {
            return list;
        }
        List<JSONObject> result = new ArrayList<>();
        List<String> keys = new ArrayList<>();
        for (JSONObject json : list) {
            // The key is the whole object's JSON text, so two rows count as duplicates only when
            // their text forms match exactly. The first occurrence is kept and the original order
            // is preserved.
            String key = JsonUtil.toJsonString(json);
            if (!keys.contains(key)) {
                result.add(json);
                keys.add(key);
            }
        }
        return result;
    }

    private void onPlaceItemClick(JSONObject json, View view) {
        returnPlace(json);
    }

    @Override
    public void onBeforeLayout() {
        regionView = (TextView) findViewById(R.id.tv_pcd);
        addressInput = (EditText) findViewById(R.id.tv_address);

        String provinceValue = getIntentString("province");
        String cityValue = getIntentString("city");
        String districtValue = getIntentString("district");
        String address = getIntentString("address");
        // The region is prefilled only when all three parts are present. A partial region leaves
        // the fields unset, so submitAddress asks the user to pick one.
        if (!StringUtils.isEmpty(provinceValue) && !StringUtils.isEmpty(cityValue) && !StringUtils.isEmpty(districtValue)) {
            province = provinceValue;
            city = cityValue;
            district = districtValue;
            pcd = provinceValue + cityValue + districtValue;
            regionView.setText(pcd);
        }
        if (!StringUtils.isEmpty(address)) {
            addressInput.setText(address);
        }
        bindClick(findViewById(R.id.iv_clear), this::onClearAddressClick);
        bindClick(findViewById(R.id.fab_confirm), this::onConfirmClick);
        bindClick(regionView, this::onRegionClick);
    }

    @Override
    public boolean isJsonMode() {
        return true;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.item_place;
    }

    @Override
    public void bindItem(AdapterViewHolder viewHolder, JSONObject json, int position) {
        View itemView = viewHolder.getItemView();
        viewHolder
                .setText(R.id.tv_place_pcd, JsonUtil.getString(json, "pcd"))
                .setText(R.id.tv_address, JsonUtil.getString(json, "address"));
        // Tapping a row returns that row's object unchanged.
        bindClick(itemView, viewInner -> onPlaceItemClick(json, viewInner));
    }
}

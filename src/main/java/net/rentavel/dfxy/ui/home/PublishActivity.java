/*
 * Runs the order-publishing form. onCreate sets up a draggable floating button. It then builds the
 * form at once, or first fetches an owner list whose size decides whether an owner picker is
 * shown. initViews binds the form's views, then prefills them from a service record passed in the
 * intent, or else from a locally saved draft. Task scope, place and actfor pickers report back
 * through onActivityResult under request codes 2003, 2002 and 2004; the duty phone is typed in an
 * overlay opened from the floating button. submitOrder checks fields in a fixed order and posts
 * them; leaving with filled fields saves buildPayload's JSON as a draft.
 */
package net.rentavel.dfxy.ui.home;

import app.util.AndroidUtil;
import app.util.JsonUtil;
import app.util.StringUtils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import app.AppConfig;
import app.AppHelper;
import net.RequestParams;
import net.rentavel.comm.base.BaseActivity;
import net.rentavel.comm.biz.Head;
import net.rentavel.comm.ppgv.PickPhotoGridView;
import net.rentavel.comm.web.WebActivity;
import net.rentavel.dfxy.R;
import net.rentavel.dfxy.ui.publish.ActforActivity;
import net.rentavel.dfxy.ui.publish.PlaceActivity;
import net.rentavel.dfxy.ui.publish.PublishedActivity;

import org.json.JSONObject;

public class PublishActivity extends BaseActivity {
    private View fabView;
    /**
     * touchOffsetY is the finger's y inside the button at press time; the down and up raw
     * coordinates are used only to tell a tap from a drag.
     */
    private float touchOffsetY, downRawX, downRawY, upRawX, upRawY;
    private long downTime, upTime;
    /**
     * Pixel bounds for moveFab, set once in onCreate: fabSize is 50dp in pixels, and minTopMargin
     * is the status bar height.
     */
    private int fabSize, screenHeight, minTopMargin;

    private String dutyPhone;
    private View phoneEmptyView, phoneSelectedView;
    private EditText phoneEditText;

    /**
     * Set to true only in initViews when the owner list has two or more entries; from then on
     * submitOrder requires an owner to be chosen.
     */
    private boolean hasOwnerList = false;
    private TextView ownerNameView, ownerNoView;
    private View ownerInfoView, ownerEmptyView;

    private TextView devTypeView, servTagsView;
    private View devSelectedView, devEmptyView;
    /**
     * JSON text of the chosen service, set by fillFromService or by the task scope result and sent
     * as "service"; empty means nothing is chosen yet.
     */
    private String serviceCode;

    private TextView titleView;
    private TextView contentView;

    private PickPhotoGridView picPicker;
    private TextView actforView;
    private View actforEmptyView;

    private String province, city, district, address;
    private TextView pcdView, addressView;
    private View addressSelectedView, addressEmptyView;

    /**
     * Zero means no owner is chosen; it is still sent as own_uid when no picker exists.
     */
    private int ownerUid;
    /**
     * Updated on every touch event before the switch, so moveFab always reads the latest finger
     * position.
     */
    private float touchRawY;

    /**
     * Reset to "{}" once a draft or a service record has been loaded, so interceptBack saves
     * whenever buildPayload yields anything other than an empty object.
     */
    private String draftJson = "{}";

    /**
     * On code 0, clears the stored draft, records actfor in the history (10 is passed as the
     * limit), opens the published screen with the returned id and ordno, and closes this one. Any
     * other code shows the message, or the fallback text if it is empty.
     */
    private void handleSubmitResult(String actfor, int code, String msg, JSONObject data) {
        hideLoading();
        if (code == 0) {
            AppHelper.clearDraft(this);
            AppHelper.saveActforHistory(this, actfor, 10);
            PublishedActivity.start(this, JsonUtil.getInt(data, "id"), JsonUtil.getString(data, "ordno"));
            finish();
        } else {
            showErrorToast(msg, "提交失败");
        }
    }

    private void saveDraft(String draft) {
        saveDraftLocal(draft);
    }

    /**
     * Handles both dragging and tapping. It returns true for every event, so the touch is consumed
     * and a tap must be raised by hand with performClick. A tap is under 800 ms with less than 10
     * px movement on each axis. Example: down at (100,500) and up at (105,507) after 300 ms is a
     * click; an up at (100,530) only moves the button.
     */
    private boolean onFabTouch(View view, MotionEvent event) {
        float cursorX = event.getRawX();
        touchRawY = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                event.getX();
                // Keeping the finger's offset inside the button lets moveFab place the button
                // relative to the finger, instead of snapping its top edge to the finger.
                touchOffsetY = event.getY();
                downRawX = cursorX;
                downRawY = touchRawY;
                downTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_MOVE:
                moveFab();
                break;
            case MotionEvent.ACTION_UP:
                upRawX = event.getRawX();
                upRawY = event.getRawY();
                // Applies the final position before the tap test, so a short drag still leaves the
                // button where it was released.
                moveFab();
                upTime = System.currentTimeMillis();
                if ((upTime - downTime < 800) && (Math.abs(downRawX - upRawX) < 10) && (Math.abs(downRawY - upRawY) < 10)) {
                    view.performClick();
                }
                break;
        }
        return true;
    }

    /**
     * The block was hidden in onCreate and is shown only on success. On failure initViews never
     * runs, titleView stays null, and interceptBack then skips saving.
     */
    private void handleOwnerList(View block, int code, String msg, JSONObject data) {
        if (code == successCode) {
            initViews(JsonUtil.getObjectList(data, "list"));
            block.setVisibility(View.VISIBLE);
        } else {
            showErrorToast(msg, "接口异常");
        }
    }

    /**
     * The number is normalized before validation. An invalid number keeps the overlay open and
     * refocuses the field. A valid one is stored, then the keyboard and overlay close and showFab
     * refreshes the phone state views.
     */
    private void onPhoneConfirm(View view) {
        String phone = StringUtils.normalize(phoneEditText.getText().toString());
        if (!StringUtils.isValidMobile(phone)) {
            showToast("请填写正确的手机号码");
            phoneEditText.requestFocus();
            return;
        }
        dutyPhone = phone;
        AndroidUtil.hideKeyboardForView(phoneEditText);
        dismissOverlays();
        showFab();
    }

    /**
     * Discards whatever was typed; dutyPhone keeps its previous value.
     */
    private void onPhoneCancel(View view) {
        AndroidUtil.hideKeyboardForView(phoneEditText);
        dismissOverlays();
        showFab();
    }

    /**
     * Runs when the phone overlay is inflated; the field is prefilled with the current dutyPhone.
     */
    private void bindPhoneView(View block) {
        phoneEditText = block.findViewById(R.id.phone);
        initPhoneInput();
        bindClick(block.findViewById(R.id.confirm), v -> onPhoneConfirm(v));
        bindClick(block.findViewById(R.id.cancel), v -> onPhoneCancel(v));
    }

    private void showPhoneKeyboard() {
        AndroidUtil.showKeyboard(this, phoneEditText);
    }

    private void openServiceAgreement(View view) {
        // The second argument is a relative path handed to WebActivity.
        WebActivity.startWithNameAndUrl(this, "服务协议", "common/docs?type=service");
    }

    private void openServiceTime(View view) {
        WebActivity.startWithNameAndUrl(this, "服务时间安排", "common/docs?type=servicetime");
    }

    private void onSubmitClick(View view) {
        submitOrder();
    }

    /**
     * Slides the button out to the right before opening the phone overlay; showFab brings it back.
     */
    private void onFabClick(View view) {
        hideViewRight(view);
        showFormView();
    }

    /**
     * own_uid is read from the raw item, while the shown texts are the values already extracted in
     * bindOwnerItem.
     */
    private void selectOwner(JSONObject item, String owner, String no, View view) {
        ownerUid = JsonUtil.getInt(item, "own_uid");
        ownerNameView.setText(owner);
        ownerNoView.setText(no);
        ownerInfoView.setVisibility(View.VISIBLE);
        ownerEmptyView.setVisibility(View.GONE);
        dismissOverlays();
    }

    private void bindOwnerItem(View view, JSONObject item) {
        String owner = JsonUtil.getString(item, "owner");
        String no = JsonUtil.getString(item, "no");
        ((TextView)view.findViewById(R.id.owner)).setText(owner);
		((TextView)view.findViewById(R.id.no)).setText(no);
		((TextView)view.findViewById(R.id.tip)).setText(JsonUtil.getString(item, "tip"));
        // The lambda captures this row's item, so each row selects its own owner.
        bindClick(view, v -> selectOwner(item, owner, no, v));
    }

    private void showOwnerList(List list, View block) {
        // fillLayout inflates one item_owner row per list entry into owner_items, and
        // bindOwnerItem fills each row.
        fillLayout(block.findViewById(R.id.owner_items), R.layout.item_owner, list, (view, item) ->
            bindOwnerItem(view, item));
    }

    private void onOwnerCancel(View view) {
        dismissOverlays();
    }

    private void openOwnerPicker(List list, View view) {
        // Rows are filled when the picker is inflated; cancelling only closes the overlay and
        // leaves any earlier selection.
        showMask(R.layout.picker_left, R.id.owner_picker, blk -> showOwnerList(list, blk), -1, blk -> onOwnerCancel(blk), true);
    }

    private void openTaskScope(String callUrl, View view) {
        // The page reports back under request code 2003, and setServiceFromJson applies the
        // result.
        WebActivity.startForResult(this, "任务范畴", callUrl, 2003);
    }

    private void openActforActivity(View view) {
        startActivityForResult(new Intent(this, ActforActivity.class), 2004);
    }

    private void openPlacePicker(View view) {
        openPlace();
    }

    /**
     * Checks fields in this order, and the first failure shows a toast and stops: owner (only when
     * a picker exists), service, title, duty phone, description, all four address parts, actfor,
     * then picture upload state. The title must be at least 3 characters after trimming; for
     * example "ab" has length 2 and is rejected. Only the title and description checks move focus
     * to the field.
     */
    private void submitOrder() {
        if (hasOwnerList) {
			if (ownerUid == 0) {
                showToast("请选择订单归属");
                return;
            }
		}
        if (StringUtils.isEmpty(serviceCode)) {
            showToast("请选择任务范畴");
            return;
        }
        String title = titleView.getText().toString().trim();
        if (StringUtils.isEmpty(title)) {
            showToast("请输入项目名称");
            titleView.requestFocus();
            return;
        } else if (title.length() < 3) {
            showToast("项目名称至少3个字");
            titleView.requestFocus();
            return;
        }
        if (StringUtils.isEmpty(dutyPhone)) {
            showToast("请填写现场联系电话");
            return;
        }
        String content = contentView.getText().toString().trim();
        if (StringUtils.isEmpty(content)) {
            showToast("请输入需求描述");
            contentView.requestFocus();
            return;
        }
        if (StringUtils.isEmpty(province) || StringUtils.isEmpty(city) || StringUtils.isEmpty(district) || StringUtils.isEmpty(address)) {
            showToast("请选择服务地点");
            return;
        }
        String actfor = actforView.getText().toString().trim();
        if (StringUtils.isEmpty(actfor)) {
            showToast("请输入身份代表");
            return;
        }
        int picNum = picPicker.getImageCount();
        // An image count of -1 is treated as an upload still in progress, so submitting waits
        // until it ends.
        if (picNum == -1) {
            showToast("正在上传图片");
            return;
        }
        String picIds = picPicker.getIds();
        // The loading state is cleared in handleSubmitResult on both outcomes.
        showLoading();
        RequestParams params = new RequestParams();
        params.putInt("own_uid", ownerUid);
        params.putString("service", serviceCode);
        params.putString("title", title);
        params.putString("content", content);
        params.putString("picids", picIds);
        params.putString("actfor", actfor);
        params.putString("province", province);
        params.putString("city", city);
        params.putString("district", district);
        params.putString("address", address);
        params.putString("dutymobile", dutyPhone);
        // actfor is captured here so that the history saved on success is the exact value that was
        // submitted.
        requestJson("order/post", params, (code, msg, data) -> handleSubmitResult(actfor, code, msg, data));
    }

    private void showFormView() {
        // bindPhoneView prefills the field when the overlay is inflated; the call after it
        // refreshes the field whenever it is already bound.
        showOverlayClick(R.layout.picker_phone, R.id.phone_picker, view -> bindPhoneView(view), null);
        initPhoneInput();
    }

    /**
     * Copies five service fields into a new JSON object whose text becomes serviceCode, the same
     * form the task scope result uses. Title, description, actfor and address are filled only when
     * present. dutyPhone is overwritten even with an empty value. A null record only resets
     * draftJson.
     */
    private void fillFromService(JSONObject data) {
        if (data == null) {
            draftJson = "{}";
            return;
        }
        String devtype = JsonUtil.getString(data, "devtype");
        String servtags = JsonUtil.getString(data, "servtags");
        JSONObject info = new JSONObject();
        JsonUtil.putString(info, "devcat_id", JsonUtil.getString(data, "devcat_id"));
        JsonUtil.putString(info, "devcate", JsonUtil.getString(data, "devcate"));
        JsonUtil.putString(info, "devtype", devtype);
        JsonUtil.putString(info, "feetype", JsonUtil.getString(data, "feetype"));
        JsonUtil.putString(info, "servtags", servtags);
        devTypeView.setText(devtype);
        servTagsView.setText(servtags);
        serviceCode = JsonUtil.toJsonString(info);
        devSelectedView.setVisibility(View.VISIBLE);
        devEmptyView.setVisibility(View.GONE);
        String title = JsonUtil.getString(data, "title");
        if (!StringUtils.isEmpty(title)) {
			titleView.setText(title);
		}
		dutyPhone = JsonUtil.getString(data, "dutymobile");
		String content = JsonUtil.getString(data, "content");
        if (!StringUtils.isEmpty(content)) {
			contentView.setText(content);
		}
		String actfor = JsonUtil.getString(data, "actfor");
        if (!StringUtils.isEmpty(actfor)) {
            actforView.setText(actfor);
            actforView.setVisibility(View.VISIBLE);
            actforEmptyView.setVisibility(View.GONE);
        } else {
            actforView.setVisibility(View.GONE);
            actforEmptyView.setVisibility(View.VISIBLE);
        }
        String province = JsonUtil.getString(data, "province");
        String city = JsonUtil.getString(data, "city");
        String district = JsonUtil.getString(data, "district");
        String address = JsonUtil.getString(data, "address");
        // The address is applied only when all four parts are set. The summary joins province,
        // city and district with no separator, e.g. "A"+"B"+"C" shows "ABC".
        if (!StringUtils.isEmpty(province) && !StringUtils.isEmpty(city) && !StringUtils.isEmpty(district) && !StringUtils.isEmpty(address)) {
            this.province = province;
            this.city = city;
            this.district = district;
            this.address = address;
            pcdView.setText(province + city + district);
            addressView.setText(address);
            addressSelectedView.setVisibility(View.VISIBLE);
            addressEmptyView.setVisibility(View.GONE);
        }
        draftJson = "{}";
    }

    /**
     * An empty or unparsable stored draft is treated as no draft. Drafts store the phone under
     * "phone", matching buildPayload, whereas service records use "dutymobile". The stored draft
     * is cleared after loading, so it survives only if the next back press saves it again.
     */
    private void restoreDraft() {
        draftJson = AppHelper.loadDraft(this);
        if (StringUtils.isEmpty(draftJson)) {
            draftJson = "{}";
        }
        JSONObject draft = JsonUtil.parseJsonObject(draftJson);
        if (null == draft) {
            draftJson = "{}";
            return;
        }
        String title = JsonUtil.getString(draft, "title");
        if (!StringUtils.isEmpty(title)) {
			titleView.setText(title);
		}
		dutyPhone = JsonUtil.getString(draft, "phone");
		String content = JsonUtil.getString(draft, "content");
        if (!StringUtils.isEmpty(content)) {
			contentView.setText(content);
		}
		// Picture entries saved by buildPayload are handed back to the picker so previous uploads
		// reappear.
		picPicker.setDatasFromInfo(JsonUtil.getObjectList(draft, "pics"));
        String actfor = JsonUtil.getString(draft, "actfor");
        if (!StringUtils.isEmpty(actfor)) {
            actforView.setText(actfor);
            actforView.setVisibility(View.VISIBLE);
            actforEmptyView.setVisibility(View.GONE);
        } else {
            actforView.setVisibility(View.GONE);
            actforEmptyView.setVisibility(View.VISIBLE);
        }
        String province = JsonUtil.getString(draft, "province");
        String city = JsonUtil.getString(draft, "city");
        String district = JsonUtil.getString(draft, "district");
        String address = JsonUtil.getString(draft, "address");
        if (!(StringUtils.isEmpty(province) || StringUtils.isEmpty(city) || StringUtils.isEmpty(district) || StringUtils.isEmpty(address))) {
            this.province = province;
            this.city = city;
            this.district = district;
            this.address = address;
            pcdView.setText(province + city + district);
            addressView.setText(address);
            addressSelectedView.setVisibility(View.VISIBLE);
            addressEmptyView.setVisibility(View.GONE);
        }
        AppHelper.clearDraft(this);
        draftJson = "{}";
    }

    private void saveDraftLocal(String draft) {
        AppHelper.saveDraft(this, draft);
    }

    private void setFabTopMargin(int margin) {
        // The cast assumes the button sits directly in a RelativeLayout; topMargin alone sets its
        // vertical position.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)fabView.getLayoutParams();
        params.topMargin = margin;
        fabView.setLayoutParams(params);
    }

    /**
     * Prefills the field and places the cursor at the end. If dutyPhone is null, length() throws
     * and the empty catch skips the cursor step. Each step has its own try, so one failure does
     * not stop the next. The keyboard is requested 300 ms after focus through the handler.
     */
    private void initPhoneInput() {
        if(null == phoneEditText){
			return;
		}
        phoneEditText.setText(dutyPhone);
        try{
			phoneEditText.setSelection(dutyPhone.length());
		}catch(Exception ex){}
        try{
			phoneEditText.requestFocus();
		}catch(Exception ex){}
        try{
			handler.postDelayed(() -> showPhoneKeyboard(), 300);
		}catch(Exception ex){}
    }

    /**
     * Runs once, either from onCreate with null or from handleOwnerList. With zero or one owner
     * the owner row is hidden and hasOwnerList stays false.
     */
    private void initViews(List<JSONObject> owner) {
        ownerNameView = findViewById(R.id.ownerName);
        ownerNoView = findViewById(R.id.ownerNo);
        ownerInfoView = findViewById(R.id.ownerInfo);
        ownerEmptyView = findViewById(R.id.ownerEmpty);
        if (null == owner || owner.isEmpty() || owner.size() == 1) {
			findViewById(R.id.owner_layout).setVisibility(View.GONE);
		} else {
            hasOwnerList = true;
			bindClick(findViewById(R.id.owner_layout), v -> openOwnerPicker(owner, v));
        }

        devTypeView = findViewById(R.id.devType);
        servTagsView = findViewById(R.id.servTags);
        devSelectedView = findViewById(R.id.devSelected);
        devEmptyView = findViewById(R.id.devEmpty);
        // The URL is built once from the intent id and the current session token, and reused on
        // every tap.
        String callUrl = "order/newservice?id=" + getIntentInt("id") + "&token=" + getSessionToken();
        bindClick(findViewById(R.id.devService), v -> openTaskScope(callUrl, v));

        titleView = findViewById(R.id.title);
        contentView = findViewById(R.id.content);

        picPicker = findViewById(R.id.picker);
        picPicker.setImageSize(R.color.three_clapboard, fiveDp);
        picPicker.setAddImage(R.drawable.bg_pickpic);
        // Uploads and deletes go through the base handlers with the "order" category.
        picPicker.setUploadHandler(uploadListener("order"));
        picPicker.setDeleteListener(deleteFileListener("order"));

        actforView = findViewById(R.id.actfor);
        actforEmptyView = findViewById(R.id.actfor_empty);
        bindClick(findViewById(R.id.actfor_view), v -> openActforActivity(v));

        pcdView = findViewById(R.id.pcd);
        addressView = findViewById(R.id.address);
        addressSelectedView = findViewById(R.id.address_selected);
        addressEmptyView = findViewById(R.id.address_empty);
        bindClick(findViewById(R.id.address_view), v -> openPlacePicker(v));

        bindClick(findViewById(R.id.agreement), v -> openServiceAgreement(v));
        bindClick(findViewById(R.id.stime), v -> openServiceTime(v));
        bindClick(findViewById(R.id.submit), v -> onSubmitClick(v));

        // A service record in the intent wins over the saved draft; in that case the draft is
        // neither read nor cleared.
        JSONObject data = getIntentJson("data");
        if (data == null) {
			restoreDraft();
		} else {
			fillFromService(data);
		}

        // The phone views are toggled only after prefilling, because either source may have set
        // dutyPhone.
        phoneSelectedView = findViewById(R.id.phone_selected);
        if (StringUtils.isEmpty(dutyPhone)) {
            phoneEmptyView.setVisibility(View.VISIBLE);
            phoneSelectedView.setVisibility(View.GONE);
        } else {
            phoneEmptyView.setVisibility(View.GONE);
            phoneSelectedView.setVisibility(View.VISIBLE);
        }
        // This listener is what performClick in onFabTouch triggers.
        bindClick(fabView, v -> onFabClick(v));
    }

    private void showFab() {
        if (StringUtils.isEmpty(dutyPhone)) {
            phoneEmptyView.setVisibility(View.VISIBLE);
            phoneSelectedView.setVisibility(View.GONE);
        } else {
            phoneEmptyView.setVisibility(View.GONE);
            phoneSelectedView.setVisibility(View.VISIBLE);
        }
        showViewRight(fabView);
    }

    private void openPlace() {
        Intent intent = new Intent(this, PlaceActivity.class);
        // The current address is passed only when all four parts are set, so the place picker
        // opens either prefilled or blank.
        if (StringUtils.isEmpty(province) || StringUtils.isEmpty(city) || StringUtils.isEmpty(district) || StringUtils.isEmpty(address)) {
        } else {
            intent.putExtra("province", province);
            intent.putExtra("city", city);
            intent.putExtra("district", district);
            intent.putExtra("address", address);
        }
        startActivityForResult(intent, 2002);
    }

    /**
     * Top margin is the finger's raw y minus the press offset, clamped to the range from
     * minTopMargin to screenHeight minus fabSize. Example: screen 2000, button 150, status bar 60.
     * A finger at 1900 with offset 20 gives 1880, clamped to 1850; a finger at 50 with offset 30
     * gives 20, raised to 60.
     */
    private void moveFab() {
        int topMargin = (int)(touchRawY - touchOffsetY);
        if (topMargin < minTopMargin) {
            topMargin = minTopMargin;
        } else if (topMargin > screenHeight - fabSize) {
            topMargin = screenHeight - fabSize;
        }
        setFabTopMargin(topMargin);
    }

    /**
     * Writes only non-empty values, using the keys restoreDraft reads. Pictures are added only
     * when there are any, and the address only when all four parts are set. An untouched form
     * therefore gives "{}", which equals draftJson and causes no save.
     */
    private String buildPayload() {
        JSONObject data = new JSONObject();
        String title = titleView.getText().toString().trim();
        if (!StringUtils.isEmpty(title)) {
            JsonUtil.putString(data, "title", title);
        }
        if (!StringUtils.isEmpty(dutyPhone)) {
            JsonUtil.putString(data, "phone", dutyPhone);
        }
        String content = contentView.getText().toString().trim();
        if (!StringUtils.isEmpty(content)) {
            JsonUtil.putString(data, "content", content);
        }
        List<JSONObject> pics = picPicker.getFileInfo();
        if (null != pics && !pics.isEmpty()) {
			JsonUtil.putObjectList(data, "pics", pics);
		}
		String actfor = actforView.getText().toString().trim();
        if (!StringUtils.isEmpty(actfor)) {
            JsonUtil.putString(data, "actfor", actfor);
        }
        String province = this.province;
        String city = this.city;
        String district = this.district;
        String address = this.address;
        if (!(StringUtils.isEmpty(province) || StringUtils.isEmpty(city) || StringUtils.isEmpty(district) || StringUtils.isEmpty(address))) {
            JsonUtil.putString(data, "province", province);
            JsonUtil.putString(data, "city", city);
            JsonUtil.putString(data, "district", district);
            JsonUtil.putString(data, "address", address);
        }
        return JsonUtil.toJsonString(data);
    }

    private void setServiceFromJson(String raw) {
        // The raw text is kept as serviceCode exactly as received; the parsed copy only feeds the
        // displayed type and tags.
        serviceCode = raw;
        JSONObject data = JsonUtil.parseJsonObject(raw);
        devTypeView.setText(JsonUtil.getString(data, "devtype"));
        servTagsView.setText(JsonUtil.getString(data, "servtags"));
        devSelectedView.setVisibility(View.VISIBLE);
        devEmptyView.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For a place result, the summary comes from the returned "pcd" value rather than being
        // joined locally.
        if (requestCode == 2002 && resultCode == Activity.RESULT_OK && null != data) {
            JSONObject info = JsonUtil.parseJsonObject(data.getStringExtra("place"));
            province = JsonUtil.getString(info, "province");
            city = JsonUtil.getString(info, "city");
            district = JsonUtil.getString(info, "district");
            address = JsonUtil.getString(info, "address");
            pcdView.setText(JsonUtil.getString(info, "pcd"));
            addressView.setText(address);
            addressSelectedView.setVisibility(View.VISIBLE);
            addressEmptyView.setVisibility(View.GONE);
            return;
        } else if (requestCode == 2003 && resultCode == Activity.RESULT_OK && null != data) {
            setServiceFromJson(data.getStringExtra("data"));
            return;
        } else if (requestCode == 2004 && resultCode == Activity.RESULT_OK && null != data) {
            String actfor = data.getStringExtra("actfor");
            actforView.setText(actfor);
            actforView.setVisibility(View.VISIBLE);
            actforEmptyView.setVisibility(View.GONE);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish);
        String name = getIntentString("name");
		if(!StringUtils.isEmpty(name)){
			((Head)findViewById(R.id.head)).setTitle(name);
		}
        View ownerList = findViewById(R.id.owner_list);
        phoneEmptyView = findViewById(R.id.phone_empty);
        // Stays hidden until initViews decides which phone view applies.
        phoneEmptyView.setVisibility(View.GONE);
        fabView = findViewById(R.id.fab);
        fabSize = AndroidUtil.dpToPx(50.0F);
        screenHeight = AndroidUtil.getScreenHeight();
        minTopMargin = AndroidUtil.getStatusBarHeight(this);
        // Starts the button vertically centered; for example a screen of 2000 and a button of 150
        // give a margin of 925.
        setFabTopMargin((screenHeight - fabSize) / 2);
        fabView.setOnTouchListener((view, event) -> onFabTouch(view, event));
        // With the owner role the form is built at once without an owner picker; otherwise the
        // owner list is fetched first, and the form is built only on success.
        if (AppConfig.hasOwnerRole()) {
            initViews(null);
        } else {
            ownerList.setVisibility(View.GONE);
            requestJson("order/ownerlist", new RequestParams(), (code, msg, data) -> handleOwnerList(ownerList, code, msg, data));
        }
    }

    @Override
    public boolean interceptBackPress() {
        // The first back press only closes an open overlay and restores the button, and the press
        // is consumed.
        if (dismissOverlays()) {
            showFab();
            return true;
        }
        return false;
    }

    /**
     * The save runs asynchronously and the screen closes. True is returned only when a save was started.
     */
    @Override
    public boolean interceptBack() {
        // Before the owner list has come back the form is not built, so there is nothing to save.
        if (titleView == null) return false;
        String dft = buildPayload();
        // Since draftJson is "{}" after loading, any filled field makes the payload differ. The
        // save is queued and the screen closes without waiting for it.
        if (!dft.equals(draftJson)) {
            runAsync(() -> saveDraft(dft));
            finish();
            return true;
        }
        return false;
    }

}

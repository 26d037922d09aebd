/*
 * Shows and edits the signed-in user's profile: avatar, gender, birthday, region and job. onCreate
 * hides the content, wires each row to a handler and fetches "user/info" with retry, and
 * applyUserInfo fills the views and only then reveals the content. Each edit updates its view
 * first and then posts just the changed fields to "user/saveinfo" through saveInfo without reading
 * the reply. Avatar changes also set the activity result to the newest avatar for the caller, and
 * a locally stored avatar path is preferred over the server one until an upload succeeds.
 */
package net.rentavel.dfxy.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.util.ImageHelper;
import app.util.JsonUtil;
import app.util.PickerDialogs;
import app.util.StringUtils;

import app.AppHelper;

import net.RequestParams;
import net.rentavel.comm.base.BaseActivity;
import net.rentavel.comm.ppgv.PickPhotoGridView;
import net.rentavel.dfxy.R;

import org.json.JSONObject;

public class MyInfoActivity extends BaseActivity {
    /**
     * Gender text as the server stores it; refreshGender treats exactly "女" as female and any
     * other value, including null, as male for the toggle selection.
     */
    private String gender;
    /**
     * Region parts come from user info or the picker, and they seed the region picker the first
     * time it is built.
     */
    private String province;
    private String city;
    private String district;

    private ImageView avatarView;
    private TextView genderView;
    /**
     * Stays null until bindGenderViews runs on the gender overlay, which is why refreshGender
     * checks both before touching them.
     */
    private View maleView;
    private View femaleView;
    private TextView birthdayView;
    private TextView regionView;
    private TextView jobView;
    /**
     * Built lazily on the first open and then reused, so its initial date is the birthday shown at
     * that first open.
     */
    private Object birthdayPicker;

    private Object regionPicker;

    /**
     * Callback for "user/info"; a nonzero state only dismisses the loading indicator and leaves
     * the content hidden.
     */
    private void applyUserInfo(View content, int state, String msg, JSONObject obj) {
        hideLoading();
        if (state != 0) {
            return;
        }
        // The local path is set when a photo is picked and cleared only after a successful upload,
        // so a pending or failed upload still shows the picked photo here.
        String avatar = AppHelper.getLocalAvatar(this);
        if (StringUtils.isEmpty(avatar)) {
            avatar = JsonUtil.getString(obj, "avatar");
        }
        ImageHelper.loadImage(this, avatarView, avatar);
        gender = JsonUtil.getString(obj, "gender");
        refreshGender();
        birthdayView.setText(JsonUtil.getString(obj, "birthday"));
        province = JsonUtil.getString(obj, "province");
        city = JsonUtil.getString(obj, "city");
        district = JsonUtil.getString(obj, "district");
        // The text is replaced only when all three parts are nonempty; for example a province and
        // city with an empty district leaves the layout's default text.
        if (!StringUtils.isEmpty(province) && !StringUtils.isEmpty(city) && !StringUtils.isEmpty(district)) {
            regionView.setText(province + city + district);
        }
        jobView.setText(JsonUtil.getString(obj, "jobpost"));
        content.setVisibility(View.VISIBLE);
    }

    /**
     * Picker callback; all three parts are saved together in one request.
     */
    private void setRegion(String provinceName, String cityName, String districtName) {
        province = provinceName;
        city = cityName;
        district = districtName;
        regionView.setText(province + city + district);
        RequestParams params = new RequestParams();
        params.putString("province", province);
        params.putString("city", city);
        params.putString("district", district);
        saveInfo(params);
    }

    /**
     * The format comes from showBirthdayPicker, so the shown and saved text matches the pattern
     * used to parse it back when the picker is first built.
     */
    private void onBirthdaySet(String format, Date date, View view) {
        String birthday = StringUtils.formatDate(date, format);
        birthdayView.setText(birthday);
        saveField("birthday", birthday);
    }

    /**
     * Only a zero state with a nonempty "avatar" URL replaces the result intent's local path with
     * the server URL, reloads the image and clears the local path; otherwise the local path stays
     * and applyUserInfo keeps preferring it.
     */
    private void onAvatarUploaded(int state, String msg, JSONObject obj) {
        if (state != 0) {
            return;
        }
        String avatar = JsonUtil.getString(obj, "avatar");
        if (StringUtils.isEmpty(avatar)) {
            return;
        }
        setResultAvatar(avatar);
        ImageHelper.reloadImage(this, avatarView, avatar);
        AppHelper.clearLocalAvatar(this);
    }

    private void saveInfo(RequestParams params) {
        requestSimple("user/saveinfo", params);
    }

    /**
     * The picked photo becomes the local avatar and the result at once; compression and upload
     * then run on a new thread, so the main thread does not wait for them.
     */
    private void handlePickedAvatar(String path) {
        AppHelper.setLocalAvatar(this, path);
        setResultAvatar(path);
        new Thread() {
            @Override
            public void run() {
                String avatar = PickPhotoGridView.compressImage(MyInfoActivity.this, path, 400);
                uploadAvatar(avatar);
            }
        }.start();
    }

    private void saveField(String key, String value) {
        RequestParams params = new RequestParams();
        params.putString(key, value);
        saveInfo(params);
    }

    /**
     * Before the gender overlay has been bound only the label changes.
     */
    private void refreshGender() {
        if (maleView != null && femaleView != null) {
            if ("女".equals(gender)) {
                maleView.setSelected(false);
                femaleView.setSelected(true);
            } else {
                maleView.setSelected(true);
                femaleView.setSelected(false);
            }
        }
        genderView.setText(gender);
    }

    /**
     * Each call replaces the earlier result, so the caller gets the last value set: the local
     * path, or the server URL after an upload succeeds.
     */
    private void setResultAvatar(String avatar) {
        Intent it = new Intent();
        it.putExtra("avatar", avatar);
        setResult(RESULT_OK, it);
    }

    /**
     * 4002 is the request code used by onJobClick; the returned "job" extra is shown and saved
     * under "jobpost", while other codes, cancellations or null data go to super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 4002 && resultCode == RESULT_OK && data != null) {
            String job = data.getStringExtra("job");
            jobView.setText(job);
            saveField("jobpost", job);
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showRegionPicker() {
        if (regionPicker == null) {
            regionPicker = createAddressPicker((p, c, d) -> setRegion(p, c, d), province, city, district);
        }
        PickerDialogs.show(regionPicker);
    }

    private void showBirthdayPicker() {
        if (birthdayPicker == null) {
            // The initial date is parsed from the displayed birthday with the same pattern
            // onBirthdaySet writes.
            birthdayPicker = createDatePicker((date, view) -> onBirthdaySet("yyyy-MM-dd", date, view), StringUtils.parseDate(birthdayView.getText().toString(), "yyyy-MM-dd"));
        }
        PickerDialogs.show(birthdayPicker);
    }

    /**
     * Sends the compressed file path as a one-element list under "avatar" to the same save
     * endpoint, but unlike saveInfo it handles the JSON reply.
     */
    private void uploadAvatar(String avatar) {
        List<String> list = new ArrayList<>();
        list.add(avatar);
        RequestParams params = new RequestParams();
        params.putList("avatar", list);
        requestJson("user/saveinfo", params, (state, msg, obj) -> onAvatarUploaded(state, msg, obj));
    }

    private void onAvatarClick(View v) {
        ImageHelper.pickPhoto(this, path -> handlePickedAvatar(path));
    }

    /**
     * Closes the gender overlay after updating the label and toggles, then saves the new value;
     * selectFemale follows the same steps.
     */
    private void selectMale(View v) {
        gender = "男";
        refreshGender();
        dismissOverlays();
        saveField("gender", gender);
    }

    private void selectFemale(View v) {
        gender = "女";
        refreshGender();
        dismissOverlays();
        saveField("gender", gender);
    }

    /**
     * Runs each time the overlay is shown with its inflated content, so the toggle views are
     * fetched and bound again and then synced to the current gender.
     */
    private void bindGenderViews(View genderMask) {
        maleView = genderMask.findViewById(R.id.male);
        femaleView = genderMask.findViewById(R.id.female);
        bindClick(maleView, v -> selectMale(v));
        bindClick(femaleView, v -> selectFemale(v));
        refreshGender();
    }

    private void onGenderClick(View v) {
        showMaskDefault(R.layout.v_gender, R.id.gender_panel, content -> bindGenderViews(content));
    }

    private void onBirthdayClick(View v) {
        showBirthdayPicker();
    }

    private void onRegionClick(View v) {
        showRegionPicker();
    }

    private void onJobClick(View v) {
        startActivityForResult(new Intent(this, JobActivity.class), 4002);
    }

    /**
     * Each detail row holds its value in a child with id text2; the content stays hidden until
     * applyUserInfo succeeds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_my_info);
        View rootContent = findViewById(R.id.root_content);
        rootContent.setVisibility(View.GONE);
        avatarView = findViewById(R.id.avatar);
        bindClick(findViewById(R.id.avatar_box), v -> onAvatarClick(v));
        View genderRow = findViewById(R.id.gender);
        genderView = genderRow.findViewById(R.id.text2);
        bindClick(genderRow, v -> onGenderClick(v));
        View birthdayRow = findViewById(R.id.birthday);
        birthdayView = birthdayRow.findViewById(R.id.text2);
        bindClick(birthdayRow, v -> onBirthdayClick(v));
        View regionRow = findViewById(R.id.region);
        regionView = regionRow.findViewById(R.id.text2);
        bindClick(regionRow, v -> onRegionClick(v));
        View jobRow = findViewById(R.id.job);
        jobView = jobRow.findViewById(R.id.text2);
        bindClick(jobRow, v -> onJobClick(v));
        showLoading();
        RequestParams params = new RequestParams();
        // rootContent is captured so the callback can reveal it once the data is applied.
        requestJsonWithRetry("user/info", params, (state, msg, obj) -> applyUserInfo(rootContent, state, msg, obj));
    }
}

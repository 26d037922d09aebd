/*
 * Collects invoice details for the order ids passed in the ordids extra and posts them to
 * invoice/post. onCreate sets default tabs and requests invoice/writeinfo; onInfoLoaded decides
 * from accountType whether the user types title and bank details or reuses those returned by the
 * server, then loadSavedInfo refills the form and tab choices from the last successful submission.
 * submitInvoice validates fields in a fixed order, stopping at the first failure, and builds both
 * the request and a copy to remember. That copy is written to storage only when the server accepts
 * the request, and the screen then finishes with RESULT_OK.
 */
package net.rentavel.dfxy.ui.mine;

import app.util.AndroidUtil;
import app.util.JsonUtil;
import app.util.PickerDialogs;
import app.util.StringUtils;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.AppHelper;

import net.RequestParams;
import net.rentavel.comm.base.BaseActivity;
import net.rentavel.dfxy.R;

import org.json.JSONObject;

public class InvoiceDetailActivity extends BaseActivity {
    /**
     * Comma-separated order ids from the caller, sent unchanged as ordids.
     */
    private String orderIds;
    private boolean normalInvoice = false;
    private boolean companyInvoice = false;
    /**
     * True unless the writeinfo response reports accountType 2; decides which detail block is
     * visible, which fields are validated and whether saved inputs are refilled.
     */
    private boolean hasBankInfo;
    private View specialTypeTab;
    private View normalTypeTab;
    private View specialSection;
    private View normalSection;
    private View personalTitleTab;
    private View organizationTitleTab;
    private View personalSection;
    private View organizationSection;
    private TextView regionText;
    /**
     * Server-provided details, used when hasBankInfo is false; submitInvoice copies title and bank
     * values from it in that case.
     */
    private JSONObject savedInvoiceInfo;
    private String province;
    private String city;
    private String district;
    private String fullRegion;
    private Object regionPicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_detail);
        orderIds = getIntentString("ordids");
        View container = findViewById(R.id.container_view);
        // The form stays hidden until invoice/writeinfo succeeds; on failure it is never shown.
        container.setVisibility(View.GONE);

        specialTypeTab = findViewById(R.id.bt_normal);
        normalTypeTab = findViewById(R.id.normal);
        specialSection = findViewById(R.id.info_section);
        normalSection = findViewById(R.id.info_section2);
        // Default state: specialTypeTab selected with normalInvoice false. Selecting normalTypeTab
        // sets normalInvoice to true.
        switchTab(specialTypeTab, normalTypeTab, specialSection, normalSection);
        normalInvoice = false;
        bindClick(specialTypeTab, view -> selectSpecialType(view));
        bindClick(normalTypeTab, view -> selectNormalType(view));

        personalTitleTab = findViewById(R.id.bt_person);
        organizationTitleTab = findViewById(R.id.bt_business);
        personalSection = findViewById(R.id.info_section3);
        organizationSection = findViewById(R.id.info_section4);
        switchTab(personalTitleTab, organizationTitleTab, personalSection, organizationSection);
        companyInvoice = false;
        bindClick(personalTitleTab, view -> selectPersonalTitle(view));
        bindClick(organizationTitleTab, view -> selectOrganizationTitle(view));

        regionText = findViewById(R.id.bt_region);
        bindClick(regionText, view -> openRegionPicker(view));

        View submitButton = findViewById(R.id.bt_submit);
        bindClick(submitButton, view -> onSubmitClicked(view));

        showLoading();
        requestJsonWithRetry("invoice/writeinfo", new RequestParams(), (error, msg, data) -> onInfoLoaded(container, error, msg, data));
    }

    private void submitInvoice() {
        // Starts from the previously saved JSON, so keys not written in this submission, such as
        // another title variant's company, keep their old values.
        JSONObject saveParams = AppHelper.getSavedInvoice(this);
        if (saveParams == null) {
            saveParams = new JSONObject();
        }
        RequestParams rp = new RequestParams();
        rp.putString("ordids", orderIds);
        // normalInvoice true (normalTypeTab) sends invtype 1; the default tab sends 2.
        rp.putInt("invtype", normalInvoice ? 1 : 2);
        // With hasBankInfo every title field comes from input, and the branch chosen by the two
        // flags decides which inputs must pass and under which save keys they are kept.
        if (hasBankInfo) {
            // Each title variant is remembered under its own key for the next visit
            if (!normalInvoice) {
                // A false result aborts the whole submission, so later fields are not checked and
                // nothing is sent or saved; otherwise the value is read back from rp under the key
                // just validated.
                if (!validateInput(rp, "company", R.id.input_lr_company)) {
                    return;
                }
                JsonUtil.putString(saveParams, "company", rp.getParam("company"));
                if (!validateInput(rp, "creditsno", R.id.input_lr_cn_id)) {
                    return;
                }
                JsonUtil.putString(saveParams, "creditsno", rp.getParam("creditsno"));
                if (!validateInput(rp, "regaddr", R.id.input_lr_address)) {
                    return;
                }
                JsonUtil.putString(saveParams, "regaddr", rp.getParam("regaddr"));
                if (!validateInput(rp, "regtel", R.id.input_lr_tel)) {
                    return;
                }
                JsonUtil.putString(saveParams, "regtel", rp.getParam("regtel"));
                if (!validateInput(rp, "bankname", R.id.input_lr_bank)) {
                    return;
                }
                JsonUtil.putString(saveParams, "bankname", rp.getParam("bankname"));
                if (!validateInput(rp, "bankcard", R.id.input_lr_cn_no)) {
                    return;
                }
                JsonUtil.putString(saveParams, "bankcard", rp.getParam("bankcard"));
            } else if (companyInvoice) {
                if (!validateInput(rp, "company", R.id.input_bu_company)) {
                    return;
                }
                // Saved as company2 but sent as company, so the request uses one key while storage
                // keeps the variants apart.
                JsonUtil.putString(saveParams, "company2", rp.getParam("company"));
                if (!validateInput(rp, "creditsno", R.id.input_bu_cn_id)) {
                    return;
                }
                JsonUtil.putString(saveParams, "creditsno2", rp.getParam("creditsno"));
            } else {
                if (!validateInput(rp, "company", R.id.input_bu_zl_company)) {
                    return;
                }
                JsonUtil.putString(saveParams, "company3", rp.getParam("company"));
            }
        } else {
            // Without input fields the title details come from the writeinfo response; the four
            // address and bank values are added only when normalInvoice is false.
            rp.putString("company", JsonUtil.getString(savedInvoiceInfo, "company"));
            rp.putString("creditsno", JsonUtil.getString(savedInvoiceInfo, "creditsno"));
            if (!normalInvoice) {
                rp.putString("regaddr", JsonUtil.getString(savedInvoiceInfo, "regaddr"));
                rp.putString("regtel", JsonUtil.getString(savedInvoiceInfo, "regtel"));
                rp.putString("bankname", JsonUtil.getString(savedInvoiceInfo, "bankname"));
                rp.putString("bankcard", JsonUtil.getString(savedInvoiceInfo, "bankcard"));
            }
        }
        // Contact name and phone are required for every type and title.
        if (!validateInput(rp, "idname", R.id.input_lrr_name)) {
            return;
        }
        JsonUtil.putString(saveParams, "idname", rp.getParam("idname"));
        if (!validateInput(rp, "phone", R.id.input_lrr_tel)) {
            return;
        }
        JsonUtil.putString(saveParams, "phone", rp.getParam("phone"));

        // A region must have been chosen in the picker or restored by loadSavedInfo; all three
        // parts are checked.
        if (StringUtils.isEmpty(province) || StringUtils.isEmpty(city) || StringUtils.isEmpty(district)) {
            showToast("请选择所在地区");
            return;
        }

        JsonUtil.putString(saveParams, "province", province);
        JsonUtil.putString(saveParams, "city", city);
        JsonUtil.putString(saveParams, "district", district);
        if (!validateInput(rp, "address", R.id.rcv_address)) {
            return;
        }
        JsonUtil.putString(saveParams, "address", rp.getParam("address"));
        // Storage keeps the street part alone while the request gets a plain concatenation with no
        // separator: province A, city B, district C and street 12 Main St become ABC12 Main St.
        rp.putString("address", province + city + district + rp.getParam("address"));
        JsonUtil.putBoolean(saveParams, "isNormal", normalInvoice);
        JsonUtil.putBoolean(saveParams, "isCompany", companyInvoice);
        // An effectively final copy, because saveParams is reassigned above and so cannot be
        // captured by the lambda.
        JSONObject finalSaveParams = saveParams;
        showLoading();
        requestJsonWithRetry("invoice/post", rp, (error, msg, data) -> onInvoiceSubmitted(finalSaveParams, error, msg, data));
    }

    /**
     * Shows the read-only server details when hasBankInfo is false and the editable inputs when it
     * is true; the two pairs of views are always opposite.
     */
    private void refreshBankVisibility() {
        findViewById(R.id.label_details).setVisibility(hasBankInfo ? View.GONE : View.VISIBLE);
        findViewById(R.id.ll_details).setVisibility(hasBankInfo ? View.GONE : View.VISIBLE);
        findViewById(R.id.label_details2).setVisibility(hasBankInfo ? View.VISIBLE : View.GONE);
        findViewById(R.id.ll_details2).setVisibility(hasBankInfo ? View.VISIBLE : View.GONE);
    }

    /**
     * Marks one tab selected and shows its section while hiding the other; callers must set
     * normalInvoice or companyInvoice to match, since submit reads the flags, not the tabs.
     */
    private void switchTab(View selectedTab, View otherTab, View selectedSection, View otherSection) {
        selectedTab.setSelected(true);
        otherTab.setSelected(false);
        selectedSection.setVisibility(View.VISIBLE);
        otherSection.setVisibility(View.GONE);
    }

    /**
     * The same company and creditsno values fill both the default-type and the organization
     * read-only views.
     */
    private void showSavedInfo(JSONObject info) {
        savedInvoiceInfo = info;
        ((TextView) findViewById(R.id.text_company)).setText(JsonUtil.getString(info, "company"));
        ((TextView) findViewById(R.id.text_cn_id)).setText(JsonUtil.getString(info, "creditsno"));
        ((TextView) findViewById(R.id.text_address)).setText(JsonUtil.getString(info, "regaddr"));
        ((TextView) findViewById(R.id.text_tel)).setText(JsonUtil.getString(info, "regtel"));
        ((TextView) findViewById(R.id.text_bank)).setText(JsonUtil.getString(info, "bankname"));
        ((TextView) findViewById(R.id.text_cn_no)).setText(JsonUtil.getString(info, "bankcard"));
        ((TextView) findViewById(R.id.output_bu_company)).setText(JsonUtil.getString(info, "company"));
        ((TextView) findViewById(R.id.output_bu_cn_id)).setText(JsonUtil.getString(info, "creditsno"));
    }

    private void selectSpecialType(View view) {
        switchTab(specialTypeTab, normalTypeTab, specialSection, normalSection);
        normalInvoice = false;
    }

    private void selectNormalType(View view) {
        switchTab(normalTypeTab, specialTypeTab, normalSection, specialSection);
        normalInvoice = true;
    }

    private void selectPersonalTitle(View view) {
        switchTab(personalTitleTab, organizationTitleTab, personalSection, organizationSection);
        companyInvoice = false;
    }

    private void selectOrganizationTitle(View view) {
        switchTab(organizationTitleTab, personalTitleTab, organizationSection, personalSection);
        companyInvoice = true;
    }

    private void openRegionPicker(View view) {
        showRegionPicker();
    }

    private void onSubmitClicked(View view) {
        submitInvoice();
    }

    /**
     * hasBankInfo must be set before loadSavedInfo, which reads it to decide whether to refill the
     * title and bank inputs.
     */
    private void onInfoLoaded(View container, int error, String msg, JSONObject data) {
        hideLoading();
        if (error == 0) {
            // Account type 2 uses the invoice details returned by the server
            hasBankInfo = (2 != JsonUtil.getInt(data, "accountType"));
            refreshBankVisibility();
            if (!hasBankInfo) {
                showSavedInfo(data);
            }
            loadSavedInfo();
            container.setVisibility(View.VISIBLE);
        } else {
            showErrorToast(msg, "数据异常");
        }
    }

    private void onRegionPicked(String province, String city, String district) {
        this.province = province;
        this.city = city;
        this.district = district;
        // fullRegion is the three names joined without separators, the same prefix submitInvoice
        // adds to the address.
        fullRegion = province + city + district;
        regionText.setText(fullRegion);
    }

    private void onInvoiceSubmitted(JSONObject finalSaveParams, int error, String msg, JSONObject data) {
        hideLoading();
        if (error == 0) {
            showToast("申请提交成功");
            // Saving only after success means a rejected submission leaves the stored copy
            // unchanged.
            AppHelper.saveInvoiceInfo(this, finalSaveParams);
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            showErrorToast(msg, "申请提交失败");
        }
    }

    /**
     * Runs after the writeinfo response, so it overrides the default tabs set in onCreate; with no
     * saved copy those defaults stay.
     */
    private void loadSavedInfo() {
        JSONObject saveParam = AppHelper.getSavedInvoice(this);
        if (saveParam == null) {
            return;
        }
        if (hasBankInfo) {
            fillField(saveParam, "company", R.id.input_lr_company);
            fillField(saveParam, "creditsno", R.id.input_lr_cn_id);
            fillField(saveParam, "regaddr", R.id.input_lr_address);
            fillField(saveParam, "regtel", R.id.input_lr_tel);
            fillField(saveParam, "bankname", R.id.input_lr_bank);
            fillField(saveParam, "bankcard", R.id.input_lr_cn_no);
            fillField(saveParam, "company2", R.id.input_bu_company);
            fillField(saveParam, "creditsno2", R.id.input_bu_cn_id);
            fillField(saveParam, "company3", R.id.input_bu_zl_company);
        }
        fillField(saveParam, "idname", R.id.input_lrr_name);
        fillField(saveParam, "phone", R.id.input_lrr_tel);
        // The three fields are assigned even when a part is missing; the label is then left
        // untouched and submitInvoice will still ask for a region.
        province = JsonUtil.getString(saveParam, "province");
        city = JsonUtil.getString(saveParam, "city");
        district = JsonUtil.getString(saveParam, "district");
        if (!StringUtils.isEmpty(province) && !StringUtils.isEmpty(city) && !StringUtils.isEmpty(district)) {
            fullRegion = province + city + district;
            regionText.setText(fullRegion);
        }
        fillField(saveParam, "address", R.id.rcv_address);
        // Each flag is restored together with its tab, so the submit branch matches what the user
        // sees.
        normalInvoice = JsonUtil.getBoolean(saveParam, "isNormal");
        if (normalInvoice) {
            switchTab(normalTypeTab, specialTypeTab, normalSection, specialSection);
        } else {
            switchTab(specialTypeTab, normalTypeTab, specialSection, normalSection);
        }
        companyInvoice = JsonUtil.getBoolean(saveParam, "isCompany");
        if (companyInvoice) {
            switchTab(organizationTitleTab, personalTitleTab, organizationSection, personalSection);
        } else {
            switchTab(personalTitleTab, organizationTitleTab, personalSection, organizationSection);
        }
    }

    /**
     * Empty saved values are skipped so an input keeps its current text; a failed lookup or cast
     * of the view is swallowed and the field is left alone.
     */
    private void fillField(JSONObject saveParam, String name, int resId) {
        String value = JsonUtil.getString(saveParam, name);
        if (StringUtils.isEmpty(value)) {
            return;
        }
        EditText editText = null;
        try {
            editText = findViewById(resId);
        } catch (Exception ignored) {
        }
        if (editText == null) {
            return;
        }
        editText.setText(value);
    }

    /**
     * The keyboard is hidden first; the picker is built once with the region known at the first
     * opening and reused on later openings.
     */
    private void showRegionPicker() {
        AndroidUtil.hideKeyboard(this);
        if (regionPicker == null) {
            regionPicker = createAddressPicker((province, city, district) -> onRegionPicked(province, city, district), province, city, district);
        }
        PickerDialogs.show(regionPicker);
    }
}

/*
 * Collects an export type, a date range and a receiving email, then posts them to order/export.
 * Each date picker is built on first use and reused. Its callback formats the chosen date as
 * yyyy-MM-dd into both the visible label and the field that is later sent. The email field is
 * prefilled with the address saved after the last successful export.
 */
package net.rentavel.dfxy.ui.mine;

import app.util.AndroidUtil;
import app.util.PickerDialogs;
import app.util.StringUtils;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

import app.AppHelper;
import net.RequestParams;
import net.rentavel.comm.base.BaseActivity;
import net.rentavel.dfxy.R;

import org.json.JSONObject;

/**
 * 导出订单页面
 * 该页面允许用户选择导出类型和时间范围，输入接收导出结果的邮箱地址，然后提交导出请求。
 */

public class ExportActivity extends BaseActivity {

	/**
	 * 1 while the "all" option is selected and 2 for "other", sent as the type parameter; the
	 * default 1 matches the view selected in onCreate.
	 */
	private int exportType = 1;
	private String startDate;
	private String endDate;
	/**
	 * Created lazily by the show methods and kept, so reopening a picker shows the same instance.
	 */
	private Object startPicker;
	private Object endPicker;
	private TextView startDateView;
	private TextView endDateView;
	private EditText emailEdit;

	private void onStartDateClick(View view) {
		showStartDatePicker();
	}

	private void submitExport() {
		// Checks run start date, end date, then email; the first one missing stops the submit with
		// a toast.
		if (StringUtils.isEmpty(startDate)) {
			showToast("请选择开始时间");
		} else if (StringUtils.isEmpty(endDate)) {
			showToast("请选择结束时间");
		} else {
			String email = emailEdit.getText().toString().trim();
			if (StringUtils.isEmpty(email)) {
				showToast("请输入接收邮箱");
				emailEdit.requestFocus();
			} else {
				RequestParams requestParams = new RequestParams();
				requestParams.putInt("type", exportType);
				requestParams.putString("st", startDate);
				requestParams.putString("et", endDate);
				requestParams.putString("email", email);
				showLoading();
				requestJson("order/export", requestParams, (code, message, json) -> onExportResult(email, code, message, json));
			}
		}
	}

	private void onExportResult(String email, int code, String message, JSONObject json) {
		hideLoading();
		// Success here is code 0; only then is the email saved for next time and the screen
		// closed.
		if (code == 0) {
			AppHelper.saveEmail(this,email);
			showToast("导出成功");
			finish();
		} else {
			showErrorToast(message, "导出失败");
		}
	}

	private void selectExportTypeAll(View allView, View otherView, View view) {
		exportType = 1;
		allView.setSelected(true);
		otherView.setSelected(false);
	}

	private void selectExportTypeOther(View allView, View otherView, View view) {
		exportType = 2;
		allView.setSelected(false);
		otherView.setSelected(true);
	}

	private void onEndDateClick(View view) {
		showEndDatePicker();
	}

	private void onSubmitClick(View view) {
		submitExport();
	}

	private void onEndDateSelected(String format, Date date, View view) {
		String dateString = StringUtils.formatDate(date, format);
		endDateView.setText(dateString);
		endDate = dateString;
	}

	private void onStartDateSelected(String format, Date date, View view) {
		String dateString = StringUtils.formatDate(date, format);
		startDateView.setText(dateString);
		startDate = dateString;
	}

	private void showEndDatePicker() {
		AndroidUtil.hideKeyboard(this);
		if (endPicker == null) {
			String dateFormat = "yyyy-MM-dd";
			// The end picker opens at the current time.
			endPicker = createDatePicker((date, v) -> onEndDateSelected(dateFormat, date, v), System.currentTimeMillis());
		}
		PickerDialogs.show(endPicker);
	}

	private void showStartDatePicker() {
		AndroidUtil.hideKeyboard(this);
		if (startPicker == null) {
			String dateFormat = "yyyy-MM-dd";
			// Opens on the first day of the previous month. On the 20th of any month the picker
			// starts on the 1st of the month before, and in January Calendar rolls back to
			// December of the previous year.
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.MONTH, -1);
			calendar.set(Calendar.DATE,1);
			long timestamp = calendar.getTimeInMillis();
			startPicker = createDatePicker((date, v) -> onStartDateSelected(dateFormat, date, v), timestamp);
		}
		PickerDialogs.show(startPicker);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_export);
		// 导出类型选择
		View allView = findViewById(R.id.all);
		View otherView = findViewById(R.id.other);
		allView.setSelected(true);
		bindClick(allView, view -> selectExportTypeAll(allView, otherView, view));
		bindClick(otherView, view -> selectExportTypeOther(allView, otherView, view));
		// 开始时间
		View startDateRow = findViewById(R.id.startTime);
		startDateView = startDateRow.findViewById(R.id.value);
		startDateView.setTextColor(getResources().getColor(R.color.black));
		bindClick(startDateRow, view -> onStartDateClick(view));
		// 结束时间
		View endDateRow = findViewById(R.id.edit);
		endDateView = endDateRow.findViewById(R.id.value);
		endDateView.setTextColor(getResources().getColor(R.color.black));
		bindClick(endDateRow, view -> onEndDateClick(view));
		// 接收邮箱
		emailEdit = findViewById(R.id.row2);
		// Restores the address that onExportResult saved after the last successful export.
		String email = AppHelper.getEmail(this);
		if(!StringUtils.isEmpty(email)){
			emailEdit.setText(email);
		}
		bindClick(findViewById(R.id.export), view -> onSubmitClick(view));
	}

}

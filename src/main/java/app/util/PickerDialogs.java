/*
 * Builds styled pickers from a picker library: a three-level province, city and district picker
 * backed by AddressData, and a date picker limited to dates from 1900 up to now. Both pickers
 * share the same title, button and colour settings and have their top bar passed to
 * StringUtils.applyTopBar. They are returned as Object, and callers pass them back to show, which
 * dispatches on the concrete type. Address selections arrive as three wheel indices, which
 * onAddressPicked turns back into names through AddressData before calling the listener.
 */
package app.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.BasePickerView;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;

import java.util.Calendar;
import java.util.Date;

import net.rentavel.comm.R;

/**
 * 选择器封装（地址选择器 + 日期选择器）
 */
public class PickerDialogs {

    /**
     * Receives names, not indices.
     */
    public interface OnAddressSelectedListener {
        void onAddressSelected(String province, String city, String district);
    }

    /**
     * Receives the chosen date and the view the picker passes back.
     */
    public interface OnDateSelectedListener {
        void onDateSelected(Date date, View v);
    }

    /**
     * 创建地址选择器（省-市-区三级联动）
     */
    public static Object createAddressPicker(Context context, OnAddressSelectedListener listener,
                                             ViewGroup decorView, String province, String city, String district) {
        // The bundled region list (res/raw/regions.json) fills AddressData on first use.
        if (AddressData.getProvinces().isEmpty()) {
            // The "\A" delimiter matches only at the start of input, so next() returns the whole
            // raw resource as one string. Loading happens only while the province list is empty.
            AddressData.load(JsonUtil.parseObjectList(new java.util.Scanner(context.getResources().openRawResource(R.raw.regions), "UTF-8").useDelimiter("\\A").next()));
        }
        // Unknown or null names map to index 0, so a missing address preselects the first
        // province, its first city and its first district.
        int provinceIndex = AddressData.indexOfProvince(province);
        int cityIndex = AddressData.indexOfCity(provinceIndex, city);
        int districtIndex = AddressData.indexOfDistrict(provinceIndex, cityIndex, district);

        // 创建选择器
        OptionsPickerBuilder picker = new OptionsPickerBuilder(context, (options1, options2, options3, v) -> {
            // The three values are the wheel positions, which onAddressPicked resolves to names.
            onAddressPicked(listener, options1, options2, options3, v);
        })
                .setDecorView(decorView)
                .setTitleText("选择地区")
                .setTitleSize(20)
                .setTitleColor(context.getResources().getColor(R.color.dark_gray))
                .setCancelText("取消")
                .setCancelColor(context.getResources().getColor(R.color.light_gray))
                .setSubmitText("确定")
                .setSubmitColor(context.getResources().getColor(R.color.primary))
                .setContentTextSize(20)
                .setTextColorCenter(context.getResources().getColor(R.color.dark_gray))
                .setLineSpacingMultiplier(1.8f)
                .setDividerColor(context.getResources().getColor(R.color.line))
                .setSelectOptions(provinceIndex, cityIndex, districtIndex);

        // The data lists are supplied after build, and the preselection set above refers to
        // positions in these lists.
        OptionsPickerView pickerView = picker.build();

        // 设置数据
        try {
            // If address data has not been loaded, the lists are empty. Exceptions from setPicker are
            // ignored so the picker is still returned.
            pickerView.setPicker(AddressData.getProvinces(), AddressData.getCities(), AddressData.getDistricts());
        } catch (Exception ignore) {}

        // 处理顶部栏
        StringUtils.applyTopBar(pickerView.findViewById(R.id.rv_topbar), null);
        return pickerView;
    }

    /**
     * 创建日期选择器（年月日）
     */
    public static Object createDatePicker(Context context, OnDateSelectedListener listener,
                                          ViewGroup decorView, long datetime) {
        // Shows year, month and day only, with no hour wheel.
        return createDatePickerWithMode(context, listener, decorView, datetime, false);
    }

    /**
     * 创建日期选择器（年月日，可选显示小时）
     */
    public static Object createDatePickerWithMode(Context context, OnDateSelectedListener listener,
                                                  ViewGroup decorView, long datetime, boolean showTime) {
        // 显示的字段：年、月、日、时（可选）、分、秒
        boolean[] type = new boolean[]{true, true, true, showTime, false, false};

        // The method reference forwards the library's (date, view) callback straight to the
        // listener.
        TimePickerBuilder picker = new TimePickerBuilder(context, listener::onDateSelected)
                .setDecorView(decorView)
                .setType(type)
                .setLabel("", "", "", "", "", "")
                .isCenterLabel(false)
                .setOutSideColor(androidx.core.content.ContextCompat.getColor(context, R.color.mask))
                .setTitleText("选择日期")
                .setTitleSize(20)
                .setTitleColor(context.getResources().getColor(R.color.dark_gray))
                .setCancelText("取消")
                .setCancelColor(context.getResources().getColor(R.color.light_gray))
                .setSubmitText("确定")
                .setSubmitColor(context.getResources().getColor(R.color.primary))
                .setContentTextSize(20)
                .setTextColorCenter(context.getResources().getColor(R.color.dark_gray))
                .setLineSpacingMultiplier(1.8f)
                .setDividerColor(context.getResources().getColor(R.color.line));

        // 设置日期范围
        Calendar startDate = Calendar.getInstance();
        // This sets 1 January 1900 and keeps the current time of day.
        startDate.set(Calendar.YEAR, 1900);
        // Calendar months are zero-based, so JANUARY is 0.
        startDate.set(Calendar.MONTH, Calendar.JANUARY);
        startDate.set(Calendar.DAY_OF_MONTH, 1);

        // The range ends at the current moment, so later dates are outside it.
        Calendar endDate = Calendar.getInstance();

        picker.setRangDate(startDate, endDate);

        // 设置默认日期
        Calendar selectedDate = Calendar.getInstance();
        // A non-positive datetime means no saved value, and the default becomes the current date
        // minus 25 years.
        if (datetime > 0) {
            selectedDate.setTimeInMillis(datetime);
        } else {
            selectedDate.add(Calendar.YEAR, -25);
        }
        picker.setDate(selectedDate);

        // The top bar is looked up on the built view, which the builder does not expose.
        BasePickerView built = picker.build();
        StringUtils.applyTopBar(built.findViewById(R.id.rv_topbar), null);
        return built;
    }

    private static void onAddressPicked(OnAddressSelectedListener listener,
                                        int options1, int options2, int options3, View v) {
        // An out-of-range index or missing data throws, the exception is caught, and the listener
        // is not called.
        try {
            String p = AddressData.getProvinces().get(options1);
            String c = AddressData.getCities().get(options1).get(options2);
            String d = AddressData.getDistricts().get(options1).get(options2).get(options3);
            listener.onAddressSelected(p, c, d);
        } catch (Exception ignore) {}
    }

    /**
     * 显示选择器
     */
    public static void show(Object picker) {
        // The two checks run independently; null or any other object does nothing.
        if (picker instanceof TimePickerView) {
            ((TimePickerView) picker).show();
        }
        if (picker instanceof OptionsPickerView) {
            ((OptionsPickerView) picker).show();
        }
    }
}

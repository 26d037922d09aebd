package app.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.Calendar;
import java.util.Date;

import net.rentavel.comm.R;

/**
 * 选择器封装（地址选择器 + 日期选择器）
 */
public class PickerDialogs {

    public interface OnAddressSelectedListener {
        void onAddressSelected(String province, String city, String district);
    }

    public interface OnDateSelectedListener {
        void onDateSelected(Date date, View v);
    }

    /**
     * 创建地址选择器（省-市-区三级联动）
     */
    public static Object createAddressPicker(Context context, OnAddressSelectedListener listener,
                                             ViewGroup clGg, String p, String c, String d) {
        // Each lookup falls back to 0, so unknown or null names preselect the first row at that
        // level. The city and district lookups use the indices already resolved above them.
        int defaultP = AddressData.indexOfProvince(p);
        int defaultC = AddressData.indexOfCity(defaultP, c);
        int defaultA = AddressData.indexOfDistrict(defaultP, defaultC, d);

        // 创建选择器
        c3.a_2 picker = new c3.a_2(context, (options1, options2, options3, v) -> {
            onAddressPicked(listener, options1, options2, options3, v);
        })
                .e(clGg)
                .n("选择地区")
                .m(20)
                .l(context.getResources().getColor(R.color.dark_gray))
                .c("取消")
                .b(context.getResources().getColor(R.color.light_gray))
                .j("确定")
                .i(context.getResources().getColor(R.color.primary))
                .d(20)
                .k(context.getResources().getColor(R.color.dark_gray))
                .g(1.8f)
                .f(context.getResources().getColor(R.color.line))
                .h(defaultP, defaultC, defaultA);

        g3.b_2 pickerView = picker.a();

        // 设置数据
        try {
            // If address data has not been loaded, the lists are empty. Exceptions from z are
            // ignored so the picker is still returned.
            pickerView.z(AddressData.getProvinces(), AddressData.getCities(), AddressData.getDistricts());
        } catch (Exception ignore) {}

        // 处理顶部栏
        StringUtils.applyTopBar(pickerView.i(R.id.rv_topbar), null);
        return pickerView;
    }

    /**
     * 创建日期选择器（年月日）
     */
    public static Object createDatePicker(Context context, OnDateSelectedListener listener,
                                          ViewGroup clGg, long datetime) {
        return createDatePickerWithMode(context, listener, clGg, datetime, false);
    }

    /**
     * 创建日期选择器（年月日，可选显示小时）
     */
    public static Object createDatePickerWithMode(Context context, OnDateSelectedListener listener,
                                                  ViewGroup clGg, long datetime, boolean showTime) {
        // 显示的字段：年、月、日、时（可选）、分、秒
        boolean[] type = new boolean[]{true, true, true, showTime, false, false};

        c3.b_2 picker = new c3.b_2(context, listener::onDateSelected)
                .g(clGg)
                .s(type)
                .i("", "", "", "", "", "")
                .b(false)
                .k(r.a_2.b(context, R.color.mask))
                .r("选择日期")
                .q(20)
                .p(context.getResources().getColor(R.color.dark_gray))
                .d("取消")
                .c(context.getResources().getColor(R.color.light_gray))
                .n("确定")
                .m(context.getResources().getColor(R.color.primary))
                .e(20)
                .o(context.getResources().getColor(R.color.dark_gray))
                .j(1.8f)
                .h(context.getResources().getColor(R.color.line));

        // 设置日期范围
        Calendar startDate = Calendar.getInstance();
        // Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH. Months are zero-based, so
        // this sets 1 January 1900 and keeps the current time of day.
        startDate.set(1, 1900);
        startDate.set(2, 0);
        startDate.set(5, 1);

        // The end of the range is the current time.
        Calendar endDate = Calendar.getInstance();

        picker.l(startDate, endDate);

        // 设置默认日期
        Calendar selectedDate = Calendar.getInstance();
        // A datetime of 0 or less means no stored value.
        if (datetime > 0) {
            selectedDate.setTimeInMillis(datetime);
        } else {
            // The default is today's date 25 years back.
            selectedDate.add(Calendar.YEAR, -25);
        }
        picker.f(selectedDate);

        g3.a_2 built = picker.a();
        StringUtils.applyTopBar(built.i(R.id.rv_topbar), null);
        return built;
    }

    /**
     * The indices address the three parallel AddressData lists. An out-of-range index, such as a
     * province with no cities, throws and is caught, and the listener is not called.
     */
    private static void onAddressPicked(OnAddressSelectedListener listener,
                                        int options1, int options2, int options3, View v) {
        try {
            String p = AddressData.getProvinces().get(options1);
            String c = AddressData.getCities().get(options1).get(options2);
            String d = AddressData.getDistricts().get(options1).get(options2).get(options3);
            listener.onAddressSelected(p, c, d);
        } catch (Exception ignore) {}
    }

    /**
     * 关闭选择器
     */
    public static void dismissPicker(Object picker) {
        // Takes the Object returned by a factory method. Objects of neither type are ignored.
        if (picker instanceof g3.c_2) {
            ((g3.c_2) picker).u();
        }
        if (picker instanceof g3.b_2) {
            ((g3.b_2) picker).u();
        }
    }
}

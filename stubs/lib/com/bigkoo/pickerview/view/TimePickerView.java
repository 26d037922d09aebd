/*
 * Stand-in for Android-PickerView's date picker (com.bigkoo.pickerview), which no registry here
 * serves: Android's DatePicker (spinner mode), with an hour NumberPicker when the type shows hours.
 */
package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.DatePicker;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.Calendar;

import net.rentavel.comm.R;

public class TimePickerView extends BasePickerView {
    private final DatePicker datePicker;
    private final NumberPicker hourPicker;

    public TimePickerView(PickerOptions options) {
        super(options, R.layout.pickerview_time);
        datePicker = (DatePicker) findViewById(R.id.timepicker);
        hourPicker = (NumberPicker) findViewById(R.id.hour);
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        // Only the hour entry of the type is read here. The date wheels always show, and minutes
        // and seconds are never offered. Android-PickerView instead shows each wheel that the type
        // switches on.
        hourPicker.setVisibility(options.type != null && options.type[3] ? View.VISIBLE : View.GONE);
        if (options.startDate != null) {
            datePicker.setMinDate(options.startDate.getTimeInMillis());
        }
        if (options.endDate != null) {
            datePicker.setMaxDate(options.endDate.getTimeInMillis());
        }
        Calendar date = options.date != null ? options.date : Calendar.getInstance();
        datePicker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        hourPicker.setValue(date.get(Calendar.HOUR_OF_DAY));
    }

    @Override
    protected void onSubmit(View v) {
        Calendar date = Calendar.getInstance();
        date.clear();
        date.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                hourPicker.getVisibility() == View.VISIBLE ? hourPicker.getValue() : 0, 0, 0);
        options.timeSelectListener.onTimeSelect(date.getTime(), v);
    }
}

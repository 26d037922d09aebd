/*
 * Stand-in for Android-PickerView's settings holder (com.bigkoo.pickerview), which no registry
 * here serves: what the builders set and the views read.
 */
package com.bigkoo.pickerview.configure;

import android.content.Context;
import android.view.ViewGroup;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

/**
 * Fields start at Java's defaults here, whereas Android-PickerView's PickerOptions presets its own
 * colours and text sizes.
 */
public class PickerOptions {
    public Context context;
    public ViewGroup decorView;
    public OnOptionsSelectListener optionsSelectListener;
    public OnTimeSelectListener timeSelectListener;

    public String titleText;
    public String cancelText;
    public String submitText;
    public int titleSize;
    public int titleColor;
    public int cancelColor;
    public int submitColor;
    public int contentTextSize;
    public int textColorCenter;
    public int outSideColor;

    public int option1;
    public int option2;
    public int option3;

    public boolean[] type;
    public Calendar date;
    public Calendar startDate;
    public Calendar endDate;
}

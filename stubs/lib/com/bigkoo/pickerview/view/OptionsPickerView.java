/*
 * Stand-in for Android-PickerView's options picker (com.bigkoo.pickerview), which no registry
 * here serves: three linked Android NumberPickers (the second lists the entries under the first's
 * pick, the third those under the first two).
 */
package com.bigkoo.pickerview.view;

import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.Arrays;
import java.util.List;

import net.rentavel.comm.R;

public class OptionsPickerView extends BasePickerView {
    private final NumberPicker[] wheels;
    private List<?> items1;
    private List<? extends List<?>> items2;
    private List<? extends List<? extends List<?>>> items3;

    public OptionsPickerView(PickerOptions options) {
        super(options, R.layout.pickerview_options);
        wheels = new NumberPicker[]{(NumberPicker) findViewById(R.id.options1),
                (NumberPicker) findViewById(R.id.options2), (NumberPicker) findViewById(R.id.options3)};
        for (NumberPicker wheel : wheels) {
            wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            // Below API 29 the content text size and centre text colour are dropped in this stub,
            // unlike Android-PickerView, whose own wheel draws them on any Android version.
            if (Build.VERSION.SDK_INT >= 29 && options.contentTextSize > 0) {
                wheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, options.contentTextSize,
                        options.context.getResources().getDisplayMetrics()));
            }
            if (Build.VERSION.SDK_INT >= 29 && options.textColorCenter != 0) {
                wheel.setTextColor(options.textColorCenter);
            }
        }
        wheels[0].setOnValueChangedListener((picker, oldValue, newValue) -> {
            fill(1, 0);
            fill(2, 0);
        });
        wheels[1].setOnValueChangedListener((picker, oldValue, newValue) -> fill(2, 0));
    }

    public void setPicker(List<?> options1Items, List<? extends List<?>> options2Items,
                          List<? extends List<? extends List<?>>> options3Items) {
        items1 = options1Items;
        items2 = options2Items;
        items3 = options3Items;
        fill(0, options.option1);
        fill(1, options.option2);
        fill(2, options.option3);
    }

    /**
     * Fills one wheel from the list under the current picks of the wheels before it; a missing
     * list shows one blank row.
     */
    private void fill(int level, int selected) {
        // Android-PickerView hides a wheel whose list is null, but this stub keeps that wheel on
        // screen with its one blank row.
        List<?> items = null;
        try {
            int first = wheels[0].getValue();
            items = level == 0 ? items1 : level == 1 ? items2.get(first) : items3.get(first).get(wheels[1].getValue());
        } catch (RuntimeException ignore) {
            // no list at this level
        }
        String[] values = new String[Math.max(1, items == null ? 0 : items.size())];
        Arrays.fill(values, "");
        for (int i = 0; items != null && i < items.size(); i++) {
            values[i] = String.valueOf(items.get(i));
        }
        NumberPicker wheel = wheels[level];
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(values.length - 1);
        wheel.setDisplayedValues(values);
        wheel.setValue(Math.max(0, Math.min(selected, values.length - 1)));
        wheel.setWrapSelectorWheel(false);
    }

    @Override
    protected void onSubmit(View v) {
        options.optionsSelectListener.onOptionsSelect(wheels[0].getValue(), wheels[1].getValue(), wheels[2].getValue(), v);
    }
}

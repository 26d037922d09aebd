/*
 * Checks the three-level region picker: a picker preset to a province, city and district hands
 * those same three names to the callback on submit, and a city lookup under the wrong province
 * gives index 0.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;

import com.bigkoo.pickerview.view.BasePickerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import net.rentavel.comm.R;

/**
 * The plain Application is used, so the app's own startup setup does not run for this test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AddressDataTest {

    @Test
    public void regionPickerLinksProvinceCityAndDistrict() {
        // The picker needs a live activity to attach its view to.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> picked = new ArrayList<>();
        Object picker = PickerDialogs.createAddressPicker(activity, (p, c, d) -> picked.addAll(Arrays.asList(p, c, d)),
                null, "浙江省", "宁波市", "鄞州区");
        PickerDialogs.show(picker);
        ((BasePickerView) picker).findViewById(R.id.btnSubmit).performClick();
        assertEquals(Arrays.asList("浙江省", "宁波市", "鄞州区"), picked);
        // a name not under the chosen province falls back to its first row
        assertEquals(0, AddressData.indexOfCity(AddressData.indexOfProvince("浙江省"), "深圳市"));
    }
}

package net.rentavel.dfxy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the program in its host: the stub API server (ServerTestBase) and the app under
 * Robolectric, which creates the manifest's Application; then the manifest's launcher activity
 * the way Android starts it. Prints the first screen's visible text and ends.
 * Run (README): mvn -q -B test -Dtest=Start
 */
public class Start extends ServerTestBase {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity first = Robolectric.buildActivity(Class.forName(main.getComponent().getClassName())
                .asSubclass(Activity.class), main).setup().get();
        await(() -> true);
        StringBuilder text = new StringBuilder();
        visibleText(first.getWindow().getDecorView(), text);
        System.out.println("App " + app.getClass().getName() + ", server " + server.getBaseUrl()
                + "\nFirst screen (" + first.getClass().getSimpleName() + "):" + text);
    }

    private static void visibleText(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.append("\n  ").append(((TextView) v).getText());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) visibleText(((ViewGroup) v).getChildAt(i), out);
        }
    }
}

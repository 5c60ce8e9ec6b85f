/*
 * Starts the app as a launcher does, from the package manager's launch intent, and checks the
 * first screen under AppTest's fresh config. Both next-time labels read none, the current filter
 * is checked and the list has no rows.
 */
package com.example.guoweionoff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The start: the app opens from its manifest, as the launcher opens it. */
public class LaunchTest extends AppTest {

    @Test
    public void launcherOpensTheScheduleScreenWithNothingScheduled() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The manifest must name this Application subclass, which the app's static state lives on.
        assertTrue(app instanceof android.serialport.Application);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The activity class is read from the launch intent rather than named, so the test follows
        // whatever the manifest marks as the launcher entry.
        Class<? extends Activity> main =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(main, launch).setup().get();

        String none = activity.getString(R.string.none);
        assertEquals(activity.getString(R.string.t_close) + ":" + none,
                ((TextView) activity.findViewById(R.id.offText)).getText().toString());
        assertEquals(activity.getString(R.string.t_open) + ":" + none,
                ((TextView) activity.findViewById(R.id.onText)).getText().toString());
        assertTrue(((RadioButton) activity.findViewById(R.id.rb_now)).isChecked());
        assertEquals(0, ((ListView) activity.findViewById(R.id.ll_showTime)).getAdapter().getCount());
    }
}

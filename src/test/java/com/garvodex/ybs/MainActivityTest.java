/*
 * Launches MainActivity under Robolectric and waits 1.5 s of real time on the test thread, without
 * advancing any looper. It then reads the activity's private mTaskDescription by reflection and
 * expects the label, the launcher icon resource and Color.RED as the primary colour.
 */
package com.garvodex.ybs;

import static org.junit.Assert.assertEquals;

import android.app.ActivityManager;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void launchSetsTaskDescriptionAfterOneSecond() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Thread.sleep(1500);
        ActivityManager.TaskDescription taskDescription = ReflectionHelpers.getField(activity, "mTaskDescription");
        assertEquals("园博士", taskDescription.getLabel());
        assertEquals(R.mipmap.ic_launcher, taskDescription.getIconResource());
        assertEquals(Color.RED, taskDescription.getPrimaryColor());
    }
}

package com.garvodex.ybs;

import android.app.ActivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's start under Robolectric, its host here: launches MainActivity as Android would and
 * prints what it shows. It prints and asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Thread.sleep(1500);
        ActivityManager.TaskDescription taskDescription = ReflectionHelpers.getField(activity, "mTaskDescription");
        System.out.println("task description: label " + taskDescription.getLabel()
                + ", icon " + (taskDescription.getIconResource() == R.mipmap.ic_launcher ? "R.mipmap.ic_launcher" : taskDescription.getIconResource())
                + ", primary colour #" + Integer.toHexString(taskDescription.getPrimaryColor()));
    }
}

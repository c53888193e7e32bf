/*
 * Flutter host activity that sets its recents-screen task description a second after creation,
 * with a fixed label, the launcher icon and a red primary color. onCreate schedules the update on
 * a Timer, and the task picks one of two helpers by SDK level. The helpers only build the
 * TaskDescription and set nothing themselves.
 */
package com.garvodex.ybs

import android.app.ActivityManager
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import androidx.annotation.RequiresApi
import io.flutter.embedding.android.FlutterActivity
import java.util.Timer
import java.util.TimerTask

class MainActivity : FlutterActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Apply the task description once, one second after creation
        Timer("ChangingTaskDescriptionColor")
            .schedule(object : TimerTask() {
                override fun run() {
                    // From Android P on, the icon can be given as a resource id, while older
                    // levels need a decoded Bitmap.
                    val taskDesc: ActivityManager.TaskDescription =
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            setTaskDescriptionP()
                        } else {
                            setTaskDescriptionBeforeP()
                        }

                    // This runs on the Timer's own thread, not the main thread.
                    setTaskDescription(taskDesc)
                }
            }, 1000)
    }

    @Suppress("DEPRECATION")
    private fun setTaskDescriptionBeforeP(): ActivityManager.TaskDescription {
        // The pre-P constructor takes a Bitmap, so the launcher mipmap is decoded here.
        var background = BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher)
        return ActivityManager.TaskDescription(
            "园博士",
            background,
            Color.RED
        )
    }

    @RequiresApi(Build.VERSION_CODES.P)
    private fun setTaskDescriptionP(): ActivityManager.TaskDescription {
        // API 33 and up use the Builder, and API 28 to 32 use the constructor taking the icon
        // resource id.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ActivityManager.TaskDescription.Builder()
                .setLabel("园博士")
                .setIcon(R.mipmap.ic_launcher)
                .setPrimaryColor(Color.RED)
                .build()
        } else {
            ActivityManager.TaskDescription(
                "园博士",
                R.mipmap.ic_launcher,
                Color.RED
            )
        }
    }
}

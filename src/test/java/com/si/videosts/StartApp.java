/*
 * Resolves the launcher activity from the manifest, runs it to the resumed state, and prints its
 * class name, its title and the name of every laid-out list row. It asserts nothing, so it fails
 * only if launching or a view lookup throws.
 */
package com.si.videosts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app in its host: the launcher activity from the real manifest, and prints its screen. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // This is null when no activity is declared as launcher, and the next line then throws.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass rejects a launcher class that is not an Activity; setup() drives create,
        // start and resume.
        Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        System.out.println("Started " + activity.getLocalClassName() + ": " + activity.getTitle());
        RecyclerView list = activity.findViewById(R.id.rv_video_list);
        // Counts only attached children, that is rows laid out on screen, not every adapter item.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Assumes every row holds a TextView with id txt_name, as row_video does.
            System.out.println("  row " + i + ": " + ((TextView) row.findViewById(R.id.txt_name)).getText());
        }
    }
}

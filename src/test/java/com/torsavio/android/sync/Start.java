package com.torsavio.android.sync;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torsavio.android.sync.baclient.BAMainLauncherActivity;
import com.torsavio.android.sync.baclient.activity.BAMain;
import com.torsavio.android.sync.baclient.activity.Eula;
import com.torsavio.android.sync.sprimebaclient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: the host's part as in the tests (the backup server stand-in on this
 * machine), then the launcher activity, printing what the screen it reaches shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start extends HostTestCase {

    @Test
    public void start() throws Exception {
        Activity launcher = Robolectric.buildActivity(BAMainLauncherActivity.class).setup().get();
        Eula eula = next(next(launcher, BAMain.class).get(), Eula.class).get();
        waitFor(() -> eula.findViewById(R.id.eulaAutoPINTextTV).getVisibility() == View.VISIBLE);
        System.out.println("=== " + eula.getClass().getSimpleName() + " ===");
        print(eula.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A hidden view ends the walk for its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons are TextViews too, so their labels are printed. Empty text views are skipped and
        // print nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("[" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

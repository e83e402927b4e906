/*
 * Checks the two refusals at start-up. The launcher opens the main screen, which shows an alert
 * naming the problem; accepting it starts the platform's uninstall for this package and nothing
 * else. startExpectingUninstall drives that shared path, and each test only sets up its condition
 * first: an unsupported model, or the conflicting package installed.
 */
package com.torsavio.android.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;

import com.torsavio.android.sync.baclient.BAMainLauncherActivity;
import com.torsavio.android.sync.baclient.activity.BAMain;
import com.torsavio.android.sync.baclient.activity.Eula;
import com.torsavio.android.sync.sprimebaclient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

/** The start refuses phones the program does not support and the conflicting sync service. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends HostTestCase {

    private void startExpectingUninstall(int message) throws Exception {
        BAMain main = next(Robolectric.buildActivity(BAMainLauncherActivity.class).setup().get(), BAMain.class).get();
        // alert waits until the expected message shows; then its positive button is pressed.
        press(alert(app.getString(message)), AlertDialog.BUTTON_POSITIVE);
        Intent uninstall = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.torsavio.android.sync.sprimebaclient", uninstall.getDataString());
        // No second activity is started, so the app goes no further after asking to uninstall.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void unlistedModelIsAskedToUninstall() throws Exception {
        ShadowBuild.setModel("Nexus 5");
        startExpectingUninstall(R.string.invalidModelMessage);
        // the agreement opened with its own action offers the same uninstall
        Robolectric.buildActivity(Eula.class, new Intent("com.sncr.action.BAEULA").setClass(app, Eula.class)).setup();
        alert(app.getString(R.string.invalidModelMessage));
    }

    @Test
    public void installedSyncServiceIsAskedToUninstall() throws Exception {
        PackageInfo other = new PackageInfo();
        other.packageName = "com.torsavio.android.sync.service";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        shadowOf(app.getPackageManager()).installPackage(other);
        shadowOf(app.getPackageManager()).setApplicationIcon(other.packageName, new ColorDrawable());
        startExpectingUninstall(R.string.preinstalledModelMessage);
    }
}

/*
 * Runs About and MainActivity against three update answers set on the cloud: an older version, a
 * forced newer one, and an optional newer one. About's version row shows the result as a label and
 * opens the UpgradeDialog. MainActivity checks on its own start, after login.
 */
package com.renvivex.en;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.renvivex.en.activity.MainActivity;
import com.renvivex.en.activity.about.AboutActivity;
import com.renvivex.en.dialog.UpgradeDialog;
import com.renvivex.en.view.ItemView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cloud.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    private CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        cloud = TestCloud.start();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void newerVersionIsOfferedAndAForcedOneCannotBeDismissed() throws Exception {
        // None newer: About keeps "up to date".
        cloud.setUpdate("0.9.0", "旧版本", false);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.item_version).performClick();
        // With nothing newer the label does not change, so there is no condition to poll for. The
        // test sleeps for the request, then a condition of true idles the main looper once and
        // returns.
        Thread.sleep(500);
        TestCloud.waitFor(() -> true);
        assertEquals(about.getString(R.string.version_updated), versionLabel(about));

        // A forced one, found from About's version row, is labelled and its dialog stays up.
        cloud.setUpdate("2.0.0", "必须更新", true);
        about.findViewById(R.id.item_version).performClick();
        TestCloud.waitFor(() -> "v2.0.0".equals(versionLabel(about)));
        // Once the label shows the version, a second click opens the dialog at once, with no wait.
        about.findViewById(R.id.item_version).performClick();
        Dialog forced = lastUpgradeDialog();
        forced.onBackPressed();
        forced.findViewById(R.id.dialog_confirm).performClick();
        // Neither Back nor the confirm button closes a forced update's dialog.
        assertTrue(forced.isShowing());

        // MainActivity's check shows a newer one; update opens the download address.
        cloud.setUpdate("1.2.0", "新增课堂控制", false);
        TestCloud.login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The forced dialog stays in the shown list, so the test waits for a different
        // UpgradeDialog to become the latest.
        TestCloud.waitFor(() -> lastUpgradeDialog() != forced);
        Dialog dialog = lastUpgradeDialog();
        assertEquals("新增课堂控制", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        dialog.findViewById(R.id.dialog_confirm).performClick();
        Intent download = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://127.0.0.1:" + cloud.getPort() + "/download/en-1.2.0.apk", download.getDataString());
        // The optional dialog closes after confirm. The download address is built from the version
        // number.
        assertFalse(dialog.isShowing());
    }

    private static Dialog lastUpgradeDialog() {
        Dialog last = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            last = dialog instanceof UpgradeDialog ? dialog : last;
        }
        return last;
    }

    private static String versionLabel(AboutActivity about) {
        return ((ItemView) about.findViewById(R.id.item_version)).getRightTextView().getText().toString();
    }
}

/*
 * Exercises AboutActivity's three actions, with the local cloud running. It checks the version
 * label, the official-site row that opens BrowserActivity with the site URL in the "key_url"
 * extra, and the group number that is copied to the clipboard with a confirming toast. Expected
 * values come from resources and WebUrls, except the version string.
 */
package com.renvivex.en.activity.about;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;

import com.renvivex.en.R;
import com.renvivex.en.TestCloud;
import com.renvivex.en.activity.BrowserActivity;
import com.renvivex.en.config.web.WebUrls;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cloud.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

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
    public void showsTheVersionOpensTheSiteAndCopiesTheGroupNumber() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // Compared with toString because getText returns a CharSequence, not a String.
        assertEquals("v1.0.0", ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());

        activity.findViewById(R.id.item_official).performClick();
        android.content.Intent site = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), site.getComponent().getClassName());
        // The URL travels as a string extra, so the value from WebUrls is compared through
        // toString.
        assertEquals(WebUrls.getOfficialSite().toString(), site.getStringExtra("key_url"));

        activity.findViewById(R.id.tv_qq_group_no).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // A click places the number as the first item of the primary clip.
        assertEquals(activity.getString(R.string.qq_group_no), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.copy_success), ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Checks how MainActivity offers campaigns. The cloud's campaign, fetched after login, appears as
 * a CampaignDialog whose image opens its link. A campaign posted on the event bus shows or not
 * depending on its type, its frequency and the last-shown time stored in preferences. Dialogs are
 * counted in Robolectric's list of shown dialogs, so each check compares counts before and after a
 * post.
 */
package com.renvivex.en;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvivex.clvlib.event.Event;
import com.renvivex.clvlib.event.EventBus;
import com.renvivex.en.activity.BrowserActivity;
import com.renvivex.en.activity.MainActivity;
import com.renvivex.en.dialog.CampaignDialog;
import com.renvivex.en.event.SessionEvents;
import com.renvivex.en.model.campaign.Campaign;
import com.renvivex.en.util.PrefUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cloud.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CampaignTest {

    /**
     * One day in milliseconds: 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        cloud = TestCloud.start();
        TestCloud.login();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void theCloudsCampaignShowsAndOpensItsLink() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The launch fetches the campaign in the background, so the test polls until its dialog
        // has been shown.
        TestCloud.waitFor(() -> campaignDialogs() == 1);
        Dialog dialog = lastCampaignDialog();
        assertEquals("春季教研活动", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        ImageView image = (ImageView) dialog.findViewById(R.id.dialog_campaign_image);
        // The image arrives after the dialog opens, so the click waits for a bitmap to be set.
        TestCloud.waitFor(() -> image.getDrawable() instanceof BitmapDrawable);

        image.performClick();
        android.content.Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("http://127.0.0.1:" + cloud.getPort() + "/h5/campaign/spring-2027", link.getStringExtra("key_url"));
    }

    @Test
    public void typeAndFrequencyDecideWhetherItShows() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestCloud.waitFor(() -> campaignDialogs() == 1);
        // The launch campaign is dismissed and the looper idled so the checks below start from a
        // settled count.
        lastCampaignDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        long now = System.currentTimeMillis();

        // Expected outcomes as traced. Type 1 shows only with 0 stored. Type 2 shows a day after
        // the stored time but not at the same moment. Type 3 with frequency 3 shows three days
        // later but not one day later. Type 4 does not show.
        assertShows(main, campaign("once", 1, 0), 0, true);
        assertShows(main, campaign("once", 1, 0), now - 10 * DAY, false);
        assertShows(main, campaign("daily", 2, 0), now - DAY, true);
        assertShows(main, campaign("daily", 2, 0), now, false);
        assertShows(main, campaign("every3", 3, 3), now - 3 * DAY, true);
        assertShows(main, campaign("every3", 3, 3), now - DAY, false);
        // A load that shows nothing keeps the time of the showing.
        assertEquals(now - DAY, PrefUtils.getLong(AccountManager.getInstance().getCampaignTime("every3"), 0));
        assertShows(main, campaign("other", 4, 0), 0, false);
        // A showing stores the time, so the daily one does not show again today.
        assertShows(main, campaign("daily2", 2, 0), 0, true);
        assertShows(main, campaign("daily2", 2, 0), -1, false);
    }

    private static void assertShows(MainActivity main, Campaign campaign, long stored, boolean shows) {
        String key = AccountManager.getInstance().getCampaignTime(campaign.getId());
        // A negative value leaves the key untouched, so the time stored by the previous showing
        // decides the result, as with daily2.
        if (stored >= 0) {
            PrefUtils.putValue(key, stored);
        }
        int before = campaignDialogs();
        EventBus.getInstance().post(new Event(SessionEvents.CAMPAIGN_LOADED), true, campaign);
        // Read right after the post with no idling, so the dialog must already be shown when post
        // returns. The message names the campaign and the stored time.
        assertEquals(campaign.getId() + " " + stored, shows ? before + 1 : before, campaignDialogs());
        if (shows) {
            lastCampaignDialog().dismiss();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static int campaignDialogs() {
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            count += dialog instanceof CampaignDialog ? 1 : 0;
        }
        return count;
    }

    private static Dialog lastCampaignDialog() {
        Dialog last = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Keeps the last CampaignDialog in show order, or null when none was shown.
            last = dialog instanceof CampaignDialog ? dialog : last;
        }
        return last;
    }

    private static Campaign campaign(String id, int type, int frequency) {
        Campaign campaign = new Campaign();
        campaign.setId(id);
        campaign.setType(type);
        campaign.setFrequency(frequency);
        return campaign;
    }
}

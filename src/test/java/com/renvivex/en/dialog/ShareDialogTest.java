/*
 * Checks both options of the share dialog for a courseware group. The QR option closes the dialog
 * at once and, after a cloud round trip, starts the QR screen with the course name, the group
 * flag, a URL on this cloud's port and a future expiry. The phone option starts the phone screen
 * at once and passes the same params through.
 */
package com.renvivex.en.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.renvivex.en.R;
import com.renvivex.en.TestCloud;
import com.renvivex.en.activity.share.PhoneShareActivity;
import com.renvivex.en.activity.share.QRCodeShareActivity;
import com.renvivex.en.model.CourseQRCodeInfo;
import com.renvivex.en.model.js.ShareCourseWareParams;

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
public class ShareDialogTest {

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
    public void offersQRCodeAndPhoneShareOfTheItem() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShareCourseWareParams group = new ShareCourseWareParams();
        group.setId("g1");
        group.setName("第一单元");
        group.setGroup(true);

        new ShareDialog(activity, group).show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_share_qr_code).performClick();
        // The dialog is dismissed as soon as the option is tapped, before the cloud has answered.
        assertFalse(dialog.isShowing());
        TestCloud.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent qrCode = shadowOf(activity).getNextStartedActivity();
        assertEquals(QRCodeShareActivity.class.getName(), qrCode.getComponent().getClassName());
        CourseQRCodeInfo info = (CourseQRCodeInfo) qrCode.getSerializableExtra("key_course_qr_code");
        assertEquals("第一单元", info.getCourseName());
        assertTrue(info.isCourseGroup());
        // The port prefix shows the link came from this test's cloud.
        assertTrue(info.getShareUrl().startsWith("http://127.0.0.1:" + cloud.getPort() + "/share/"));
        // The expiry is in seconds, so it is compared with the current time divided by 1000.
        assertTrue(info.getExpiredDay() > System.currentTimeMillis() / 1000);

        // A new dialog is shown because the first one closed itself.
        new ShareDialog(activity, group).show();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_share_phone).performClick();
        // The phone option needs no cloud call, so the intent is read without waiting.
        Intent phone = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhoneShareActivity.class.getName(), phone.getComponent().getClassName());
        assertEquals("g1", ((ShareCourseWareParams) phone.getSerializableExtra("key_share_couseware_params")).getId());
    }
}

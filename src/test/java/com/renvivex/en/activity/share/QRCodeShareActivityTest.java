/*
 * Checks the QR-code share path from start to finish with real native graphics. The share dialog
 * asks the test cloud for QR information and then starts the QR screen with it. The test checks
 * that the screen shows the code, the title, the sharer and the expiry, and that saving twice
 * writes only one JPEG. That JPEG must decode back to the share URL with ZXing.
 */
package com.renvivex.en.activity.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.renvivex.en.R;
import com.renvivex.en.TestCloud;
import com.renvivex.en.dialog.ShareDialog;
import com.renvivex.en.model.CourseQRCodeInfo;
import com.renvivex.en.model.js.ShareCourseWareParams;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

import cloud.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode gives bitmaps real pixels, so the saved JPEG holds a readable code and can
 * be decoded at the end.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRCodeShareActivityTest {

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
    public void showsTheLinkAsQRCodeAndSavesItOnce() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ShareCourseWareParams params = new ShareCourseWareParams();
        params.setId("w1");
        params.setName("第一课");
        new ShareDialog(host, params).show();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_share_qr_code).performClick();
        // The dialog starts the QR screen only after the cloud answers, so nothing is started
        // right after the click.
        TestCloud.waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent intent = shadowOf(host).getNextStartedActivity();
        // Keeps the cloud's QR info from the intent so the expiry and the URL can be checked
        // against it later.
        CourseQRCodeInfo info = (CourseQRCodeInfo) intent.getSerializableExtra("key_course_qr_code");

        QRCodeShareActivity activity = Robolectric.buildActivity(QRCodeShareActivity.class, intent).setup().get();
        // The code image is set only after it has been generated, so the text checks wait for it.
        TestCloud.waitFor(() -> ((ImageView) activity.findViewById(R.id.qr_code_img)).getDrawable() != null);
        assertEquals("第一课", text(activity, R.id.course_title));
        assertEquals("王老师 分享了课件", text(activity, R.id.sharer_name));
        // The expiry is in epoch seconds, so it is multiplied by 1000 for Date and formatted with
        // the default locale and time zone, as the screen does.
        assertEquals("二维码有效期至" + new SimpleDateFormat("yyyy年MM月dd日").format(new Date(info.getExpiredDay() * 1000L)),
                text(activity, R.id.qr_code_share_expired_day));

        activity.findViewById(R.id.save_qr_code).performClick();
        TestCloud.waitFor(() -> activity.getString(R.string.qr_code_share_save_success_tips)
                .equals(ShadowToast.getTextOfLatestToast()));
        // A second save is refused with the repeat toast and writes no file; the single file found
        // below confirms this.
        activity.findViewById(R.id.save_qr_code).performClick();
        assertEquals(activity.getString(R.string.qr_code_share_save_repeat_tips), ShadowToast.getTextOfLatestToast());

        File[] saved = new File(Environment.getExternalStorageDirectory(), "EN_Mobile").listFiles();
        assertEquals(1, saved.length);
        byte[] jpeg = Files.readAllBytes(saved[0].toPath());
        Bitmap image = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        // Copies the decoded image's ARGB pixels, which RGBLuminanceSource turns into grey levels
        // for the binarizer.
        image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)));
        // TRY_HARDER lets the reader spend more effort on an image that went through JPEG
        // compression.
        assertEquals(info.getShareUrl(), new MultiFormatReader()
                .decode(binary, Collections.singletonMap(DecodeHintType.TRY_HARDER, true)).getText());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}

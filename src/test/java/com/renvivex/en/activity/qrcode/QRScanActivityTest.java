/*
 * Checks that the QR scanner opens the address held in a code, whether the code arrives as a
 * camera preview frame or as a picture chosen from the gallery. Codes are drawn with ZXing's
 * QRCodeWriter and rendered with native graphics, so the scanner decodes real pixels.
 * ShadowBackActivity gives Back the platform's order, so leaving the web page returns to the
 * scanner fragment. After each action the tests idle the main looper so that posted results, the
 * web view fragment and toasts, appear before the checks.
 */
package com.renvivex.en.activity.qrcode;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.SurfaceView;
import android.webkit.WebView;
import android.widget.GridView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.renvivex.en.R;
import com.renvivex.en.ShadowOpenedCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowOpenedCamera.class, QRScanActivityTest.ShadowBackActivity.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRScanActivityTest {

    // The address in every test code; the web view must load exactly this string.
    private static final String URL = "http://localhost/course/share?id=42";

    /** The platform's Back, which pops the fragment back stack before it finishes; Robolectric's only finishes. */
    @Implements(Activity.class)
    public static class ShadowBackActivity extends ShadowActivity {
        @RealObject
        private Activity activity;

        @Implementation
        protected void onBackPressed() {
            // Pops a pushed fragment first; the activity finishes only when the back stack is
            // empty.
            if (!activity.getFragmentManager().popBackStackImmediate()) {
                activity.finish();
            }
        }
    }

    @Test
    public void cameraFrameWithCodeOpensItsAddress() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        QRScanActivity activity = Robolectric.buildActivity(QRScanActivity.class).setup().get();
        SurfaceView preview = (SurfaceView) activity.findViewById(R.id.qr_scan_preview);
        // Reports the preview surface as 640x480, matching the camera's default preview size.
        shadowOf(preview).getFakeSurfaceHolder().emitSurfaceChanged(0, 640, 480);

        // The camera's default preview is 640x480 NV21: luminance, then a grey half-size chroma plane.
        BitMatrix code = new QRCodeWriter().encode(URL, BarcodeFormat.QR_CODE, 300, 300);
        // 640*480 = 307,200 luminance bytes plus 153,600 chroma bytes.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        // 128 is neutral chroma, so the frame has no colour; the luminance bytes are overwritten
        // below.
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 640; x++) {
                // The 300-pixel code is centred: (640-300)/2 = 170 across and (480-300)/2 = 90
                // down, so it covers x 170..469 and y 90..389.
                boolean dark = x >= 170 && x < 470 && y >= 90 && y < 390 && code.get(x - 170, y - 90);
                // Dark modules are 0 and everything else 255, full black on white.
                frame[y * 640 + x] = (byte) (dark ? 0 : 255);
            }
        }
        shadowOf(ShadowOpenedCamera.opened).invokePreviewCallback(frame);
        shadowOf(Looper.getMainLooper()).idle();

        // The decoded address opens in a fragment tagged web_view, whose view is the WebView.
        WebView page = (WebView) activity.getFragmentManager().findFragmentByTag("web_view").getView();
        assertEquals(URL, shadowOf(page).getLastLoadedUrl());

        // Back leaves the page for the scanner.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        // The scanner fragment, tagged QRScan, is back in the container.
        assertEquals("QRScan", activity.getFragmentManager().findFragmentById(R.id.fragment_container).getTag());
    }

    @Test
    public void galleryPictureIsDecoded() throws Exception {
        // An empty 400x400 matrix gives an all-white picture with no code.
        picture("blank", new BitMatrix(400));
        picture("code", new QRCodeWriter().encode(URL, BarcodeFormat.QR_CODE, 400, 400));
        QRScanActivity activity = Robolectric.buildActivity(QRScanActivity.class).setup().get();
        activity.findViewById(R.id.qr_scan_gallery_button).performClick();
        // Idling lets the gallery grid load the MediaStore entries.
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = (GridView) activity.findViewById(R.id.gallery_grid_view);

        choose(grid, "blank");
        assertEquals(activity.getString(R.string.qr_scan_local_file_code_not_found), ShadowToast.getTextOfLatestToast());
        choose(grid, "code");
        WebView page = (WebView) activity.getFragmentManager().findFragmentByTag("web_view").getView();
        assertEquals(URL, shadowOf(page).getLastLoadedUrl());
    }

    private static void choose(GridView grid, String name) {
        for (int i = 0; i < grid.getCount(); i++) {
            // Items are path strings; matching /name- keeps blank and code apart, and every match
            // is clicked.
            if (((String) grid.getItemAtPosition(i)).contains("/" + name + "-")) {
                // No view is passed, and the position also serves as the id.
                grid.performItemClick(null, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A picture in the device's MediaStore, black where the matrix is set; its file is named name-N.png. */
    private static void picture(String name, BitMatrix matrix) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                // Set modules are black and the rest white.
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name + ".png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The insert returns the content URI that the PNG is then written to.
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = resolver.openOutputStream(uri)) {
            // PNG is lossless, so the quality of 100 does not change the pixels.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

/*
 * Asks the user for screen-capture consent and passes the answer on. onCreate at once launches the
 * system MediaProjection consent screen. onActivityResult hands the result code and data for
 * request code 1 to the ScreenCaptureHelper singleton, then finishes on any result. A new intent
 * delivered to a running instance just finishes it.
 */
package com.renvivex.en.activity.mirror;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;

import com.renvivex.en.helper.ScreenCaptureHelper;

/**
 * 录屏权限处理
 */
public class ScreenPermissionActivity extends Activity {
    private static final int REQUEST_CODE_SCREEN_CAPTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), REQUEST_CODE_SCREEN_CAPTURE);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_SCREEN_CAPTURE) {
            ScreenCaptureHelper.getInstance().onPermissionResult(resultCode, data);
        }
        finish();
    }
}

/*
 * Hosts the QR-code flow in one fragment container. A scanner fragment sits at the root, a gallery
 * fragment decodes a saved image, and a web view opens a decoded URL. Fragments report back
 * through QRScanEvent events, registered while the activity is started; these swap in the web
 * page, set the title and gallery button, and track whether the scanner is in front. That
 * isScanning flag decides what back does: from the scanner it finishes the activity, and otherwise
 * it pops the fragment back stack.
 */
package com.renvivex.en.activity.qrcode;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.renvivex.clvlib.event.Event;
import com.renvivex.clvlib.listener.EventListener;
import com.renvivex.en.R;
import com.renvivex.en.activity.BaseActivity;
import com.renvivex.en.fragment.GalleryFragment;
import com.renvivex.en.fragment.QRScanFragment;
import com.renvivex.en.fragment.WebViewFragment;
import com.renvivex.en.event.QRScanEvent;
import com.renvivex.en.util.Analytics;
import com.renvivex.en.util.ToastUtils;
import com.renvivex.log.loglib.Logger;

public class QRScanActivity extends BaseActivity {
    private static final String TAG = "QRScanActivity";
    private static final String SCAN_FRAGMENT_TAG = "QRScan";
    private static final String WEB_VIEW_TAG = "web_view";
    private static final String GALLERY_TAG = "gallery";
    private View galleryButton;
    /**
     * True while the scanner is the visible fragment; it starts true because onCreate shows the
     * scanner first.
     */
    private boolean isScanning = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(0);
        initViews();
        // The gallery button sits in the title bar's right slot only while scanning; the other
        // screens remove it.
        setRightView(galleryButton);
    }

    private void initViews() {
        galleryButton = View.inflate(this, R.layout.gallery_button, null);
        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showGallery();
            }
        });
        findViewById(R.id.fragment_container).setBackgroundColor(Color.BLACK);
        showScanFragment();
    }

    @Override
    protected void onStart() {
        super.onStart();
        registerEvents();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Registration follows onStart and onStop, so this listener only gets events while the
        // activity is started.
        unregisterEvents();
    }

    private void showScanFragment() {
        setTitleText(R.string.qr_scan_title);
        // The fragment is replaced without a back stack entry, so the scanner is the bottom screen
        // and popping never removes it.
        getFragmentManager().beginTransaction().setCustomAnimations(R.animator.slide_right_in, R.animator.slide_left_out, R.animator.slide_left_in, R.animator.slide_right_out).replace(R.id.fragment_container, new QRScanFragment(), SCAN_FRAGMENT_TAG).commit();
    }

    private void registerEvents() {
        registerEvents(eventListener, QRScanEvent.SCAN_RESULT, QRScanEvent.RESUME_SCAN, QRScanEvent.DECODE_FILE_RESULT, QRScanEvent.TITLE_CHANGED, QRScanEvent.BACK_TO_SCAN, QRScanEvent.GALLERY_SHOWN, QRScanEvent.GO_BACK);
    }
    
    /**
     * Must list the same events as registerEvents, so no registration outlives onStop.
     */
    private void unregisterEvents() {
        unregisterEvents(QRScanEvent.SCAN_RESULT, QRScanEvent.RESUME_SCAN, QRScanEvent.DECODE_FILE_RESULT, QRScanEvent.TITLE_CHANGED, QRScanEvent.BACK_TO_SCAN, QRScanEvent.GALLERY_SHOWN, QRScanEvent.GO_BACK);
    }

    private EventListener eventListener = new EventListener() {
        @Override
        public void onEvent(Event event, Object... args) {
            // Each event carries its data in args[0]: a URL string for SCAN_RESULT and
            // DECODE_FILE_RESULT, and a title string for TITLE_CHANGED.
            if (event.equals(QRScanEvent.SCAN_RESULT)) {
                showWebPage((String) args[0]);
            } else if (event.equals(QRScanEvent.RESUME_SCAN)) {
                Logger.i(TAG, "resume scan");
                isScanning = true;
                setTitleText(R.string.qr_scan_title);
                setRightView(galleryButton);
            } else if (event.equals(QRScanEvent.DECODE_FILE_RESULT)) {
                // A null result means no code was found in the chosen image, so only a toast is
                // shown and the gallery stays.
                if (args[0] != null) {
                    Logger.i(TAG, "decode from file success: " + args[0]);
                    Analytics.trackEvent("scan_album");
                    showWebPage((String) args[0]);
                } else {
                    ToastUtils.show(QRScanActivity.this, R.string.qr_scan_local_file_code_not_found);
                }
            } else if (event.equals(QRScanEvent.TITLE_CHANGED)) {
                setTitleText((String) args[0]);
            } else if (event.equals(QRScanEvent.GALLERY_SHOWN)) {
                isScanning = false;
                removeRightView();
                setTitleText(R.string.qr_scan_gallery);
            } else if (event.equals(QRScanEvent.BACK_TO_SCAN)) {
                isScanning = true;
                setTitleText(R.string.qr_scan_title);
                removeRightView();
            } else if (event.equals(QRScanEvent.GO_BACK)) {
                // Calls the base implementation directly, skipping the isScanning check below. The
                // top stacked fragment is popped, or the activity finishes when nothing is
                // stacked.
                QRScanActivity.super.onBackPressed();
            }
        }
    };

    /**
     * From the scanner, back finishes at once; otherwise the default pops the stacked web page or
     * gallery.
     */
    @Override
    public void onBackPressed() {
        if (isScanning) {
            finish();
        } else {
            super.onBackPressed();
        }
    }
    
    private void showWebPage(String url) {
        Logger.i(TAG, "load url: " + url);
        Fragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString("key_url", url);
        fragment.setArguments(args);
        // Added to the back stack so back returns to the scanner, which then scans again.
        isScanning = false;
        getFragmentManager().beginTransaction().setCustomAnimations(R.animator.slide_right_in, R.animator.slide_left_out, R.animator.slide_left_in, R.animator.slide_right_out).replace(R.id.fragment_container, fragment, WEB_VIEW_TAG).addToBackStack(WEB_VIEW_TAG).commit();
        setTitleText(R.string.qr_scan_title);
        removeRightView();
    }
    
    private void showGallery() {
        Logger.i(TAG, "load gallery");
        GalleryFragment fragment = new GalleryFragment();
        // The gallery is stacked too, so back from it returns to the scanner; isScanning is
        // cleared by the GALLERY_SHOWN event, not here.
        getFragmentManager().beginTransaction().setCustomAnimations(R.animator.slide_right_in, R.animator.slide_left_out, R.animator.slide_left_in, R.animator.slide_right_out).replace(R.id.fragment_container, fragment, GALLERY_TAG).addToBackStack(GALLERY_TAG).commit();
        setTitleText(R.string.qr_scan_gallery);
        removeRightView();
    }

}

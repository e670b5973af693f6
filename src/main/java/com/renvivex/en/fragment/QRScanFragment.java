package com.renvivex.en.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvivex.clvlib.event.Event;
import com.renvivex.clvlib.fragment.ClvBaseFragment;
import com.renvivex.en.R;
import com.renvivex.en.event.QRScanEvent;

/**
 * QRScanActivity's scanner: the camera preview with the scan frame.
 */
public class QRScanFragment extends ClvBaseFragment {

    public QRScanFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_qr_scan, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back in front, also after the gallery or a scanned page was popped: the activity shows
        // the scan title and the gallery button again.
        postEvent(new Event(QRScanEvent.RESUME_SCAN));
    }
}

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
 * QRScanActivity's gallery: the pictures a QR code can be read from.
 */
public class GalleryFragment extends ClvBaseFragment {

    public GalleryFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gallery, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tells the activity it is no longer scanning, so Back pops this fragment.
        postEvent(new Event(QRScanEvent.GALLERY_SHOWN));
    }
}

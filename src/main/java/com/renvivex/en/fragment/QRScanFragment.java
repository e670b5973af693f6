package com.renvivex.en.fragment;

import android.Manifest;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.renvivex.clvlib.event.Event;
import com.renvivex.clvlib.fragment.ClvBaseFragment;
import com.renvivex.en.R;
import com.renvivex.en.event.QRScanEvent;
import com.renvivex.en.util.AppUtil;
import com.renvivex.log.loglib.Logger;

import java.io.IOException;

/**
 * QRScanActivity's scanner: the camera preview with the scan frame. Preview frames are decoded
 * until one holds a QR code, whose text goes out in SCAN_RESULT.
 */
public class QRScanFragment extends ClvBaseFragment implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final String TAG = "QRScanFragment";

    private static final String CAMERA = Manifest.permission.CAMERA;

    /** The preview surface, while it exists. */
    private SurfaceHolder holder;

    private Camera camera;

    private Camera.Size previewSize;

    public QRScanFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_qr_scan, container, false);
        ((SurfaceView) view.findViewById(R.id.qr_scan_preview)).getHolder().addCallback(this);
        if (!AppUtil.hasPermission(getActivity(), CAMERA)) {
            // The activity resumes after the answer, which starts the camera.
            requestPermissions(new String[]{CAMERA}, 0);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back in front, also after the gallery or a scanned page was popped: the activity shows
        // the scan title and the gallery button again. Posted, because a popped gallery pauses
        // after this resumes and its BACK_TO_SCAN removes the button.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                postEvent(new Event(QRScanEvent.RESUME_SCAN));
            }
        });
        startCamera();
    }

    @Override
    public void onPause() {
        stopCamera();
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        holder = surfaceHolder;
        startCamera();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        holder = null;
        stopCamera();
    }

    private void startCamera() {
        if (camera != null || holder == null || !AppUtil.hasPermission(getActivity(), CAMERA)) {
            return;
        }
        try {
            camera = Camera.open();
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            // The back camera's sensor lies sideways to the upright screen.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            previewSize = parameters.getPreviewSize();
            // One frame at a time: the next is asked for when this one held no code.
            camera.setOneShotPreviewCallback(this);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            Logger.e(TAG, "open camera failed: " + e);
            stopCamera();
        }
    }

    private void stopCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /** A frame in the camera's NV21 format, whose first width * height bytes are the luminance. */
    @Override
    public void onPreviewFrame(byte[] data, Camera frameCamera) {
        int width = previewSize.width;
        int height = previewSize.height;
        String text = decode(new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false));
        if (text == null) {
            frameCamera.setOneShotPreviewCallback(this);
        } else {
            Logger.i(TAG, "scan result: " + text);
            postEvent(new Event(QRScanEvent.SCAN_RESULT), text);
        }
    }

    /** The text of the QR code in the image, or null when it holds none. */
    static String decode(LuminanceSource source) {
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}

package com.renvivex.en.fragment;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.zxing.RGBLuminanceSource;
import com.renvivex.clvlib.event.Event;
import com.renvivex.clvlib.fragment.ClvBaseFragment;
import com.renvivex.en.R;
import com.renvivex.en.event.QRScanEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * QRScanActivity's gallery: the pictures on the device, newest first. The chosen picture's QR
 * code text, or null when it holds none, goes out in DECODE_FILE_RESULT.
 */
public class GalleryFragment extends ClvBaseFragment {

    /** Pictures are read at most this many pixels on their longer side. */
    private static final int DECODE_SIZE = 1024;

    private static final int THUMBNAIL_SIZE = 200;

    private final List<String> paths = new ArrayList<>();

    public GalleryFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
            cursor.close();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GridView gridView = (GridView) inflater.inflate(R.layout.fragment_gallery, container, false);
        gridView.setAdapter(new ArrayAdapter<String>(getActivity(), 0, paths) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView imageView = (ImageView) convertView;
                if (imageView == null) {
                    imageView = new ImageView(getContext());
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // Square cells in the three columns.
                    int size = getContext().getResources().getDisplayMetrics().widthPixels / 3;
                    imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
                }
                imageView.setImageBitmap(decodeFile(getItem(position), THUMBNAIL_SIZE));
                return imageView;
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                postEvent(new Event(QRScanEvent.DECODE_FILE_RESULT), decode(paths.get(position)));
            }
        });
        return gridView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tells the activity it is no longer scanning, so Back pops this fragment.
        postEvent(new Event(QRScanEvent.GALLERY_SHOWN));
    }

    @Override
    public void onPause() {
        // Leaving the gallery: popped back to the scanner, or covered by a decoded page.
        postEvent(new Event(QRScanEvent.BACK_TO_SCAN));
        super.onPause();
    }

    /** The text of the QR code in the picture, or null when it holds none or cannot be read. */
    private static String decode(String path) {
        Bitmap bitmap = decodeFile(path, DECODE_SIZE);
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return QRScanFragment.decode(new RGBLuminanceSource(width, height, pixels));
    }

    /** The picture scaled down by a power of two until its longer side is at most maxSize. */
    private static Bitmap decodeFile(String path, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > maxSize) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}

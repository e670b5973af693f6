/*
 * Handles the six bus actions listed in ACTIONS: onHandle only queues the work, and each result is
 * delivered to the reply listener from a single background thread. Network requests go through
 * HttpUtil, QR codes are drawn with ZXing plus a centred logo, images are written as JPEG, and
 * contact lookups use the contacts provider. Because the executor has one thread, tasks run one at
 * a time in arrival order, so a slow request delays those queued after it.
 */
package com.renvivex.en.share;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.ContactsContract;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.renvivex.clvlib.event.Event;
import com.renvivex.clvlib.event.EventHandler;
import com.renvivex.clvlib.listener.EventListener;
import com.renvivex.en.App;
import com.renvivex.en.event.ShareEvent;
import com.renvivex.en.event.ShareTaskType;
import com.renvivex.en.model.CourseShareHistoryDataInfo;
import com.renvivex.en.model.CoursewareShareLinkResponse;
import com.renvivex.en.model.HttpBaseInfo;
import com.renvivex.en.util.HttpUtil;
import com.renvivex.en.util.JsonUtil;
import com.renvivex.en.util.PrefUtils;
import com.renvivex.log.loglib.Logger;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves the share requests and tasks on the bus off the main thread: the cloud's share link,
 * share by phone and share history, the QR code image, saving an image and reading a contact.
 */
public class ShareManager implements EventHandler {

    private static final String TAG = "ShareManager";

    /** What this module serves. */
    public static final String[] ACTIONS = {ShareEvent.SHARE_LINK, ShareEvent.SHARE_BY_PHONE, ShareEvent.SHARE_HISTORY,
            ShareEvent.QUERY_CONTACT, ShareTaskType.CREATE_QR_CODE, ShareTaskType.SAVE_IMAGE};

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public void onHandle(final Event event, final EventListener reply, final Object... args) {
        // The copy is made on the posting thread before queueing, and it replaces the original in
        // the caller's args array.
        if (event.equals(ShareTaskType.SAVE_IMAGE)) {
            // The view's drawing cache may be redrawn while the file is written: save a copy.
            args[0] = ((Bitmap) args[0]).copy(Bitmap.Config.ARGB_8888, false);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // A contact lookup replies with a two-element array of name and phone; every other
                // action replies with whatever serve returns.
                if (event.equals(ShareEvent.QUERY_CONTACT)) {
                    reply.onEvent(event, queryContact((Uri) args[0]));
                } else {
                    // The reply runs on the executor thread, so listeners that touch views have to
                    // switch to the main thread themselves.
                    reply.onEvent(event, serve(event, args));
                }
            }
        });
    }

    private Object serve(Event event, Object[] args) {
        if (event.equals(ShareEvent.SHARE_LINK)) {
            // The isGroup flag is sent as its string form, "true" or "false".
            return HttpUtil.post("api/share/link", CoursewareShareLinkResponse.class,
                    "id", (String) args[0], "isGroup", String.valueOf(args[1]));
        } else if (event.equals(ShareEvent.SHARE_BY_PHONE)) {
            return HttpUtil.post("api/share/phone", HttpBaseInfo.class,
                    "id", (String) args[0], "phone", (String) args[1], "isGroup", String.valueOf(args[2]));
        } else if (event.equals(ShareEvent.SHARE_HISTORY)) {
            CourseShareHistoryDataInfo info = HttpUtil.post("api/share/history", CourseShareHistoryDataInfo.class);
            // History is cached in preferences only for a response with code 0 and non-null data.
            if (info.getCode() == 0 && info.getData() != null) {
                PrefUtils.putValue("share_history", JsonUtil.toJson(info.getData()));
            }
            return info;
        } else if (event.equals(ShareTaskType.CREATE_QR_CODE)) {
            return createQRCode((String) args[0], (Integer) args[1], (Integer) args[2], (Integer) args[3]);
        } else if (event.equals(ShareTaskType.SAVE_IMAGE)) {
            return saveImage((Bitmap) args[0], (String) args[1]);
        }
        // An action not matched above replies with null.
        return null;
    }

    /**
     * The link as a QR code of the given size with the logo in its centre; null if it cannot be
     * encoded.
     */
    private Bitmap createQRCode(String content, int width, int height, int logoRes) {
        BitMatrix matrix;
        try {
            // Level H error correction lets scanners recover the part of the code that the logo
            // covers.
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height,
                    Collections.singletonMap(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H));
        } catch (WriterException e) {
            Logger.error(TAG, "cannot encode " + content, e);
            return null;
        }
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Pixels are row-major: at width 300, point (10, 2) lands at index 610.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        Bitmap logo = BitmapFactory.decodeResource(App.getContext().getResources(), logoRes);
        // The logo takes a fifth of the shorter side: for 300 by 300, size is 60 and the logo
        // fills the rectangle from (120, 120) to (180, 180).
        int size = Math.min(width, height) / 5;
        Rect centre = new Rect((width - size) / 2, (height - size) / 2, (width + size) / 2, (height + size) / 2);
        // A null source rectangle scales the whole logo into the centre rectangle.
        new Canvas(bitmap).drawBitmap(logo, null, centre, null);
        return bitmap;
    }

    private Boolean saveImage(Bitmap bitmap, String path) {
        // Try-with-resources closes the file whether or not compressing succeeds.
        try (FileOutputStream out = new FileOutputStream(path)) {
            // Quality 100 is the highest JPEG setting; compress's own result becomes the reply.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            Logger.error(TAG, "cannot write " + path, e);
            return false;
        }
    }

    /**
     * The name and the number of the picked contact; both empty when the contacts cannot be read.
     */
    private Object[] queryContact(Uri contactUri) {
        Context context = App.getContext();
        String name = "";
        String phone = "";
        try {
            // Column indices 0 and 1 below follow this projection's order, id then display name.
            Cursor contact = context.getContentResolver().query(contactUri,
                    new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME}, null, null, null);
            if (contact != null && contact.moveToFirst()) {
                name = contact.getString(1);
                Cursor phones = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[]{contact.getString(0)}, null);
                if (phones != null && phones.moveToFirst()) {
                    phone = phones.getString(0);
                }
                if (phones != null) {
                    phones.close();
                }
            }
            if (contact != null) {
                contact.close();
            }
        } catch (SecurityException e) {
            // A missing contacts permission shows up as a SecurityException; it is logged and the
            // pair is still returned.
            Logger.warn(TAG, "cannot read contacts", e);
        }
        return new Object[]{name, phone};
    }
}

/*
 * Offers two ways to share a courseware described by ShareCourseWareParams. The phone choice
 * starts PhoneShareActivity directly with the params. The QR choice sends a SHARE_LINK request on
 * the EventBus with the item's id and group flag; when the reply's code is 0, it builds a
 * CourseQRCodeInfo from the params and the returned link and opens QRCodeShareActivity. Every
 * click, cancel included, dismisses the dialog at once, so the QR reply is handled through the
 * context captured before that dismiss.
 */
package com.renvivex.en.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.renvivex.clvlib.event.Event;
import com.renvivex.clvlib.event.EventBus;
import com.renvivex.clvlib.listener.EventListener;
import com.renvivex.en.R;
import com.renvivex.en.activity.share.PhoneShareActivity;
import com.renvivex.en.activity.share.QRCodeShareActivity;
import com.renvivex.en.model.CourseQRCodeInfo;
import com.renvivex.en.model.CoursewareShareLinkResponse;
import com.renvivex.en.model.js.ShareCourseWareParams;
import com.renvivex.en.event.ShareEvent;
import com.renvivex.en.util.ErrorHandler;

/**
 * 分享方式选择框：share a courseware as a QR code image or to a phone number. Each choice closes
 * the dialog and opens its share screen.
 */
public class ShareDialog extends Dialog implements View.OnClickListener {

    private ShareCourseWareParams params;

    public ShareDialog(Context context, ShareCourseWareParams params) {
        super(context, R.style.AppDialog);
        this.params = params;
        setContentView(R.layout.dialog_share);
        findViewById(R.id.dialog_share_qr_code).setOnClickListener(this);
        findViewById(R.id.dialog_share_phone).setOnClickListener(this);
        findViewById(R.id.dialog_cancel).setOnClickListener(this);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View v) {
        // The choices are told apart by view id; the cancel view matches neither branch and only
        // dismisses.
        int id = v.getId();
        if (id == R.id.dialog_share_qr_code) {
            shareByQRCode();
        } else if (id == R.id.dialog_share_phone) {
            PhoneShareActivity.start(getContext(), params);
        }
        dismiss();
    }

    /**
     * Asks the cloud for the item's share link, then opens the QR code screen with it.
     */
    private void shareByQRCode() {
        // The context is read before dismiss so the callback can still start activities and show
        // errors with it.
        final Context context = getContext();
        EventBus.getInstance().request(new Event(ShareEvent.SHARE_LINK), new EventListener() {
            @Override
            public void onEvent(Event event, Object... args) {
                // The reply is expected as the first argument, cast to
                // CoursewareShareLinkResponse.
                CoursewareShareLinkResponse response = (CoursewareShareLinkResponse) args[0];
                // Any non-zero code goes to ErrorHandler, and no QR screen opens.
                if (response.getCode() != 0) {
                    ErrorHandler.showError(context, response.getCode());
                    return;
                }
                CourseQRCodeInfo info = new CourseQRCodeInfo();
                info.setCourseName(params.getName());
                info.setCourseGroup(params.isGroup());
                info.setShareUrl(response.getData().getShareUrl());
                info.setExpiredDay(response.getData().getExpiredDay());
                QRCodeShareActivity.start(context, info);
            }
        }, params.getId(), params.isGroup());
    }
}

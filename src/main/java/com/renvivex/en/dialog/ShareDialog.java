package com.renvivex.en.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.renvivex.en.R;
import com.renvivex.en.activity.share.PhoneShareActivity;
import com.renvivex.en.activity.share.QRCodeShareActivity;
import com.renvivex.en.model.CourseQRCodeInfo;
import com.renvivex.en.model.js.ShareCourseWareParams;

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
        int id = v.getId();
        if (id == R.id.dialog_share_qr_code) {
            shareByQRCode();
        } else if (id == R.id.dialog_share_phone) {
            PhoneShareActivity.start(getContext(), params);
        }
        dismiss();
    }

    /**
     * Opens the QR code screen for this courseware. The share link and its expiry come from the
     * cloud's share-link request, which is not made here; until then the info carries only what
     * the params give.
     */
    private void shareByQRCode() {
        CourseQRCodeInfo info = new CourseQRCodeInfo();
        info.setCourseName(params.getName());
        info.setCourseGroup(params.isGroup());
        QRCodeShareActivity.start(getContext(), info);
    }
}

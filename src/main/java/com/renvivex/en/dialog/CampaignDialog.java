/*
 * Builds a campaign dialog from a Campaign. The title view is hidden when the title is empty, and
 * a non-empty picture address starts a background download whose bitmap is posted back to the
 * image view. Clicks on the picture and on the close button both go through onClick. The picture
 * closes the dialog only when the campaign has a link, which opens in BrowserActivity just before
 * the dismiss.
 */
package com.renvivex.en.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvivex.en.R;
import com.renvivex.en.activity.BrowserActivity;
import com.renvivex.en.model.campaign.Campaign;
import com.renvivex.log.loglib.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 活动弹窗：the campaign's title and picture. Tapping the picture opens the campaign page and
 * closes the dialog.
 */
public class CampaignDialog extends Dialog implements View.OnClickListener {

    private static final String TAG = "CampaignDialog";

    private Campaign campaign;
    private ImageView imageView;
    private View closeButton;

    public CampaignDialog(Context context, Campaign campaign) {
        super(context, R.style.AppDialog);
        this.campaign = campaign;
        setContentView(R.layout.dialog_campaign);
        TextView titleView = (TextView) findViewById(R.id.dialog_title);
        imageView = (ImageView) findViewById(R.id.dialog_campaign_image);
        closeButton = findViewById(R.id.dialog_cancel);
        if (TextUtils.isEmpty(campaign.getTitle())) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(campaign.getTitle());
        }
        imageView.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        // Only the close button, or a picture that has a link, closes the dialog; a touch outside
        // does nothing.
        setCanceledOnTouchOutside(false);
        // With no picture address nothing is downloaded, and the image view keeps whatever the
        // layout gives it.
        if (!TextUtils.isEmpty(campaign.getImageUrl())) {
            loadImage(campaign.getImageUrl());
        }
    }

    /**
     * Downloads the picture off the main thread and shows it when it arrives.
     */
    private void loadImage(final String imageUrl) {
        // The thread is named after TAG, and the bitmap goes through post because views may be
        // changed only on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(imageUrl).openConnection();
                    InputStream input = connection.getInputStream();
                    // decodeStream returns null for data it cannot decode, and that null is then
                    // set as the image.
                    final Bitmap bitmap = BitmapFactory.decodeStream(input);
                    input.close();
                    imageView.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                } catch (IOException e) {
                    // Only IOException is caught here; the address is logged and the dialog stays
                    // up without a picture.
                    Logger.warn(TAG, "campaign image not loaded: " + imageUrl, e);
                } finally {
                    // Once a connection exists it is disconnected on success and on failure alike.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }, TAG).start();
    }

    @Override
    public void onClick(View v) {
        if (v == imageView) {
            // A picture without a link ignores taps and leaves the dialog open.
            if (!TextUtils.isEmpty(campaign.getLinkUrl())) {
                BrowserActivity.start(getContext(), campaign.getLinkUrl(), campaign.getTitle());
                dismiss();
            }
        } else if (v == closeButton) {
            dismiss();
        }
    }
}

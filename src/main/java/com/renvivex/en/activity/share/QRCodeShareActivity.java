/*
 * Shows a course share card built from the CourseQRCodeInfo passed in the launch intent, fetches
 * its QR code image from a background task, and saves a snapshot of the card as a JPEG file.
 * start() puts the info into the intent. onCreate reads it back, fills in the title, sharer name
 * and validity text, and then asks for the QR bitmap. A tap on the save button renders shareLayout
 * to a bitmap and hands it, with a timestamped path, to a second task. isSaving stops a second
 * save from starting.
 */
package com.renvivex.en.activity.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvivex.clvlib.callback.TaskCallback;
import com.renvivex.clvlib.event.Event;
import com.renvivex.en.R;
import com.renvivex.en.activity.BaseActivity;
import com.renvivex.en.AccountManager;
import com.renvivex.en.event.ShareTaskType;
import com.renvivex.en.util.ToastUtils;
import com.renvivex.en.util.Analytics;
import com.renvivex.en.util.AppUtil;
import com.renvivex.en.model.CourseQRCodeInfo;
import com.renvivex.en.view.DefaultTopBar;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A single click listener serves both the back icon and the save button; onClick tells them apart
 * by view id.
 */
public class QRCodeShareActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Two digits each for year, month, day, hour, minute and second, so saved file names sort by
     * time and differ from one second to the next.
     */
    private static final String FILE_NAME_DATE_FORMAT = "yyMMddHHmmss";
    private static final String DATE_PATTERN_CN = "yyyy年MM月dd日";
    private static final String FOLDER_NAME = "/EN_Mobile";
    private static final String IMAGE_SUFFIX = ".jpg";
    private static final String KEY_COURSE_QR_CODE = "key_course_qr_code";

    /**
     * Set as soon as a save is submitted and kept true after a success, so further taps only show
     * the repeat toast; only a failed result clears it.
     */
    private boolean isSaving;
    private View shareLayout;
    private CourseQRCodeInfo courseInfo;
    private ImageView qrCodeImageView;

    /**
     * The course info travels as a Serializable extra under KEY_COURSE_QR_CODE. A context that is
     * not an Activity has no task to join, so the new-task flag is added for it.
     */
    public static void start(Context context, CourseQRCodeInfo courseQRCodeInfo) {
        Intent intent = new Intent(context, QRCodeShareActivity.class);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(KEY_COURSE_QR_CODE, courseQRCodeInfo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_share);
        // Used without a null check below, so the activity has to be opened through start() with
        // non-null info.
        courseInfo = (CourseQRCodeInfo) getIntent().getSerializableExtra(KEY_COURSE_QR_CODE);
        initCourseIcon();
        // 设置标题栏
        DefaultTopBar defaultTopBar = (DefaultTopBar) findViewById(R.id.default_top_bar);
        defaultTopBar.setIcBackClickListener(this);
        setTitleText(R.string.qr_code_share_title);
        shareLayout = findViewById(R.id.qr_code_share_layout);
        findViewById(R.id.save_qr_code).setOnClickListener(this);
        ((TextView) findViewById(R.id.course_title)).setText(courseInfo.getCourseName());
        ((TextView) findViewById(R.id.sharer_name)).setText(getString(R.string.qr_code_sharer_tips, AccountManager.getInstance().getUserInfo().getNickName()));

        String validDayStr;
        // An expiry value of 0 means the code never expires. Any other value is formatted with
        // DATE_PATTERN_CN and placed into the "valid until" text.
        if (courseInfo.getExpiredDay() == 0) {
            validDayStr = getString(R.string.qr_code_share_permanently_valid_tips);
        } else {
            String dateDayStr = AppUtil.formatDate(DATE_PATTERN_CN, courseInfo.getExpiredDay());
            validDayStr = getString(R.string.qr_code_share_permanently_valid_until_tips, dateDayStr);
        }
        ((TextView) findViewById(R.id.qr_code_share_expired_day)).setText(validDayStr);

        //初始化二维码ImageView
        qrCodeImageView = (ImageView) findViewById(R.id.qr_code_img);

        // 生成二维码
        executeTask(new Event(ShareTaskType.CREATE_QR_CODE),
                new TaskCallback() {
                    @Override
                    public void onResult(Event event, Object... objects) {
                        // The task's first result is the QR Bitmap. The request passed the share
                        // URL, the same pixel size for width and height (so the code is square),
                        // and a logo drawable.
                        Bitmap qrImage = (Bitmap) objects[0];
                        qrCodeImageView.setImageBitmap(qrImage);
                    }
                },
                courseInfo.getShareUrl(),
                getResources().getDimensionPixelSize(R.dimen.qr_share_course_img_size),
                getResources().getDimensionPixelSize(R.dimen.qr_share_course_img_size),
                R.drawable.ic_qr_code_logo);
    }

    /**
     * Only course groups swap the icon; single courses keep whatever the layout sets.
     */
    private void initCourseIcon() {
        ImageView courseIcon = (ImageView) findViewById(R.id.course_imageView);
        if (courseInfo.isCourseGroup()) {
            courseIcon.setImageResource(R.drawable.ic_qr_code_share_course_group);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back icon and the save button have this listener, so any id other than back is
        // treated as save.
        if (v.getId() == R.id.top_bar_ic_back) {
            finish();
        } else {
            saveQrCode();
        }
    }

    /**
     * Captures the visible card, builds a unique file path under the storage folder, and submits
     * both to the save task.
     */
    private void saveQrCode() {
        // 重复保存时弹出toast
        if (isSaving) {
            ToastUtils.show(getString(R.string.qr_code_share_save_repeat_tips));
            return;
        }
        // 将视图转成bitmap
        Bitmap viewBitmap = captureView(shareLayout);
        // 生成时间
        SimpleDateFormat formatter = new SimpleDateFormat(FILE_NAME_DATE_FORMAT);
        Date currentDate = new Date(System.currentTimeMillis());
        // 生成图片文件到本地
        File mediaDir = new File(AppUtil.getStorageDirectory() + FOLDER_NAME);
        // mkdir creates only the final folder, so the directory returned by
        // AppUtil.getStorageDirectory() must already exist.
        if (!mediaDir.exists()) {
            mediaDir.mkdir();
        }
        String imgFileName = getString(R.string.qr_code_share_img_file_name) + formatter.format(currentDate) + IMAGE_SUFFIX;
        // The full path is the folder, a localized name prefix, the timestamp and .jpg.
        final String filePath = mediaDir.getPath() + "/" + imgFileName;
        executeTask(new Event(ShareTaskType.SAVE_IMAGE), new TaskCallback() {
            @Override
            public void onResult(Event event, Object... objects) {
                // The save task reports a Boolean first result. Success tracks an analytics event
                // and shows a toast; failure allows another attempt.
                Boolean isSuccess = (Boolean) objects[0];
                if (isSuccess) {
                    Analytics.trackEvent("cloud_list_share_saveqrcode");
                    ToastUtils.show(getString(R.string.qr_code_share_save_success_tips));
                    isSaving = true;
                } else {
                    isSaving = false;
                }
            }
        }, viewBitmap, filePath);
        // Set right after submitting the task, so a second tap made before the callback arrives is
        // rejected.
        isSaving = true;
    }

    /**
     * Turns on the view's drawing cache and builds it, then returns the cached bitmap of the view
     * as it is currently drawn.
     */
    private Bitmap captureView(View v) {
        v.setDrawingCacheEnabled(true);
        v.buildDrawingCache(true);
        return v.getDrawingCache();
    }

}

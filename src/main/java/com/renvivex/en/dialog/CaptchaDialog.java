package com.renvivex.en.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import com.renvivex.en.R;
import com.renvivex.en.view.input.VerificationCodeView;

/**
 * 图形验证码框：the captcha image beside an input. Tapping the image asks for a new captcha;
 * confirm hands the typed code to the listener and leaves closing to it.
 */
public class CaptchaDialog extends Dialog implements View.OnClickListener {

    private VerificationCodeView codeView;
    private View confirmButton;
    private View cancelButton;
    private CaptchaListener listener;

    public CaptchaDialog(Context context) {
        super(context, R.style.AppDialog);
        setContentView(R.layout.dialog_captcha);
        codeView = (VerificationCodeView) findViewById(R.id.dialog_verification_code_view);
        confirmButton = findViewById(R.id.dialog_confirm);
        cancelButton = findViewById(R.id.dialog_cancel);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        codeView.getImageView().setOnClickListener(this);
        setCanceledOnTouchOutside(false);
    }

    public void setListener(CaptchaListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the captcha image sent by the cloud as Base64. Null clears the image and shows the
     * loading state until the next captcha arrives.
     */
    public void setCaptcha(Context context, String captchaBase64) {
        ImageView imageView = codeView.getImageView();
        if (captchaBase64 == null) {
            imageView.setImageDrawable(null);
            codeView.showProgress();
            return;
        }
        byte[] bytes = Base64.decode(captchaBase64, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        imageView.setImageDrawable(new BitmapDrawable(context.getResources(), bitmap));
        codeView.hideProgress();
    }

    /**
     * Empties the input for a new captcha.
     */
    public void resetInput() {
        codeView.clearText();
    }

    @Override
    public void onClick(View v) {
        if (v == confirmButton) {
            if (codeView.validate() && listener != null) {
                listener.onCaptchaSubmit(codeView.getContent());
            }
        } else if (v == cancelButton) {
            dismiss();
        } else if (v == codeView.getImageView()) {
            codeView.showProgress();
            if (listener != null) {
                listener.onRefreshCaptcha();
            }
        }
    }

    public interface CaptchaListener {
        void onCaptchaSubmit(String input);

        void onRefreshCaptcha();
    }
}

/*
 * Adds the courseware page calls: slide navigation, background style, and writing-mode control
 * with pen attributes. Each is a bare or JSON-argument call on enApp.
 */
package com.renvivex.en.js;

import android.support.annotation.NonNull;
import android.webkit.WebView;

import com.renvivex.en.model.js.AnnotationPaintParams;
import com.renvivex.en.model.js.BgParams;
import com.renvivex.en.model.js.SlideIdParams;

public class CourseWareJsEvaluater extends CommonJsEvaluater {

    public CourseWareJsEvaluater(@NonNull WebView view) {
        super(view);
    }

    /**
     * The native name says slice, but the page function it calls is nextStep.
     */
    public void nextSlice() {
        mWebView.evaluateJavascript(String.format("%snextStep()", HEADER_JS), null);
    }

    /**
     * Calls the page's prevStep, the reverse of nextSlice.
     */
    public void prevSlice() {
        mWebView.evaluateJavascript(String.format("%sprevStep()", HEADER_JS), null);
    }

    /**
     * Sends the target slide id wrapped in a SlideIdParams JSON object.
     */
    public void jumpSlice(String slideId) {
        SlideIdParams params = new SlideIdParams();
        params.setSlideId(slideId);
        mWebView.evaluateJavascript(String.format("%sjumpSlide(%s)", HEADER_JS, params.toJson()), null);
    }

    /**
     * Sends the background colour wrapped in a BgParams JSON object.
     */
    public void modifyStyle(String backgroundColor) {
        BgParams bgParams = new BgParams();
        bgParams.setBackgroundColor(backgroundColor);
        mWebView.evaluateJavascript(String.format("%smodifyStyle(%s)", HEADER_JS, bgParams.toJson()), null);

    }

    /**
     * Switches the page into writing mode; exitWriteState switches it back.
     */
    public void enterWriteState() {
        mWebView.evaluateJavascript(String.format("%senterWriteState()", HEADER_JS), null);
    }

    public void exitWriteState() {
        mWebView.evaluateJavascript(String.format("%sexitWriteState()", HEADER_JS), null);
    }

    /**
     * Asks the page to clear everything on the board.
     */
    public void clearBoardAll() {
        mWebView.evaluateJavascript(String.format("%sclearBoardAll()", HEADER_JS), null);
    }

    /**
     * Sends the pen colour and width together as one AnnotationPaintParams JSON object.
     */
    public void setWriteAttrs(String color, int width) {
        AnnotationPaintParams params = new AnnotationPaintParams();
        params.setColor(color);
        params.setWidth(width);
        mWebView.evaluateJavascript(String.format("%ssetWriteAttrs(%s)", HEADER_JS, params.toJson()), null);
    }

    /**
     * Asks the page to remove every drawn line.
     */
    public void deleteWriteLinesAll() {
        mWebView.evaluateJavascript(String.format("%sdeleteWriteLinesAll()", HEADER_JS), null);
    }
}

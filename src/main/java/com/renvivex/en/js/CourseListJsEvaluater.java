/*
 * Adds the native-to-page calls for the course list, each a bare or JSON-argument call on enApp
 * run through the inherited mWebView.
 */
package com.renvivex.en.js;

import android.support.annotation.NonNull;
import android.webkit.WebView;

import com.renvivex.en.model.js.ReNameParams;
import com.renvivex.log.loglib.Logger;

public class CourseListJsEvaluater extends CommonJsEvaluater {


    public CourseListJsEvaluater(@NonNull WebView view) {
        super(view);
    }


    /**
     * 开始刷新
     */
    public void beginRefresh() {
        // Asks the page to start reloading its list.
        mWebView.evaluateJavascript(String.format("%sbeginRefresh()", HEADER_JS), null);
    }

    /**
     * 项目修改名字回调
     * reNameItem:项目修改名字回调
     *
     * @param name 要修改为的名字
     */
    public void reNameItem(String name) {
        // Wraps the new name in ReNameParams so the page receives a JSON object rather than a bare
        // string.
        ReNameParams params = new ReNameParams();
        params.setNewName(name);
        Logger.f("test", "reNameItem: " + params.toJson());
        mWebView.evaluateJavascript(String.format("%sreNameItem(%s)", HEADER_JS, params.toJson()), null);
    }

    /**
     * deleteItem:项目删除项目回调
     */
    public void deleteItem() {
        // Takes no arguments; the page decides which item is affected.
        mWebView.evaluateJavascript(String.format("%sdeleteItem()", HEADER_JS), null);
    }


    /**
     * deleteList:删除完成回调
     */
    public void deleteList(String reportInfo) {
        // reportInfo is inserted as it is and must be a valid JavaScript expression.
        mWebView.evaluateJavascript(String.format("%sdeleteList(%s)", HEADER_JS, reportInfo), null);
    }


    /**
     * levelBack:web处理返回事件
     */
    public void levelBack() {
        // Lets the page handle a back press by moving up one level.
        mWebView.evaluateJavascript(String.format("%slevelBack()", HEADER_JS), null);
    }

}

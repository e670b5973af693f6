package com.renvivex.en;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvivex.en.activity.courseware.PreviewCourseActivity;
import com.renvivex.en.model.js.OpenCourseWareParams;
import com.renvivex.en.util.JsonUtil;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import cloud.CloudServer;
import pc.PcServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that run with the PC: starts the cloud and PC stand-ins and logs the seeded
 * account in before each test (before the test's own setup), and stops both after it.
 */
public abstract class PcLinkedTest {

    protected CloudServer cloud;
    protected PcServer pc;

    @Before
    public void startServers() throws Exception {
        cloud = TestCloud.start();
        pc = TestCloud.startPc();
        TestCloud.login();
    }

    @After
    public void stopServers() {
        pc.stop();
        cloud.stop();
    }

    /** Opens a courseware screen the way the courseware list does, from another screen. */
    protected static ActivityController<PreviewCourseActivity> openCourseware(String id, int version, boolean teachOnly) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        OpenCourseWareParams params = JsonUtil.fromJson(
                "{\"id\":\"" + id + "\",\"name\":\"课件\",\"version\":" + version + "}", OpenCourseWareParams.class);
        PreviewCourseActivity.start(host, params, teachOnly);
        return Robolectric.buildActivity(PreviewCourseActivity.class, shadowOf(host).getNextStartedActivity()).setup();
    }

    /** The courseware screen's page counter, as "current/total". */
    protected static String pageText(Activity activity) {
        ViewGroup page = (ViewGroup) activity.findViewById(R.id.course_ware_tool_page);
        return ((TextView) page.getChildAt(0)).getText() + "/" + ((TextView) page.getChildAt(2)).getText();
    }
}

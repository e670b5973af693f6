/*
 * Checks the PC status screen, which lists the courseware open on the simulated PC from
 * PcLinkedTest and keeps its count line in step as the PC opens and closes items. The tests read
 * the count text, click list rows to see which courseware the preview screen is started for, and
 * log the PC out. They also check that a second status screen follows the same PC changes and
 * closes with the session.
 */
package com.renvivex.en.activity.courseware;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.renvivex.en.PcLinkedTest;
import com.renvivex.en.R;
import com.renvivex.en.TestCloud;
import com.renvivex.en.view.courseware.CourseWareListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PCStatusActivityTest extends PcLinkedTest {

    @Test
    public void listsThePcsCoursewareOpensOneAndLogsThePcOut() throws Exception {
        PCStatusActivity activity = Robolectric.buildActivity(PCStatusActivity.class).setup().get();
        // A second status screen, kept so the test can show that the PC closing its session
        // finishes it too.
        Activity other = Robolectric.buildActivity(PCStatusActivity.class).setup().get();
        // The PC starts with two courseware items open, so the count reads 2 before any change.
        TestCloud.waitFor(() -> count(activity).equals("电脑上已打开2个课件"));
        pc.openCourseware("cw-103");
        TestCloud.waitFor(() -> count(activity).equals("电脑上已打开3个课件"));

        CourseWareListView list = (CourseWareListView) activity.findViewById(R.id.course_ware_list_view);
        // The row with view id 1 is expected to open cw-102 in teach-only mode.
        list.findViewById(1).performClick();
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewCourseActivity.class.getName(), preview.getComponent().getClassName());
        assertTrue(preview.getBooleanExtra("course_teach_only", false));
        assertEquals("cw-102", preview.getStringExtra("course_ware_id"));

        // Called directly with a null view; the screen must finish with RESULT_OK and send
        // PC_LOGOUT to the PC.
        activity.logout(null);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        TestCloud.waitFor(() -> pc.getReceived().contains("CoursewareMessage.PC_LOGOUT"));
        // The PC closes its session, which closes every PC status screen.
        TestCloud.waitFor(() -> other.isFinishing());
    }

    @Test
    public void followsThePcsOpenAndCloseAfterLogin() throws Exception {
        PCStatusActivity early = Robolectric.buildActivity(PCStatusActivity.class).setup().get();
        TestCloud.waitFor(() -> count(early).equals("电脑上已打开2个课件"));
        pc.openCourseware("cw-103");
        TestCloud.waitFor(() -> count(early).equals("电脑上已打开3个课件"));
        // After cw-101 closes, the list holds cw-102 and cw-103, so the last row is cw-103.
        pc.closeCourseware("cw-101");
        TestCloud.waitFor(() -> count(early).equals("电脑上已打开2个课件"));
        // The row after the removed one reports its new position.
        assertEquals("cw-103", openLastRow(early));

        // A screen opened after these changes must load the same two items from the PC.
        PCStatusActivity later = Robolectric.buildActivity(PCStatusActivity.class).setup().get();
        TestCloud.waitFor(() -> count(later).equals("电脑上已打开2个课件"));
        assertEquals("cw-103", openLastRow(later));
    }

    private static String openLastRow(PCStatusActivity activity) {
        CourseWareListView list = (CourseWareListView) activity.findViewById(R.id.course_ware_list_view);
        // There are two children per item, so the last item's row is child 2*(n-1); with 2 items
        // that is child 2.
        list.getChildAt(2 * (list.getDataSize() - 1)).performClick();
        Intent preview = shadowOf(activity).getNextStartedActivity();
        // Null when the click started no activity.
        return preview == null ? null : preview.getStringExtra("course_ware_id");
    }

    private static String count(PCStatusActivity activity) {
        return ((TextView) activity.findViewById(R.id.course_ware_count_view)).getText().toString();
    }
}

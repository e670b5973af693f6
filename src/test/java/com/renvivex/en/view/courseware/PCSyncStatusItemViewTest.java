package com.renvivex.en.view.courseware;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.renvivex.en.PcLinkedTest;
import com.renvivex.en.R;
import com.renvivex.en.TestCloud;
import com.renvivex.en.activity.MainActivity;
import com.renvivex.en.activity.courseware.PCStatusActivity;
import com.renvivex.en.activity.courseware.PreviewCourseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PCSyncStatusItemViewTest extends PcLinkedTest {

    @Test
    public void rowShowsWhatThePcHasOpenWithStartOrSelect() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View row = main.findViewById(R.id.pc_sync_status_view);
        TestCloud.waitFor(() -> text(row).equals("电脑上已打开2个课件"));
        row.findViewById(R.id.button_container).performClick();
        ShadowActivity.IntentForResult select = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PCStatusActivity.class.getName(), select.intent.getComponent().getClassName());

        pc.showCourseware("cw-101");
        TestCloud.waitFor(() -> text(row).contains("三角形的面积"));
        row.findViewById(R.id.button_container).performClick();
        Intent teach = shadowOf(main).getNextStartedActivity();
        assertEquals(PreviewCourseActivity.class.getName(), teach.getComponent().getClassName());
        assertEquals("cw-101", teach.getStringExtra("course_ware_id"));
        assertTrue(teach.getBooleanExtra("course_teach_only", false));

        // The link drops: the row goes; the PC status screen answering OK after logging the PC
        // out does the same.
        pc.dropLink();
        TestCloud.waitFor(() -> row.getVisibility() == View.GONE);
        pc.showCourseware("cw-101");
        shadowOf(main).receiveResult(select.intent, Activity.RESULT_OK, new Intent());
        assertEquals(View.GONE, row.getVisibility());
    }

    private static String text(View row) {
        return row.getVisibility() == View.VISIBLE
                ? ((TextView) row.findViewById(R.id.content)).getText().toString() : "";
    }
}

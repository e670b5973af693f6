package com.renvivex.en.view.eclass;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.renvivex.clvlib.event.Event;
import com.renvivex.clvlib.event.EventBus;
import com.renvivex.en.PcLinkedTest;
import com.renvivex.en.R;
import com.renvivex.en.TestCloud;
import com.renvivex.en.activity.courseware.PreviewCourseActivity;
import com.renvivex.en.controller.selection.AnswerItem;
import com.renvivex.en.event.EClassCommand;
import com.renvivex.en.view.CheckableImageButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EClassEntranceViewTest extends PcLinkedTest {

    private ActivityController<PreviewCourseActivity> screen;
    private PreviewCourseActivity activity;
    private CheckableImageButton classButton;

    @Before
    public void setUp() throws Exception {
        screen = openCourseware("cw-101", 3, true);
        activity = screen.get();
        TestCloud.waitFor(() -> "1/12".equals(pageText(activity)));
        classButton = (CheckableImageButton) activity.findViewById(R.id.course_ware_tool_ic_e_class);
    }

    @After
    public void tearDown() {
        screen.destroy();
    }

    @Test
    public void classroomPanelLocksTimesAndDrawsNames() throws Exception {
        View panel = openPanel();
        LockScreenView lock = (LockScreenView) panel.findViewById(R.id.teach_lock_screen);
        lock.performClick();
        assertFalse(lock.isClickable());
        assertEquals(View.VISIBLE, lock.findViewById(R.id.ic_screen_lock_loading).getVisibility());
        TestCloud.waitFor(classButton::isChecked);
        assertTrue(lock.isClickable());
        assertEquals(View.GONE, lock.findViewById(R.id.ic_screen_unlocked).getVisibility());
        lock.performClick();
        TestCloud.waitFor(() -> !classButton.isChecked());

        // 3 minutes: the PC's timer value is the one selected when the panel opens again.
        TimeListView times = (TimeListView) panel.findViewById(R.id.teach_timer_list);
        times.performItemClick(times.getAdapter().getView(1, null, times), 1, 1);
        TestCloud.waitFor(() -> ((AnswerItem) row((AdapterView<?>) openPanel().findViewById(R.id.teach_timer_list), 1))
                .isItemSelected());
        assertEquals("3分钟", ((TextView) row((AdapterView<?>) latestPanel().findViewById(R.id.teach_timer_list), 1))
                .getText().toString());

        latestPanel().findViewById(R.id.teach_random_name).performClick();
        NameResultView names = (NameResultView) latestPanel().findViewById(R.id.teach_name_result);
        TestCloud.waitFor(() -> names.getVisibility() == View.VISIBLE);
        assertEquals(1, names.getAdapter().getCount());
        assertTrue(Arrays.asList("王小明", "李华", "张晓雨", "陈思远", "刘一凡").contains(names.getAdapter().getItem(0)));
    }

    @Test
    public void pushCourseWare() throws Exception {
        // A push runs until the PC reports the students have it; its progress view offers the cancel.
        openPanel().findViewById(R.id.teach_push_course_ware).performClick();
        View progress = activity.findViewById(R.id.pushing_course_ware);
        TestCloud.waitFor(() -> settle() && pc.getReceived().contains("EClassCommand.PUSH_COURSE_WARE"));
        assertTrue(progress.isShown());
        progress.performClick();
        latestPanel().findViewById(R.id.cancel_pushing_course_ware_view).performClick();
        TestCloud.waitFor(() -> settle() && pc.getReceived().contains("EClassCommand.CANCEL_PUSH_COURSE_WARE")
                && classButton.isShown() && !progress.isShown());

        // The PC's word that the students have it comes while the progress makes its first sweep.
        openPanel().findViewById(R.id.teach_push_course_ware).performClick();
        new Handler(Looper.getMainLooper()).postDelayed(() -> EventBus.getInstance()
                .dispatch(new Event(EClassCommand.PUSH_COURSE_WARE_SUCCESS)), 600);
        TestCloud.waitFor(() -> settle() && activity.findViewById(R.id.course_ware_ic_entrance).isShown());
        assertFalse(progress.isShown());
        assertEquals("课件已推送，共12页", ((TextView) latestPanel()).getText().toString());

        // The entrance of the pushed courseware lists the coursewares open on the PC.
        activity.findViewById(R.id.course_ware_ic_entrance).performClick();
        ArrayList<View> found = new ArrayList<>();
        latestPanel().findViewsWithText(found, "古诗两首", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        pc.finishPush();
        TestCloud.waitFor(() -> settle() && classButton.isShown());
        assertFalse(activity.findViewById(R.id.course_ware_ic_entrance).isShown());
        // The next push waits for its own students.
        openPanel().findViewById(R.id.teach_push_course_ware).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(progress.isShown());
        pc.deliverPush();
        TestCloud.waitFor(() -> settle() && activity.findViewById(R.id.course_ware_ic_entrance).isShown());
        pc.finishPush();
        TestCloud.waitFor(() -> settle() && classButton.isShown());

        pc.failPush(1);
        openPanel().findViewById(R.id.teach_push_course_ware).performClick();
        TestCloud.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(activity.getString(R.string.connect_mis_error),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
    }

    @Test
    public void choiceQuiz() throws Exception {
        openPanel().findViewById(R.id.teach_start_choice_quiz).performClick();
        TestCloud.waitFor(() -> settle() && latestPanel().findViewById(R.id.teach_quiz_questions) != null);
        View panel = layout(latestPanel());
        QuestionListView questions = (QuestionListView) panel.findViewById(R.id.teach_quiz_questions);
        AnswerGroupView answers = (AnswerGroupView) panel.findViewById(R.id.teach_quiz_answers);
        assertEquals(3, questions.getAdapter().getCount());
        assertTrue(activity.findViewById(R.id.choice_quiz_ic_entrance).isShown());

        // The teacher's answers: B to the first question, C to the second.
        answers.performItemClick(answers.getChildAt(1), 1, 1);
        panel.findViewById(R.id.teach_quiz_next).performClick();
        layout(panel);
        // The third question opens only once the second has an answer.
        panel.findViewById(R.id.teach_quiz_next).performClick();
        settle();
        assertEquals(1, questions.getCurrentIndex());
        answers.performItemClick(answers.getChildAt(2), 2, 2);
        assertEquals(Collections.singletonList(2), questions.decodeAnswer(1));
        activity.findViewById(R.id.choice_quiz_ic_entrance).performClick();
        assertEquals(Collections.singletonList(1),
                ((QuestionListView) latestPanel().findViewById(R.id.teach_quiz_questions)).decodeAnswer(0));

        // Stopping shows how many of the PC's 5 students chose each answer.
        latestPanel().findViewById(R.id.teach_quiz_stop).performClick();
        TestCloud.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("第1题：A 2人，B 1人，C 1人，D 1人\n第2题：A 1人，B 2人，C 1人，D 1人\n第3题：A 1人，B 1人，C 2人，D 1人",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
        pc.finishQuiz();
        TestCloud.waitFor(() -> settle() && classButton.isShown());
        assertFalse(activity.findViewById(R.id.choice_quiz_ic_entrance).isShown());
    }

    @Test
    public void entranceFollowsClassroomControl() throws Exception {
        View entrance = activity.findViewById(R.id.e_class_entrance_view);
        TestCloud.waitFor(entrance::isShown);
        openPanel();
        pc.enableControl(false);
        TestCloud.waitFor(() -> !entrance.isShown());
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        pc.enableControl(true);
        TestCloud.waitFor(entrance::isShown);
    }

    @Test
    public void multipleChoiceQuiz() throws Exception {
        pc.setQuiz(1, 2);
        openPanel().findViewById(R.id.teach_start_choice_quiz).performClick();
        TestCloud.waitFor(() -> settle() && latestPanel().findViewById(R.id.teach_quiz_questions) != null);
        View panel = layout(latestPanel());
        QuestionListView questions = (QuestionListView) panel.findViewById(R.id.teach_quiz_questions);
        AnswerGroupView answers = (AnswerGroupView) panel.findViewById(R.id.teach_quiz_answers);
        assertEquals(2, questions.getAdapter().getCount());
        // A and C are both kept on the first question.
        answers.performItemClick(answers.getChildAt(0), 0, 0);
        answers.performItemClick(answers.getChildAt(2), 2, 2);
        assertEquals(Arrays.asList(0, 2), questions.decodeAnswer(0));

        latestPanel().findViewById(R.id.teach_quiz_stop).performClick();
        TestCloud.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("第1题：A 3人，B 3人，C 2人，D 2人\n第2题：A 2人，B 3人，C 3人，D 2人",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
    }

    private View openPanel() {
        classButton.performClick();
        return layout(latestPanel());
    }

    private static View latestPanel() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Lays a popup's content out, so its lists have rows. */
    private static View layout(View content) {
        content.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
        return content;
    }

    private static View row(AdapterView<?> list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Lets the entrance's animations run. */
    private static boolean settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return true;
    }
}

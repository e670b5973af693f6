/*
 * Tests of the classroom-control service while a courseware is being taught on the preview screen.
 * Setup opens cw-101 with classroom control enabled by the PC, waits for the first page and binds
 * to the service that is already running. One test follows the PC's mode, broadcast and control
 * changes on the screen and in the service until the link drops and the service stops itself. The
 * other test runs a quiz from start to finish and records each listener callback together with the
 * service's quiz state at that moment.
 */
package com.renvivex.en.service;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.renvivex.en.PcLinkedTest;
import com.renvivex.en.R;
import com.renvivex.en.TestCloud;
import com.renvivex.en.activity.courseware.PreviewCourseActivity;
import com.renvivex.en.listener.QuizListener;
import com.renvivex.en.view.CheckableImageButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EClassControlServiceTest extends PcLinkedTest {

    private ActivityController<PreviewCourseActivity> screen;
    private PreviewCourseActivity activity;
    private EClassControlService service;

    @Before
    public void setUp() throws Exception {
        // Teaching a courseware: the PC enables classroom control and ConnectService starts the service.
        screen = openCourseware("cw-101", 3, true);
        activity = screen.get();
        // "1/12" is the page counter, so the courseware has loaded on its first page.
        TestCloud.waitFor(() -> "1/12".equals(pageText(activity)));
        // Flag 0 leaves out BIND_AUTO_CREATE, so this binds to the service that was already
        // started rather than creating one.
        activity.bindService(new Intent(activity, EClassControlService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = ((EClassControlService.ControlBinder) binder).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, 0);
        // The connection callback arrives asynchronously, so the tests start only after the
        // service field is set.
        TestCloud.waitFor(() -> service != null);
    }

    @After
    public void tearDown() {
        screen.destroy();
    }

    @Test
    public void controlFollowsThePc() throws Exception {
        // Mode 4 shows the entrance icon and hides the class tool; mode 0 does the opposite.
        pc.setMode(4);
        TestCloud.waitFor(() -> activity.findViewById(R.id.course_ware_ic_entrance).isShown());
        assertFalse(activity.findViewById(R.id.course_ware_tool_ic_e_class).isShown());
        pc.setMode(0);
        TestCloud.waitFor(() -> activity.findViewById(R.id.course_ware_tool_ic_e_class).isShown());
        assertFalse(activity.findViewById(R.id.course_ware_ic_entrance).isShown());

        // The PC's own broadcast shows as the lock on the class button.
        pc.setBroadcast(true);
        CheckableImageButton classButton = (CheckableImageButton) activity.findViewById(R.id.course_ware_tool_ic_e_class);
        TestCloud.waitFor(classButton::isChecked);

        pc.setMode(6);
        // The service reports the PC's mode directly, and turning control off resets it to 0.
        TestCloud.waitFor(() -> service.getMode() == 6);
        pc.enableControl(false);
        TestCloud.waitFor(() -> service.getMode() == 0);
        pc.dropLink();
        // With the link gone the service calls stopSelf.
        TestCloud.waitFor(() -> shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void quizStateChanges() throws Exception {
        List<String> steps = new ArrayList<>();
        // Each entry records the callback, its argument and the service's state at that moment;
        // for example "step 3 2" is onQuizStepChanged(3) while the quiz state is 2.
        service.addQuizListener(new QuizListener() {
            public void onModeChanged(int mode) {
            }

            public void onQuizStarting(int result) {
                steps.add("starting " + result + " " + service.isQuizStarting());
            }

            public void onBroadcastStateChanged(int state) {
            }

            public void onBroadcastEnabled(boolean enabled) {
            }

            public void onQuizFinished() {
                steps.add("finished " + service.getQuizState());
            }

            public void onQuizStepChanged(int step, Object... args) {
                steps.add("step " + step + " " + service.getQuizState());
            }

            public void onQuizStateChanged(int state) {
                steps.add("state " + state + " " + service.getQuizState());
            }
        });
        service.startQuiz();
        // startQuiz sets the starting flag at once, and it stays set until the quiz state reaches
        // 4.
        assertTrue(service.isQuizStarting());
        TestCloud.waitFor(() -> service.getQuizState() == 4);
        assertFalse(service.isQuizStarting());
        assertEquals(3, service.getChoiceQuestion().getTotalCount());
        assertEquals("李华", service.getStudents()[1].getName());

        service.stopQuiz();
        // stopQuiz sets the stopped flag at once, and it is cleared when the state reaches 3.
        assertTrue(service.isQuizStopped());
        TestCloud.waitFor(() -> service.getQuizState() == 3);
        assertFalse(service.isQuizStopped());
        pc.pauseQuiz();
        pc.finishQuiz();
        // The PC's pause and finish end with mode 0 and eight recorded callbacks, so the test
        // waits for both.
        TestCloud.waitFor(() -> service.getMode() == 0 && steps.size() == 8);
        // The list is in order: "starting 3 true" is onQuizStarting(3) while isQuizStarting is
        // still true, and "finished 0" comes after the state has returned to 0.
        assertEquals(Arrays.asList("step 0 1", "starting 3 true", "step 3 2", "step 4 3", "step 4 3", "step 3 3",
                "state 0 0", "finished 0"), steps);
        // The question type is still available after the quiz has finished.
        assertEquals(3, service.getChoiceQuestion().getType());
    }
}

package com.renvivex.en.controller;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.renvivex.clvlib.event.Event;
import com.renvivex.clvlib.event.EventBus;
import com.renvivex.clvlib.listener.EventListener;
import com.renvivex.en.R;
import com.renvivex.en.event.EClassCommand;
import com.renvivex.en.helper.CourseWarePusher;
import com.renvivex.en.listener.QuizListener;
import com.renvivex.en.model.ChoiceQuestionInfo;
import com.renvivex.en.model.command.CourseWareListMessage;
import com.renvivex.en.model.command.eclass.CourseWareRequest;
import com.renvivex.en.service.EClassControlService;
import com.renvivex.en.ui.dialog.AlertDialogBuilder;
import com.renvivex.en.view.eclass.EClassEntranceView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Classroom control while a courseware is taught: the student screen lock (the PC's broadcast),
 * the choice quiz and pushing the courseware to the students. The state lives in
 * EClassControlService, which runs while the PC has classroom control enabled.
 */
public class EClassController implements QuizListener, EventListener {

    /** Classroom modes that swap in an entrance: 4 pushed courseware, 6 to 8 choice quiz. */
    private static final int MODE_COURSE_WARE = 4;
    private static final int MODE_QUIZ_FIRST = 6;
    private static final int MODE_QUIZ_LAST = 8;

    private static final String[] PUSH_EVENTS = {EClassCommand.PUSH_COURSE_WARE_SUCCESS,
            EClassCommand.PUSH_COURSE_WARE_FAILED, EClassCommand.PUSH_COURSE_WARE_FINISHED,
            EClassCommand.CANCEL_PUSH_COURSE_WARE};

    private Activity activity;
    private CoursewareController coursewareController;
    private EClassEntranceView entranceView;
    private EClassControlService service;
    private boolean bound;
    private final CopyOnWriteArrayList<EClassListener> listeners = new CopyOnWriteArrayList<>();
    private boolean pushing;
    private CourseWareRequest courseWare;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((EClassControlService.ControlBinder) binder).getService();
            service.addQuizListener(EClassController.this);
            if (entranceView != null) {
                showMode(service.getMode(), false);
            }
            notifyLockChanged(isLocked());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    /**
     * Follows EClassControlService, which ConnectService starts when the PC enables control; the
     * binding creates it if it is not running yet.
     */
    public EClassController(Activity activity, CoursewareController coursewareController) {
        this.activity = activity;
        this.coursewareController = coursewareController;
        bound = activity.bindService(new Intent(activity, EClassControlService.class), connection,
                Context.BIND_AUTO_CREATE);
        EventBus.getInstance().register(this, PUSH_EVENTS);
    }

    public void setEntranceView(EClassEntranceView view) {
        entranceView = view;
        view.setEClassController(this);
        if (service != null) {
            showMode(service.getMode(), false);
        }
    }

    public void addListener(EClassListener listener) {
        listeners.addIfAbsent(listener);
    }

    /**
     * The quiz the PC runs, or null while classroom control is off.
     */
    public ChoiceQuestionInfo getChoiceQuestion() {
        return service != null ? service.getChoiceQuestion() : null;
    }

    /**
     * The coursewares open on the PC.
     */
    public List<CourseWareListMessage.CourseWareData> getCourseWareList() {
        return coursewareController.getCourseWareList();
    }

    public boolean isPushing() {
        return pushing;
    }

    /**
     * The courseware pushed last, or null.
     */
    public CourseWareRequest getCourseWare() {
        return courseWare;
    }

    /**
     * Whether the students' screens are locked to the PC's broadcast, including a lock asked for
     * and not yet confirmed.
     */
    public boolean isLocked() {
        int state = service != null ? service.getBroadcastState() : 0;
        return state == 1 || state == 3;
    }

    public void setLocked(boolean locked) {
        if (service != null) {
            service.setBroadcastEnabled(locked);
        }
    }

    public void startQuiz() {
        if (service != null) {
            service.startQuiz();
        }
    }

    public void stopQuiz() {
        if (service != null) {
            service.stopQuiz();
        }
    }

    /**
     * Starts the students' timer on the PC; its TIMER_CHANGED keeps the value in the service.
     */
    public void setTimer(int seconds) {
        EventBus.getInstance().post(new Event(EClassCommand.TIMER_CHANGED), seconds);
    }

    public int getTimerValue() {
        return service != null ? service.getTimerValue() : 0;
    }

    /**
     * Asks the PC to draw names from its students; they come back in RANDOM_NAME.
     */
    public void drawNames(int count) {
        EventBus.getInstance().post(new Event(EClassCommand.RANDOM_NAME), count);
    }

    /**
     * Asks the PC to push the taught courseware to the students.
     */
    public void pushCourseWare() {
        CourseWareRequest request = new CourseWareRequest();
        request.setCoursewareId(coursewareController.getWareId());
        request.setCoursewareVersion(String.valueOf(coursewareController.getVersion()));
        request.setSlideCount(coursewareController.getTotalPages());
        courseWare = request;
        pushing = true;
        EventBus.getInstance().post(new Event(EClassCommand.PUSH_COURSE_WARE), request);
        for (EClassListener listener : listeners) {
            listener.onStartPushingCourseWare();
        }
    }

    /**
     * Safe to call more than once.
     */
    public void release() {
        if (activity == null) {
            return;
        }
        EventBus.getInstance().unregister(this, PUSH_EVENTS);
        if (service != null) {
            service.removeQuizListener(this);
            service = null;
        }
        if (bound) {
            activity.unbindService(connection);
        }
        CourseWarePusher.getInstance().dismiss();
        listeners.clear();
        entranceView = null;
        activity = null;
    }

    private void showMode(int mode, boolean animate) {
        entranceView.resetEntrance();
        if (mode == MODE_COURSE_WARE || (mode >= MODE_QUIZ_FIRST && mode <= MODE_QUIZ_LAST)) {
            entranceView.enterMode(mode, animate);
        }
    }

    private void notifyLockChanged(boolean locked) {
        for (EClassListener listener : listeners) {
            listener.onLockChanged(locked);
        }
    }

    /**
     * Answers of the PC to a push: PUSH_COURSE_WARE_FAILED carries an int error code.
     */
    @Override
    public void onEvent(Event event, Object... args) {
        if (event.equals(EClassCommand.PUSH_COURSE_WARE_SUCCESS)) {
            for (EClassListener listener : listeners) {
                listener.onStartPushingCourseWareSuccess();
            }
        } else if (event.equals(EClassCommand.PUSH_COURSE_WARE_FAILED)) {
            pushing = false;
            for (EClassListener listener : listeners) {
                listener.onStartPushingException((int) args[0]);
            }
        } else if (event.equals(EClassCommand.PUSH_COURSE_WARE_FINISHED)) {
            pushing = false;
            for (EClassListener listener : listeners) {
                listener.onPushingCourseWareFinish();
            }
        } else if (event.equals(EClassCommand.CANCEL_PUSH_COURSE_WARE)) {
            pushing = false;
        }
    }

    @Override
    public void onModeChanged(int mode) {
        if (entranceView != null) {
            showMode(mode, true);
        }
    }

    @Override
    public void onQuizStarting(int result) {
        for (EClassListener listener : listeners) {
            listener.onStartChoiceQuestion();
        }
    }

    @Override
    public void onBroadcastStateChanged(int state) {
        notifyLockChanged(state == 1);
    }

    /**
     * The PC switched its broadcast itself.
     */
    @Override
    public void onBroadcastEnabled(boolean enabled) {
        notifyLockChanged(enabled);
    }

    @Override
    public void onQuizFinished() {
        for (EClassListener listener : listeners) {
            listener.onStopChoiceQuestion();
        }
    }

    /**
     * The result of a stopped quiz (per question, how many students chose each answer) shows in
     * a dialog.
     */
    @Override
    public void onQuizStepChanged(int step, Object... args) {
        if (step != 4 || args.length == 0 || !(args[0] instanceof int[][]) || activity == null) {
            return;
        }
        StringBuilder text = new StringBuilder();
        int[][] counts = (int[][]) args[0];
        for (int i = 0; i < counts.length; i++) {
            text.append(activity.getString(R.string.teach_quiz_result, i + 1, counts[i][0], counts[i][1],
                    counts[i][2], counts[i][3])).append('\n');
        }
        new AlertDialogBuilder(activity).setMessage(text.toString().trim()).setPositiveButton(R.string.commit)
                .create().show();
    }

    @Override
    public void onQuizStateChanged(int state) {
    }

    /**
     * Classroom changes shown by the entrance view and the pusher's panels.
     */
    public interface EClassListener {
        void onLockChanged(boolean whiteBoardLocked);

        void onStartChoiceQuestion();

        void onStopChoiceQuestion();

        void onStartPushingCourseWare();

        void onStartPushingCourseWareSuccess();

        void onStartPushingException(int err);

        void onPushingCourseWareFinish();
    }
}

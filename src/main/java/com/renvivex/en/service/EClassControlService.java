/*
 * Bound and started service that tracks class control state: mode, broadcast state, timer, quiz
 * progress, the current choice question and the student list. It posts CONTROL_START on each start
 * command, updates its fields from bus events, and forwards most changes to registered quiz
 * listeners. A CONTROL_ENABLED event with false resets every field, and MIS_DISCONNECTED makes the
 * service stop itself. Clients bind through ControlBinder and read the cached state through the
 * getters.
 */
package com.renvivex.en.service;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.renvivex.clvlib.event.Event;
import com.renvivex.clvlib.listener.EventListener;
import com.renvivex.en.event.CoursewareMessage;
import com.renvivex.en.event.EClassCommand;
import com.renvivex.en.listener.QuizListener;
import com.renvivex.en.model.ChoiceQuestionInfo;
import com.renvivex.en.model.command.eclass.StudentInfo;
import com.renvivex.log.loglib.Logger;

import java.util.concurrent.CopyOnWriteArrayList;

public class EClassControlService extends BaseService implements EventListener {

    private static final String LOG_TAG = EClassControlService.class.getSimpleName();

    private final IBinder binder = new ControlBinder();

    /**
     * Copy-on-write so listeners can be added or removed while onEvent iterates over them.
     */
    private CopyOnWriteArrayList<QuizListener> quizListeners = new CopyOnWriteArrayList<>();

    /**
     * Last MODE_CHANGED value; 0 after a reset.
     */
    private int mode;
    /** 当前是否开启了广播功能 */
    private int broadcastState;
    /**
     * True from startQuiz until the next QUIZ_START event reaches onEvent.
     */
    private boolean quizStarting;
    /**
     * True from stopQuiz until QUIZ_STOP arrives or a question of type 3 is received.
     */
    private boolean quizStopped;
    /**
     * Set by SESSION_ACTIVE and cleared by QUIZ_FINISHED or a reset.
     */
    private boolean sessionActive;
    /** 当前的时间值 */
    private int timerValue;
    /** 当前答题的状态 */
    private int quizState;
    /** 当前的选择题 */
    private ChoiceQuestionInfo choiceQuestion = new ChoiceQuestionInfo();

    /** 学生的信息 */
    private StudentInfo[] students;

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.info(LOG_TAG, "EClassControlService on create");
        registerListeners();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // Posted on every start command, including repeated startService calls, not only the
        // first.
        postEvent(new Event(EClassCommand.CONTROL_START));
        return START_STICKY;
    }

    public void addQuizListener(QuizListener listener) {
        if (listener != null) {
            if (!quizListeners.contains(listener)) {
                Logger.info(LOG_TAG, "addQuizListener");
                quizListeners.add(listener);
            }
        }
    }

    public void removeQuizListener(QuizListener listener) {
        if (quizListeners.contains(listener)) {
            Logger.info(LOG_TAG, "removeQuizListener");
            quizListeners.remove(listener);
        }
    }

    public void setBroadcastEnabled(boolean enabled) {
        // Stores 3 (on) or 2 (off) locally while posting BROADCAST_SET with 1 or 0; whenever a
        // BROADCAST_SET event reaches onEvent, its int replaces the stored value.
        if (enabled) {
            broadcastState = 3;
            postEvent(new Event(EClassCommand.BROADCAST_SET), 1);
        } else {
            broadcastState = 2;
            postEvent(new Event(EClassCommand.BROADCAST_SET), 0);
        }
    }

    public void startQuiz() {
        // The flag is set before posting, so isQuizStarting reads true until the QUIZ_START branch
        // clears it.
        quizStarting = true;
        postEvent(new Event(EClassCommand.QUIZ_START));
    }

    public boolean isQuizStarting() {
        return quizStarting;
    }

    public void stopQuiz() {
        // Set before posting; the QUIZ_STOP branch clears it again.
        quizStopped = true;
        postEvent(new Event(EClassCommand.QUIZ_STOP));
    }

    public boolean isQuizStopped() {
        return quizStopped;
    }

    public boolean isSessionActive() {
        return sessionActive;
    }

    public int getMode() {
        return mode;
    }

    public int getBroadcastState() {
        return broadcastState;
    }

    public int getTimerValue() {
        return timerValue;
    }

    public int getQuizState() {
        return quizState;
    }

    public ChoiceQuestionInfo getChoiceQuestion() {
        // Returns the live object, not a copy; CHOICE_QUESTION_UPDATED may later swap in another
        // instance.
        return choiceQuestion;
    }

    public StudentInfo[] getStudents() {
        // The array reference as received; null until STUDENTS_UPDATED arrives and again after a
        // reset.
        return students;
    }

    @Override
    public void onDestroy() {
        Logger.info(LOG_TAG, "EClassControlService on destroy");
        unregisterListeners();
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private void registerListeners() {
        registerEvents(this, EClassCommand.CONTROL_ENABLED, EClassCommand.TIMER_CHANGED, EClassCommand.MODE_CHANGED,
                EClassCommand.QUIZ_START, EClassCommand.BROADCAST_SET, EClassCommand.BROADCAST_ENABLED,
                EClassCommand.QUIZ_FINISHED, EClassCommand.CHOICE_QUESTION_UPDATED, EClassCommand.QUIZ_STATE_UPDATED,
                EClassCommand.QUIZ_TYPE_UPDATED, EClassCommand.QUIZ_STOP, EClassCommand.QUIZ_RESULT,
                EClassCommand.STUDENTS_UPDATED, EClassCommand.QUIZ_STOPPED,
                EClassCommand.QUIZ_PAUSED, CoursewareMessage.MIS_DISCONNECTED, EClassCommand.SESSION_ACTIVE);
    }

    private void unregisterListeners() {
        unregisterEvents(EClassCommand.CONTROL_ENABLED, EClassCommand.TIMER_CHANGED, EClassCommand.MODE_CHANGED,
                EClassCommand.QUIZ_START, EClassCommand.BROADCAST_SET, EClassCommand.BROADCAST_ENABLED,
                EClassCommand.QUIZ_FINISHED, EClassCommand.CHOICE_QUESTION_UPDATED, EClassCommand.QUIZ_STATE_UPDATED,
                EClassCommand.QUIZ_TYPE_UPDATED, EClassCommand.QUIZ_STOP, EClassCommand.QUIZ_RESULT,
                EClassCommand.STUDENTS_UPDATED, EClassCommand.QUIZ_STOPPED,
                EClassCommand.QUIZ_PAUSED, CoursewareMessage.MIS_DISCONNECTED, EClassCommand.SESSION_ACTIVE);
    }

    /**
     * Returns every field to its initial value; the question object is reset in place rather than
     * replaced, so references handed out earlier still point to it.
     */
    private void resetState() {
        mode = 0;
        if (choiceQuestion != null) {
            choiceQuestion.reset();
        }
        broadcastState = 0;
        timerValue = 0;
        quizStarting = false;
        quizStopped = false;
        sessionActive = false;
        students = null;
        quizState = 0;
    }

    @Override
    public void onEvent(Event event, Object... args) {
        // Most branches update a field and then notify quiz listeners; args are cast unchecked, so
        // senders must pass the types used below.
        if (event.equals(EClassCommand.MODE_CHANGED)) {
            mode = (int) args[0];
            for (QuizListener quizListener : quizListeners) {
                quizListener.onModeChanged(mode);
            }
        } else if (event.equals(EClassCommand.TIMER_CHANGED)) {
            // Stored only; no listener is told about timer changes.
            timerValue = (int) args[0];
        } else if (event.equals(EClassCommand.QUIZ_START)) {
            for (QuizListener quizListener : quizListeners) {
                // args[0] is handed to each listener as an int.
                quizListener.onQuizStarting((int) args[0]);
            }
            if (quizStarting) {
                quizStarting = false;
            }
        } else if (event.equals(EClassCommand.BROADCAST_SET)) {
            broadcastState = (int) args[0];
            for (QuizListener quizListener : quizListeners) {
                quizListener.onBroadcastStateChanged((int) args[0]);
            }
        } else if (event.equals(EClassCommand.BROADCAST_ENABLED)) {
            for (QuizListener quizListener : quizListeners) {
                // Listeners get true when the argument is 0 and false for any other value; the
                // stored broadcastState is not changed.
                quizListener.onBroadcastEnabled((int) args[0] == 0);
            }
        } else if (event.equals(EClassCommand.QUIZ_FINISHED)) {
            sessionActive = false;
            for (QuizListener quizListener : quizListeners) {
                quizListener.onQuizFinished();
            }
        } else if (event.equals(EClassCommand.CHOICE_QUESTION_UPDATED)) {
            // Replaces the whole question object; type 3 also clears quizStopped, and every type
            // is sent to listeners as a step.
            choiceQuestion = (ChoiceQuestionInfo) args[0];
            if (choiceQuestion.getType() == 3) {
                quizStopped = false;
            }
            for (QuizListener quizListener : quizListeners) {
                quizListener.onQuizStepChanged(choiceQuestion.getType());
            }
        } else if (event.equals(EClassCommand.QUIZ_STATE_UPDATED)) {
            // The stored state becomes 0 whatever args[0] holds; args[0] only goes to listeners.
            quizState = 0;
            Logger.info(LOG_TAG, "update quiz state: " + quizState);
            for (QuizListener quizListener : quizListeners) {
                quizListener.onQuizStateChanged((int) args[0]);
            }
        } else if (event.equals(EClassCommand.QUIZ_TYPE_UPDATED)) {
            // Type and total count come from args[0] and args[1] before reset is called. Only
            // types below 3 set quizState 1 and notify listeners, so type 1 gives step 1 while
            // type 3 changes nothing further.
            choiceQuestion.setType((int) args[0]);
            choiceQuestion.setTotalCount((int) args[1]);
            choiceQuestion.reset();
            if (choiceQuestion.getType() < 3) {
                quizState = 1;
                Logger.info(LOG_TAG, "update quiz state: " + quizState);
                for (QuizListener quizListener : quizListeners) {
                    quizListener.onQuizStepChanged(choiceQuestion.getType());
                }
            }
        } else if (event.equals(EClassCommand.QUIZ_STOP)) {
            // quizState 2 and step 3 mark the stop, and clearing quizStopped ends the window
            // opened by stopQuiz.
            quizState = 2;
            Logger.info(LOG_TAG, "update quiz state: " + quizState);
            // 答题结束
            quizStopped = false;
            for (QuizListener quizListener : quizListeners) {
                quizListener.onQuizStepChanged(3);
            }
        } else if (event.equals(EClassCommand.QUIZ_RESULT)) {
            quizState = 3;
            Logger.info(LOG_TAG, "update quiz state: " + quizState);
            for (QuizListener quizListener : quizListeners) {
                // Step 4 passes the whole args array to listeners as the result data.
                quizListener.onQuizStepChanged(4, args);
            }
        } else if (event.equals(EClassCommand.CONTROL_ENABLED)) {
            // Only a false flag resets state; a true flag leaves every field unchanged.
            if (!((boolean) args[0])) {
                resetState();
            }
        } else if (event.equals(EClassCommand.STUDENTS_UPDATED)) {
            // quizState becomes 4; students come from args[1], and args[0] is not used.
            quizState = 4;
            Logger.info(LOG_TAG, "update quiz state: " + quizState);
            students = (StudentInfo[]) args[1];
        } else if (event.equals(EClassCommand.QUIZ_PAUSED)) {
            // Paused and stopped both give quizState 3; only stopped also sends step 4 with 0.
            quizState = 3;
            Logger.info(LOG_TAG, "update quiz state: " + quizState);
        } else if (event.equals(EClassCommand.QUIZ_STOPPED)) {
            quizState = 3;
            Logger.info(LOG_TAG, "update quiz state: " + quizState);
            for (QuizListener quizListener : quizListeners) {
                quizListener.onQuizStepChanged(4, 0);
            }
        } else if (event.equals(CoursewareMessage.MIS_DISCONNECTED)) {
            Logger.info(LOG_TAG, "destroy self");
            // Losing the MIS connection ends this service, and onDestroy then unregisters its
            // events.
            stopSelf();
        } else if (event.equals(EClassCommand.SESSION_ACTIVE)) {
            sessionActive = true;
        }
    }

    /**
     * Gives same-process clients this service instance after binding.
     */
    public class ControlBinder extends Binder {
        public EClassControlService getService() {
            return EClassControlService.this;
        }
    }
}

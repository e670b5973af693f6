package com.renvivex.en.listener;

/**
 * Classroom control state reported by EClassControlService.
 */
public interface QuizListener {
    void onModeChanged(int mode);

    void onQuizStarting(int result);

    void onBroadcastStateChanged(int state);

    void onBroadcastEnabled(boolean enabled);

    void onQuizFinished();

    /**
     * Steps below 3 are the question type of a running quiz, 3 is answering stopped and 4 is the
     * result; the result step passes the event's arguments on.
     */
    void onQuizStepChanged(int step, Object... args);

    void onQuizStateChanged(int state);
}

/*
 * Shows the teach screen's control panels in one PopupWindow, from a single shared instance. Each
 * show method inflates its panel's layout, wires its buttons to the EClassController or caller,
 * then calls show, which closes the window already open and places the new one by screen size. The
 * e-class panel keeps its lock switch and name view in fields so events from the PC can update
 * them while it is open; dismiss clears them and unregisters the name listener. makePhotoView uses
 * the same panel field, so it replaces any open panel.
 */
package com.renvivex.en.helper;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renvivex.clvlib.event.Event;
import com.renvivex.clvlib.event.EventBus;
import com.renvivex.clvlib.listener.EventListener;
import com.renvivex.en.R;
import com.renvivex.en.controller.EClassController;
import com.renvivex.en.event.EClassCommand;
import com.renvivex.en.model.ChoiceQuestionInfo;
import com.renvivex.en.model.command.CourseWareListMessage;
import com.renvivex.en.model.command.eclass.CourseWareRequest;
import com.renvivex.en.view.courseware.CourseWareListView;
import com.renvivex.en.view.eclass.AnswerGroupView;
import com.renvivex.en.view.eclass.LockScreenView;
import com.renvivex.en.view.eclass.NameResultView;
import com.renvivex.en.view.eclass.QuestionListView;
import com.renvivex.en.view.eclass.TimeListView;

import java.util.List;

/**
 * The classroom control panels of the teach screen. One panel shows at a time: on large screens
 * it drops down from the entrance, on smaller ones it covers the bottom of the window.
 */
public class CourseWarePusher {

    /**
     * A single instance holds the one open panel, so any show call closes the panel another caller
     * opened.
     */
    private static final CourseWarePusher INSTANCE = new CourseWarePusher();
    /** How long the card of a pushed courseware stays, in milliseconds. */
    private static final int PHOTO_DURATION = 2000;

    /**
     * The window now showing, or null; show and makePhotoView replace it, dismiss clears it.
     */
    private PopupWindow panel;
    /**
     * Set only while an e-class panel is built or open; null means PC lock updates are ignored.
     */
    private LockScreenView lockView;
    /**
     * Set only while an e-class panel is built or open; null means name results are ignored.
     */
    private NameResultView nameView;

    /**
     * Shows the names the PC drew in the open e-class panel.
     */
    private final EventListener nameListener = new EventListener() {
        @Override
        public void onEvent(Event event, Object... args) {
            // A name result arriving after dismiss finds nameView null and is dropped.
            if (nameView != null) {
                // The first argument of a RANDOM_NAME event is the array of drawn names.
                nameView.setData((String[]) args[0]);
                nameView.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Keeps the lock switch of the open e-class panel in step with the PC.
     */
    private final EClassController.EClassListener lockListener = new EClassController.EClassListener() {
        @Override
        public void onLockChanged(boolean whiteBoardLocked) {
            // A lock change arriving while no e-class panel is open is ignored.
            if (lockView != null) {
                lockView.setLocked(whiteBoardLocked);
                // Makes the switch tappable again once the PC has answered.
                lockView.setClickable(true);
            }
        }

        @Override
        public void onStartChoiceQuestion() {
        }

        @Override
        public void onStopChoiceQuestion() {
        }

        @Override
        public void onStartPushingCourseWare() {
        }

        @Override
        public void onStartPushingCourseWareSuccess() {
        }

        @Override
        public void onStartPushingException(int err) {
        }

        @Override
        public void onPushingCourseWareFinish() {
        }
    };

    /**
     * Returns the shared instance; the class has no other way to obtain one.
     */
    public static CourseWarePusher getInstance() {
        return INSTANCE;
    }

    /**
     * Student screen lock, timer, random name, pushing the taught courseware and starting a choice
     * quiz.
     */
    public void showEClassPanel(final Activity activity, final int screenType, final View anchor,
                                final EClassController controller) {
        View content = LayoutInflater.from(activity).inflate(R.layout.teach_e_class_panel, null);
        lockView = (LockScreenView) content.findViewById(R.id.teach_lock_screen);
        // The switch starts from the controller's current lock state.
        if (controller.isLocked()) {
            lockView.lock();
        } else {
            lockView.unlock();
        }
        lockView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch waits for the PC's answer, which arrives through onLockChanged.
                lockView.showLoading();
                // Asks for the opposite of the current state; the view is only updated when the PC
                // answers.
                controller.setLocked(!controller.isLocked());
            }
        });
        // Lock changes from the PC reach the switch through lockListener while lockView is set.
        controller.addListener(lockListener);
        // The timer options in minutes; the PC's timer value is the selected one.
        TimeListView timeList = (TimeListView) content.findViewById(R.id.teach_timer_list);
        // Options are in minutes and the controller's timer value is compared in seconds.
        final int[] minutes = activity.getResources().getIntArray(R.array.teach_timer_minutes);
        String[] times = new String[minutes.length];
        for (int i = 0; i < minutes.length; i++) {
            times[i] = activity.getString(R.string.teach_timer_option, minutes[i]);
            // An option of 5 minutes becomes 300 seconds, so it is selected when getTimerValue
            // returns 300.
            if (minutes[i] * 60 == controller.getTimerValue()) {
                timeList.setSelectedItem(i);
            }
        }
        timeList.setData(times);
        timeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen option is sent in seconds, e.g. 10 minutes as 600.
                controller.setTimer(minutes[position] * 60);
            }
        });
        nameView = (NameResultView) content.findViewById(R.id.teach_name_result);
        // Drawn names arrive as RANDOM_NAME events; dismiss unregisters this listener.
        EventBus.getInstance().register(nameListener, EClassCommand.RANDOM_NAME);
        content.findViewById(R.id.teach_random_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for one name.
                controller.drawNames(1);
            }
        });
        content.findViewById(R.id.teach_push_course_ware).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel closes before pushing, so the push can show its own panel or card.
                dismiss();
                controller.pushCourseWare();
            }
        });
        content.findViewById(R.id.teach_start_choice_quiz).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel closes before the quiz starts.
                dismiss();
                controller.startQuiz();
            }
        });
        show(content, screenType, anchor);
    }

    /**
     * The teacher's answers to the quiz questions, one question at a time; they are kept in the
     * question. A null question (classroom control off) shows no questions.
     */
    public void showChoiceQuizPanel(Activity activity, int screenType, View anchor,
                                    final ChoiceQuestionInfo question, final EClassController controller) {
        View content = LayoutInflater.from(activity).inflate(R.layout.teach_choice_quiz_panel, null);
        final QuestionListView questions = (QuestionListView) content.findViewById(R.id.teach_quiz_questions);
        final AnswerGroupView answers = (AnswerGroupView) content.findViewById(R.id.teach_quiz_answers);
        String[] options = activity.getResources().getStringArray(R.array.teach_quiz_options);
        // With no question, the count is 0 and the loop below records nothing.
        int total = question != null ? question.getTotalCount() : 0;
        questions.setAnswers(options);
        questions.setQuestionCount(total);
        for (int i = 0; i < total; i++) {
            // Answers already kept in the question are shown again when the panel reopens;
            // questions with none are skipped.
            List<Integer> result = question.getResult(i);
            if (result != null) {
                questions.recordAnswer(i, result);
            }
        }
        // Type 1 is the multiple choice question.
        answers.setMode(question != null && question.getType() == 1 ? 1 : 0);
        // Every option in teach_quiz_options becomes an answer cell, spaced by
        // teach_quiz_answer_spacing.
        answers.setAnswerOptions(options, options.length,
                activity.getResources().getDimensionPixelSize(R.dimen.teach_quiz_answer_spacing));
        answers.setOnResultChangedListener(new AnswerGroupView.OnResultChangedListener() {
            @Override
            public void onResultChanged(List<Integer> result) {
                // Without a question, taps on answers are not recorded anywhere.
                if (question != null) {
                    questions.recordCurrentAnswer(result);
                    // The answer is stored under the question's current index, so it is kept when
                    // the panel closes.
                    question.setResult(questions.getCurrentIndex(), result);
                }
            }
        });
        if (total > 0) {
            // Reopens on the question the teacher was last on; skipped when there are no
            // questions.
            questions.setSelection(question.getCurrentIndex());
        }
        // The answer cells exist once laid out.
        answers.post(new Runnable() {
            @Override
            public void run() {
                answers.setResult(questions.getCurrentAnswer());
            }
        });
        // One listener serves both arrows, telling them apart by view id.
        View.OnClickListener move = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.teach_quiz_prev) {
                    questions.moveToPrevious();
                } else {
                    questions.moveToNext();
                }
                // After moving, the answer cells show the new current question's recorded answer.
                answers.setResult(questions.getCurrentAnswer());
            }
        };
        content.findViewById(R.id.teach_quiz_prev).setOnClickListener(move);
        content.findViewById(R.id.teach_quiz_next).setOnClickListener(move);
        content.findViewById(R.id.teach_quiz_stop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel closes before the quiz is stopped on the PC.
                dismiss();
                controller.stopQuiz();
            }
        });
        show(content, screenType, anchor);
    }

    /**
     * The coursewares open on the PC.
     */
    public void showCourseWarePanel(Activity activity, int screenType,
                                    List<CourseWareListMessage.CourseWareData> courseWares, View anchor) {
        // The list view receives the given coursewares as they are; the panel has no buttons of
        // its own.
        View content = LayoutInflater.from(activity).inflate(R.layout.teach_course_ware_panel, null);
        ((CourseWareListView) content.findViewById(R.id.teach_course_ware_list)).setData(courseWares);
        show(content, screenType, anchor);
    }

    /**
     * A push in progress; its cancel button goes to cancelListener.
     */
    public void showPushingPanel(Activity activity, int screenType, View anchor, View.OnClickListener cancelListener) {
        View content = LayoutInflater.from(activity).inflate(R.layout.teach_pushing_panel, null);
        // The caller decides what cancelling does; this panel only shows the button.
        content.findViewById(R.id.cancel_pushing_course_ware_view).setOnClickListener(cancelListener);
        show(content, screenType, anchor);
    }

    /**
     * Safe to call with no panel open; it still clears the e-class views and unregisters the name
     * listener.
     */
    public void dismiss() {
        if (panel != null) {
            panel.dismiss();
            panel = null;
        }
        // With these cleared, late lock and name events do nothing.
        lockView = null;
        nameView = null;
        EventBus.getInstance().unregister(nameListener, EClassCommand.RANDOM_NAME);
    }

    /**
     * A card under parent telling that the courseware was pushed; with autoDismiss it goes away by
     * itself, otherwise with dismiss().
     */
    public void makePhotoView(Activity activity, boolean autoDismiss, CourseWareRequest courseWare, View parent) {
        // With no courseware, no card is shown and the open panel stays.
        if (courseWare == null) {
            return;
        }
        TextView card = (TextView) LayoutInflater.from(activity).inflate(R.layout.teach_photo_view, null);
        card.setText(activity.getString(R.string.teach_pushed_course_ware, courseWare.getSlideCount()));
        // The card replaces any open panel and takes its place in the panel field.
        dismiss();
        final PopupWindow photo = createPopup(card);
        panel = photo;
        photo.showAsDropDown(parent);
        if (autoDismiss) {
            card.postDelayed(new Runnable() {
                @Override
                public void run() {
                    photo.dismiss();
                    // If another panel was shown within the 2000 ms, show has already closed this
                    // card and the field holds the new panel, which is kept.
                    if (panel == photo) {
                        panel = null;
                    }
                }
            }, PHOTO_DURATION);
        }
    }

    private void show(View content, int screenType, View anchor) {
        // Only the window goes: the views of the panel being shown are already kept.
        if (panel != null) {
            panel.dismiss();
        }
        panel = createPopup(content);
        // Configuration screen sizes are ordered, so LARGE and XLARGE drop down from the anchor
        // and smaller sizes use the bottom.
        if (screenType >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            panel.showAsDropDown(anchor);
        } else {
            // On smaller screens the panel spans the full width at the bottom of the window
            // holding anchor.
            panel.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            panel.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        }
    }

    private static PopupWindow createPopup(View content) {
        // The window is focusable, so it takes key events such as back while open.
        PopupWindow popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A fully transparent background lets touches outside and the back key close the window.
        popup.setBackgroundDrawable(new ColorDrawable(0));
        popup.setOutsideTouchable(true);
        return popup;
    }
}

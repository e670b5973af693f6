/*
 * Fills the chooser with the subject names of one StageInfo passed in the arguments and hands the
 * tapped SubjectInfo to the host. Names and the tapped subject both come from that stage's subject
 * list, read back from the arguments, so row position n is subject n.
 */
package com.renvivex.en.fragment.account;

import android.content.Context;
import android.os.Bundle;

import com.renvivex.en.R;
import com.renvivex.en.model.StageInfo;
import com.renvivex.en.model.SubjectInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the subjects of one stage for the user to pick one. The host activity implements
 * SubjectChooserListener.
 */
public class SubjectChooserFragment extends ChooserFragment {

    /**
     * Arguments key for the serialized StageInfo whose subjects are listed.
     */
    private static final String KEY_STAGE = "key_stage";

    private SubjectChooserListener listener;

    /**
     * The stage is stored as a Serializable argument, so the list survives the fragment being
     * recreated.
     */
    public static SubjectChooserFragment newInstance(StageInfo stage) {
        SubjectChooserFragment fragment = new SubjectChooserFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_STAGE, stage);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement SubjectChooserListener, or this cast throws ClassCastException
        // on attach.
        listener = (SubjectChooserListener) context;
    }

    /**
     * Reads the subjects from the stage in the arguments on each call, keeping them in step with
     * the displayed names.
     */
    private List<SubjectInfo> getSubjects() {
        return ((StageInfo) getArguments().getSerializable(KEY_STAGE)).getSubjects();
    }

    @Override
    protected int getTitleRes() {
        return R.string.subject_chooser_title;
    }

    @Override
    protected List<String> getNames() {
        List<String> names = new ArrayList<>();
        // One name per subject, in list order, so a row's position is the subject's index.
        for (SubjectInfo subject : getSubjects()) {
            names.add(subject.getSubjectName());
        }
        return names;
    }

    @Override
    protected void onChosen(int position) {
        // Row position n maps straight to subject n of the stage.
        listener.onSubjectSelected(getSubjects().get(position));
    }

    @Override
    protected void onBack() {
        listener.onSubjectFragmentBack();
    }

    public interface SubjectChooserListener {
        void onSubjectSelected(SubjectInfo subject);

        /**
         * The chooser's back button was tapped.
         */
        void onSubjectFragmentBack();
    }
}

/*
 * Fills the chooser with the stage names of a StageAndSubjectDataInfo passed in the arguments and
 * hands the tapped StageInfo to the host. The stage list is read back from the arguments on each
 * call, so the names and the tapped stage come from the same list, and row position n is stage n.
 */
package com.renvivex.en.fragment.account;

import android.content.Context;
import android.os.Bundle;

import com.renvivex.en.R;
import com.renvivex.en.model.StageAndSubjectDataInfo;
import com.renvivex.en.model.StageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the stages for the user to pick one. The host activity implements StageChooserListener.
 */
public class StageChooserFragment extends ChooserFragment {

    /**
     * Arguments key for the serialized StageAndSubjectDataInfo.
     */
    private static final String KEY_STAGE_DATA = "key_stage_data";

    private StageChooserListener listener;

    /**
     * The data is stored as a Serializable argument, so it survives the fragment being recreated.
     */
    public static StageChooserFragment newInstance(StageAndSubjectDataInfo data) {
        StageChooserFragment fragment = new StageChooserFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_STAGE_DATA, data);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement StageChooserListener, or this cast throws ClassCastException on
        // attach.
        listener = (StageChooserListener) context;
    }

    /**
     * Reads the stage list from the arguments each time, so it always matches the list the names
     * were built from.
     */
    private List<StageInfo> getStages() {
        return ((StageAndSubjectDataInfo) getArguments().getSerializable(KEY_STAGE_DATA)).getData();
    }

    @Override
    protected int getTitleRes() {
        return R.string.stage_chooser_title;
    }

    @Override
    protected List<String> getNames() {
        List<String> names = new ArrayList<>();
        // One name per stage, in list order, so row index equals stage index.
        for (StageInfo stage : getStages()) {
            names.add(stage.getStageName());
        }
        return names;
    }

    @Override
    protected void onChosen(int position) {
        // Row position n maps straight to stage n, since getNames kept the list order.
        listener.onStageSelected(getStages().get(position));
    }

    @Override
    protected void onBack() {
        listener.onStageFragmentBack();
    }

    public interface StageChooserListener {
        void onStageSelected(StageInfo stage);

        /**
         * The chooser's back button was tapped.
         */
        void onStageFragmentBack();
    }
}

package com.renvivex.en.fragment.account;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.renvivex.en.R;
import com.renvivex.en.model.StageAndSubjectDataInfo;
import com.renvivex.en.model.StageInfo;
import com.renvivex.en.util.AppUtil;
import com.renvivex.en.view.DefaultTopBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the stages for the user to pick one. The host activity implements StageChooserListener.
 */
public class StageChooserFragment extends Fragment {

    private static final String KEY_STAGE_DATA = "key_stage_data";

    private StageChooserListener listener;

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
        listener = (StageChooserListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chooser, container, false);
        // The host draws under a translucent status bar, so the content moves below it.
        view.setPadding(0, AppUtil.getStatusBarHeight(getActivity()), 0, 0);
        DefaultTopBar topBar = (DefaultTopBar) view.findViewById(R.id.chooser_top_bar);
        topBar.setTitle(R.string.stage_chooser_title);
        topBar.setIcBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onStageFragmentBack();
            }
        });

        StageAndSubjectDataInfo data = (StageAndSubjectDataInfo) getArguments().getSerializable(KEY_STAGE_DATA);
        final List<StageInfo> stages = data.getData();
        List<String> names = new ArrayList<>();
        for (StageInfo stage : stages) {
            names.add(stage.getStageName());
        }
        ListView listView = (ListView) view.findViewById(R.id.chooser_list_view);
        listView.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.item_single_choice,
                R.id.single_choice_text, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onStageSelected(stages.get(position));
            }
        });
        return view;
    }

    public interface StageChooserListener {
        void onStageSelected(StageInfo stage);

        /**
         * The chooser's back button was tapped.
         */
        void onStageFragmentBack();
    }
}

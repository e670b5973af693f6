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
import com.renvivex.en.model.StageInfo;
import com.renvivex.en.model.SubjectInfo;
import com.renvivex.en.util.AppUtil;
import com.renvivex.en.view.DefaultTopBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the subjects of one stage for the user to pick one. The host activity implements
 * SubjectChooserListener.
 */
public class SubjectChooserFragment extends Fragment {

    private static final String KEY_STAGE = "key_stage";

    private SubjectChooserListener listener;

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
        listener = (SubjectChooserListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chooser, container, false);
        // The host draws under a translucent status bar, so the content moves below it.
        view.setPadding(0, AppUtil.getStatusBarHeight(getActivity()), 0, 0);
        DefaultTopBar topBar = (DefaultTopBar) view.findViewById(R.id.chooser_top_bar);
        topBar.setTitle(R.string.subject_chooser_title);
        topBar.setIcBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSubjectFragmentBack();
            }
        });

        StageInfo stage = (StageInfo) getArguments().getSerializable(KEY_STAGE);
        final List<SubjectInfo> subjects = stage.getSubjects();
        List<String> names = new ArrayList<>();
        for (SubjectInfo subject : subjects) {
            names.add(subject.getSubjectName());
        }
        ListView listView = (ListView) view.findViewById(R.id.chooser_list_view);
        listView.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.item_single_choice,
                R.id.single_choice_text, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onSubjectSelected(subjects.get(position));
            }
        });
        return view;
    }

    public interface SubjectChooserListener {
        void onSubjectSelected(SubjectInfo subject);

        /**
         * The chooser's back button was tapped.
         */
        void onSubjectFragmentBack();
    }
}

/*
 * Supplies the shared layout for choosers: a top bar with a title and back icon over a
 * single-choice list. Subclasses supply the title, the names and what a tap or the back icon does.
 * Positions in the list are the indexes of getNames, so a subclass maps a tapped position back to
 * its own data by index.
 */
package com.renvivex.en.fragment.account;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.renvivex.en.R;
import com.renvivex.en.util.AppUtil;
import com.renvivex.en.view.DefaultTopBar;

import java.util.List;

/**
 * A titled list of names to pick one from, with a back button: the profile's stage and subject
 * choosers.
 */
abstract class ChooserFragment extends Fragment {

    /**
     * String resource id shown in the top bar.
     */
    protected abstract int getTitleRes();

    /**
     * Names in display order; the index of each name is the position later passed to onChosen.
     */
    protected abstract List<String> getNames();

    /**
     * Called with the tapped row's position, counted from 0 in the getNames order.
     */
    protected abstract void onChosen(int position);

    /**
     * Called when the top bar's back icon is tapped.
     */
    protected abstract void onBack();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chooser, container, false);
        // The host draws under a translucent status bar, so the content moves below it.
        view.setPadding(0, AppUtil.getStatusBarHeight(getActivity()), 0, 0);
        DefaultTopBar topBar = (DefaultTopBar) view.findViewById(R.id.chooser_top_bar);
        topBar.setTitle(getTitleRes());
        topBar.setIcBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
        ListView listView = (ListView) view.findViewById(R.id.chooser_list_view);
        // Each row uses item_single_choice, and the name is placed in its single_choice_text view.
        listView.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.item_single_choice,
                R.id.single_choice_text, getNames()));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the position is passed on; the subclass looks up its own item.
                onChosen(position);
            }
        });
        return view;
    }
}

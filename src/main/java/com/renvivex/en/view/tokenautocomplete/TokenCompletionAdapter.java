package com.renvivex.en.view.tokenautocomplete;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Suggestion adapter of a TokenCompleteTextView. Filtering runs filterObjects on the typed prefix
 * and shows what it returns.
 */
public abstract class TokenCompletionAdapter<T> extends ArrayAdapter<T> {

    protected LayoutInflater inflater;
    private Filter filter;

    public TokenCompletionAdapter(Context context, int layoutRes, T[] objects) {
        // A modifiable copy, because filtering replaces the contents.
        super(context, layoutRes, new ArrayList<T>(Arrays.asList(objects)));
        inflater = LayoutInflater.from(context);
    }

    /**
     * Runs on the filter's worker thread.
     */
    protected abstract ArrayList<T> filterObjects(String prefix);

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new PrefixFilter();
        }
        return filter;
    }

    private class PrefixFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // The text view filters with null to clear the suggestions when too little is typed.
            ArrayList<T> matches = constraint == null ? new ArrayList<T>() : filterObjects(constraint.toString());
            FilterResults results = new FilterResults();
            results.values = matches;
            results.count = matches.size();
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            setNotifyOnChange(false);
            clear();
            addAll((List<T>) results.values);
            notifyDataSetChanged();
        }
    }
}

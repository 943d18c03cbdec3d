/*
 * mAllList is the full list and mFilteredList is what is shown. getFilter builds one Filter on
 * first use. Its performFiltering runs off the main thread over mAllList, and publishResults swaps
 * in the new list on the main thread. Rows are styled by language id through
 * LanguageAdapter.showSelection, and clicks report the position in the filtered list.
 */
package com.dm.apps.cameratranslator.rs.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.dm.apps.cameratranslator.rs.R;
import com.dm.apps.cameratranslator.rs.classes.LanguageModel;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Search results of the selection screen: the languages whose name contains the query, ignoring
 * case.
 */
public class SearchListAdapter extends BaseAdapter implements Filterable {

    public interface SelectedItemListener {
        void selectedItem(int pos, LanguageModel model);
    }

    private Context mContext;
    /**
     * Kept as passed, not copied, so changes the caller makes to that list show in later searches.
     */
    private ArrayList<LanguageModel> mAllList;
    private ArrayList<LanguageModel> mFilteredList;
    private SelectedItemListener mListener;
    private int mSelectedId = -1;
    private Filter mFilter;

    public SearchListAdapter(Context mContext, ArrayList<LanguageModel> list, SelectedItemListener mListener) {
        this.mContext = mContext;
        this.mAllList = list;
        // A copy of the full list, so all languages are shown before the first query.
        this.mFilteredList = new ArrayList<>(list);
        this.mListener = mListener;
    }

    public void setSelectedLanguageId(int id) {
        mSelectedId = id;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mFilteredList.size();
    }

    @Override
    public LanguageModel getItem(int position) {
        return mFilteredList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The language id, not the row position.
        return mFilteredList.get(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A reused row keeps its old text, style and click listener, so all three are set again
        // below.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.row_language, parent, false);
        }
        final LanguageModel model = mFilteredList.get(position);
        TextView txt_language = convertView.findViewById(R.id.row_language_txt_name);
        txt_language.setText(model.getLanguage());
        LanguageAdapter.showSelection(mContext, convertView, txt_language, model.getId() == mSelectedId);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is in the filtered list. With the query "span", Spanish is at 0
                // whatever its place in the full list.
                mListener.selectedItem(position, model);
            }
        });
        return convertView;
    }

    @Override
    public Filter getFilter() {
        // Built once and reused, so every query goes through the same Filter instance.
        if (mFilter == null) {
            mFilter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // Locale.ROOT keeps matching the same on every device language; a Turkish
                    // locale, for example, lowercases "I" differently. An empty query matches
                    // every language, because every string contains "".
                    String query = constraint.toString().toLowerCase(Locale.ROOT);
                    ArrayList<LanguageModel> result = new ArrayList<>();
                    for (LanguageModel model : mAllList) {
                        if (model.getLanguage().toLowerCase(Locale.ROOT).contains(query)) {
                            result.add(model);
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.values = result;
                    results.count = result.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Replaces the list with the one built for this query instead of changing the
                    // old list in place.
                    mFilteredList = (ArrayList<LanguageModel>) results.values;
                    notifyDataSetChanged();
                }
            };
        }
        return mFilter;
    }
}

/*
 * The adapter keeps its own copy of the list, which addData replaces. Selection is held as a
 * language id, not a position, so it survives a refill. Each bind styles the row through
 * showSelection, which SearchListAdapter also uses. A click only reports the position and model to
 * iSelection; the caller changes the highlight through setSelectedLanguageId.
 */
package com.dm.apps.cameratranslator.rs.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dm.apps.cameratranslator.rs.R;
import com.dm.apps.cameratranslator.rs.classes.LanguageModel;

import java.util.ArrayList;

/**
 * Language rows of the selection screen; the row of the selected language id is highlighted.
 */
public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageHolder> {

    public interface iSelection {
        void onSelected(int pos, LanguageModel model);
    }

    private Context mContext;
    private iSelection mISelection;
    private ArrayList<LanguageModel> arrayLanguages = new ArrayList<>();
    /**
     * -1 until set; a row is highlighted only if its language has this id.
     */
    private int mSelectedId = -1;

    public LanguageAdapter(Context mContext, iSelection mISelection) {
        this.mContext = mContext;
        this.mISelection = mISelection;
    }

    public void addData(ArrayList<LanguageModel> list, int selectedId) {
        // Copies the entries, so later changes to the caller's list don't show until addData is
        // called again.
        arrayLanguages.clear();
        arrayLanguages.addAll(list);
        mSelectedId = selectedId;
        // Rebinds every row, because any row may have gained or lost the highlight.
        notifyDataSetChanged();
    }

    public void setSelectedLanguageId(int id) {
        mSelectedId = id;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return arrayLanguages.size();
    }

    @Override
    public LanguageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LanguageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_language, parent, false));
    }

    @Override
    public void onBindViewHolder(final LanguageHolder mHolder, int position) {
        final LanguageModel model = arrayLanguages.get(position);
        mHolder.txt_language.setText(model.getLanguage());
        // Both branches of showSelection set the look, so a recycled holder never keeps an old
        // highlight.
        showSelection(mContext, mHolder.itemView, mHolder.txt_language, model.getId() == mSelectedId);

        mHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read when the click happens and can be RecyclerView.NO_POSITION
                // (-1) while the row is being removed.
                mISelection.onSelected(mHolder.getAdapterPosition(), model);
            }
        });
    }

    /**
     * Styles a language row, this list's or the search list's, as selected or normal.
     */
    static void showSelection(Context context, View row, TextView txt_language, boolean selected) {
        // Background and text color are always set together, so a row is never half styled.
        if (selected) {
            row.setBackgroundResource(R.drawable.category_selected_rounded_bg);
            txt_language.setTextColor(ContextCompat.getColor(context, R.color.category_selected_text_color));
        } else {
            row.setBackgroundResource(R.drawable.category_normal_rounded_bg);
            txt_language.setTextColor(ContextCompat.getColor(context, R.color.category_normal_text_color));
        }
    }

    public static class LanguageHolder extends RecyclerView.ViewHolder {

        public TextView txt_language;

        public LanguageHolder(View itemView) {
            super(itemView);
            txt_language = itemView.findViewById(R.id.row_language_txt_name);
        }
    }
}

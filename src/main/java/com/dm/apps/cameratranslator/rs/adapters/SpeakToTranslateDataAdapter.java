/*
 * Shows translation records in a RecyclerView with two row styles chosen by position. Even rows
 * report a tap to the host as option 5. Odd rows show an arrow and expand or collapse a panel of
 * four image buttons. The one open row is tracked through mPrevExpandedPos together with that
 * row's panel and arrow views, which collapsePrevious uses to close it when another row opens.
 * Heights change through slideAnimator, the arrow turns with a RotateAnimation, and every action
 * reaches the iSelection callback as an option code with the row's position and Record.
 */
package com.dm.apps.cameratranslator.rs.adapters;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dm.apps.cameratranslator.rs.R;
import com.dm.apps.cameratranslator.rs.classes.Record;

import java.util.ArrayList;

/**
 * Owns its records in arrayRecords, which addData replaces wholesale and reset empties.
 */
public class SpeakToTranslateDataAdapter extends RecyclerView.Adapter<SpeakToTranslateDataAdapter.DataItemHolder> {

    /**
     * Loaded once in the constructor and shared by every button of every row, so each tap restarts
     * the same Animation object.
     */
    Animation push_animation;

    /**
     * Adapter position of the open odd row, or -1 when none is open; onBindViewHolder reads it to
     * re-expand that row after a rebind.
     */
    public int mPrevExpandedPos = -1;
    /**
     * Panel and arrow of the row last expanded, kept so collapsePrevious can close them from
     * another row's click; cleared when their holder is rebound to a position that is not open.
     */
    public LinearLayout lin_child_view;
    public ImageView img_arrow;

    /**
     * onChildOptionClicked receives 1 from the speak image, 2 from delete, 3 from copy, 4 from
     * share, and 5 for a tap on an even row.
     */
    public interface iSelection {
        public void onSelected(int position, Record record);

        public void onLastItemSelected(int position);

        public void onChildOptionClicked(int option, int position, Record record);

        public void onExpand();

        public void onCollapsed();
    }

    private Context mContext;
    public iSelection mISelection;
    public ArrayList<Record> arrayRecords;

    public SpeakToTranslateDataAdapter(Context mContext, iSelection mISelection) {
        this.mContext = mContext;
        arrayRecords = new ArrayList<>();
        this.mISelection = mISelection;

        push_animation = AnimationUtils.loadAnimation(mContext, R.anim.view_push);
    }

    /**
     * The arrow turns back from 180 to 0 degrees around its centre while the panel shrinks from
     * its current pixel height to 0 over 300 ms. The panel becomes GONE only when the height
     * animation ends, so it stays visible while shrinking, and its height param is left at 0,
     * which matches animateExpand's start value.
     */
    public void animateCollapse(final LinearLayout view, final ImageView imageView) {

        RotateAnimation rot_anim = new RotateAnimation(180.0f, 0.0f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rot_anim.setDuration(300);
        rot_anim.setFillAfter(true);
        rot_anim.setInterpolator(new LinearInterpolator());
        imageView.startAnimation(rot_anim);


        int origHeight = view.getHeight();

        ValueAnimator animator = slideAnimator(view, origHeight, 0);
        animator.setDuration(300);

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.start();
    }

    /**
     * The panel is made visible before measuring so it takes part in layout. Unspecified specs
     * give its natural height, and it grows from 0 to that value while the arrow turns 0 to 180
     * and, through fill-after, stays turned.
     */
    public void animateExpand(final LinearLayout view, ImageView imageView) {

        RotateAnimation rot_anim = new RotateAnimation(0.0f, 180.0f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rot_anim.setDuration(300);
        rot_anim.setFillAfter(true);
        rot_anim.setInterpolator(new LinearInterpolator());
        imageView.startAnimation(rot_anim);

        view.setVisibility(View.VISIBLE);

        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        ValueAnimator animator = slideAnimator(view, 0, view.getMeasuredHeight());
        animator.setDuration(300);
        animator.start();
    }

    /**
     * Each frame writes the animated int into the view's layout height and reassigns the params,
     * which makes the parent lay out again. With the default interpolator, a 0 to 240 run of 300
     * ms passes 120 at 150 ms.
     */
    private ValueAnimator slideAnimator(final View view, int start, int end) {

        ValueAnimator animator = ValueAnimator.ofInt(start, end);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {

                int value = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = value;
                view.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }

    // Setup the data in recyclerview
    public void addData(ArrayList<Record> list, int prevExpandedPos) {
        // mPrevExpandedPos is set before notifyDataSetChanged so the rebind re-expands that row
        // and captures its views again.
        arrayRecords.clear();
        mPrevExpandedPos = prevExpandedPos;
        arrayRecords.addAll(list);
        notifyDataSetChanged();
    }

    public void collapsePrevious(int position) {
        // This is for collapsing the previous open pos
        if (mPrevExpandedPos != -1 && position != mPrevExpandedPos && lin_child_view != null && img_arrow != null) {
            animateCollapse(lin_child_view, img_arrow);
            mISelection.onCollapsed();
        }
    }

    @Override
    public int getItemCount() {
        return arrayRecords.size();
    }

    @Override
    public DataItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout whatever the viewType.
        return new DataItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.translation_row_data, null));
    }

    @Override
    public void onBindViewHolder(DataItemHolder mHolder, int position) {

        String text = arrayRecords.get(position).getSentence();
        String language = arrayRecords.get(position).getLanguageModel().getLanguage();

        mHolder.txt_language.setText(language);
        mHolder.txt_text.setText(text);

        int bg_color;
        // Parity picks the style: positions 0, 2 and 4 hide the arrow, while 1, 3 and 5 show it
        // and are the only rows that expand.
        if (position % 2 == 0) {
            mHolder.img_down_arrow.setVisibility(View.INVISIBLE);
            bg_color = ContextCompat.getColor(mContext, R.color.translate_from_card_bg_color);
        } else {
            mHolder.img_down_arrow.setVisibility(View.VISIBLE);
            bg_color = ContextCompat.getColor(mContext, R.color.translate_to_card_bg_color);
        }

        mHolder.rel_row_main.setBackgroundColor(bg_color);

        // Runs on every bind of the open position, so scrolling it back into view replays the
        // expand animation. When it is the last row, the host is notified again at each such
        // rebind.
        if (mPrevExpandedPos != -1 && mPrevExpandedPos == position) {
            lin_child_view = mHolder.lin_functions;
            img_arrow = mHolder.img_down_arrow;
            animateExpand(mHolder.lin_functions, mHolder.img_down_arrow);

            if (mPrevExpandedPos == arrayRecords.size() - 1) {
                mISelection.onLastItemSelected(mPrevExpandedPos);
            }

        } else {
            // A holder recycled from the expanded row no longer shows it, so it is neither kept
            // for collapsePrevious nor left with the arrow's turned fill-after rotation.
            if (lin_child_view == mHolder.lin_functions) {
                lin_child_view = null;
                img_arrow = null;
            }
            mHolder.img_down_arrow.clearAnimation();
            mHolder.lin_functions.setVisibility(View.GONE);
            mHolder.img_down_arrow.setImageResource(R.drawable.ic_vector_down_arrow);
        }

        mHolder.rel_row_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // position is the value captured at this bind, so the listener is correct only
                // until the holder is rebound.
                if (position % 2 == 0) {
                    mISelection.onChildOptionClicked(5, position, arrayRecords.get(position));
                }else {
                    // Toggle this row; expanding it collapses the previously opened one
                    if (mHolder.lin_functions.getVisibility() == View.VISIBLE) {
                        animateCollapse(mHolder.lin_functions, mHolder.img_down_arrow);
                        mISelection.onCollapsed();
                        mPrevExpandedPos = -1;

                    } else {
                        // Must run before mPrevExpandedPos and the held views are overwritten,
                        // because it closes the row they still point at. With four rows and row 1
                        // open, tapping row 3 collapses row 1, records 3, and, since 3 is the last
                        // index, calls onLastItemSelected(3).
                        collapsePrevious(position);
                        mPrevExpandedPos = position;
                        lin_child_view = mHolder.lin_functions;
                        img_arrow = mHolder.img_down_arrow;
                        animateExpand(mHolder.lin_functions, mHolder.img_down_arrow);
                    }

                    // Reported on collapse as well as on expand.
                    if(position == arrayRecords.size() - 1){
                        mISelection.onLastItemSelected(position);
                    }
                }


            }
        });

        mHolder.img_speak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each image plays the shared push animation before its code is reported.
                view.startAnimation(push_animation);
                mISelection.onChildOptionClicked(1, position, arrayRecords.get(position));
            }
        });

        mHolder.img_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(push_animation);
                mISelection.onChildOptionClicked(3, position, arrayRecords.get(position));
            }
        });

        mHolder.img_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(push_animation);
                mISelection.onChildOptionClicked(4, position, arrayRecords.get(position));
            }
        });

        mHolder.img_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(push_animation);
                mISelection.onChildOptionClicked(2, position, arrayRecords.get(position));
            }
        });

    }

    /**
     * Empties the list and leaves mPrevExpandedPos and the held views unchanged.
     */
    public void reset() {
        arrayRecords.clear();
        notifyDataSetChanged();
    }

    /**
     * Replaces the callback given to the constructor, so clicks after this call go to the new one.
     */
    public void setSelectionInterface(iSelection m_iSelection) {
        mISelection = m_iSelection;
    }

    /**
     * Holds the row's child views so that binding does no view lookups.
     */
    public static class DataItemHolder extends RecyclerView.ViewHolder {

        public TextView txt_language;
        public TextView txt_text;
        public ImageView img_down_arrow;
        public LinearLayout lin_functions;
        public ImageView img_speak;
        public ImageView img_copy;
        public ImageView img_share;
        public ImageView img_delete;

        public RelativeLayout rel_row_main;

        /**
         * Each child is found by id once per inflated row.
         */
        public DataItemHolder(View itemView) {
            super(itemView);

            rel_row_main = itemView.findViewById(R.id.row_translation_rel_main);
            txt_language = itemView.findViewById(R.id.row_translation_txt_language);
            txt_text = itemView.findViewById(R.id.row_translation_txt_translated_text);
            img_down_arrow = itemView.findViewById(R.id.row_translation_img_arrow);
            lin_functions = itemView.findViewById(R.id.row_translation_lin_functions);
            img_speak = itemView.findViewById(R.id.row_translation_img_speak);
            img_copy = itemView.findViewById(R.id.row_translation_img_copy);
            img_share = itemView.findViewById(R.id.row_translation_img_share);
            img_delete = itemView.findViewById(R.id.row_translation_img_delete);
        }
    }
}

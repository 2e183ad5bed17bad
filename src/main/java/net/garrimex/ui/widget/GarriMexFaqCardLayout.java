/*
 * Holds a title line above a vertical container whose rows are rebuilt from a FaqCardLayoutAdapter
 * each time the adapter reports a change.
 */
package net.garrimex.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.garrimex.ui.adapter.faq.FaqCardLayoutAdapter;
import net.garrimex.utils.Styles;

/**
 * A card with a title and one row per FAQ of its adapter.
 */
public class GarriMexFaqCardLayout extends LinearLayout {
    private final TextView mTitle;
    private final LinearLayout mRows;

    public GarriMexFaqCardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTitle = new TextView(context);
        mRows = new LinearLayout(context);
        mRows.setOrientation(VERTICAL);
        addView(mTitle);
        addView(mRows);
    }

    public void updateTitleIcon(boolean visible, Drawable icon) {
        // The icon goes on the start (left) side, and a false flag clears it.
        mTitle.setCompoundDrawablesWithIntrinsicBounds(visible ? icon : null, null, null, null);
    }

    public void updateTitleText(boolean visible, String text) {
        Styles.reRenderTextView(mTitle, text);
        mTitle.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setup(boolean visible, final FaqCardLayoutAdapter adapter) {
        setVisibility(visible ? VISIBLE : GONE);
        // setup draws no rows itself, so they appear on the adapter's first notifyDataSetChanged;
        // each call to setup registers one more observer.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                mRows.removeAllViews();
                for (int i = 0; i < adapter.getCount(); i++) {
                    // No convertView is passed, so the adapter builds a new view for every row on
                    // each rebuild.
                    mRows.addView(adapter.getView(i, null, mRows));
                }
            }
        });
    }
}

/*
 * Renders a copied list of FAQ rows, each a TextView whose title is styled through Styles, with a
 * file icon on the left when showIcon was given. setup supplies the base bundle and the flow
 * listener, and setOnFaqSelectedListener can take over tap handling. On a tap the selected
 * listener gets the entity itself. Otherwise the base bundle is copied, the FAQ's main id is added
 * and the flow opens the answer on the back stack.
 */
package net.garrimex.ui.adapter.faq;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import net.garrimex.data.model.faq.FaqListEntity;
import net.garrimex.ui.faq.FaqFlowListener;
import net.garrimex.ui.wrapper.FaqSelectedListenerWrapper;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

/**
 * The FAQ rows of a card: a tap goes to the selected listener, or else opens the answer through
 * the FAQ flow.
 */
public class FaqCardLayoutAdapter extends BaseAdapter {
    private final Context mContext;
    private final boolean mShowIcon;
    private final List<FaqListEntity> mList = new ArrayList<>();
    private Bundle mBundle;
    private FaqFlowListener mFlowListener;
    private FaqSelectedListenerWrapper mSelectedListener;

    public FaqCardLayoutAdapter(Context context, boolean showIcon) {
        mContext = context;
        mShowIcon = showIcon;
    }

    public void setup(Bundle bundle, FaqFlowListener flowListener, Fragment fragment) {
        mBundle = bundle;
        mFlowListener = flowListener;
    }

    public void setOnFaqSelectedListener(FaqSelectedListenerWrapper listener) {
        mSelectedListener = listener;
    }

    /**
     * Replaces the whole list with a copy of the given one and redraws.
     */
    public void update(List<FaqListEntity> list) {
        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public FaqListEntity getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The entity is captured by the click listener below, so each row opens its own FAQ.
        final FaqListEntity entity = getItem(position);
        TextView row = new TextView(mContext);
        Styles.reRenderTextView(row, entity.getFaqTitle());
        if (mShowIcon) {
            row.setCompoundDrawablesWithIntrinsicBounds(ResResolver.getIdentifier("garrimex_svg_ic_file", "drawable"), 0, 0, 0);
        }
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selected listener takes precedence; with neither listener set, a tap does
                // nothing.
                if (mSelectedListener != null) {
                    mSelectedListener.onIntentToQuestionContent(entity);
                } else if (mFlowListener != null) {
                    // A copy for each tap keeps one row's faq_main_id out of the shared base
                    // bundle and out of other rows' taps.
                    Bundle bundle = new Bundle(mBundle);
                    bundle.putString("faq_main_id", entity.getFaqMainId());
                    mFlowListener.onIntentToQuestionContent(bundle, true);
                }
            }
        });
        return row;
    }
}

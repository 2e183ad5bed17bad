/*
 * Builds, in code, a horizontal row holding a question and yes/no buttons. A tap records the
 * answer with StatisticTracker, using the ids set by setFaqData. It then hides the row and reports
 * the answer to the callback, if one is set.
 */
package net.garrimex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.garrimex.data.track.statistic.StatisticTracker;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

/**
 * "Was this helpful?" under an answer. State 1 offers yes/no; state 2 hides it. An answer is
 * posted as a statistic, then handed to the callback.
 */
public class GarriMexEvaluateView extends LinearLayout {
    /**
     * These three fields start null, so setFaqData must run before a tap or the statistic carries
     * nulls.
     */
    private String mTitle;
    private String mMainId;
    private String mContentId;
    private OnGarriMexEvaluateViewCallback mCallback;

    public GarriMexEvaluateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        TextView question = new TextView(context);
        Styles.reRenderTextView(question, ResResolver.getString("garrimex_helpful_article"));
        addView(question);
        addView(answerButton("garrimex_yes", true));
        addView(answerButton("garrimex_no", false));
    }

    private Button answerButton(String textName, final boolean isGoodAction) {
        Button button = new Button(getContext());
        button.setText(ResResolver.getString(textName));
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isGoodAction) {
                    StatisticTracker.getInstance().markedHelpful(mMainId, mContentId, mTitle);
                } else {
                    StatisticTracker.getInstance().markedUnhelpful(mMainId, mContentId, mTitle);
                }
                // The row is hidden before the callback runs, so the callback may show it again
                // with setEvaluateState(1).
                setEvaluateState(2);
                // No callback is required, because the statistic and the hiding happen either way.
                if (mCallback != null) {
                    mCallback.onEvaluated(isGoodAction);
                }
            }
        });
        return button;
    }

    public void setFaqData(String title, String mainId, String contentId) {
        mTitle = title;
        mMainId = mainId;
        mContentId = contentId;
    }

    public void setEvaluateState(int state) {
        // Only state 1 shows the row; any other value, such as 2 after an answer or 0, hides it
        // with GONE.
        setVisibility(state == 1 ? VISIBLE : GONE);
    }

    public void setOnGarriMexEvaluateViewCallback(OnGarriMexEvaluateViewCallback callback) {
        mCallback = callback;
    }

    public interface OnGarriMexEvaluateViewCallback {
        void onEvaluated(boolean isGoodAction);
    }
}

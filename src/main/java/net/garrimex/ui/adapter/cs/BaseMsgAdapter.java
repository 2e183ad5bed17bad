package net.garrimex.ui.adapter.cs;

import android.content.Context;
import android.graphics.Color;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import net.garrimex.common.CustomConfig;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

/**
 * A list of chat messages: agent bubbles on the left, the user's on the right.
 */
public abstract class BaseMsgAdapter extends BaseAdapter {
    protected final Context mContext;
    protected final Fragment mFragment;

    public BaseMsgAdapter(Context context, Fragment fragment) {
        mContext = context;
        mFragment = fragment;
    }

    public static int dip2px(Context context, double dp) {
        // Adding 0.5 rounds to the nearest pixel instead of truncating; for example, 6 dp at
        // density 2.75 gives 16.5 + 0.5, which is 17 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5);
    }

    /** A text bubble: grey for the agent (left), the highlighted colour for the user. */
    protected TextView getMsg(String text, boolean isLeft) {
        // A new view on every call.
        TextView textView = new TextView(mContext);
        int padding = dip2px(mContext, 8.0);
        textView.setPadding(padding, padding, padding, padding);
        textView.setText(text);
        textView.setTextColor(isLeft ? Styles.getColor(CustomConfig.CommonSetting.textColor) : Color.WHITE);
        // The agent's bubble is a fixed light grey with the configured text colour; the user's
        // bubble uses the configured highlight with white text.
        textView.setBackgroundColor(isLeft ? Color.parseColor("#EEEEEE")
                : Styles.getColor(CustomConfig.CommonSetting.highlightedColor));
        return textView;
    }

    protected int getViewId(String name) {
        return ResResolver.getViewId(name);
    }
}

/*
 * Keeps its own copy of the message list and builds a fresh row for each position. The row is
 * aligned to the start for agent messages and to the end for the user's. Its content comes from
 * getRichTextMsg in the base adapter, which renders the message part by part.
 */
package net.garrimex.ui.adapter.cs;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import net.garrimex.core.ui.adapter.ViewHolder;
import net.garrimex.data.model.rpa.msg.base.Message;

/**
 * The conversation's messages in order, each rendered part by part.
 */
public class ConversationAdapter extends BaseRichTextAdapter {
    private final List<Message> mMessages = new ArrayList<>();

    public ConversationAdapter(Context context, Fragment fragment) {
        super(context, fragment);
    }

    /**
     * Copies the references into the adapter's own list, so later changes to the caller's list
     * stay invisible until the next call. The list then redraws.
     */
    public void setMessages(List<Message> messages) {
        mMessages.clear();
        mMessages.addAll(messages);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mMessages.size();
    }

    @Override
    public Message getItem(int position) {
        return mMessages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Message message = getItem(position);
        LinearLayout row = new LinearLayout(mContext);
        int padding = dip2px(mContext, 6.0);
        row.setPadding(padding, padding, padding, padding);
        row.setGravity(message.isAgentMessage() ? Gravity.START : Gravity.END);
        row.addView(getRichTextMsg(new ViewHolder(row), message));
        return row;
    }
}

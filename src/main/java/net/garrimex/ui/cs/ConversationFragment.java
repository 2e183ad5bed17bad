/*
 * Loads the support conversation once the view exists. It posts the login params to the
 * conversation endpoint and parses the response body inside the callback. The parsed JSON is then
 * handed to the main thread. There, showConversation updates the shared ticket flags, turns each
 * message into an agent or user RichMessage, and gives the list to the adapter. A failed request
 * only writes a debug log, and the list stays empty.
 */
package net.garrimex.ui.cs;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.garrimex.common.API;
import net.garrimex.core.net.http.GarriMexRequest;
import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.data.logic.cs.TicketStatusTracker;
import net.garrimex.data.logic.cs.rpa.helper.ResponseHelper;
import net.garrimex.data.model.rpa.msg.AgentMessage;
import net.garrimex.data.model.rpa.msg.base.Message;
import net.garrimex.data.model.rpa.msg.base.RichMessage;
import net.garrimex.ui.adapter.cs.ConversationAdapter;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.TLog;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user's conversation with support, as the server keeps it ({"messages": [...],
 * "ticketActive": bool}); the user's custom data (tags included) goes with the request.
 */
public class ConversationFragment extends Fragment {
    private ConversationAdapter mAdapter;

    /**
     * Passing data through arguments lets the framework restore them when it recreates the
     * fragment.
     */
    public static ConversationFragment newInstance(Bundle args) {
        ConversationFragment fragment = new ConversationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(ResResolver.getLayoutId("garrimex_fragment_conversation"), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter exists before the request is sent, so showConversation always has one to
        // fill.
        mAdapter = new ConversationAdapter(getContext(), this);
        ((ListView) view.findViewById(ResResolver.getViewId("garrimex_lv_messages"))).setAdapter(mAdapter);
        // Results are posted through this main-looper handler because views and the adapter may
        // only be touched on the main thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        GarriMexRequest.getInstance().requestPostByJson(API.CONVERSATION, ResponseHelper.getLoginParams(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                TLog.d("ConversationFragment", "conversation failed: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final JSONObject conversation;
                try {
                    // A missing body is parsed from an empty string. Closing in finally releases
                    // the response even when reading the body throws.
                    conversation = JsonHelper.getJsonObject(response.body() != null ? response.body().string() : "");
                } finally {
                    response.close();
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The response can arrive after the fragment has left its activity;
                        // isAdded then skips the update.
                        if (isAdded()) {
                            showConversation(conversation);
                        }
                    }
                });
            }
        });
    }

    private void showConversation(JSONObject conversation) {
        // These are static flags shared with other code. The ticket state is whatever the server
        // reports, false when absent, and showing the conversation counts as having read every
        // message.
        TicketStatusTracker.isTicketActive = conversation.optBoolean("ticketActive");
        TicketStatusTracker.hasUnreadMsg = false;
        JSONArray messages = JsonHelper.getJsonArray(conversation, "messages");
        List<Message> list = new ArrayList<>();
        for (int i = 0; i < messages.length(); i++) {
            JSONObject messageObject = JsonHelper.getJsonObject(messages, i);
            // Only "from" equal to "agent" makes an AgentMessage; any other or missing value is
            // treated as the user's message.
            RichMessage message = "agent".equals(JsonHelper.optString(messageObject, "from"))
                    ? new AgentMessage() : new RichMessage();
            // The whole message object is passed as its JSON text, so the RichMessage builds its
            // parts from every field sent.
            message.setMessageList(messageObject.toString());
            list.add(message);
        }
        mAdapter.setMessages(list);
    }
}

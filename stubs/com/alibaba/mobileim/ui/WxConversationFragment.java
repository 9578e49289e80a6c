// Stand-in for the Alibaba IM kit (no registry serves it): a user's conversation list, latest
// first, with each conversation's last message and unread count. The title and the handling of
// taps come from the app's IMConversationListUI / IMConversationListOperation advice.
package com.alibaba.mobileim.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.aop.AdviceBinder;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMConversationListOperation;
import com.alibaba.mobileim.aop.custom.IMConversationListUI;
import com.alibaba.mobileim.conversation.IMStore;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWP2PConversationBody;
import com.alibaba.mobileim.lib.presenter.conversation.TribeConversation;

import java.util.ArrayList;
import java.util.List;

public class WxConversationFragment extends Fragment implements Pointcut, IMStore.Listener {

    private static final String ARG_USER_ID = "im_user_id";
    private static final String ARG_APP_KEY = "im_app_key";
    private static final int TITLE_DP = 48;

    private YWIMKit kit;
    private IMConversationListUI listUI;
    private IMConversationListOperation listOperation;
    private final List<YWConversation> conversations = new ArrayList<YWConversation>();
    private BaseAdapter adapter;

    public static WxConversationFragment newInstance(String userId, String appKey) {
        Bundle args = new Bundle();
        args.putString(ARG_USER_ID, userId);
        args.putString(ARG_APP_KEY, appKey);
        WxConversationFragment fragment = new WxConversationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        kit = YWAPI.getIMKitInstance(getArguments().getString(ARG_USER_ID), getArguments().getString(ARG_APP_KEY));
        listUI = AdviceBinder.createAdvice(PointCutEnum.CONVERSATION_FRAGMENT_UI_POINTCUT, this,
                IMConversationListUI.class);
        listOperation = AdviceBinder.createAdvice(PointCutEnum.CONVERSATION_FRAGMENT_POINTCUT, this,
                IMConversationListOperation.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        View title = listUI.getCustomConversationListTitle(this, context, inflater);
        if (title == null) {
            TextView text = new TextView(context);
            text.setText("消息");
            text.setGravity(Gravity.CENTER);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            text.setPadding(0, dp(12), 0, dp(12));
            title = text;
        }
        // the kit's title bar: 48 dp high whatever the view asks for
        root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(TITLE_DP)));

        ListView list = new ListView(context);
        adapter = new ConversationAdapter();
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                open(conversations.get(position));
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        IMStore.addListener(kit.getUserId(), this);
        onChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        IMStore.removeListener(kit.getUserId(), this);
    }

    @Override
    public void onChanged() {
        conversations.clear();
        conversations.addAll(kit.getConversationService().getConversationList());
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void open(YWConversation conversation) {
        if (listOperation.onItemClick(this, conversation)) {
            return;
        }
        if (conversation instanceof TribeConversation) {
            startActivity(kit.getTribeChattingActivityIntent(((TribeConversation) conversation).getTribeId()));
        } else {
            YWP2PConversationBody body = (YWP2PConversationBody) conversation.getConversationBody();
            startActivity(kit.getChattingActivityIntent(body.getContact().getUserId()));
        }
    }

    private int dp(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    private class ConversationAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return conversations.size();
        }

        @Override
        public Object getItem(int position) {
            return conversations.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Row row;
            if (convertView == null) {
                row = new Row(parent.getContext());
                convertView = row.root;
                convertView.setTag(row);
            } else {
                row = (Row) convertView.getTag();
            }
            YWConversation conversation = conversations.get(position);
            row.name.setText(conversation.getShowName());
            YWMessage last = conversation.getLastestMessage();
            row.summary.setText(last == null || last.getMessageBody() == null ? "" : last.getMessageBody().getSummary());
            int unread = conversation.getUnreadCount();
            row.unread.setText(String.valueOf(unread));
            row.unread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }

    private class Row {
        final LinearLayout root;
        final TextView name;
        final TextView summary;
        final TextView unread;

        Row(Context context) {
            root = new LinearLayout(context);
            root.setOrientation(LinearLayout.HORIZONTAL);
            root.setGravity(Gravity.CENTER_VERTICAL);
            root.setPadding(dp(12), dp(10), dp(12), dp(10));
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            name = new TextView(context);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            name.setTextColor(Color.BLACK);
            name.setSingleLine(true);
            summary = new TextView(context);
            summary.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            summary.setTextColor(Color.GRAY);
            summary.setSingleLine(true);
            texts.addView(name);
            texts.addView(summary);
            root.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            unread = new TextView(context);
            unread.setTextColor(Color.WHITE);
            unread.setBackgroundColor(Color.RED);
            unread.setPadding(dp(6), 0, dp(6), 0);
            root.addView(unread);
        }
    }
}

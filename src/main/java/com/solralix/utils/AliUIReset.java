/*
 * Replaces the conversation list's title bar with the app's shared title layout. It hides the back
 * and extra buttons and shows the message string as the title.
 */
package com.solralix.utils;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMConversationListUI;
import com.solralix.X1038.R;

/**
 * 自定义会话列表的title
 */
public class AliUIReset extends IMConversationListUI {
    public AliUIReset(Pointcut pointcut) {
        super(pointcut);
    }

    @Override
    public View getCustomConversationListTitle(Fragment fragment, Context context, LayoutInflater inflater){ 
            // The layout is inflated from the fragment's activity rather than from the supplied
            // inflater, so the fragment must be attached when this runs.
            View view =  LayoutInflater.from(fragment.getActivity()).inflate(R.layout.title, null);
            view.findViewById(R.id.title_back).setVisibility(View.GONE);
            view.findViewById(R.id.title_other).setVisibility(View.GONE);
            TextView textview = (TextView)view.findViewById(R.id.title_title);
            textview.setText(R.string.message);
            return view;
    }
    
}

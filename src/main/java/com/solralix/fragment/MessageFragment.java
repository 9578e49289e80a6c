/*
 * Fragment that shows a message layout and fills its container with the IM kit's conversation
 * fragment. The conversation fragment is placed in one of two ways: a local
 * "com.solralix.alilogin" broadcast replaces whatever the container holds, or the fragment becomes
 * visible while the container is empty and the static mIMKit is set. The receiver is registered in
 * onCreate and unregistered in onDestroy, so it listens for the whole fragment lifetime.
 */
package com.solralix.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solralix.X1038.R;
import com.solralix.seoul.SolralixSeoulApplication;

public class MessageFragment extends Fragment{
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_message,null);

        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered with LocalBroadcastManager, so only broadcasts sent within this app process
        // reach it.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBroad,new IntentFilter("com.solralix.alilogin"));
    }

    // On login, show the IM conversation list in the message container.
    BroadcastReceiver mBroad=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // replace swaps out any fragment already in the container, so each login broadcast
            // installs a fresh conversation fragment.
            FragmentTransaction ft=getActivity().getSupportFragmentManager().beginTransaction();
            Fragment fragment=SolralixSeoulApplication.mIMKit.getConversationFragment();
            ft.replace(R.id.fragment_message_framelayout,fragment);
            // commitAllowingStateLoss lets the transaction run even after the activity has saved
            // its state, at the cost of losing the change on restore.
            ft.commitAllowingStateLoss();
        }
    };
    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mBroad);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden){
            FragmentTransaction ft=getActivity().getSupportFragmentManager().beginTransaction();
            // Adds only when the container is empty, so showing the fragment again does not stack
            // a second conversation fragment on top of an earlier one.
            if (getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_message_framelayout)==null){
                if (SolralixSeoulApplication.mIMKit!=null){
                    Fragment fragment=SolralixSeoulApplication.mIMKit.getConversationFragment();
                    ft.add(R.id.fragment_message_framelayout,fragment);
                    ft.commitAllowingStateLoss();
                }
            }

        }
    }

}

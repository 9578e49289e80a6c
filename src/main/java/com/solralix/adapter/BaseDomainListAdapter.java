/*
 * Base adapter for lists of domain entries. It keeps the context and the list, answers count and
 * item lookups from that list, and gives subclasses setForwardEvent to make a row open its domain.
 */
package com.solralix.adapter;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;

import com.solralix.entity.DomainInfo;
import com.solralix.utils.DomainUtils;

import java.util.ArrayList;

public abstract class BaseDomainListAdapter extends BaseAdapter {

    /**
     * The constructor replaces this empty list with its argument, and getCount reads the size of
     * that argument, so it must not be null.
     */
    protected ArrayList<DomainInfo> datas = new ArrayList<>();
    protected Context mContext;

    public BaseDomainListAdapter(Context context, ArrayList<DomainInfo> lists){
        mContext = context;
        datas = lists;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * On click, clears the entry's unseen count and hides the soft keyboard for the row's window.
     * It then passes the entry and its chat group to DomainUtils.clickCard, in that order.
     */
    protected void setForwardEvent(final View convertView, int type, final DomainInfo info){
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                info.setNoSeeHouseCount(0);

                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(convertView.getWindowToken(),0);

                DomainUtils.clickCard(mContext,info,null,info.getDomainChatGroup());
            }

        });
    }
}

/*
 * Displays a single CardInfo from the CARD_INFO_KEY extra in a list through
 * CommonCardContentAdapter, titles the screen with the card's domain name, and opens that domain
 * through DomainUtils.clickCard when the bottom text is tapped. The extra must be present, because
 * both the title and the click handler read the card's domain info.
 */
package com.solralix.seoul;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.solralix.adapter.CommonCardContentAdapter;
import com.solralix.entity.CardInfo;
import com.solralix.utils.DomainUtils;

import java.util.ArrayList;

public class SimpleCardActivity extends Activity{

    public static final String CARD_INFO_KEY = "card";

    private AQuery mAQuery;
    private ListView mListView;
    private TextView mBottomText;
    private ArrayList<CardInfo> mList = new ArrayList<CardInfo>();
    private CardInfo mCardInfo;

    private CommonCardContentAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Orientation and the no-title feature are requested before setContentView, which
        // requestWindowFeature requires.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_card);

        mCardInfo = (CardInfo) getIntent().getSerializableExtra(CARD_INFO_KEY);
        // The adapter takes a list, so the single card is wrapped in a one-item list.
        mList.add(mCardInfo);

        mAQuery = new AQuery(this);

        init();
    }

    private void init() {
        mListView = (ListView) mAQuery.findView(R.id.activity_simple_card_list);
        mBottomText = (TextView) mAQuery.findView(R.id.activity_simple_card_look_for_all);

        mAdapter = new CommonCardContentAdapter(mList, this);

        mListView.setAdapter(mAdapter);

        mBottomText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DomainUtils.clickCard(SimpleCardActivity.this, mCardInfo.getDomainInfo(), null, mCardInfo.getDomainInfo().getDomainChatGroup());
            }
        });

        mAQuery.id(R.id.title_title).getTextView().setText(mCardInfo.getDomainInfo().getName());
    }
}

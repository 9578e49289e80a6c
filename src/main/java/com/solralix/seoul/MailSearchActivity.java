/*
 * Searches mail cards by name while the user types and shows the matches in a list. Each text
 * change calls updateSearchResult, which builds a query URL and sends it through AQuery; the reply
 * replaces the shared cards list, and SearchAdapter draws rows from that list. Tapping a row
 * returns the chosen card to the caller with result code 105. The "new card" button opens
 * MailAddActivity, and a card added there is handed back the same way.
 */
package com.solralix.seoul;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solralix.entity.MailCard;
import com.solralix.request.impl.MainSearchRequest;
import com.solralix.utils.BitmapUtil;
import com.solralix.utils.HttpUtil;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MailSearchActivity extends StatisticsBaseActivity {
	private EditText evContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mail_search);
		mQuery = new AQuery(this);

		// The list is created before the adapter and text listener exist, so getCount and search
		// callbacks always find a list object.
		cards = new ArrayList<MailCard>();

		evContent = (EditText) findViewById(R.id.ev_search_content);
		mQuery.id(R.id.cancel_btn).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ListView lvResult = (ListView) findViewById(R.id.lv_search_result);
		mSearchAdapter = new SearchAdapter();
		lvResult.setAdapter(mSearchAdapter);
		// Every edit fires a new request; only the reply to the latest request updates the list,
		// so a slow reply to older text cannot overwrite the list after a newer one.
		evContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateSearchResult();
			}
		});
		
		findViewById(R.id.tv_new_card).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MailSearchActivity.this, MailAddActivity.class);
				if(getIntent()!=null){
					// Passes the launching screen's homeland_id on to the add screen;
					// getStringExtra gives null if that extra was never set.
					intent.putExtra("homeland_id", getIntent().getStringExtra("homeland_id"));
				}
				// Request code 105 is what onActivityResult matches to forward the added card.
				startActivityForResult(intent, 105);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// a newly added card is passed straight back to the caller
		if (requestCode == 105 && data != null) {
			data.putExtra("has_added", true);
			// The add screen's resultCode is kept as it is; only the has_added flag is added to
			// its data.
			setResult(resultCode, data);
			finish();
		}
	}

	private AQuery mQuery;
	private List<MailCard> cards;
	/**
	 * Counts the searches sent so far; each callback compares its own number with this to tell
	 * whether it is still the newest.
	 */
	private int mSearchSeq;

	private void updateSearchResult() {
		// Example: typing "a" then "ab" sends seq 1 then seq 2; if the reply for 1 arrives last, 1
		// != 2 and it is dropped.
		final int seq = ++mSearchSeq;
		AjaxCallback<MainSearchRequest> mSearchCallback = new AjaxCallback<MainSearchRequest>() {
			@Override
			public void callback(String url, MainSearchRequest object, AjaxStatus status) {
				super.callback(url, object, status);
				if (seq != mSearchSeq)
					return;
				// A failed or non-200 reply still clears the list, so stale matches disappear
				// instead of lingering.
				cards.clear();
				if (object != null && object.getStatus() == 200 && object.getCards() != null)
					cards.addAll(object.getCards());
				mSearchAdapter.notifyDataSetChanged();
			}
		};

		String url = "https://api.fanclub.example/m11/schedule/v/search-card.json";
		HashMap<String, String> params = new HashMap<String, String>();
		// Empty text is still sent, as an empty name.
		params.put("name", evContent.getText().toString());
		// Needs userInfo to be set already, or this line throws.
		params.put("uid", SolralixSeoulApplication.userInfo.getUid());
		params.put("token", SolralixSeoulApplication.userInfo.getToken());
		url = HttpUtil.buildURL(params, url);

		mQuery.ajax(url, MainSearchRequest.class, mSearchCallback, new MainSearchRequest());

	}

	SearchAdapter mSearchAdapter;

	class SearchAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return cards == null ? 0 : cards.size();
		}

		@Override
		public Object getItem(int position) {
			return cards.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are just positions, so they mean nothing across different result sets.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// Recycled rows reuse the holder stored in their tag instead of looking their views up
			// again.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(MailSearchActivity.this, R.layout.adapter_mail_search_item, null);
				holder.vIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
				holder.vNick = (TextView) convertView.findViewById(R.id.tv_nick);
				holder.vName = (TextView) convertView.findViewById(R.id.tv_name);
				holder.vCompany = (TextView) convertView.findViewById(R.id.tv_company);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			MailCard card = cards.get(position);

			// The image is requested at a third of the screen width, as png.
			String midUrl = BitmapUtil.getPicUrl(String.valueOf(card.getHead()), SolralixSeoulApplication.screenWidth / 3, "png");
			Picasso.with(MailSearchActivity.this).load(midUrl).transform(SolralixSeoulApplication.mCircleTransformation)
					.placeholder(R.drawable.default_head).into(holder.vIcon);

			holder.vNick.setText(card.getName());
			holder.vName.setText(card.getName());
			holder.vCompany.setText(card.getCompany());
			// The listener is replaced on each bind, so a recycled row always returns the card now
			// at its position.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent data = new Intent();
					// The cast throws unless the MailCard is Serializable.
					data.putExtra("mail_card", (Serializable) cards.get(position));
					setResult(105, data);
					finish();
				}
			});
			return convertView;
		}

		class ViewHolder {
			ImageView vIcon;
			TextView vNick;
			TextView vName;
			TextView vCompany;
		}
	}

}

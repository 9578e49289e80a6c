/*
 * Runs a domain search screen that queries the server as the user types and lists the matches.
 * Each text change with content calls searchRequest, whose callback fills the list only if the box
 * still holds the text that was sent. Clearing the box empties the list and hides the header
 * without a request. The header appears when a search returns nothing; tapping it goes through
 * LoginHelper.login with a listener that opens CreateDoaminActivity. The cancel button closes the
 * screen.
 */
package com.solralix.seoul;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solralix.adapter.DomainFindAdapter;
import com.solralix.entity.DomainInfo;
import com.solralix.local.Constants;
import com.solralix.request.impl.DomainRequest;
import com.solralix.utils.HttpUtil;
import com.solralix.utils.LoginHelper;
import com.solralix.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchDomainActivity extends StatisticsBaseActivity {

	public static SearchDomainActivity instance;
	public static SearchDomainActivity getInstance(){
		if (instance == null) {
			instance = new SearchDomainActivity();
		}
		return instance;
	}
	
	private AQuery mAquery;
	private ListView mListView;
	private android.widget.EditText mInputTxt;
	private RelativeLayout mHeadView;
	private DomainFindAdapter mAdapter;
	private ArrayList<DomainInfo> datas = new ArrayList<DomainInfo>();
	/**
	 * Handles only the cancel_btn id by finishing the activity; any other view id falls through
	 * and does nothing.
	 */
	private View.OnClickListener clickListener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cancel_btn:
				finish();
				break;
			default:
				break;
			}
		}
		
	};
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_domain);
		mAquery = new AQuery(this);
		mAquery.id(R.id.cancel_btn).clicked(clickListener);
		mListView = (ListView)mAquery.id(R.id.list_datas).getView();
		mInputTxt = (EditText)mAquery.id(R.id.input_txt).getView();
		mHeadView = (RelativeLayout) mAquery.id(R.id.headview).getView();
		
		// The header is only made visible by an empty search result, so this tap is offered only
		// after a search found no domains.
		mHeadView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				LoginHelper.login(SearchDomainActivity.this, new OnClickListener(){
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(SearchDomainActivity.this, CreateDoaminActivity.class);
						startActivity(intent);
					}
				});
			}
		});
		
		mInputTxt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each keystroke that leaves text sends its own request, so several can be in
				// flight at once; typing "a" then "ab" sends two.
				if (s.toString().length()>0) {
					String intPut = s.toString();
					searchRequest(intPut);
				}else {
					datas.clear();
					// A fresh adapter over the cleared list replaces the old one, so no stale rows
					// remain.
					mAdapter = new DomainFindAdapter(SearchDomainActivity.this, datas);
					mListView.setAdapter(mAdapter);
					mHeadView.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	
	/**
	 * Asks for the first page of at most 30 domains whose name matches the input, with the
	 * parameters encoded into the SEARCH_DOMAIN URL by HttpUtil.buildURL.
	 */
	private void searchRequest(final String input){
		// Taken before the request so the callback can report the elapsed time, which it does for
		// every response, failed ones included.
		final long startTime = System.currentTimeMillis();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("name", input);
		params.put("pageno", "1");
		params.put("pagesize", "30");
		String url = HttpUtil.buildURL(params, Constants.SEARCH_DOMAIN);
		mAquery.ajax(url, DomainRequest.class, new AjaxCallback<DomainRequest>(){
			@Override
			public void callback(String url, DomainRequest object,
					AjaxStatus status) {
				super.callback(url, object, status);
				Utils.googleMathEvent(startTime, Constants.SEARCH_DOMAIN);
				// Only a status of 200 for the text still in the box updates the list; any other
				// response leaves the previous results on screen.
				if (object != null && object.getStatus()==200 && input.equals(mInputTxt.getText().toString())) {
					// The response list replaces datas and may be null or empty.
					datas = object.getDomainInfos();
					if (datas!=null&&datas.size()>0) {
						mHeadView.setVisibility(View.GONE);
					mAdapter = new DomainFindAdapter(SearchDomainActivity.this, datas);
					mListView.setAdapter(mAdapter);
					}else{
						mHeadView.setVisibility(View.VISIBLE);
						if (datas == null) {
							datas = new ArrayList<DomainInfo>();
						} else {
							datas.clear();
						}
						mAdapter = new DomainFindAdapter(SearchDomainActivity.this, datas);
						mListView.setAdapter(mAdapter);
					}
				}
			}
		}, new DomainRequest());
	}
	
	
	
}

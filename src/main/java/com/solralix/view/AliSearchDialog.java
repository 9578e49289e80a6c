/*
 * Dialog that searches domains by name as the user types and shares a picked result into a chat.
 * Each text change calls searchRequest, whose callback replaces datas and installs a fresh adapter
 * over it; the item click handler reads datas by position, builds a JSON payload and sends it as a
 * custom message through the conversation given to setConversation, then dismisses. When a search
 * returns no results, a header row appears; clicking it goes through LoginHelper.login with a
 * listener that opens CreateDoaminActivity. setConversation must be called before any item is
 * clicked, because the click handler uses the conversation directly.
 */
package com.solralix.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageBody;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solralix.X1038.R;
import com.solralix.adapter.AliSearchAdapter;
import com.solralix.commontools.dLog;
import com.solralix.entity.DomainInfo;
import com.solralix.local.Constants;
import com.solralix.request.impl.DomainRequest;
import com.solralix.seoul.CreateDoaminActivity;
import com.solralix.utils.HttpUtil;
import com.solralix.utils.LoginHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AliSearchDialog extends Dialog {
    private Context mContext;
    private AQuery mAquery;
    private EditText mInputTxt;
    private ListView mListView;
    private AliSearchAdapter mAdapter;
    private ArrayList<DomainInfo> datas = new ArrayList<DomainInfo>();
    private RelativeLayout mHeadView;
    private YWConversation ywConversation;

    public AliSearchDialog(Context context) {
        super(context);
        // The context is cast to Activity here and in the header and login code, so passing any
        // other Context throws ClassCastException.
        setOwnerActivity((Activity) context);
        mContext = context;
        init();

    }

    public AliSearchDialog(Context context, int theme) {
        super(context, theme);
        setOwnerActivity((Activity) context);
        mContext = context;
        init();
    }

    public void setConversation(YWConversation ywConversation) {

        this.ywConversation = ywConversation;
    }

    /**
     * Builds the view tree and attaches every listener; both constructors call it once.
     */
    private void init() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.activity_search_domain, null);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The layout is inflated without a parent, so the match-parent params are given here to
        // make it fill the dialog.
        setContentView(view, lp);
        mAquery = new AQuery(view);
        // clickListener is declared further down, but field initializers run before the
        // constructor body, so it is already set when init uses it.
        mAquery.id(R.id.cancel_btn).clicked(clickListener);
        mListView = (ListView) mAquery.id(R.id.list_datas).getView();
        mInputTxt = (EditText) mAquery.id(R.id.input_txt).getView();
        mHeadView = (RelativeLayout) mAquery.id(R.id.headview).getView();
        mHeadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The creation screen is opened only from the listener handed to
                // LoginHelper.login, not directly from this click.
                LoginHelper.login((Activity) mContext, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mContext, CreateDoaminActivity.class);
                        mContext.startActivity(intent);
                    }
                });
            }
        });
        mInputTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change that leaves text fires a new search with the whole current text,
                // for example one request each for "a", "ab" and "abc".
                if (s.toString().length() > 0) {
                    String intPut = s.toString();
                    searchRequest(intPut);

                } else {
                    // Empty input skips the request, empties the list and hides the no-results
                    // header.
                    datas.clear();
                    mAdapter = new AliSearchAdapter(mContext, datas);
                    mListView.setAdapter(mAdapter);
                    mHeadView.setVisibility(View.GONE);

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes datas, which is the very list the current adapter was built
                // from, since datas and the adapter are always replaced together.
                DomainInfo domainInfo = datas.get(position);
                YWMessageBody body = new YWMessageBody();
                JSONObject jsonObject = new JSONObject();
                try {
                    // Payload shape is {"type":2,"homeland":{id, icon, planetType, houseCount,
                    // name, tagName, allow, descrp, noSeeHouseCount}}.
                    jsonObject.put("type", 2);
                    JSONObject jsonObject1 = new JSONObject();
                    jsonObject1.put("id", domainInfo.getId());
                    jsonObject1.put("icon", domainInfo.getIcon());
                    jsonObject1.put("planetType", domainInfo.getPlanetType());
                    jsonObject1.put("houseCount", domainInfo.getHouseCount());
                    jsonObject1.put("name", domainInfo.getName());
                    jsonObject1.put("tagName", domainInfo.getTagName());
                    jsonObject1.put("allow", domainInfo.getAllow());
                    jsonObject1.put("descrp", domainInfo.getDescrp());
                    jsonObject1.put("noSeeHouseCount", domainInfo.getNoSeeHouseCount());
                    jsonObject.put("homeland", jsonObject1);
                } catch (JSONException e) {
                    // On failure the stack trace is printed and whatever was put so far is still
                    // sent.
                    e.printStackTrace();
                }
                body.setContent(jsonObject.toString());
                body.setSummary("分享了一个地盘");
                YWMessage message = YWMessageChannel.createCustomMessage(body);
                // The callbacks only log; the dialog is dismissed right after this call returns,
                // without waiting for a result.
                ywConversation.getMessageSender().sendMessage(message, 120, new IWxCallback() {
                    @Override
                    public void onSuccess(Object... objects) {

                        dLog.e("success", "success");
                    }

                    @Override
                    public void onError(int i, String s) {
                        dLog.e("success", "onError");
                    }

                    @Override
                    public void onProgress(int i) {
                        dLog.e("success", "success");
                    }
                });
                AliSearchDialog.this.dismiss();
            }
        });
    }

    /**
     * Handles only the cancel button; any other view id falls through unhandled.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.cancel_btn:
                    AliSearchDialog.this.dismiss();
                    break;

                default:
                    break;
            }
        }

    };

    private void searchRequest(String intPut) {
        HashMap<String, String> params = new HashMap<String, String>();
        // Always asks for the first page of at most 30 matches for the typed name.
        params.put("name", intPut);
        params.put("pageno", "1");
        params.put("pagesize", "30");
        String url = HttpUtil.buildURL(params, Constants.SEARCH_DOMAIN);
        mAquery.ajax(url, DomainRequest.class,
                new AjaxCallback<DomainRequest>() {

                    @Override
                    public void callback(String url, DomainRequest object,
                                         AjaxStatus status) {
                        super.callback(url, object, status);
                        // Only a non-null response with status 200 changes anything; otherwise the
                        // list and header stay as they were.
                        if (object != null && object.getStatus() == 200) {

                            datas = object.getDomainInfos();
                            // Null or empty results show the header and an empty list; a null
                            // result is swapped for a new list so the clear and later item clicks
                            // have a list to use.
                            if (datas == null || datas.size() <= 0) {
                                mHeadView.setVisibility(View.VISIBLE);
                                if (datas == null) {
                                    datas = new ArrayList<DomainInfo>();
                                }
                                datas.clear();
                                mAdapter = new AliSearchAdapter(mContext, datas);
                                mListView.setAdapter(mAdapter);
                            } else {
                                // With results, the header is hidden and a new adapter is built
                                // over the returned list.
                                mHeadView.setVisibility(View.GONE);
                                mAdapter = new AliSearchAdapter(mContext, datas);
                                mListView.setAdapter(mAdapter);
                            }
                        }
                    }
                }, new DomainRequest());
    }
}

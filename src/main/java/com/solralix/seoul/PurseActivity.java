/*
 * Shows the wallet screen. Each time it resumes, it fetches the balance from the server, stores it
 * on the shared user info, and shows it with two decimals. A single click listener handles three
 * buttons. The details title button and the cash button both open StubActivity hosting
 * SeoulWebFragment, each with its own type code and URL. The recharge button opens
 * RechangeActivity. Views are bound partly by annotation injection and partly by AQuery lookups in
 * initView, so initView has to run after injection.
 */
package com.solralix.seoul;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solralix.annotation.annotations.ActivityAnnotation;
import com.solralix.annotation.inject.InjectUtils;
import com.solralix.fragment.SeoulWebFragment;
import com.solralix.request.BaseJsonRequest;
import com.solralix.utils.HttpUtil;

import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 我的钱包
 */
@ActivityAnnotation.ContentView(R.layout.purse_activity)
public class PurseActivity extends StatisticsBaseActivity {

    /**
     * Created in onCreate before initView, which does all its lookups through it.
     */
    private AQuery aQuery;

    /**
     * Filled by InjectUtils.injectFindViewById in onCreate and written only from the balance
     * callback.
     */
    @ActivityAnnotation.ViewInject(R.id.account)
    private TextView mAccount;

    /**
     * Looked up through aQuery in initView, not injected.
     */
    private TextView mRechange;
    private TextView mCash;

    /**
     * Shared by the title button, recharge and cash. The outer switch groups the two buttons that
     * open the web host, and the inner switch picks their bundle values.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_other:
                case R.id.cash:
                    Intent intent = new Intent(PurseActivity.this, StubActivity.class);
                    Bundle bundle = new Bundle();
                    switch (v.getId()) {
                        case R.id.title_other:
                            bundle.putInt("seoul_web_type", 101);
                            bundle.putString("seoul_web_url", "https://api.service.example/m0/account/v/to-water.html?");
                            break;
                        case R.id.cash:
                            // The stored balance is in hundredths of the shown unit, so 1000 means
                            // 10.00. For example, a balance of 999 shows the toast and returns
                            // before the intent is started.
                            if (SolralixSeoulApplication.userInfo.getAccount() < 1000) {
                                Toast.makeText(SolralixSeoulApplication.app, "满10元才能体现", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            bundle.putInt("seoul_web_type", 102);
                            bundle.putString("seoul_web_url", "https://api.service.example/m0/cash/v/to-cash.html?");
                            break;
                    }
                    // The fragment arguments travel nested under the key "bundle", with the
                    // fragment class under "fragment".
                    intent.putExtra("bundle", bundle);
                    intent.putExtra("fragment", SeoulWebFragment.class);
                    startActivity(intent);
                    break;
                case R.id.rechage:
                    startActivity(new Intent(PurseActivity.this, RechangeActivity.class));
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the content view is set, which the injection on the next line does.
        // Android rejects window features requested after that.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        aQuery = new AQuery(this);
        InjectUtils.injectSetContentView(this);
        // Field injection needs the content view set first, and initView needs aQuery and the
        // injected views.
        InjectUtils.injectFindViewById(this);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes on every resume, so the balance updates after returning from the recharge or
        // cash screens.
        getAccount();
    }

    public void initView() {
        mRechange = aQuery.id(R.id.rechage).getTextView();
        mCash = aQuery.id(R.id.cash).getTextView();
        aQuery.id(R.id.title_title).text("我的钱包");
        aQuery.id(R.id.title_other).text("明细").clicked(clickListener);
        ImageView back = (ImageView) aQuery.id(R.id.title_back).getView();
        back.setImageResource(R.mipmap.arrow_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mRechange.setOnClickListener(clickListener);
        mCash.setOnClickListener(clickListener);
    }

    public void getAccount() {
        String scheduleUrl = "https://api.service.example/m0/account/v/balance.json?";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", SolralixSeoulApplication.userInfo.getUid());
        params.put("token", SolralixSeoulApplication.userInfo.getToken());
        // uid and token are appended to the URL as query parameters.
        scheduleUrl = HttpUtil.buildURL(params, scheduleUrl);
        // Parses the response through parseBaseConstructure and is passed to ajax as the request
        // handler.
        BaseJsonRequest baseJsonRequest = new BaseJsonRequest() {
            @Override
            public void parse(JSONObject jsonObject) {
                parseBaseConstructure(jsonObject);
            }
        };
        aQuery.ajax(scheduleUrl, BaseJsonRequest.class, new AjaxCallback<BaseJsonRequest>() {
            @Override
            public void callback(String url, BaseJsonRequest object, AjaxStatus status) {
                super.callback(url, object, status);
                // The label changes only on status 200 with a non-null available object. Otherwise
                // it keeps its previous text.
                if (object.getStatus() == 200) {
                    if (object.getAvailableJsonObject() != null) {
                        SolralixSeoulApplication.userInfo.setAccount(object.getAvailableJsonObject().optDouble("balance"));
                        double useBalance = SolralixSeoulApplication.userInfo.getAccount() / 100;
                        // Going through String.valueOf rounds the decimal text of the double, not
                        // its binary value. For example, a balance of 1234.5 gives 12.345, which
                        // ROUND_HALF_UP turns into 12.35.
                        BigDecimal account = new BigDecimal(String.valueOf(useBalance)).setScale(2, BigDecimal.ROUND_HALF_UP);
                        String accountStr = account.toString();
                        mAccount.setText("￥" + accountStr);
                    }
                }
            }
        }, baseJsonRequest);
    }

}

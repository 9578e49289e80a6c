/*
 * Shows one domain, passed in as a serialized DomainInfo under DOMAIN_KEY, as a two-page pager.
 * Page 0 is a ClockFragment given the whole entity, and page 1 is a KeepTimeFragment given only
 * the entity's id as a string. Two header labels switch pages and swap which label is highlighted
 * and which underline is shown. The title bar offers back and a settings button that opens
 * PlanetInfoEditActivity with the current entity. A broadcast receiver, registered in onCreate and
 * unregistered in onDestroy, can replace the held entity while the screen is open.
 */
package com.solralix.seoul;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.solralix.entity.DomainInfo;
import com.solralix.fragment.ClockFragment;
import com.solralix.fragment.KeepTimeFragment;

public class ClockActivity extends StatisticsBaseFragmentActivity{

    /**
     * Broadcasts with this action carry a replacement DomainInfo under the extra
     * "domain_entity_key", not under DOMAIN_KEY.
     */
    public static final String ACTION_UPDATE_DOMAIN_INFO="action_update_domain_info";

    public static final String DOMAIN_KEY="domain";
    private AQuery mAQuery;

    private TextView mClockText,mClockBottom;
    private TextView mRankText,mRankBottom;
    private ViewPager mViewPager;
    private ClockAdapter mAdapter;

    /**
     * Set by the adapter when it builds page 0 and null until then, which is why onPageSelected
     * checks it before refreshing.
     */
    private ClockFragment clockFragment;

    /**
     * Read at use time: the settings intent and the adapter's page bundles take whatever value
     * this holds when they run, so a broadcast update reaches them.
     */
    private DomainInfo mDomainInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clock);
        mAQuery=new AQuery(this);
        // The extra must be supplied, because init dereferences the entity for the title and the
        // page bundles without a null check.
        mDomainInfo=(DomainInfo)getIntent().getSerializableExtra(DOMAIN_KEY);
        init();

        // Registered here and unregistered in onDestroy; the two calls must stay paired, or the
        // receiver stays registered after the activity is destroyed.
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction(ACTION_UPDATE_DOMAIN_INFO);
        registerReceiver(mUpdateBroadcastReceiver,intentFilter);

    }


    private void init(){
        mViewPager=(ViewPager)mAQuery.findView(R.id.activity_clock_viewpager);
        mClockText=(TextView)mAQuery.findView(R.id.activity_clock_clock);
        mRankText=(TextView)mAQuery.findView(R.id.activity_clock_rank);

        mClockBottom=(TextView)mAQuery.findView(R.id.activity_clock_clock_bottom);
        mRankBottom=(TextView)mAQuery.findView(R.id.activity_clock_rank_bottom);

        // Each header click selects its page, shows its own underline, hides the other one, colors
        // itself app_violet and gives the other dynamic_bottom_text_color; the two listeners
        // mirror each other and must be edited together.
        mClockText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(0);
                mClockBottom.setVisibility(View.VISIBLE);
                mRankBottom.setVisibility(View.GONE);
                mClockText.setTextColor(SolralixSeoulApplication.resources.getColor(R.color.app_violet));
                mRankText.setTextColor(SolralixSeoulApplication.resources.getColor(R.color.dynamic_bottom_text_color));
            }
        });
        mRankText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(1);
                mClockBottom.setVisibility(View.GONE);
                mRankBottom.setVisibility(View.VISIBLE);
                mClockText.setTextColor(SolralixSeoulApplication.resources.getColor(R.color.dynamic_bottom_text_color));
                mRankText.setTextColor(SolralixSeoulApplication.resources.getColor(R.color.app_violet));
            }
        });

        mAQuery.id(R.id.title_title).text(mDomainInfo.getName());
        mAQuery.id(R.id.title_back).getImageView().setImageResource(R.mipmap.arrow_back);
        mAQuery.id(R.id.title_back).getImageView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView mSetText=mAQuery.id(R.id.title_other).getTextView();
        // setCompoundDrawables draws a drawable within its own bounds, so they are set to the
        // drawable's minimum size first; without setBounds the icon would have empty bounds and
        // not appear.
        Drawable drawable = SolralixSeoulApplication.resources.getDrawable(R.mipmap.set_img);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mSetText.setCompoundDrawables(null, null, drawable, null);
        mSetText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The edit screen receives the entity under the key "entity", not under
                // DOMAIN_KEY, which this screen reads from its own launching intent.
                Intent intent=new Intent(ClockActivity.this,PlanetInfoEditActivity.class);
                intent.putExtra("entity", mDomainInfo);
                startActivity(intent);
            }
        });

        FragmentManager fm=getSupportFragmentManager();
        mAdapter=new ClockAdapter(fm);
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(pageChangeListener);
    }

    /**
     * Only the entity reference is replaced here; no view is updated.
     */
    BroadcastReceiver mUpdateBroadcastReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(ACTION_UPDATE_DOMAIN_INFO)){
                mDomainInfo=(DomainInfo)intent.getSerializableExtra("domain_entity_key");
            }
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mUpdateBroadcastReceiver);
    }

    private ViewPager.OnPageChangeListener pageChangeListener=new ViewPager.OnPageChangeListener(){

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        // Selecting page 0 asks the clock fragment to refresh the user status each time that page
        // comes back into view; page 1 needs nothing here.
        @Override
        public void onPageSelected(int position) {
            if(position==0){
                if(clockFragment!=null){
                    clockFragment.refreshUserStatus();
                }
            }
        }

    };

    /**
     * FragmentPagerAdapter calls getItem only when the fragment manager has no fragment for a
     * position yet, so each page's bundle captures mDomainInfo as it was when that page was first
     * created.
     */
    class ClockAdapter extends FragmentPagerAdapter{


        public ClockAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment=null;
            switch (position) {
                case 0:
                    Bundle bundle=new Bundle();
                    bundle.putSerializable("domain", mDomainInfo);
                    // Keeps the created ClockFragment so the page-change listener can call
                    // refreshUserStatus on it.
                    fragment=clockFragment=new ClockFragment(bundle);
                    break;
                case 1:
                    Bundle keepBundle = new Bundle();
                    // The id is passed as a string; an id of 42 becomes "42".
                    keepBundle.putString("keep_user_domain_id", String.valueOf(mDomainInfo.getId()));
                    fragment = new KeepTimeFragment(keepBundle);
                default:
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Must match the cases in getItem; any other position would yield a null fragment.
            return 2;

        }

    }


}

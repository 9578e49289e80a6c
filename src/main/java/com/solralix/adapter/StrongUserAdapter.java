/*
 * Fills each row of a user ranking list from a list of StrongUser entries: getView inflates
 * strong_item only for rows with no view to reuse, caches the row's child views in a ViewHolder
 * tag, then binds avatar, nickname, movement arrow, rank badge or number, and reply line for that
 * position. The constructor keeps the caller's list itself, so getCount and getView reflect
 * whatever that list holds when the list view asks. cardType chooses the wording of the reply
 * line, and tapping a row opens StubActivity with MineFragment for that user's uid.
 */
package com.solralix.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solralix.X1038.R;
import com.solralix.entity.StrongUser;
import com.solralix.fragment.MineFragment;
import com.solralix.seoul.SolralixSeoulApplication;
import com.solralix.seoul.StubActivity;
import com.solralix.utils.BitmapUtil;
import com.solralix.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class StrongUserAdapter extends BaseAdapter{
	private LayoutInflater mInflate;
	private Context mContext;
	private ArrayList<StrongUser> strongUsers = new ArrayList<StrongUser>();
	/**
	 * Only the values 8 and 9 produce reply text in getView; any other value leaves the reply line
	 * empty.
	 */
	int cardType;
	
	
	public StrongUserAdapter(Context thisContext,ArrayList<StrongUser> users, int cardType) {
		mContext = thisContext;
		// Replaces the empty list from the field initializer with the caller's own list, so later
		// changes to that list show up after the adapter is notified.
		this.strongUsers = users;
		mInflate = LayoutInflater.from(thisContext);
		this.cardType = cardType;
		
	}

	@Override
	public int getCount() {
		return strongUsers.size();
	}

	@Override
	public Object getItem(int position) {
		return strongUsers.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the row slot, not the user.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A null convertView means a fresh row: it is inflated and its children are looked up
		// once, while recycled rows read the same views back from the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflate.inflate(R.layout.strong_item, null);
			viewHolder.rank = (TextView) convertView.findViewById(R.id.rank);
			viewHolder.nick = (TextView) convertView.findViewById(R.id.strong_nick);
			viewHolder.replyCount = (TextView) convertView.findViewById(R.id.strong_answer_count);
			viewHolder.head = (ImageView) convertView.findViewById(R.id.strong_user_head);
			viewHolder.strongLayout = (RelativeLayout) convertView.findViewById(R.id.strong_layout);
			viewHolder.signView = convertView.findViewById(R.id.sign_view);
			viewHolder.upDownSign = (TextView) convertView.findViewById(R.id.upOrDown);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The avatar is requested at one fifth of the screen width as png, e.g. 216 px on a 1080
		// px wide screen.
		String url = BitmapUtil.getPicUrl(String.valueOf(strongUsers.get(position).getHead()),SolralixSeoulApplication.screenWidth/5,"png");
		Picasso.with(SolralixSeoulApplication.app).load(url).placeholder(SolralixSeoulApplication.resources.getDrawable(R.drawable.default_head)).transform(SolralixSeoulApplication.mCircleTransformation).into(viewHolder.head);
		viewHolder.nick.setText(strongUsers.get(position).getNick());
		Drawable drawable = null;
		// Status 1 gets the down_to_up icon in guess_rank_color, status 2 the up_to_down icon in
		// app_green, and any other status black text with no icon.
		if(strongUsers.get(position).getStatus() == 1){
			drawable = SolralixSeoulApplication.resources.getDrawable(R.drawable.down_to_up);
			viewHolder.upDownSign.setTextColor(SolralixSeoulApplication.resources.getColor(R.color.guess_rank_color));
		}else if(strongUsers.get(position).getStatus() == 2){
			drawable = SolralixSeoulApplication.resources.getDrawable(R.drawable.up_to_down);
			viewHolder.upDownSign.setTextColor(SolralixSeoulApplication.resources.getColor(R.color.app_green));
		}else{
			viewHolder.upDownSign.setTextColor(SolralixSeoulApplication.resources.getColor(R.color.app_black_font));
		}
		// The icon is set or cleared on every bind because a recycled row may still carry the
		// previous user's arrow; setBounds is needed since setCompoundDrawables draws a drawable
		// using its own bounds.
		if(drawable != null){
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			viewHolder.upDownSign.setCompoundDrawables(drawable, null, null, null);
		}else{
			viewHolder.upDownSign.setCompoundDrawables(null, null, null, null);
		}
		// A movement count of 0 shows empty text instead of "0".
		if (strongUsers.get(position).getUpOrDownCount() != 0) {
			viewHolder.upDownSign.setText("" + strongUsers.get(position).getUpOrDownCount());
		}else{
			viewHolder.upDownSign.setText("");
		}
		Drawable logo = null;
		final int rankCount = strongUsers.get(position).getRankCount();
		// Ranks 1 to 3 show a badge drawable on the right instead of the number; only rank 1 also
		// shows signView and uses app_theme_write_bg text on an app_violet row.
		if (rankCount==1 || rankCount==2 || rankCount==3) {
			if (rankCount==1) {
				viewHolder.signView.setVisibility(View.VISIBLE);
				logo = SolralixSeoulApplication.resources.getDrawable(R.drawable.strong_user_king);
				viewHolder.nick.setTextColor(SolralixSeoulApplication.resources.getColor(R.color.app_theme_write_bg));
				viewHolder.strongLayout.setBackgroundColor(SolralixSeoulApplication.resources.getColor(R.color.app_violet));
			} else {
				viewHolder.signView.setVisibility(View.GONE);
				viewHolder.nick.setTextColor(SolralixSeoulApplication.resources.getColor(R.color.app_black_font));
				viewHolder.strongLayout.setBackgroundColor(SolralixSeoulApplication.resources.getColor(R.color.app_theme_write_bg));
				if (rankCount==2) {
					logo = SolralixSeoulApplication.resources.getDrawable(R.drawable.strong_user_silver);
				} else if (rankCount == 3) {
					logo = SolralixSeoulApplication.resources.getDrawable(R.drawable.strong_user_cop);
				}
			}
			// logo cannot be null here, since each of ranks 1, 2 and 3 assigns a drawable above.
			logo.setBounds(0, 0, logo.getMinimumWidth(), logo.getMinimumHeight());
			// Padding is removed so the badge sits flush; numbered ranks get 10 dp of right
			// padding instead.
			viewHolder.rank.setPadding(0, 0, 0, 0);
			viewHolder.rank.setCompoundDrawables(null, null, logo, null);
			viewHolder.rank.setText("");
		} else {
			// Every other rank, including 0, resets the styling a recycled rank 1 to 3 row may
			// have left and shows the number as text, e.g. rank 7 shows "7".
			viewHolder.signView.setVisibility(View.GONE);
			viewHolder.nick.setTextColor(SolralixSeoulApplication.resources.getColor(R.color.app_black_font));
			viewHolder.strongLayout.setBackgroundColor(SolralixSeoulApplication.resources.getColor(R.color.app_theme_write_bg));
			viewHolder.rank.setCompoundDrawables(null, null, null, null);
			viewHolder.rank.setPadding(0, 0, Utils.dip2px(SolralixSeoulApplication.app, 10), 0);
			viewHolder.rank.setText(String.valueOf(rankCount));
		}
		
		String reply = "";
		// Case 8 builds a weekly support count label and case 9 a count of correct answers, e.g.
		// 12 under case 9 reads "12道正确回答".
		switch (cardType) {
			case 8:
				reply = "周支持数："+strongUsers.get(position).getReplyCount();
				break;
			case 9:
				reply = strongUsers.get(position).getReplyCount()+ "道正确回答";
				break;
			default:
				break;
		}
		// Rank 1 gets the light text color to stand out on its violet background; every other rank
		// uses gray.
		if (rankCount==1) {
			viewHolder.replyCount.setTextColor(SolralixSeoulApplication.resources.getColor(R.color.app_theme_write_bg));
			viewHolder.replyCount.setText(reply);
		}else {
			viewHolder.replyCount.setTextColor(SolralixSeoulApplication.resources.getColor(R.color.app_gray_font));
			viewHolder.replyCount.setText(reply);
		}
		
		//跳转到用户主页
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,StubActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt(MineFragment.REQUEST_TYPE, 101);
				bundle.putString(MineFragment.USER_ID,String.valueOf(strongUsers.get(position).getUid()));
				intent.putExtra("bundle", bundle);
				intent.putExtra("fragment", MineFragment.class);
				mContext.startActivity(intent);				
			}
		});

		return convertView;
	}

	/**
	 * Holds one row's child views; stored as the row's tag, so findViewById runs only when a row
	 * is inflated.
	 */
	class ViewHolder {
		TextView rank;
		TextView nick;
		TextView replyCount;
		View signView;
		ImageView head;
		RelativeLayout strongLayout;
		//使向上或者向下箭头一致处理需要的标志
		TextView upDownSign;
	}
}

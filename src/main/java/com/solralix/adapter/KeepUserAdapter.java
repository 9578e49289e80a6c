/*
 * Binds a list of StrongUser records to the rows of a ranking list. Each row shows a round avatar
 * loaded through Picasso, the nickname, a movement indicator driven by status and up/down count, a
 * rank cell, and a formatted day count. Ranks 1 to 3 get a badge drawable and the numeric rank is
 * shown as text for every other value. Tapping a row starts StubActivity with MineFragment and
 * that user's uid. The adapter keeps the caller's list reference, so edits to that list appear
 * after notifyDataSetChanged.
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

public class KeepUserAdapter extends BaseAdapter{
	private Context mContext;
	/**
	 * The constructor replaces this empty list with the caller's list, which must be non-null
	 * because getCount calls size() on it.
	 */
	private ArrayList<StrongUser> strongUsers = new ArrayList<StrongUser>();
	private LayoutInflater mInflate;

	public KeepUserAdapter(Context context, ArrayList<StrongUser> users) {
		this.mContext = context;
		this.strongUsers = users;
		this.mInflate = LayoutInflater.from(context);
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
		// The row id is just the position, so ids change whenever items are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflated with a null parent, so the layout params declared on the row root are not
			// resolved against the list.
			convertView = mInflate.inflate(R.layout.keep_time_item, null);

			viewHolder.rank = (TextView) convertView.findViewById(R.id.rank);
			viewHolder.nick = (TextView) convertView
					.findViewById(R.id.strong_nick);
			viewHolder.replyCount = (TextView) convertView
					.findViewById(R.id.strong_answer_count);

			viewHolder.head = (ImageView) convertView
					.findViewById(R.id.strong_user_head);

			viewHolder.strongLayout = (RelativeLayout) convertView
					.findViewById(R.id.strong_layout);
			viewHolder.signView = (View) convertView
					.findViewById(R.id.sign_view);

			viewHolder.upDownSign = (TextView) convertView.findViewById(R.id.upOrDown);
			
			// The holder is cached in the tag so a recycled row skips the findViewById lookups.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The head id becomes a string by appending it to ""; the requested width is a fifth of
		// the screen, e.g. 1080 px gives 216.
		String headUrl = BitmapUtil.getPicUrl(strongUsers.get(position)
				.getHead() + "", SolralixSeoulApplication.screenWidth / 5,
				"png");

		// default_head shows until the image arrives; calling into() again on a recycled ImageView
		// replaces its pending Picasso request.
		Picasso.with(SolralixSeoulApplication.app).load(headUrl)
		.placeholder(SolralixSeoulApplication.resources.getDrawable(R.drawable.default_head)).transform(SolralixSeoulApplication.mCircleTransformation)
		.into(viewHolder.head);

		viewHolder.nick.setText(strongUsers.get(position).getNick());

		Drawable drawable = null;
		// Status 1 picks the down_to_up icon with guess_rank_color, status 2 picks up_to_down with
		// app_green, and any other value gives black text and no icon.
		if(strongUsers.get(position).getStatus() == 1){
			drawable = SolralixSeoulApplication.resources.getDrawable(R.drawable.down_to_up);
			viewHolder.upDownSign.setTextColor(SolralixSeoulApplication.resources.getColor(R.color.guess_rank_color));
		}else if(strongUsers.get(position).getStatus() == 2){
			drawable = SolralixSeoulApplication.resources.getDrawable(R.drawable.up_to_down);
			viewHolder.upDownSign.setTextColor(SolralixSeoulApplication.resources.getColor(R.color.app_green));
		}else{
			viewHolder.upDownSign.setTextColor(SolralixSeoulApplication.resources.getColor(R.color.app_black_font));
		}

		// setCompoundDrawables draws nothing unless bounds are set, so the bounds come from the
		// minimum size; the null branch clears an icon left by a recycled row.
		if(drawable != null){
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			viewHolder.upDownSign.setCompoundDrawables(drawable, null, null, null);
		}else{
			viewHolder.upDownSign.setCompoundDrawables(null, null, null, null);
		}

		// A zero count shows empty text rather than "0"; any other value is printed as is.
		if(strongUsers.get(position).getUpOrDownCount() != 0){
			viewHolder.upDownSign.setText(""+strongUsers.get(position).getUpOrDownCount());

		}else{
			viewHolder.upDownSign.setText("");
		}

		int rank = strongUsers.get(position).getRankCount();
		// For ranks 1–3 the number is replaced by a right-side badge: king for 1, silver for 2,
		// cop for 3; only rank 1 also shows signView, white nick text and a violet background.
		if (rank == 1 || rank == 2 || rank == 3) {
			Drawable rankdDrawable = null;
			if (rank == 1) {
				viewHolder.signView.setVisibility(View.VISIBLE);

				viewHolder.nick
						.setTextColor(SolralixSeoulApplication.resources
								.getColor(R.color.app_theme_write_bg));
				viewHolder.strongLayout
						.setBackgroundColor(SolralixSeoulApplication.resources
								.getColor(R.color.app_violet));

				rankdDrawable = SolralixSeoulApplication.resources
						.getDrawable(R.drawable.strong_user_king);

			} else {
				viewHolder.signView.setVisibility(View.GONE);
				viewHolder.nick
						.setTextColor(SolralixSeoulApplication.resources
								.getColor(R.color.app_black_font));
				viewHolder.strongLayout
						.setBackgroundColor(SolralixSeoulApplication.resources
								.getColor(R.color.app_theme_write_bg));

				if (rank == 2) {
					rankdDrawable = SolralixSeoulApplication.resources
							.getDrawable(R.drawable.strong_user_silver);
				} else if (rank == 3) {
					rankdDrawable = SolralixSeoulApplication.resources
							.getDrawable(R.drawable.strong_user_cop);
				}
			}

			// rankdDrawable is non-null here because each of the three ranks assigns one; the zero
			// padding undoes the 10 dp right padding set by the numeric branch.
			rankdDrawable.setBounds(0, 0,
					rankdDrawable.getMinimumWidth(),
					rankdDrawable.getMinimumHeight());
			viewHolder.rank.setPadding(0, 0, 0, 0);
			viewHolder.rank.setCompoundDrawables(null, null,
					rankdDrawable, null);
			viewHolder.rank.setText("");

		} else {

			// Any other rank, including 0 or negative values, is shown as text with 10 dp of right
			// padding converted to pixels, and the badge styling is reset.
			viewHolder.signView.setVisibility(View.GONE);
			viewHolder.nick
					.setTextColor(SolralixSeoulApplication.resources
							.getColor(R.color.app_black_font));
			viewHolder.strongLayout
					.setBackgroundColor(SolralixSeoulApplication.resources
							.getColor(R.color.app_theme_write_bg));
			viewHolder.rank.setCompoundDrawables(null, null, null, null);
			viewHolder.rank.setPadding(0, 0, Utils.dip2px(
					SolralixSeoulApplication.app, 10), 0);
			viewHolder.rank.setText(rank + "");
		}

		// %1$d inserts the reply count into the label, e.g. 7 gives "连续打卡:7天"; rank 1 uses white
		// text to match its violet background.
		String replyCountStr = new String(String.format("连续打卡:%1$d天",
				strongUsers.get(position).getReplyCount()));
		if (rank == 1) {
			viewHolder.replyCount
					.setTextColor(SolralixSeoulApplication.resources
							.getColor(R.color.app_theme_write_bg));
			viewHolder.replyCount.setText(replyCountStr);
		} else {
			viewHolder.replyCount
					.setTextColor(SolralixSeoulApplication.resources
							.getColor(R.color.app_gray_font));
			viewHolder.replyCount.setText(replyCountStr);
		}
		// A new listener is attached on each bind; it captures the final position and reads the
		// user from the list when clicked.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, StubActivity.class);
				Bundle bundle = new Bundle();
				// The request type 101 and the uid as a string travel in a Bundle under the extra
				// "bundle", with the fragment class under "fragment".
				bundle.putInt(MineFragment.REQUEST_TYPE, 101);
				bundle.putString(MineFragment.USER_ID, String.valueOf(strongUsers.get(position).getUid()));
				intent.putExtra("bundle", bundle);
				intent.putExtra("fragment", MineFragment.class);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}
	
	class ViewHolder{
		TextView rank;
		TextView nick;
		TextView replyCount;
		ImageView head;
		RelativeLayout strongLayout;
		View signView;
		TextView upDownSign;
	}
}

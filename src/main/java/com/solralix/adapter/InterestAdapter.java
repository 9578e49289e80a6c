/*
 * Backs an expandable list whose groups are the UserInsterest entries of a list held by reference,
 * not copied, each group's children being that entry's InterestInfo list. Group headers get a
 * fixed title from the group's treate type. Child rows reuse a ViewHolder kept in the view's tag,
 * and each bind resets every listener and badge state it touches, because a recycled row may have
 * shown the other group type. Blinking badges are tracked in mPlayingBadges so pausePlay can clear
 * them. A follow tap goes through LoginHelper and then followDomain's request, whose success
 * broadcasts a reload.
 */
package com.solralix.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solralix.X1038.R;
import com.solralix.entity.DomainInfo;
import com.solralix.entity.InterestInfo;
import com.solralix.entity.UserInfo;
import com.solralix.entity.UserInsterest;
import com.solralix.local.Constants;
import com.solralix.request.BaseJsonRequest;
import com.solralix.seoul.SolralixSeoulApplication;
import com.solralix.utils.BitmapUtil;
import com.solralix.utils.DomainUtils;
import com.solralix.utils.HttpUtil;
import com.solralix.utils.LoginHelper;
import com.solralix.utils.Tool;
import com.solralix.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

/**
 * The interest tab of InterestFragment as an expandable list: one group per UserInsterest, the
 * followed domains (treate type 1, pinned ones first as the fragment orders them) and the
 * recommended ones (treate type 2). A followed row shows its tribe's last chat message and its
 * unread count, whose badge blinks while the list is shown; a long press hands the row to the
 * fragment's pin / unfollow popup. A recommended row has a follow button.
 */
public class InterestAdapter extends BaseExpandableListAdapter {

	/**
	 * Compared against UserInsterest.getTreateType(); any value other than TREATE_FOLLOWED gets
	 * the recommended header title in getGroupView.
	 */
	public static final int TREATE_FOLLOWED = 1;
	public static final int TREATE_RECOMMEND = 2;

	private ArrayList<UserInsterest> mUserInsterests;
	private Context mContext;
	/**
	 * May stay null; the long-press handler checks it before calling.
	 */
	private itemLongClickLitener mLongClickLitener;
	/** The unread badges that are blinking now, so pausePlay can stop them. */
	private Set<View> mPlayingBadges = new HashSet<View>();

	public interface itemLongClickLitener {
		void itemLognClick(UserInsterest userInsterest, int position);
	}

	public InterestAdapter(ArrayList<UserInsterest> userInsterests, Context context) {
		this.mUserInsterests = userInsterests;
		this.mContext = context;
	}

	public void setLongClickLitener(itemLongClickLitener longClickLitener) {
		this.mLongClickLitener = longClickLitener;
	}

	/**
	 * Stops the blinking badges while the list is hidden; they start again when the rows are
	 * drawn anew.
	 */
	public void pausePlay() {
		// Clearing the animation also stops the INFINITE repeat that buildBlink sets, so the set
		// is emptied once every badge in it has been stopped.
		for (View badge : mPlayingBadges) {
			badge.clearAnimation();
		}
		mPlayingBadges.clear();
	}

	/**
	 * Stops the blinking badges for good, when the list goes away.
	 */
	public void stopPlay() {
		pausePlay();
	}

	@Override
	public int getGroupCount() {
		return mUserInsterests.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Expects every group to carry a non-null InterestInfo list, since it is read without a
		// check.
		return mUserInsterests.get(groupPosition).getInterestInfos().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mUserInsterests.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mUserInsterests.get(groupPosition).getInterestInfos().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are just positions, which matches hasStableIds returning false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		TextView title;
		// The group row's tag holds the title TextView itself rather than a holder object.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_interest_group, parent, false);
			title = convertView.findViewById(R.id.interest_group_title);
			convertView.setTag(title);
		} else {
			title = (TextView) convertView.getTag();
		}
		if (mUserInsterests.get(groupPosition).getTreateType() == TREATE_FOLLOWED) {
			title.setText("我关注的星球");
		} else {
			title.setText("推荐星球");
		}
		// The header takes its own taps, so a tap does not collapse the group.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		// Final so the click and long-click handlers below can capture the row's model objects.
		final UserInsterest userInsterest = mUserInsterests.get(groupPosition);
		final InterestInfo interestInfo = userInsterest.getInterestInfos().get(childPosition);
		final DomainInfo domainInfo = interestInfo.getDomainInfo();
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_interest, parent, false);
			holder = new ViewHolder();
			holder.icon = convertView.findViewById(R.id.interest_icon);
			holder.name = convertView.findViewById(R.id.interest_name);
			holder.content = convertView.findViewById(R.id.interest_content);
			holder.unreadCount = convertView.findViewById(R.id.interest_unread_count);
			holder.master = convertView.findViewById(R.id.interest_master);
			holder.follow = convertView.findViewById(R.id.interest_follow);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The master mark shows only when the logged-in user's uid equals the domain master's uid;
		// a null uid hides it.
		String uid = SolralixSeoulApplication.userInfo.getUid();
		holder.master.setVisibility(uid != null && uid.equals(domainInfo.getDomainMaster().getUid())
				? View.VISIBLE : View.GONE);
		holder.name.setText(domainInfo.getName());
		// A tribe's last chat message, when there is one, stands in for the description.
		if (!TextUtils.isEmpty(interestInfo.getCardContent())) {
			holder.content.setText(interestInfo.getCardContent());
		} else {
			holder.content.setText(domainInfo.getDescrp());
		}

		// The icon URL asks for a square one fifth of the screen width, e.g. 216 px on a 1080 px
		// screen, and Picasso then resizes the result to 45 dp.
		String url = BitmapUtil.getRoundAanglePictureUrl(String.valueOf(domainInfo.getIcon()),
				SolralixSeoulApplication.screenWidth / 5, SolralixSeoulApplication.screenWidth / 5, 10, 60, "png");
		Picasso.with(mContext).load(url).placeholder(R.mipmap.default_icon)
				.resize(Tool.dp2px(mContext, 45), Tool.dp2px(mContext, 45)).into(holder.icon);

		// A recycled row may still carry the previous row's blink, so it is stopped and dropped
		// from the set first; the set then holds only badges that really blink.
		holder.unreadCount.clearAnimation();
		mPlayingBadges.remove(holder.unreadCount);
		int unread = interestInfo.getNoReadCount();
		if (unread > 0) {
			holder.unreadCount.setVisibility(View.VISIBLE);
			// The larger background is used from two digits on: 7 gets the small one, 10 the big
			// one. The text is capped, so 150 shows "99+" and 42 shows "42".
			holder.unreadCount.setBackgroundResource(unread >= 10 ? R.mipmap.unread_air_big : R.mipmap.unread_air_small);
			holder.unreadCount.setText(unread > 99 ? "99+" : String.valueOf(unread));
			// Only followed rows blink; a recommended row with unread messages shows a still
			// badge.
			if (userInsterest.getTreateType() == TREATE_FOLLOWED) {
				holder.unreadCount.startAnimation(buildBlink());
				mPlayingBadges.add(holder.unreadCount);
			}
		} else {
			holder.unreadCount.setVisibility(View.GONE);
			// The text is emptied as well, so a later bind never shows a stale count.
			holder.unreadCount.setText("");
		}

		if (userInsterest.getTreateType() == TREATE_RECOMMEND) {
			holder.follow.setVisibility(View.VISIBLE);
			// A domain already followed gets a disabled button and no listener, so it cannot be
			// followed twice from this row.
			if (domainInfo.getAttentionStatus() == DomainInfo.STATUS_ATTENTION) {
				holder.follow.setText("已关注");
				holder.follow.setEnabled(false);
				holder.follow.setOnClickListener(null);
			} else {
				holder.follow.setText("关注");
				holder.follow.setEnabled(true);
				holder.follow.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// mContext is cast to Activity here, so the adapter must be built with an
						// Activity context for this tap to work. followDomain runs as
						// LoginHelper's callback.
						LoginHelper.login((Activity) mContext, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								followDomain(domainInfo);
							}
						});
					}
				});
			}
			// Recommended rows have no long-press action; the listener is cleared because the view
			// may have been a followed row before.
			convertView.setOnLongClickListener(null);
		} else {
			holder.follow.setVisibility(View.GONE);
			holder.follow.setOnClickListener(null);
			// Long press is offered only to logged-in users; otherwise any listener left over from
			// recycling is removed.
			if (SolralixSeoulApplication.userInfo.isLogin == UserInfo.LOGIN) {
				convertView.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						if (mLongClickLitener != null) {
							mLongClickLitener.itemLognClick(userInsterest, childPosition);
						}
						// Returning true consumes the long press, so the row's click handler does
						// not also fire when the finger lifts.
						return true;
					}
				});
			} else {
				convertView.setOnLongClickListener(null);
			}
		}

		// Every row, followed or recommended, opens its domain this way.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The counts are cleared on the model, so the badge is gone the next time the
				// list redraws.
				interestInfo.setNoReadCount(0);
				domainInfo.setNoSeeHouseCount(0);
				DomainUtils.clickCard(mContext, domainInfo, null, domainInfo.getDomainChatGroup());
			}
		});
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Rows handle taps through their own listeners, so the list's own child selection is
		// turned off.
		return false;
	}

	/**
	 * The alpha goes from 1.0 to 0.3 in 800 ms and back, so one full fade out and in takes 1.6 s
	 * and repeats until cleared. A new instance is built for every badge.
	 */
	private Animation buildBlink() {
		AlphaAnimation blink = new AlphaAnimation(1.0f, 0.3f);
		blink.setDuration(800);
		blink.setRepeatMode(Animation.REVERSE);
		blink.setRepeatCount(Animation.INFINITE);
		return blink;
	}

	/**
	 * Follows a recommended domain. On success the lists are reloaded through the same local
	 * broadcast the fragment listens to, so the domain moves to the followed group.
	 */
	private void followDomain(final DomainInfo domainInfo) {
		// Taken before the request so the callback can report how long the call took.
		final long startTime = System.currentTimeMillis();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", SolralixSeoulApplication.userInfo.getUid());
		params.put("token", SolralixSeoulApplication.userInfo.getToken());
		params.put("homelandid", String.valueOf(domainInfo.getId()));
		params.put("planetType", String.valueOf(domainInfo.getPlanetType()));
		// The uid, token, domain id and planet type become the request URL through
		// HttpUtil.buildURL.
		String url = HttpUtil.buildURL(params, Constants.ATTENTION_DOMAIN);
		new AQuery(mContext).ajax(url, BaseJsonRequest.class, new AjaxCallback<BaseJsonRequest>() {
			@Override
			public void callback(String url, BaseJsonRequest object, AjaxStatus status) {
				super.callback(url, object, status);
				// The timing is reported for every response, failed ones included.
				Utils.googleMathEvent(startTime, Constants.ATTENTION_DOMAIN);
				// Success needs a parsed response with status 200. The domain is marked as
				// followed in place, so this row shows it as followed even before the reload
				// arrives.
				if (object != null && object.getStatus() == 200) {
					domainInfo.setAttentionStatus(DomainInfo.STATUS_ATTENTION);
					Toast.makeText(SolralixSeoulApplication.app, "关注成功", Toast.LENGTH_SHORT).show();
					LocalBroadcastManager.getInstance(SolralixSeoulApplication.app)
							.sendBroadcast(new Intent("refresh_domain_action"));
				} else {
					// On failure the server's message is shown when there is a response, otherwise
					// a generic failure text.
					Toast.makeText(SolralixSeoulApplication.app,
							object != null ? object.getMessage() : "关注失败", Toast.LENGTH_SHORT).show();
				}
			}
		}, new BaseJsonRequest() {
			@Override
			public void parse(JSONObject json) {
				parseBaseConstructure(json);
			}
		});
	}

	/**
	 * Cached in each child row's tag so getChildView finds the views without searching again.
	 */
	class ViewHolder {
		ImageView icon;
		TextView name;
		TextView content;
		TextView unreadCount;
		View master;
		TextView follow;
	}
}

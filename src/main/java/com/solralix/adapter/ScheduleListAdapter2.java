/*
 * Binds schedule groups and their domain entries to an expandable list. Each group is a UISchedule
 * whose description fills the header row and whose domain list supplies the child rows. A group of
 * type 0 shows its children in a compact card layout; any other type uses a follow layout that
 * also shows city, dates, view count and an enrollment status button. In both layouts a row tap
 * clears the entry's unread count and opens the card through DomainUtils. In the follow layout,
 * applying calls ApplyListener after a login check, and a long press calls ItemLongClickLitener
 * for groups of type 1.
 */
package com.solralix.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solralix.X1038.R;
import com.solralix.entity.DomainInfo;
import com.solralix.entity.ScheduleDomainInfo;
import com.solralix.request.impl.ScheduleListRequest.UISchedule;
import com.solralix.seoul.SolralixSeoulApplication;
import com.solralix.utils.BitmapUtil;
import com.solralix.utils.DomainUtils;
import com.solralix.utils.LoginHelper;
import com.solralix.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ScheduleListAdapter2 extends BaseExpandableListAdapter{
	private Context mContext;
	/**
	 * The constructor replaces this with the caller's list reference, so the adapter reads that
	 * list directly and the caller's edits appear after notifyDataSetChanged.
	 */
	List<UISchedule> mList = new ArrayList<UISchedule>();
	private ApplyListener mAppListener;

	class DomainViewHolder {
		TextView domainName;
		TextView domainCount;
		ImageView domainIcon;
		TextView unReadCount;
		ImageView domainMaster;
	}

	public interface ApplyListener {
		public void apply(String id);
	}
	
	public interface ItemLongClickLitener{
		public void itemLongClickLitener(DomainInfo domain,int groupPosition,int childPosition);
	}
	
	/**
	 * Called without a null check when a type-1 row is long-pressed, so it must be set before such
	 * rows are shown.
	 */
	ItemLongClickLitener longClickLitener;

	/**
	 * Optional: the apply callback checks for null at tap time, so leaving it unset only makes the
	 * apply button do nothing after login.
	 */
	public void setmAppListener(ApplyListener mAppListener) {
		this.mAppListener = mAppListener;
	}
	
	public void setLongClickLitener(ItemLongClickLitener longClickLitener){
		this.longClickLitener = longClickLitener;
	}

	public ScheduleListAdapter2(Context mContext, List<UISchedule> list) {
		super();
		this.mContext = mContext;
		this.mList = list;
	}

	@Override
	public int getGroupCount() {
		return mList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Requires every group's domain list to be non-null; an empty list gives a group with no
		// children.
		return mList.get(groupPosition).getDomainInfos().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return  mList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return   mList.get(groupPosition).getDomainInfos().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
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
	public int getChildTypeCount() {
		return 2;
	}
	
	@Override
	public int getChildType(int groupPosition, int childPosition) {
		UISchedule uiSchedule = mList.get(groupPosition);
		int type = uiSchedule.getType();
		if (type == 0) {
			type = 0;
		} else {
			type = 1;
		}
		return type;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		TextView textView;
		// The header layout holds a single label, so the TextView itself is stored as the tag
		// instead of a holder object.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.interest_group, null);
			textView = (TextView) convertView.findViewById(R.id.group_pro);
			convertView.setTag(textView);
		} else {
			textView = (TextView) convertView.getTag();
		}
		textView.setText(mList.get(groupPosition).getDescr());
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		
		});
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		UISchedule uiSchedule = mList.get(groupPosition);
		// The cast requires each group's domain list to hold ScheduleDomainInfo instances; any
		// other DomainInfo subclass throws ClassCastException here.
		final ScheduleDomainInfo domain = (ScheduleDomainInfo) uiSchedule.getDomainInfos()
				.get(childPosition);

		DomainViewHolder holder = null;
		ScheduleFollowViewHolder followholder = null;

		// The same type picks the layout on inflation and the holder class on reuse; the tag casts
		// below rely on the list recycling child views per getChildType value.
		final int viewType = getChildType(groupPosition, childPosition);

		if (null == convertView) {
			switch (viewType) {
			case 0:
				holder = new DomainViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.schedule_item2, null);
				holder.domainName = (TextView) convertView
						.findViewById(R.id.plant_name);
				holder.domainCount = (TextView) convertView
						.findViewById(R.id.plant_content_count);
				holder.domainIcon = (ImageView) convertView
						.findViewById(R.id.plant_icon);
				holder.unReadCount = (TextView) convertView
						.findViewById(R.id.unread_count);
				holder.domainMaster = (ImageView) convertView
						.findViewById(R.id.planet_master);
				convertView.setTag(holder);
				break;
			case 1:
			case 2:
				followholder = new ScheduleFollowViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.schedule_follow_item, null);

				followholder.scheduleNameView = (TextView) convertView
						.findViewById(R.id.plant_name);
				followholder.scheduleDescr = (TextView) convertView
						.findViewById(R.id.schedule_descr);
				followholder.domainIcon = (ImageView) convertView
						.findViewById(R.id.plant_icon);
				followholder.unReadCount = (TextView) convertView
						.findViewById(R.id.unread_count);
				followholder.viewCount = (TextView) convertView
						.findViewById(R.id.schedule_viewCount);
				followholder.domainMaster = (ImageView) convertView
						.findViewById(R.id.planet_master);
				followholder.scheduleStautsView = (TextView) convertView
						.findViewById(R.id.schedule_stauts);
				convertView.setTag(followholder);
				break;
			default:
				break;
			}
		} else {
			switch (viewType) {
			case 0:
				holder = (DomainViewHolder) convertView.getTag();
				break;
			case 1:
			case 2:
				followholder = (ScheduleFollowViewHolder) convertView.getTag();
				break;

			default:
				break;
			}
		}

		switch (viewType) {
		case 0:

			// The master icon shows only when the logged-in user's uid equals the domain master's
			// uid; both the user info and the domain master must be non-null.
			if (SolralixSeoulApplication.userInfo.getUid().equals(
					domain.getDomainMaster().getUid())) {
				holder.domainMaster.setVisibility(View.VISIBLE);
			} else {
				holder.domainMaster.setVisibility(View.GONE);
			}
			holder.domainName.setText(domain.getName());
			holder.domainCount.setText(domain.getDescrp());

			// The cover is requested at half the screen width with a 16:9 portrait height, using
			// integer math: for a 1080 px screen that is 540 and 540 * 16 / 9 = 960.
			String planetTypeUrl = BitmapUtil.getPicUrl(domain.getCoverId(),
					SolralixSeoulApplication.screenWidth / 2,
					SolralixSeoulApplication.screenWidth / 2 * 16 / 9, 60, "jpg");
			Picasso.with(SolralixSeoulApplication.app).load(planetTypeUrl).placeholder(R.mipmap.default_icon).into(holder.domainIcon);

			int unreadCount = domain.getNoSeeHouseCount();
			// Badge rules: 7 shows "7" on the small background, 42 shows "42" on the big one, 150
			// shows "99+" on the big one, and 0 or less hides the badge and clears its text.
			if (unreadCount > 0) {
				holder.unReadCount.setVisibility(View.VISIBLE);
				if (unreadCount >= 10) {
					holder.unReadCount
							.setBackgroundResource(R.mipmap.unread_air_big);
					if (unreadCount > 99) {
						holder.unReadCount.setText(99 + "+");
					} else {
						holder.unReadCount.setText(String.valueOf(unreadCount));
					}
				} else {
					holder.unReadCount
							.setBackgroundResource(R.mipmap.unread_air_small);
					holder.unReadCount.setText(String.valueOf(unreadCount));
				}
			} else {
				holder.unReadCount.setVisibility(View.GONE);
				holder.unReadCount.setText("");
			}
			// Bound last so the click handler captures this row's entity, replacing any handler
			// left on a recycled view.
			setForwardEvent(convertView, domain);
			break;
		case 1:
		case 2:
			// Same master-icon and unread-badge rules as the compact layout, applied to the follow
			// holder.
			if (SolralixSeoulApplication.userInfo.getUid().equals(
					domain.getDomainMaster().getUid())) {
				followholder.domainMaster.setVisibility(View.VISIBLE);
			} else {
				followholder.domainMaster.setVisibility(View.GONE);
			}
			followholder.scheduleNameView.setText(domain.getName());
			// The description is the city, a space, then the start–end span formatted by
			// Utils.getDateDurationStr.
			followholder.scheduleDescr.setText(domain.getCity()+ " " + Utils.getDateDurationStr(domain.getStartTime(), domain.getEndTime()));
			
			String planetCoverUrl = BitmapUtil.getPicUrl(domain.getCoverId(),
					SolralixSeoulApplication.screenWidth / 2,
					SolralixSeoulApplication.screenWidth / 2 * 16 / 9, 60, "jpg");
			Picasso.with(SolralixSeoulApplication.app).load(planetCoverUrl).placeholder(R.mipmap.default_icon).into(followholder.domainIcon);

			int unreadCountValue = domain.getNoSeeHouseCount();
			if (unreadCountValue > 0) {
				followholder.unReadCount.setVisibility(View.VISIBLE);
				if (unreadCountValue >= 10) {
					followholder.unReadCount
							.setBackgroundResource(R.mipmap.unread_air_big);
					if (unreadCountValue > 99) {
						followholder.unReadCount.setText(99 + "+");
					} else {
						followholder.unReadCount.setText(String.valueOf(unreadCountValue));
					}
				} else {
					followholder.unReadCount
							.setBackgroundResource(R.mipmap.unread_air_small);
					followholder.unReadCount.setText(String.valueOf(unreadCountValue));
				}
			} else {
				followholder.unReadCount.setVisibility(View.GONE);
				followholder.unReadCount.setText("");
			}

			followholder.viewCount.setText(String.valueOf(domain.getViewCount()));

			// Enrollment 0 and 10 show a grey, disabled status with the applying background, and
			// 20 shows a green, enabled apply button; other values leave the status view as it
			// was.
			int enroll = domain.getEnroll();
			switch (enroll) {
			case 0:
				followholder.scheduleStautsView.setText("审核中");
				followholder.scheduleStautsView
						.setTextColor(SolralixSeoulApplication.resources
								.getColor(R.color.hint_color));
				followholder.scheduleStautsView
						.setBackgroundResource(R.drawable.schedule_appling);
				// Disabling keeps a click listener left from an earlier enroll-20 binding of this
				// recycled view from firing.
				followholder.scheduleStautsView.setEnabled(false);
				break;
			case 10:
				followholder.scheduleStautsView.setText("已报名");
				followholder.scheduleStautsView
						.setBackgroundResource(R.drawable.schedule_appling);
				followholder.scheduleStautsView
						.setTextColor(SolralixSeoulApplication.resources
								.getColor(R.color.hint_color));
				followholder.scheduleStautsView.setEnabled(false);
				break;
			case 20:
				followholder.scheduleStautsView.setText("报名");
				followholder.scheduleStautsView
						.setTextColor(SolralixSeoulApplication.resources
								.getColor(R.color.app_green));
				followholder.scheduleStautsView
						.setBackgroundResource(R.drawable.schedule_apply);
				followholder.scheduleStautsView.setEnabled(true);
				// The tap goes through LoginHelper.login, whose callback sends the domain id as a
				// string to the apply listener; mContext must be an Activity or this cast throws.
				followholder.scheduleStautsView
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								LoginHelper.login((Activity) mContext,
										new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												if (mAppListener != null) {
													mAppListener.apply(String
															.valueOf(domain
																	.getId()));
												}
											}
										});
							}
						});
				break;
			default:
				break;
			}
			
			// Only type-1 groups get a long-press handler; clearing it otherwise stops a recycled
			// row from keeping one bound to another entry.
			if(uiSchedule.getType()==1){
				convertView.setOnLongClickListener(new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						longClickLitener.itemLongClickLitener(domain,groupPosition,childPosition);
						return true;
					}
				});
			}else{
				convertView.setOnLongClickListener(null);
			}
			
			setForwardEvent(convertView, domain);
			break;

		default:
			break;
		}
		return convertView;
	}

	/**
	 * Returning false means the list does not treat child rows as selectable; their taps are
	 * handled by the listener set in setForwardEvent.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	class ScheduleFollowViewHolder {
		TextView scheduleNameView;
		TextView scheduleDescr;
		ImageView domainIcon;
		TextView unReadCount;
		TextView viewCount;
		ImageView domainMaster;
		TextView scheduleStautsView;
	}

	/**
	 * The unread count is zeroed on the entity itself before opening the card, so the badge
	 * disappears the next time this row is bound.
	 */
	protected void setForwardEvent(View convertView, final DomainInfo info) {
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				info.setNoSeeHouseCount(0);
				DomainUtils.clickCard(mContext, info, null, info
						.getDomainChatGroup());
			}
		});
	}
}

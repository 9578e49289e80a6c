package com.solralix.adapter;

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
import com.solralix.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * "My events" of MyScheduleFragment as an expandable list: one group per UISchedule (type 0 the
 * meetings the user signed up for, 1 the followed ones, 2 the recommended ones), with its
 * ScheduleDomainInfo rows as children. Type 0 rows show the description; the other types show
 * city, dates, views and the enrollment state. Only followed rows (type 1) can be long-pressed,
 * because pinning and unfollowing apply to them.
 */
public class ScheduleListAdapter extends BaseExpandableListAdapter {

	private Context mContext;
	/** The caller's own list; the caller refills it and calls notifyDataSetChanged. */
	private List<UISchedule> mList;
	private ItemLongClickLitener longClickLitener;

	public interface ItemLongClickLitener {
		public void itemLongClickLitener(DomainInfo domain, int groupPosition, int childPosition);
	}

	public ScheduleListAdapter(Context context, List<UISchedule> list) {
		this.mContext = context;
		this.mList = list;
	}

	public void setLongClickLitener(ItemLongClickLitener longClickLitener) {
		this.longClickLitener = longClickLitener;
	}

	@Override
	public int getGroupCount() {
		return mList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mList.get(groupPosition).getDomainInfos().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mList.get(groupPosition).getDomainInfos().get(childPosition);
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
		return mList.get(groupPosition).getType() == 0 ? 0 : 1;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		TextView textView;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_schedule_list_group, parent, false);
			textView = (TextView) convertView.findViewById(R.id.schedule_group_title);
			convertView.setTag(textView);
		} else {
			textView = (TextView) convertView.getTag();
		}
		textView.setText(mList.get(groupPosition).getDescr());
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
		UISchedule uiSchedule = mList.get(groupPosition);
		final ScheduleDomainInfo domain = uiSchedule.getDomainInfos().get(childPosition);
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_schedule_list, parent, false);
			holder = new ViewHolder();
			holder.cover = (ImageView) convertView.findViewById(R.id.schedule_cover);
			holder.name = (TextView) convertView.findViewById(R.id.schedule_name);
			holder.descr = (TextView) convertView.findViewById(R.id.schedule_descr);
			holder.unreadCount = (TextView) convertView.findViewById(R.id.schedule_unread_count);
			holder.master = convertView.findViewById(R.id.schedule_master);
			holder.viewCount = (TextView) convertView.findViewById(R.id.schedule_view_count);
			holder.status = (TextView) convertView.findViewById(R.id.schedule_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String uid = SolralixSeoulApplication.userInfo.getUid();
		holder.master.setVisibility(uid != null && uid.equals(domain.getDomainMaster().getUid())
				? View.VISIBLE : View.GONE);
		holder.name.setText(domain.getName());

		String coverUrl = BitmapUtil.getPicUrl(domain.getCoverId(),
				SolralixSeoulApplication.screenWidth / 2,
				SolralixSeoulApplication.screenWidth / 2 * 16 / 9, 60, "jpg");
		Picasso.with(SolralixSeoulApplication.app).load(coverUrl)
				.placeholder(R.mipmap.default_icon).into(holder.cover);

		int unread = domain.getNoSeeHouseCount();
		if (unread > 0) {
			holder.unreadCount.setVisibility(View.VISIBLE);
			holder.unreadCount.setBackgroundResource(unread >= 10 ? R.mipmap.unread_air_big : R.mipmap.unread_air_small);
			holder.unreadCount.setText(unread > 99 ? "99+" : String.valueOf(unread));
		} else {
			holder.unreadCount.setVisibility(View.GONE);
			holder.unreadCount.setText("");
		}

		if (getChildType(groupPosition, childPosition) == 0) {
			holder.descr.setText(domain.getDescrp());
			holder.viewCount.setVisibility(View.GONE);
			holder.status.setVisibility(View.GONE);
		} else {
			String city = Utils.IsEmptyOrNullString(domain.getCity()) ? "" : domain.getCity() + " ";
			holder.descr.setText(city + Utils.getDateDurationStr(domain.getStartTime(), domain.getEndTime()));
			holder.viewCount.setVisibility(View.VISIBLE);
			holder.viewCount.setText(String.valueOf(domain.getViewCount()));
			holder.status.setVisibility(View.VISIBLE);
			// 0 is under review, 10 signed up, 20 open for sign-up (done on the event's page).
			switch (domain.getEnroll()) {
			case 0:
				holder.status.setText("审核中");
				holder.status.setTextColor(SolralixSeoulApplication.resources.getColor(R.color.hint_color));
				break;
			case 10:
				holder.status.setText("已报名");
				holder.status.setTextColor(SolralixSeoulApplication.resources.getColor(R.color.hint_color));
				break;
			case 20:
				holder.status.setText("报名");
				holder.status.setTextColor(SolralixSeoulApplication.resources.getColor(R.color.app_green));
				break;
			default:
				holder.status.setVisibility(View.GONE);
				break;
			}
		}

		if (uiSchedule.getType() == 1) {
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (longClickLitener != null) {
						longClickLitener.itemLongClickLitener(domain, groupPosition, childPosition);
					}
					return true;
				}
			});
		} else {
			convertView.setOnLongClickListener(null);
		}

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The badge is cleared on the model, so it is gone the next time the list redraws.
				domain.setNoSeeHouseCount(0);
				DomainUtils.clickCard(mContext, domain, null, domain.getDomainChatGroup());
			}
		});
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	class ViewHolder {
		ImageView cover;
		TextView name;
		TextView descr;
		TextView unreadCount;
		View master;
		TextView viewCount;
		TextView status;
	}
}

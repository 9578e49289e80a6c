/*
 * Backs a grid in one of two modes fixed by the constructor: guest mode reads mCards and
 * attachment mode reads mAttachments, while the other list stays null, so every list access is
 * routed through mType. Each cell is either the caller's add placeholder, recognised by its
 * schedule type, or a real item with a delete mark. All three kinds of tap go to one optional
 * listener together with the cell's position. The lists are held by reference, so the caller edits
 * them and then calls notifyDataSetChanged.
 */
package com.solralix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solralix.X1038.R;
import com.solralix.entity.MailCard;
import com.solralix.entity.ScheduleAttachment;
import com.solralix.seoul.SolralixSeoulApplication;
import com.solralix.utils.BitmapUtil;
import com.solralix.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The guest and attachment grids of CreateScheduleActivity. One adapter shows either the guests'
 * cards (type 1) or the attachments (type 0). The caller keeps one "add" placeholder in its list:
 * a MailCard whose schedule type is 1011 or a ScheduleAttachment whose schedule type is 1010.
 * Tapping the placeholder asks the caller to add an item; the mark on any other cell asks it to
 * remove that item.
 */
public class ScheduleGridAdapter extends BaseAdapter {

	public static final int TYPE_ATTACHMENT = 0;
	public static final int TYPE_GUEST = 1;

	/**
	 * Schedule-type markers of the placeholder items; any other schedule type is drawn as a real
	 * item.
	 */
	private static final int GUEST_ADD_TYPE = 1011;
	private static final int ATTACHMENT_ADD_TYPE = 1010;

	private Context mContext;
	private int mType;
	private ArrayList<MailCard> mCards;
	private ArrayList<ScheduleAttachment> mAttachments;
	private clickItemListener mClickListener;

	public interface clickItemListener {
		/** The guest placeholder was tapped. */
		void clickMailCard(int position);

		/** The attachment placeholder was tapped. */
		void clickAttechment(int position, View clickView);

		/** An item's delete mark was tapped; scheduleType is 0 for attachments, 1 for guests. */
		void deleteItem(int scheduleType, int position);
	}

	/**
	 * Stores only the card list, so it suits guest mode; the two-argument constructor below sets
	 * attachment mode itself.
	 */
	public ScheduleGridAdapter(ArrayList<MailCard> cards, Context context, int type) {
		this.mCards = cards;
		this.mContext = context;
		this.mType = type;
	}

	public ScheduleGridAdapter(ArrayList<ScheduleAttachment> attachments, Context context) {
		this.mAttachments = attachments;
		this.mContext = context;
		this.mType = TYPE_ATTACHMENT;
	}

	public void setClickListener(clickItemListener listener) {
		this.mClickListener = listener;
	}

	@Override
	public int getCount() {
		// Counts whichever list the mode uses, placeholder included.
		return mType == TYPE_GUEST ? mCards.size() : mAttachments.size();
	}

	@Override
	public Object getItem(int position) {
		return mType == TYPE_GUEST ? mCards.get(position) : mAttachments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_schedule_grid, parent, false);
			holder = new ViewHolder();
			holder.icon = convertView.findViewById(R.id.schedule_grid_icon);
			holder.name = convertView.findViewById(R.id.schedule_grid_name);
			holder.delete = convertView.findViewById(R.id.schedule_grid_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (mType == TYPE_GUEST) {
			MailCard card = mCards.get(position);
			// The placeholder shows the add icon and text and asks the caller to add a guest when
			// tapped.
			if (card.getScheduleType() == GUEST_ADD_TYPE) {
				showAddCell(holder, "添加嘉宾");
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mClickListener != null) {
							mClickListener.clickMailCard(position);
						}
					}
				});
			} else {
				holder.delete.setVisibility(View.VISIBLE);
				holder.name.setText(card.getName());
				// The head URL asks for one fifth of the screen width, e.g. 216 px on a 1080 px
				// screen, and the image is drawn through the app's circle transformation.
				String url = BitmapUtil.getPicUrl(String.valueOf(card.getHead()),
						SolralixSeoulApplication.screenWidth / 5, "png");
				Picasso.with(SolralixSeoulApplication.app).load(url)
						.placeholder(R.drawable.default_head)
						.transform(SolralixSeoulApplication.mCircleTransformation)
						.into(holder.icon);
				// Real cells drop the click listener, since a recycled view may have been the
				// placeholder.
				convertView.setOnClickListener(null);
			}
		} else {
			ScheduleAttachment attachment = mAttachments.get(position);
			if (attachment.getScheduleType() == ATTACHMENT_ADD_TYPE) {
				showAddCell(holder, "添加附件");
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mClickListener != null) {
							// The tapped cell view is passed along with the position.
							mClickListener.clickAttechment(position, v);
						}
					}
				});
			} else {
				holder.delete.setVisibility(View.VISIBLE);
				holder.name.setText(attachment.getAttachmentName());
				holder.icon.setImageResource(getFileIcon(attachment.getAttachmentName()));
				convertView.setOnClickListener(null);
			}
		}

		// Set on every cell, but the mark is hidden on the placeholder, so only real items can be
		// deleted. mType is passed as scheduleType and matches the interface's 0 and 1 because
		// those are the TYPE constants' values.
		holder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mClickListener != null) {
					mClickListener.deleteItem(mType, position);
				}
			}
		});
		return convertView;
	}

	private void showAddCell(ViewHolder holder, String text) {
		// Cancels any pending head load for a recycled icon; without it a late guest picture could
		// replace the add icon.
		Picasso.with(SolralixSeoulApplication.app).cancelRequest(holder.icon);
		holder.icon.setImageResource(R.mipmap.add_more);
		holder.name.setText(text);
		holder.delete.setVisibility(View.GONE);
	}

	/**
	 * The file-type icon by the name's extension: Word, PDF, PowerPoint or Excel; other files show
	 * the Word icon.
	 */
	private int getFileIcon(String fileName) {
		// An empty or null name, or a null suffix, yields an empty suffix and so the Word icon.
		// Matching ignores case, so a suffix of PPTX gets the PowerPoint icon.
		String suffix = Utils.IsEmptyOrNullString(fileName) ? "" : Utils.getSuffix(fileName);
		if (suffix == null) {
			suffix = "";
		}
		if (suffix.equalsIgnoreCase("pdf")) {
			return R.drawable.icon_pdf;
		} else if (suffix.equalsIgnoreCase("ppt") || suffix.equalsIgnoreCase("pptx")) {
			return R.drawable.icon_ppt;
		} else if (suffix.equalsIgnoreCase("xls") || suffix.equalsIgnoreCase("xlsx")) {
			return R.drawable.icon_excel;
		}
		return R.drawable.icon_word;
	}

	/**
	 * Cached in each cell's tag so getView finds the views without searching again.
	 */
	class ViewHolder {
		ImageView icon;
		TextView name;
		View delete;
	}
}

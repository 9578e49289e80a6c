/*
 * Binds schedule entries into list rows; row 0 uses a header layout with a cover image
 * (ScheduleHolderEx, which extends ScheduleHolder), and every other row uses the plain list
 * layout. Holders are kept in view tags and refilled by putDataToView on each getView. Binding
 * shows or hides controls by whether the current user owns the schedule and by its status, builds
 * guest and attachment subviews, and wires clicks: modify and delete go to the
 * clickScheduleListener, delete also sends a server request, add-to-calendar keeps a schedule-id
 * to event-id map in shared preferences, and attachments are downloaded to a local file and
 * opened.
 */
package com.solralix.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solralix.X1038.R;
import com.solralix.entity.MailCard;
import com.solralix.entity.ScheduleAttachment;
import com.solralix.entity.ScheduleInfo;
import com.solralix.local.SharePrefrenceUtils;
import com.solralix.request.BaseJsonRequest;
import com.solralix.request.InitRequest;
import com.solralix.seoul.SolralixSeoulApplication;
import com.solralix.seoul.ScheduleLocationActivity;
import com.solralix.utils.BitmapUtil;
import com.solralix.utils.CalendarUtils;
import com.solralix.utils.DialogUtils;
import com.solralix.utils.HttpUtil;
import com.solralix.utils.Utils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class ScheduleAdapter extends BaseAdapter{
	
	private Context mContext;
	
	private clickScheduleListener clickListener;

	/**
	 * The constructor swaps in the caller's list reference; getView reads it directly by position.
	 */
	private ArrayList<ScheduleInfo> scheduleInfos = new ArrayList<ScheduleInfo>();
	
	/**
	 * Shared by all rows: set in an add-calendar click and read in that click's calendar callback
	 * to choose the toast text.
	 */
	boolean isExist = false;
	

	public void setonClickScheduleListener(clickScheduleListener clickListener) {
		this.clickListener = clickListener;
	}

	public ScheduleAdapter(ArrayList<ScheduleInfo> scheduleInfos, Context mContext) {
		this.scheduleInfos = scheduleInfos;
		this.mContext = mContext;
	}
	@Override
	public int getCount() {
		return scheduleInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return scheduleInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * ListView only passes back a convertView inflated for the same view type, so the tag cast in
	 * the else branch matches the holder created here. The default branches are never reached,
	 * since getItemViewType returns only 0 or 1.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ScheduleHolder scheduleHolder = null;
		ScheduleHolderEx scheduleHolderEx = null;
		if (convertView == null) {
			switch (getItemViewType(position)) {
			case 0:
				scheduleHolderEx = new ScheduleHolderEx();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.schedule_header_item, null);
				scheduleHolderEx.initView(convertView);
				convertView.setTag(scheduleHolderEx);
				break;
			case 1:
				scheduleHolder = new ScheduleHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.schedule_list_item, null);
				scheduleHolder.initView(convertView);
				convertView.setTag(scheduleHolder);
				break;
			default:
				break;
			}
			
		}else {
			
			switch (getItemViewType(position)) {
				case 0:
					scheduleHolderEx = (ScheduleHolderEx) convertView.getTag();
					break;
				case 1:
					scheduleHolder = (ScheduleHolder) convertView.getTag();
					break;
				default:
					break;
			}
		}
		
		switch (getItemViewType(position)) {
			case 0:
				scheduleHolderEx.putDataToView(position);
				break;
			case 1:
				scheduleHolder.putDataToView(position);
				break;
			default:
				break;
		}
		return convertView;
		
	}

	@Override
	public int getItemViewType(int position) {
		// The first row is the header, for example position 0 gives type 0 and position 3 gives
		// type 1.
		return position == 0 ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}



	class ScheduleHolder{
		TextView scheduleTitle, scheduleContent,
		scheduleTime, addCalendar;
		View deleteSchedule, modifySchedule;
		View scheduleAddrss;
		View scheduleTopLine;
		View schedulePoint;
		View scheduleBottomLine;
		LinearLayout scheduleGuestLayout, attchementLayoutContainer;
		LinearLayout scheduleAttechmentLayout;
		public void initView(View convertView){
			AQuery aQuery = new AQuery(convertView);
			scheduleTime = aQuery.id(R.id.schedule_time).getTextView();
			scheduleTitle = aQuery.id(R.id.schedule_title).getTextView();
			scheduleAddrss = aQuery.id(R.id.schedule_address).getImageView();
			scheduleContent = aQuery.id(R.id.schedule_content).getTextView();
			modifySchedule = aQuery.id(R.id.modify_schedule).getView();
			deleteSchedule = aQuery.id(R.id.delete_schedule).getView();
			addCalendar = aQuery.id(R.id.add_calendar).getTextView();
			scheduleTopLine = aQuery.id(R.id.schedule_top_line).getView();
			schedulePoint = aQuery.id(R.id.schedule_point).getView();
			scheduleBottomLine = aQuery.id(R.id.schedule_bottom_line).getView();
			scheduleGuestLayout = (LinearLayout) aQuery.id(R.id.guest_layout).getView();
			attchementLayoutContainer = (LinearLayout) aQuery.id(R.id.attechment_layout_container).getView();
			scheduleAttechmentLayout = (LinearLayout) aQuery.id(R.id.attechment_layout).getView();
		}
		
		public void putDataToView(int position){
			final ScheduleInfo scheduleInfo = scheduleInfos.get(position);
			scheduleTime.setText(Utils.getTimeDurationStr(scheduleInfo.getScheduleSData(), scheduleInfo.getScheduleEData()));
			// With a single schedule, the timeline line below the dot is hidden.
			if (scheduleInfos.size() == 1) {
				scheduleBottomLine.setVisibility(View.INVISIBLE);
			}else {
				scheduleBottomLine.setVisibility(View.VISIBLE);
			}
			schedulePoint.setBackgroundResource(R.drawable.icon_point);
			scheduleTitle.setText(scheduleInfo.getScheduleTitle());
			// status 15 means the schedule has ended
			if (scheduleInfo.getUserId().equals(SolralixSeoulApplication.userInfo.getUid())) {
				deleteSchedule.setVisibility(View.VISIBLE);
				addCalendar.setVisibility(View.GONE);
				if (scheduleInfo.getScheduleStatus() == 15) {
					modifySchedule.setVisibility(View.GONE);
				}else {
					modifySchedule.setVisibility(View.VISIBLE);
				}
			}else {
				deleteSchedule.setVisibility(View.GONE);
				modifySchedule.setVisibility(View.GONE);
				addCalendar.setVisibility(View.VISIBLE);
				if (scheduleInfo.getScheduleStatus() == 15) {
					addCalendar.setEnabled(false);
					addCalendar.setBackgroundResource(R.drawable.schedule_editor_overtime_bg);
					addCalendar.setText("已结束");
					addCalendar.setTextColor(SolralixSeoulApplication.resources.getColor(R.color.hint_color));
				}else {
					addCalendar.setEnabled(true);
					addCalendar.setBackgroundResource(R.drawable.schedule_editor_round_bg);
					addCalendar.setText("添加到日历");
					addCalendar.setTextColor(SolralixSeoulApplication.resources.getColor(R.color.app_violet));
				}
			}
			
			if (!Utils.IsEmptyOrNullString(scheduleInfo.getScheduleDesc())) {
				scheduleContent.setVisibility(View.VISIBLE);
				scheduleContent.setText(scheduleInfo.getScheduleDesc());
			}else {
				scheduleContent.setVisibility(View.GONE);
			}
			// Coordinates of exactly 0,0 count as no location, so the address button is hidden.
			if (scheduleInfo.getLatitude() == 0 && scheduleInfo.getLongitude() == 0) {
				scheduleAddrss.setVisibility(View.GONE);
			}else {
				scheduleAddrss.setVisibility(View.VISIBLE);
			}
			
			if (scheduleInfo.getGuestUsers().size() > 0) {
				scheduleGuestLayout.setVisibility(View.VISIBLE);
				// Rows are recycled, so guest views left from the previous schedule bound to this
				// row are cleared before new ones are added.
				scheduleGuestLayout.removeAllViews();
				for (int i = 0; i < scheduleInfo.getGuestUsers().size(); i++) {
					ScheduleGuestView scheduleGuestView = new ScheduleGuestView();
					// Kept final so each guest's click opens the profile dialog for that guest's
					// own card.
					final MailCard mailCard = (MailCard) scheduleInfo.getGuestUsers().get(i);
					scheduleGuestView.putDataToView((MailCard) scheduleInfo.getGuestUsers().get(i));
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					// Layout param margins are in pixels, not density-independent units.
					lp.topMargin = 15;
					lp.rightMargin = 5;
					scheduleGuestView.guestView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							DialogUtils.showProfileDialog(mContext, mailCard).show();
						}
					});
					scheduleGuestLayout.addView(scheduleGuestView.guestView, lp);
				}
			}else {
				scheduleGuestLayout.setVisibility(View.GONE);
			}
			
			if (scheduleInfo.getScheduleAffix().size() > 0) {
				scheduleAttechmentLayout.setVisibility(View.VISIBLE);
				// Only the inner container is cleared; the outer layout is what gets shown or
				// hidden.
				attchementLayoutContainer.removeAllViews();
				for (int i = 0; i < scheduleInfo.getScheduleAffix().size(); i++) {
					ScheduleAttechmentView  attechmentView = new ScheduleAttechmentView(i);
					attechmentView.putDataToView((ScheduleAttachment)scheduleInfo.getScheduleAffix().get(i));
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.leftMargin = 15;
					attchementLayoutContainer.addView(attechmentView.mentView, lp);
				}
			}else {
				scheduleAttechmentLayout.setVisibility(View.GONE);
			}
			
			modifySchedule.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (clickListener != null) {
						clickListener.modifySchedule(scheduleInfo);
					}
					
				}
			});
			
			deleteSchedule.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// On confirm, the listener is told first and then the server request is sent.
					// A failed request only shows a toast, and the listener is not told again.
					DialogUtils.buildEnsureDialog(mContext, "提示", "确定要删除吗？", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (clickListener != null) {
								clickListener.deleteSchedule(scheduleInfo);
							}
							deleteSchedulce(scheduleInfo);
						}
					}).show();
				}
			});
			
			addCalendar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Reads the stored map from schedule id to system calendar event id; it may be
					// null when nothing is saved.
					HashMap<String, String> scheduleIdsMap = SharePrefrenceUtils.readObject(SolralixSeoulApplication.app);
					// Reset on each click, because the field is shared across rows.
					isExist = false;
					// an existing calendar event for this schedule is replaced
					if (scheduleIdsMap != null) {
						String eventId = scheduleIdsMap.get(String.valueOf(scheduleInfo.getId()));
						if (!TextUtils.isEmpty(eventId)) {
							CalendarUtils.deleteCalendarEvent(SolralixSeoulApplication.app, eventId);
							// Marks a replacement so the success toast says the event was updated
							// rather than added.
							isExist = true;
						}
					}
					CalendarUtils.obtain(mContext, scheduleInfo).makeCalendarEvent(new CalendarUtils.makeCalendarLitener() {
						
						@Override
						public void makeResult(int resultCode, long eventId) {
							// 100: event created, 101: creation failed
							if (resultCode == 100) {
								// Adds to the map read at click time, or to a new one if none was
								// stored, and then writes the whole map back.
								HashMap<String, String> idsMap = scheduleIdsMap != null ? scheduleIdsMap : new HashMap<String, String>();
								idsMap.put(String.valueOf(scheduleInfo.getId()), String.valueOf(eventId));
								String msg;
								if (isExist) {
									msg = "已经更新到系统日历";
								}else {
									msg = "已经成功添加到系统日历";
								}
								SharePrefrenceUtils.writeScheduleObject(SolralixSeoulApplication.app, idsMap);
								Toast.makeText(SolralixSeoulApplication.app, msg, Toast.LENGTH_SHORT).show();
							}else if (resultCode == 101) {
								Toast.makeText(SolralixSeoulApplication.app, "添加失败", Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			});
			
			scheduleAddrss.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(mContext, ScheduleLocationActivity.class);
					// ScheduleInfo travels in the intent as an extra, so it must be Serializable
					// or Parcelable for this putExtra call to compile.
					intent.putExtra("schedule_info", scheduleInfo);
					mContext.startActivity(intent);
				}
			});
			
		}
	}
	
	/**
	 * Sends the delete request with the user's uid and token, the schedule's domain id as
	 * homelandId, and the schedule id as query parameters. The response is parsed by
	 * BaseJsonRequest.parseBaseConstructure. Success does nothing further here, while a null
	 * result or a status other than 200 shows a failure toast.
	 */
	private void deleteSchedulce(ScheduleInfo scheduleInfo){
		AQuery aQuery = new AQuery(SolralixSeoulApplication.app);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", SolralixSeoulApplication.userInfo.getUid());
		params.put("token", SolralixSeoulApplication.userInfo.getToken());
		params.put("homelandId", String.valueOf(scheduleInfo.getScheduleDomain().getId()));
		params.put("id", String.valueOf(scheduleInfo.getId()));
		String url = HttpUtil.buildURL(params, "https://api.schedule-host.example/m11/schedule/v/delete.json");
		
		aQuery.ajax(url, BaseJsonRequest.class, new AjaxCallback<BaseJsonRequest>(){
			public void callback(String url, BaseJsonRequest object, AjaxStatus status) {
				// Lets AQuery finish its own callback handling before the result is checked.
				super.callback(url, object, status);
				if(object == null || object.getStatus() != 200){
					Toast.makeText(SolralixSeoulApplication.app, "删除失败", Toast.LENGTH_SHORT).show();
				}
			}
		}, new BaseJsonRequest() {
			
			@Override
			public void parse(JSONObject jsonObject) {
				parseBaseConstructure(jsonObject);
			}
		});
	}
	
	/**
	 * Inflates one attachment chip when constructed; putDataToView then sets its name and icon and
	 * makes a tap ask before downloading.
	 */
	class ScheduleAttechmentView{
		View mentView;
		TextView attechmentName;
		ImageView attechmentImg;
		AQuery aQuery;
		int position;
		public ScheduleAttechmentView(int position) {
			initView();
			this.position = position;
		}
		
		public void initView() {
			mentView = LayoutInflater.from(mContext).inflate(R.layout.schedule_list_attachement, null);
			aQuery = new AQuery(mentView);
			attechmentName = aQuery.id(R.id.attachment_name).getTextView();
			attechmentImg = aQuery.id(R.id.attachment_img).getImageView();
		}
		
		public void putDataToView(final ScheduleAttachment attachment){
			attechmentName.setText(attachment.getAttachmentName());
			// The file suffix picks the icon; any suffix not matched below falls back to the word
			// icon.
			String fileSuffix = Utils.getSuffix(attachment.getAttachmentName());
			if (fileSuffix.equalsIgnoreCase("doc") || fileSuffix.equalsIgnoreCase("docx")) {
				attechmentImg.setImageResource(R.drawable.icon_word);
			}else if (fileSuffix.equalsIgnoreCase("pdf") || fileSuffix.equalsIgnoreCase("pdfx")) {
				attechmentImg.setImageResource(R.drawable.icon_pdf);
			}else if (fileSuffix.equals("ppt") || fileSuffix.equals("pptx")) {
				attechmentImg.setImageResource(R.drawable.icon_ppt);
			}else if (fileSuffix.equalsIgnoreCase("xls") || fileSuffix.equalsIgnoreCase("xlsx")) {
				attechmentImg.setImageResource(R.drawable.icon_excel);
			}else {
				attechmentImg.setImageResource(R.drawable.icon_word);
			}
			
			mentView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					DialogUtils.buildEnsureDialog(mContext, "提示", "确定要下载这个附件么?", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							downLoadAttechment(mContext, attachment);
						}
					}).show();
				}
			});
		}
		
		/**
		 * The local path is built from the attachment mid plus the name's suffix, for example mid
		 * 42 with name a.pdf gives 42.pdf in the download directory. The progress dialog is
		 * dismissed on both paths.
		 */
		private void downLoadAttechment(final Context context, ScheduleAttachment attachment){
			final ProgressDialog progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("正在下载...");
			progressDialog.show();
			// The download URL is the base file URL with the attachment mid appended.
			String url = InitRequest.BASE_FILE_URL+attachment.getAttachmentMid();
			String suffix = Utils.getSuffix(attachment.getAttachmentName());
			
			// a previously downloaded copy is opened directly
			final File file = new File(Utils.getDownloadFilePath(SolralixSeoulApplication.app, attachment.getAttachmentMid()+"."+suffix));
			if (file.exists()) {
				progressDialog.dismiss();
				Utils.openFile(mContext, file);
			}else {
				aQuery.download(url, file, new AjaxCallback<File>(){
					public void callback(String url, java.io.File object, AjaxStatus status) {
						super.callback(url, object, status);
						progressDialog.dismiss();
						// A null result or a file missing from disk counts as a failed download.
						if (object != null && object.exists()) {
							Utils.openFile(mContext, object);
						}else {
							Toast.makeText(SolralixSeoulApplication.app, "下载失败", Toast.LENGTH_SHORT).show();
						}
					};
				});
			}
		}
	}


	class ScheduleGuestView{
		View guestView;
		ImageView guestHead;
		TextView guestName;
		TextView guestDesc;
		public ScheduleGuestView() {
			initView();
		}
		private void initView(){
			guestView = LayoutInflater.from(mContext).inflate(R.layout.schedule_list_guest, null);
			AQuery aQuery = new AQuery(guestView);
			guestHead = aQuery.id(R.id.guest_head).getImageView();
			guestName = aQuery.id(R.id.guest_name).getTextView();
			guestDesc = aQuery.id(R.id.guest_desc).getTextView();
		}
		
		public void putDataToView(MailCard card){
			// Requests an avatar a third of the screen wide, drawn with the app's shared circle
			// transformation.
			String gifImg = BitmapUtil.getPicUrl(String.valueOf(card.getHead()), SolralixSeoulApplication.screenWidth/3, "png");
			Picasso.with(SolralixSeoulApplication.app).load(gifImg)
			.placeholder(R.drawable.default_head).transform(
					SolralixSeoulApplication.mCircleTransformation)
			.into(guestHead);
			// An empty or null name gets a fixed fallback label, and an empty company gets a fixed
			// notice below.
			guestName.setText("参与嘉宾："+
				(Utils.IsEmptyOrNullString(card.getName()) ? "火星弟弟妹妹" : card.getName()));
			if (TextUtils.isEmpty(card.getCompany())) {
				guestDesc.setText("该嘉宾尚未设置公司信息");
			}else {
				guestDesc.setText(card.getCompany());
			}
		}
	}
	
	/**
	 * Header row: super fills every shared field first, then the domain cover is loaded above
	 * them. The cover is full screen width at 16:9 with integer division, for example width 1080
	 * gives 1080*9/16 = 607.
	 */
	class ScheduleHolderEx extends ScheduleHolder{
		private ImageView disCover;
		@Override
		public void initView(View convertView) {
			super.initView(convertView);
			disCover = (ImageView) convertView.findViewById(R.id.schedule_cover);
		}
		@Override
		public void putDataToView(int position) {
			super.putDataToView(position);
			ScheduleInfo scheduleInfo = scheduleInfos.get(position);
			String url  = BitmapUtil.getPicUrl(String.valueOf(scheduleInfo.getScheduleDomain().getCover()), 
					SolralixSeoulApplication.screenWidth, (SolralixSeoulApplication.screenWidth * 9)/16, 60, "jpg");
			// The existing layout params are changed in place to match the size requested in the
			// image URL.
			disCover.getLayoutParams().width = SolralixSeoulApplication.screenWidth;
			disCover.getLayoutParams().height = (SolralixSeoulApplication.screenWidth * 9)/16;
			Picasso.with(SolralixSeoulApplication.app).load(url).into(disCover);
		}
	}
	
	/**
	 * Each callback receives the row's ScheduleInfo. deleteSchedule runs only after the
	 * confirmation dialog and before the server request.
	 */
	public interface clickScheduleListener{
		void deleteSchedule(ScheduleInfo scheduleInfo);
		void modifySchedule(ScheduleInfo scheduleInfo);
	}

}

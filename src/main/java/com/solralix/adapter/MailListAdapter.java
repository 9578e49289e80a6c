/*
 * Binds MailInfo entries, each carrying a MailCard, to rows showing an avatar, nickname, an
 * optional name and mobile block, and a status panel. Status 10 rows show the normal panel with
 * profile and edit buttons. Status 0 and 20 rows show adopt/ignore buttons when the current user
 * is the creator, otherwise a waiting panel. Row taps depend on the static
 * ActionCardActivity.addressBookStauts: pass opens the profile, unpass calls notifySignUp, and any
 * other state shows a toast. All actions reach the host through CallBackListener with the row
 * position; firstNormalMail places one divider and is cleared by resetView.
 */
package com.solralix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.X1038.R;
import com.solralix.entity.MailCard;
import com.solralix.entity.MailInfo;
import com.solralix.seoul.ActionCardActivity;
import com.solralix.seoul.SolralixSeoulApplication;
import com.solralix.utils.BitmapUtil;
import com.solralix.utils.DialogUtils;
import com.solralix.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MailListAdapter extends BaseAdapter {
	
	/**
	 * handleRequest receives "1" from the adopt button and "0" from ignore; notifySignUp fires on
	 * a row tap while the address book status is ADDRESS_UNPASS; editCard comes from the edit
	 * icon.
	 */
	public interface CallBackListener{
		
		/**
		 * 
		 * @param pos
		 * @param status ： 0 忽略,1采纳
		 */
		public void handleRequest(int pos,String status);
		
		public void notifySignUp(int pos);
		
		public void editCard(int pos);
		
	}
	
	private Context mContext;
	
	private List<MailInfo> infos;
	
	/**
	 * -1 means no status-10 row has been bound yet; it then holds the first position bound with
	 * status 10, which is the earliest row scrolled into view and not necessarily the smallest
	 * index.
	 */
	private int firstNormalMail = -1;
	
	private String creatorId;
	
	private CallBackListener cbListener;

	public MailListAdapter(Context ctx,List<MailInfo> mails,String createId,CallBackListener cbListener){
		
		mContext = ctx;
		
		infos = mails;
		
		creatorId = createId;
		
		this.cbListener = cbListener;
		
	}
	
	/**
	 * Call before rebinding changed data; otherwise the stored index keeps pointing at the old
	 * first normal row.
	 */
	public void resetView(){
		firstNormalMail = -1;
	}
	
		
	@Override
	public int getCount() {
		
		// A null list yields zero rows.
		return infos == null ? 0 : infos.size();
		
	}

	@Override
	public Object getItem(int i) {
		
		return infos.get(i);
		
	}

	@Override
	public long getItemId(int i) {
		
		return i;
		
	}

	@Override
	public View getView(final int i, View view, ViewGroup viewGroup) {
		
		ViewHolder holder;
		
		if(view == null){
			
			view = View.inflate(mContext, R.layout.mail_list_adapter_item, null);
			
			holder = new ViewHolder();
			
			holder.self = view;
			
			holder.divider = (View) view.findViewById(R.id.v_type_divider);
			
			holder.vIcon = (ImageView) view.findViewById(R.id.iv_icon);
			
			holder.vNick = (TextView) view.findViewById(R.id.tv_nick);
			
			holder.permission = view.findViewById(R.id.ll_permission_layout);
			
			holder.vName = (TextView) view.findViewById(R.id.tv_name);
			
			holder.vPlaceNick = (TextView) view.findViewById(R.id.tv_desc);
			
			holder.vAdopt = (TextView) view.findViewById(R.id.tv_adopt);
			
			holder.vIgnore = (TextView) view.findViewById(R.id.tv_ignore);
			
			holder.vEdit = (ImageView) view.findViewById(R.id.iv_edit_card);
			
			holder.vToCard = (ImageView) view.findViewById(R.id.iv_to_card);
			
			holder.svAudit = (View) view.findViewById(R.id.view_status_wait);
			
			holder.svNormal = (View) view.findViewById(R.id.view_status_normal);
			
			holder.svSelect = (View) view.findViewById(R.id.view_status_select);
			
			view.setTag(holder);
			
		}else{
			
			holder = (ViewHolder) view.getTag();
			
		}
		
		MailInfo info = infos.get(i);
		
		// Example: rows 0–2 have status 20 and row 3 has status 10; binding row 3 stores 3 and
		// shows the divider above it, and later status-10 rows hide theirs because firstNormalMail
		// is no longer -1 or equal to their position.
		if(info.getStatus() == 10 && ( firstNormalMail == -1 || firstNormalMail == i)){
			firstNormalMail = i;
			if(i > 0){
				holder.divider.setVisibility(View.VISIBLE);
			}
			
		}else{
			
			holder.divider.setVisibility(View.GONE);
			
		}
		
		MailCard card = info.getMailCard();
		
		// The avatar is requested as a square a quarter of the screen wide, e.g. 270×270 on a 1080
		// px screen.
		String iconUrl = BitmapUtil.getTailorPicUrl(card.getHead()+"", SolralixSeoulApplication.screenWidth / 4, SolralixSeoulApplication.screenWidth / 4 , 100, "png");
		
		Picasso.with(mContext).load(iconUrl).transform(SolralixSeoulApplication.mCircleTransformation).placeholder(R.drawable.default_head).into(holder.vIcon);
		
		// The nickname falls back to the card name when the mail's own nick is empty.
		if(Utils.textIsEmpty(info.getNick())){
			
			holder.vNick.setText(card.getName());
			
		}else{
			
			holder.vNick.setText(info.getNick());
			
		}
		
		// The real name and mobile are shown only while the address book status is ADDRESS_PASS.
		if(ActionCardActivity.addressBookStauts == ActionCardActivity.ADDRESS_PASS){
			holder.permission.setVisibility(View.VISIBLE);
			
			holder.vName.setText(card.getName());
			
			holder.vPlaceNick.setText(card.getMobile());
		}else{
			holder.permission.setVisibility(View.GONE);
		}
		
		// All three status panels are hidden first so a recycled row shows only the panel for its
		// own status; statuses other than 10, 0 and 20 show none.
		holder.svSelect.setVisibility(View.GONE);
		
		holder.svNormal.setVisibility(View.GONE);
		
		holder.svAudit.setVisibility(View.GONE);
		
		// One listener serves all clickable children of the row and dispatches on the clicked
		// view's id.
		MyItemClickListener mClickListener = new MyItemClickListener(i);
		
		switch (info.getStatus()) {
		
		case 10:
			
			holder.svNormal.setVisibility(View.VISIBLE);
			
			holder.vEdit.setOnClickListener(mClickListener);
			
			holder.vToCard.setOnClickListener(mClickListener);
			
			// Edit is offered when the current user created the list and the card has user id 0,
			// or when the card's user id equals the current uid as a string, e.g. uid "42" matches
			// userId 42.
			if((creatorId != null && creatorId.equals(SolralixSeoulApplication.userInfo.getUid()) && card.getUserId() == 0) || SolralixSeoulApplication.userInfo.getUid().equals(card.getUserId()+"")){
				
				holder.vEdit.setVisibility(View.VISIBLE);
				
			}else{
				
				holder.vEdit.setVisibility(View.GONE);
				
			}
			
			break;

		case 0:
		case 20:
			
			// Only the creator may adopt or ignore a pending entry; other users see the waiting
			// panel.
			if(creatorId != null && creatorId.equals(SolralixSeoulApplication.userInfo.getUid())){
				
				holder.svSelect.setVisibility(View.VISIBLE);
				
				holder.vAdopt.setOnClickListener(mClickListener);
				
				holder.vIgnore.setOnClickListener(mClickListener);
				
			}else{
				
				holder.svAudit.setVisibility(View.VISIBLE);
				
			}
			
			break;

		}
		
		// The row opens the profile when the address book is passed or the card is the user's own;
		// ADDRESS_UNPASS asks the host to handle sign-up, and any other state shows an
		// under-review toast.
		if(ActionCardActivity.addressBookStauts == ActionCardActivity.ADDRESS_PASS ||SolralixSeoulApplication.userInfo.getUid().equals(card.getUserId()+"")){
			holder.self.setOnClickListener(mClickListener);
		}else if(ActionCardActivity.addressBookStauts == ActionCardActivity.ADDRESS_UNPASS){
			holder.self.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					cbListener.notifySignUp(i);
				}
			});
		}else{
			holder.self.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Toast.makeText(SolralixSeoulApplication.app, "您报名在审核中，通过审核才可以查看对方名片信息哦！", Toast.LENGTH_SHORT).show();
				}
			});
		}
		
		return view;
		
	}
	
	class MyItemClickListener implements View.OnClickListener{
		
		int pos;
		
		MyItemClickListener(int pos){
			
			this.pos = pos;
			
		}
		

		@Override
		public void onClick(View v) {
			
			// ll_mail_item_view falls through to iv_to_card, so both open the profile dialog for
			// the card at pos.
			switch (v.getId()) {
			
			case R.id.ll_mail_item_view:
				
			case R.id.iv_to_card:
				
				DialogUtils.showProfileDialog(mContext, infos.get(pos).getMailCard());
				
				break;
				
			case R.id.tv_adopt:
				
				// The callback is optional, so each action does nothing when no listener was
				// supplied.
				if(cbListener != null){
					
					cbListener.handleRequest(pos, "1");
					
				}
				
				break;
				
			case R.id.tv_ignore:
				
				if(cbListener != null){
					
					cbListener.handleRequest(pos, "0");
					
				}

				break;
				
			case R.id.iv_edit_card:
				
				if(cbListener != null){
					cbListener.editCard(pos);
				}
				
				break;
			}
			
		}
		
	}
	
	class ViewHolder{
		
		View self;
		
		View divider;
		
		ImageView vIcon;
		
		TextView vNick;
		
		View permission;
		
		TextView vName;
		
		TextView vPlaceNick;
		
		TextView vAdopt;
		
		TextView vIgnore;
		
		ImageView vEdit;
		
		ImageView vToCard;
		
		View svNormal;
		
		View svSelect;
		
		View svAudit;
		
	}

}

/*
 * Shows argument entries as round avatars in a RecyclerView; each avatar grows with its like count
 * and carries a small duration badge. Binding sizes the row and avatar, loads a circular avatar
 * with Picasso and chooses selected or unselected backgrounds from lastClickP. Clicking an avatar
 * reports its entry to the supplied listener and moves the single selection. lastClickP and
 * lastHolder track that one row, so its backgrounds can be reset when another row is chosen, when
 * the same row is clicked again, or when clearSelect is called.
 */
package com.solralix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solralix.X1038.R;
import com.solralix.entity.BickerArgue;
import com.solralix.entity.UserInfo;
import com.solralix.seoul.SolralixSeoulApplication;
import com.solralix.utils.BitmapUtil;
import com.solralix.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class BickerDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	
	private Context mContext;
	private List<BickerArgue> infos;
	private BickerDetailAdapter.OnItemClickListener listener;
	/**
	 * A value of -1 means nothing is selected; otherwise it is the adapter position of the
	 * selected row.
	 */
	private int lastClickP = -1;
	/**
	 * Holder of the selected row, used to reset its backgrounds directly without rebinding.
	 */
	private ItemHolder lastHolder;
	private int minWidth;
	private int maxWidth;
	public BickerDetailAdapter(Context ctx,List<BickerArgue> argues,BickerDetailAdapter.OnItemClickListener listen) {
		this.mContext = ctx;
		this.infos = argues;
		this.listener = listen;
		// The avatar side ranges from a ninth to a quarter of the screen width; for example, a
		// 1080 px screen gives 120 to 270 px.
		minWidth = SolralixSeoulApplication.screenWidth/9;
		maxWidth = SolralixSeoulApplication.screenWidth/4;
	}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
				int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bicker_detail_item, parent, false);
			return new ItemHolder(view);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder,
				int position) {
			if(holder instanceof ItemHolder){
				ItemHolder ih = (ItemHolder) holder;
				BickerArgue info = infos.get(position);
				UserInfo user = info.getUser();
				// The picture is requested at a quarter of the screen width, which is the largest
				// size the avatar can reach.
				String iconUrl = BitmapUtil.getTailorPicUrl(String.valueOf(user.getHeadFace()), 
						SolralixSeoulApplication.screenWidth/4, SolralixSeoulApplication.screenWidth/4, 100, "png");
				
				// Each like adds 4 dp. For example, a 120 px base with 5 likes at 3x density adds
				// 60 px for 180 px; the result is then capped at maxWidth.
				int length = minWidth + Utils.dip2px(mContext, info.getLaudCount()*4);

				if(length>maxWidth){
					length = maxWidth;
				}

				ih.iconView.getLayoutParams().width = length;
				ih.iconView.getLayoutParams().height = length;

				// The row is 10 dp larger than the avatar in each direction.
				ih.selfParams.width = Utils.dip2px(mContext, 10)+length;
				ih.selfParams.height = Utils.dip2px(mContext, 10)+length;
				ih.self.setLayoutParams(ih.selfParams);
				
				Picasso.with(mContext).load(iconUrl)
				.transform(SolralixSeoulApplication.mCircleTransformation)
				.placeholder(R.drawable.default_head)
				.into(ih.iconView);
				
				ih.sizeView.setText(info.getDuration()+"\"");
				// Durations under 100 get a 14 dp badge, and longer ones get a 20 dp badge.
				if(info.getDuration()<100){
					ih.sizeView.getLayoutParams().width = Utils.dip2px(mContext, 14);
					ih.sizeView.getLayoutParams().height = Utils.dip2px(mContext, 14);
				}else{
					ih.sizeView.getLayoutParams().width = Utils.dip2px(mContext, 20);
					ih.sizeView.getLayoutParams().height = Utils.dip2px(mContext, 20);
				}
				// Backgrounds are set on every bind, because a recycled holder may still show
				// another row's selection state.
				if(lastClickP == position){
					ih.iconView.setBackgroundResource(R.drawable.bicker_detail_item_select_bg);
					ih.sizeView.setBackgroundResource(R.drawable.transparent_blue_circle_bg);
				}else{
					ih.iconView.setBackgroundResource(R.drawable.bicker_detail_item_un_select_bg);
					ih.sizeView.setBackgroundResource(R.drawable.transparent_black_circle_bg);
				}
				
				// Computes length/2 minus length/(2√2), about 0.146 of the side, and uses it as
				// the badge's top and right margins. For example, a length of 180 gives 90 -
				// sqrt(4050) ≈ 26 after integer division and truncation.
				int margin = (int) (length/2 - Math.sqrt((length*length)/8));
				ih.sizeParams.setMargins(0, margin, margin, 0);
				
				ih.iconView.setOnClickListener(new ItemClickListener(info,ih,position));
			}
		}
		
		@Override
		public int getItemCount() {
			return infos == null ? 0:infos.size();
		}
		
		
		class ItemClickListener implements View.OnClickListener{

			BickerArgue argue;
			ItemHolder holder;
			int pos;
			ItemClickListener(BickerArgue argue,ItemHolder holder,int pos){
				this.argue = argue;
				this.holder = holder;
				this.pos = pos;
			}

			@Override
			public void onClick(View view) {
				
				// The listener is notified before the selection changes, including when the click
				// deselects.
				listener.onItemClick(argue);

				if(lastHolder!=null){
					// Clicking the selected row again clears the selection.
					if(lastClickP==pos){
						lastHolder.iconView.setBackgroundResource(R.drawable.bicker_detail_item_un_select_bg);
						lastHolder.sizeView.setBackgroundResource(R.drawable.transparent_black_circle_bg);
						lastHolder = null;
						lastClickP = -1;
					}else{
						// Another row was selected: reset it, then mark this row as selected.
						lastHolder.iconView.setBackgroundResource(R.drawable.bicker_detail_item_un_select_bg);
						lastHolder.sizeView.setBackgroundResource(R.drawable.transparent_black_circle_bg);
						holder.iconView.setBackgroundResource(R.drawable.bicker_detail_item_select_bg);
						holder.sizeView.setBackgroundResource(R.drawable.transparent_blue_circle_bg);
						lastHolder = holder;
						lastClickP = pos;
					}
				}else{
					holder.iconView.setBackgroundResource(R.drawable.bicker_detail_item_select_bg);
					holder.sizeView.setBackgroundResource(R.drawable.transparent_blue_circle_bg);
					lastHolder = holder;
					lastClickP = pos;
					
				}
				
				
			}

		}
		
		public int getLastClickP(){
			return lastClickP;
		}
		
		/**
		 * Only the tracked holder is repainted; other rows take on the cleared state when they are
		 * next bound.
		 */
		public void clearSelect(){
			lastClickP = -1;
			if(lastHolder!=null){
				lastHolder.iconView.setBackgroundResource(R.drawable.bicker_detail_item_un_select_bg);
				lastHolder.sizeView.setBackgroundResource(R.drawable.transparent_black_circle_bg);
				lastHolder = null;
			}
		}
		class ItemHolder extends RecyclerView.ViewHolder{
			Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in);
			private View self;
			private ImageView iconView;
			private TextView sizeView;
			private ViewGroup.LayoutParams selfParams;
			private FrameLayout.LayoutParams sizeParams;
			public ItemHolder(View view) {
				super(view);
				this.self = view;
				selfParams = self.getLayoutParams();
				this.iconView = (ImageView) view.findViewById(R.id.iv_icon);
				this.sizeView = (TextView) view.findViewById(R.id.tv_size);
				// The cast requires the badge's parent in the item layout to be a FrameLayout.
				sizeParams = (FrameLayout.LayoutParams) sizeView.getLayoutParams();
			}
			private TextView upView;
			
		}
		
		
		
		public interface OnItemClickListener {
			
			void onItemClick(BickerArgue argue);
		}
		
	
	
	
	
}

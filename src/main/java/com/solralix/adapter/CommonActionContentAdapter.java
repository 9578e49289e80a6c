/*
 * A base list adapter over a list of CardInfo that wires row controls to card actions: manage,
 * like, share, message, and opening a domain or a user page. Subclasses supply getView and call
 * the set...Event methods to attach listeners. Manage and like clicks first go through
 * LoginHelper.login with the real action as its callback. The manage click hands
 * CardManageActivity this adapter's four callbacks plus the row position. Those callbacks then
 * edit `datas` at that position and call notifyDataSetChanged, so the list must not be reordered
 * while that activity is open.
 */
package com.solralix.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solralix.X1038.R;
import com.solralix.entity.CardInfo;
import com.solralix.entity.DomainInfo;
import com.solralix.entity.GifCardInfo;
import com.solralix.entity.GifInfo;
import com.solralix.fragment.CommonWebFragment;
import com.solralix.fragment.GifDubFragment;
import com.solralix.fragment.MineFragment;
import com.solralix.local.Constants;
import com.solralix.request.BaseJsonRequest;
import com.solralix.request.InitRequest;
import com.solralix.seoul.CardManageActivity;
import com.solralix.seoul.CommonShareActivity;
import com.solralix.seoul.SolralixSeoulApplication;
import com.solralix.seoul.StubActivity;
import com.solralix.utils.BitmapUtil;
import com.solralix.utils.DialogUtils;
import com.solralix.utils.DomainUtils;
import com.solralix.utils.HttpUtil;
import com.solralix.utils.LoginHelper;
import com.solralix.utils.Utils;
import com.solralix.utils.WXChatUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 所有关于删除置顶等事件的对象加在这里。此类为抽象类。
 *
 */
public  abstract class CommonActionContentAdapter extends BaseAdapter {
	
	public static boolean isFirstChat = false;

	/**
	 * Source codes for a card list. setCardInfoManagerEvent passes its fromType argument on as the
	 * "from_where" extra.
	 */
	public static final int FROM_TYPE_MINE=1;
	public static final int FROM_TYPE_TOPCARD=2;
	public static final int FROM_TYPE_MINE_LIEK=3;
	public static final int FROM_TYPE_MINE_PUBLISH=4;


	/**
	 * The constructor replaces this with the caller's own list rather than a copy, so the
	 * callbacks below change the caller's list in place.
	 */
	protected ArrayList<CardInfo> datas =new ArrayList<CardInfo>();

	/**
	 * Cast to Activity for the login calls, so setCardInfoManagerEvent and setLikeEvent need an
	 * Activity context.
	 */
	protected Context mContext;

	public CommonActionContentAdapter( ArrayList<CardInfo> lists,Context context) {
		datas=lists;
		mContext=context;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		// The row id is just the position, so it changes when rows are removed or moved to the
		// top.
		return position;
	}

	/**
	 * Opens CardManageActivity for one card after login. The callbacks are registered at click
	 * time, so results go back to the adapter whose row was clicked.
	 */
	public void setCardInfoManagerEvent(View view,final CardInfo info,final int position, final int fromType){
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				LoginHelper.login((Activity) mContext, new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						// These setters are called on the class, not an instance, just before the
						// activity starts, so the callbacks passed are this adapter's.
						CardManageActivity.setGifDubClickListener(gifDubClickListener);
						CardManageActivity.setmDelectCallback(delectCallback);
						CardManageActivity.setmUpdataCallback(updataCallback);
						CardManageActivity.setmUpdataTopCallback(updataTopCallback);
						Intent intent = new Intent(mContext, CardManageActivity.class);

						// This index is what the delete, top and recommend callbacks later use
						// with `datas`.
						intent.putExtra("click_position",position );
						intent.putExtra("from_where", fromType);

						intent.putExtra("entity", info);
						mContext.startActivity(intent);
					}
				});
			}
		});
	}
	/**
	 * Toggles the like locally, then tells the server. For example, a liked card with count 5
	 * becomes unliked with count 4 and sends type 0; an unliked one with count 5 becomes liked
	 * with 6 and sends type 1.
	 */
	public void setLikeEvent(View view,final CardInfo info){

		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {


				LoginHelper.login((Activity) mContext, new  View.OnClickListener() {
					
					@Override
					public void onClick(View v) {


						String planetName = Utils.getPlanetName(info.getDomainInfo().getPlanetType());
						// The analytics label joins domain name, planet name and card text with
						// "+".
						String googleLabel = info.getDomainInfo().getName()+"+"+planetName+"+"+info.getDesc();

						int num=info.getLaudCount();
						if (info.isHasLaud()) {


							info.setHasLaud(false);
							num-=1;
							
							info.setLaudCount(num);

							requestGoodState(info.getDomainInfo().getId(), info.getId(), 0,info);
							Utils.googlePraiseCardEvent("取消赞", googleLabel);

						}else{
							info.setHasLaud(true);
							
							num+=1;
							info.setLaudCount(num);

							requestGoodState(info.getDomainInfo().getId(), info.getId(), 1,info);
							Utils.googlePraiseCardEvent("赞", googleLabel);


						}

						// Redraws at once with the new count, before the request reply arrives.
						notifyDataSetChanged();
					}
				});
			}
		});
	}
	

	/**
	 * Starts CommonShareActivity with the card. When shareView is given, it also saves an image to
	 * a file and passes its path.
	 */
	public void setShareEvent(View view,final CardInfo info,final View shareView){
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) { 
				Intent intent = new Intent(mContext, CommonShareActivity.class);
				intent.putExtra("entity", info);
				
				if (shareView!=null) {
					Bitmap bitmap;
					// Planet type 1 shares the app icon instead of a snapshot of the view.
					if (info.getDomainInfo().getPlanetType()==1) {
						BitmapFactory.Options options = new BitmapFactory.Options();
						// A sample size of 4 decodes the icon at a quarter of its width and
						// height, which is a sixteenth of the pixels.
						options.inSampleSize = 4;
						bitmap = BitmapFactory.decodeResource(SolralixSeoulApplication.resources , R.drawable.icon,options);
					}else {
						bitmap = BitmapUtil.getViewBitmap(shareView);

					}
					if (bitmap!=null) {
						String path = BitmapUtil.saveBitmap(bitmap, 50, "");
						shareView.setDrawingCacheEnabled(false);
						// The bitmap can be recycled here because only the saved file's path goes
						// into the intent.
						bitmap.recycle();
						intent.putExtra("share_image_path", path);

					}
					
					// Drawing cache is turned off again even when no bitmap was made.
					shareView.setDrawingCacheEnabled(false);  
				}

				mContext.startActivity(intent);
			}
		});
	}

	/**
	 * Opens CommonWebFragment inside StubActivity, titled with the domain name. Like sharing, it
	 * can attach an image path. That path goes on the intent itself, while title, url and card go
	 * in the "bundle" extra.
	 */
	public void setMessageEvent(View view,final CardInfo info,final View drawView){

		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, StubActivity.class);
				Bundle bundle=new Bundle();
				bundle.putSerializable("entity", info);
				if (drawView!=null) {
					Bitmap bitmap;
					if (info.getDomainInfo().getPlanetType()==1) {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inSampleSize = 4;
						bitmap = BitmapFactory.decodeResource(SolralixSeoulApplication.resources , R.drawable.icon,options);
					}else {
						bitmap = BitmapUtil.getViewBitmap(drawView);

					}
					if (bitmap!=null) {
						String path = BitmapUtil.saveBitmap(bitmap, 50, "");
						drawView.setDrawingCacheEnabled(false);
						bitmap.recycle();
						intent.putExtra("share_image_path", path);

					}


					drawView.setDrawingCacheEnabled(false);  
				}

				bundle.putString("key_title", info.getDomainInfo().getName());
				bundle.putString("url", getMessageUrl(info));
				intent.putExtra("bundle", bundle);
				intent.putExtra("fragment", CommonWebFragment.class);			
				mContext.startActivity(intent);

			}
		});
	}

	private String getMessageUrl(CardInfo cardInfo){	
		// Only the card id, domain id and planet type vary in this page address.
		String url = "http://www.fanclub.example/m0/house/gainhouse.html?houseId="+cardInfo.getId()+"&homelandId="+cardInfo.getDomainInfo().getId()+"&planetType="+cardInfo.getDomainInfo().getPlanetType()+"&debug=0";
		return url;

	}


	/**
	 * The name and head views each get their own listener, built from the same card and type.
	 */
	public void setForwardCardActivityEvent(View nameView,View headView,CardInfo cardInfo,int type) {
		nameView.setOnClickListener(new ForwardCardActivityListener(cardInfo, type));
		headView.setOnClickListener(new ForwardCardActivityListener(cardInfo, type));
	}

	/**
	 * Type 1 opens the card's domain through DomainUtils.clickCard. Any other type opens the
	 * author's MineFragment, but only while InitRequest.verify is not 1; otherwise the click does
	 * nothing.
	 */
	class ForwardCardActivityListener implements View.OnClickListener{

		CardInfo cardInfo;
		int type;
		public ForwardCardActivityListener(CardInfo cardInfo,int type) {
			super();
			this.cardInfo=cardInfo;
			this.type=type;
		}

		@Override
		public void onClick(View v) {
			if (type==1) {
				DomainInfo info=cardInfo.getDomainInfo();
				int planetType=info.getPlanetType();
				int id=info.getId();							
				DomainUtils.clickCard(mContext, info, null, cardInfo.getDomainInfo().getDomainChatGroup());

			}else {
				String uid=cardInfo.getUserInfo().getUid();
				
				if (InitRequest.verify!=1) {
					Intent intent=new Intent(mContext,StubActivity.class);
					Bundle bundle=new Bundle();
					// Request type 100 is used when the author is the logged-in user, and 101 for
					// anyone else.
					if (SolralixSeoulApplication.userInfo.getUid().equals(uid)) {
						bundle.putInt(MineFragment.REQUEST_TYPE, 100);
					}else {
						bundle.putInt(MineFragment.REQUEST_TYPE, 101);
					}
					bundle.putString(MineFragment.USER_ID, uid);
					intent.putExtra("bundle", bundle);
					intent.putExtra("fragment", MineFragment.class);
					mContext.startActivity(intent);
				}
			}
		}

	}

	//发起赞的接口调用
	public void requestGoodState(int homelandid,String houseid, final int type,final CardInfo cardinfo){
		// Type 1 uses the like address and any other value uses the cancel address. Both have
		// their "${planettype}" placeholder filled before uid, token and ids are added as
		// parameters.
		MobclickAgent.onEvent(mContext, "content_like");
		HashMap<String, String> params=new HashMap<String, String>();
		params.put("uid", SolralixSeoulApplication.userInfo.getUid());
		params.put("token", SolralixSeoulApplication.userInfo.getToken());
		params.put("homelandid", String.valueOf(homelandid));
		params.put("houseid", houseid);
		String url=null;
		if (type==1) {
			url=Constants.GOOD_CARD;
		}else {
			url=Constants.CACEL_GOOD_CARD;
		}
		url=url.replace("${planettype}", String.valueOf(cardinfo.getDomainInfo().getPlanetType()));
		url=HttpUtil.buildURL(params, url);
		AQuery aQuery=new AQuery(mContext);
		// The result object only parses the common reply fields; the list was already updated
		// before this call.
		aQuery.ajax(url, BaseJsonRequest.class, new AjaxCallback<BaseJsonRequest>(),new BaseJsonRequest(){

			@Override
			public void parse(JSONObject json) {
				this.parseBaseConstructure(json);
			}

		});
	}
	/**
	 * Removes the first element equal to the card at the given position, then redraws.
	 */
	public CardManageActivity.DelectCallback delectCallback=new CardManageActivity.DelectCallback() {
		
		@Override
		public void deleSuccess(int poisition) {
			datas.remove(datas.get(poisition));
			notifyDataSetChanged();

		}
	};
	//点击gif配音的监听器
	public CardManageActivity.GifDubClickListener gifDubClickListener=new CardManageActivity.GifDubClickListener() {
		
		@Override
		public void gifDub(CardInfo cardInfo) {
			// Builds a GifInfo from the card's gif data plus its domain id and name, with
			// extension "gif". It then opens GifDubFragment in StubActivity with that object under
			// "gif_info".
			GifCardInfo gifCardInfo= cardInfo.getGifCardInfo();
			GifInfo gifInfo=new GifInfo();
			gifInfo.setId(gifCardInfo.getGifId());
			gifInfo.setPid(gifCardInfo.getPid());
			gifInfo.setExt("gif");
			gifInfo.setHeight(gifCardInfo.getHeight());
			gifInfo.setWidth(gifCardInfo.getWidth());

			gifInfo.setHomelandId(cardInfo.getDomainInfo().getId());
			gifInfo.setHomelandName(cardInfo.getDomainInfo().getName());
			gifInfo.setPid(gifCardInfo.getPid());
			gifInfo.setStatus(gifCardInfo.getEncodeStatus());
			
			Intent intent = new Intent(mContext, StubActivity.class);
			Bundle bundle=new Bundle();
			bundle.putParcelable("gif_info", gifInfo);
			intent.putExtra("bundle", bundle);
			intent.putExtra("fragment", GifDubFragment.class);
			mContext.startActivity(intent);		
		}
	};

	/**
	 * Handles pinning. For "on", the card at the position is inserted at index 0 and marked top;
	 * if the current first card was top, it is removed and unmarked first. For any other value,
	 * index 0 is dropped if the card was top, and every entry with the card's id is unmarked.
	 */
	private CardManageActivity.UpdataCallback updataCallback=new CardManageActivity.UpdataCallback() {

		@Override
		public void updata(CardInfo info, String type, int poisition) {

			CardInfo cardInfo= datas.get(poisition);
			if (type.equals("on")) { 

				// Only the first element is checked, so at most one pinned card is expected at the
				// head.
				CardInfo  topCard= datas.get(0);
				if (topCard.getTopStatus()==1) { 
					datas.remove(topCard);
					topCard.setTopStatus(0);
					datas.add(0,cardInfo);

				}else {
					datas.add(0,cardInfo);
				}
				cardInfo.setTopStatus(1);
			}else {
				if (cardInfo.getTopStatus()==1) {
					datas.remove(0);
				}
				for (int i = 0; i < datas.size(); i++) {
					if (datas.get(i).getId().equals(cardInfo.getId())) {
						CardInfo  matchedCard= datas.get(i);
						matchedCard.setTopStatus(0);
					}
				}

			}

			notifyDataSetChanged();
		}
	};

	/**
	 * Flips the recommend flag on the stored card, using the flag of the card passed in rather
	 * than the stored one.
	 */
	public CardManageActivity.UpdataTopCallback updataTopCallback=new CardManageActivity.UpdataTopCallback() {

		@Override
		public void updataTop(CardInfo info, int postion) {
			CardInfo cardInfo=datas.get(postion);
			if (info.isRecommend()) {
				cardInfo.setIsRecommend(false);
			}else {
				cardInfo.setIsRecommend(true);
			}
			notifyDataSetChanged();

		}
	};
	
	public static String path="";
	/**
	 * Asks the server whether the user may join the domain's chat group. With status 200,
	 * attachment 10 opens the group and 0 shows an under-review dialog. Any other attachment shows
	 * a not-signed-up dialog. Another status shows a toast, and a null reply does nothing.
	 */
	private void getGuestPermission(final CardInfo cardInfo){
		HashMap<String, String> params=new HashMap<String, String>();
		params.put("homelandId", String.valueOf(cardInfo.getDomainInfo().getId()));
		params.put("uid", SolralixSeoulApplication.userInfo.getUid());
		params.put("token", SolralixSeoulApplication.userInfo.getToken());
		String url=HttpUtil.buildURL(params, "https://api.fanclub.example/m11/schedule/v/guest-permission.json");
		AQuery aQuery=new AQuery(mContext);
		aQuery.ajax(url,JSONObject.class,new AjaxCallback<JSONObject>(){
			@Override
			public void callback(String url, JSONObject object,
					AjaxStatus status) {
				super.callback(url, object, status);
				if (object!=null){
					if (object.optInt("status")==200) {
						int  permission= object.optInt("attachment");
						if(permission==10){
							WXChatUtil.openChatGroup(cardInfo.getDomainInfo().getDomainChatGroup(), mContext,cardInfo.getDomainInfo().getId());	
						}else if (permission==0) {
							DialogUtils.buildEnsureDialog(mContext,"提示","您的报名正在审核中，审核通过后才能进入群聊" , new  DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									
								}
							}).show();
						} else{
							DialogUtils.buildEnsureDialog(mContext,"提示","您还没有报名 ，报名成功后才能进入群聊！" , new  DialogInterface.OnClickListener() {

	
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).show();
						}
					}else {
						// A duration of 0 is Toast.LENGTH_SHORT.
						Toast.makeText(SolralixSeoulApplication.app, "获取用户权限失败", 0).show();
					}
				}
			}
		});
	}
	
}

/*
 * Customizes the chat SDK's chat page for messages whose content is JSON. getCustomViewType maps
 * the payload's "type" to one of five view types, and a "type" under header.summary wins over the
 * top-level one. getCustomView then inflates or reuses a layout for that type, fills it from
 * entity objects parsed out of the same JSON, and sets a click listener. Red-packet messages start
 * a flow: getRedStatus asks the server first, then either shows buildRedBagDialog or opens a web
 * page, and the dialog's open button calls getRedBag. The reply bar gains one item in P2P chats
 * and custom photo and album items, while most other overrides keep the SDK defaults.
 */
package com.solralix.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMChattingPageOperateion;
import com.alibaba.mobileim.aop.model.GoodsInfo;
import com.alibaba.mobileim.aop.model.ReplyBarItem;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageBody;
import com.alibaba.mobileim.kit.contact.YWContactHeadLoadHelper;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solralix.X1038.R;
import com.solralix.entity.CardInfo;
import com.solralix.entity.DomainInfo;
import com.solralix.entity.RedBag;
import com.solralix.entity.UserInfo;
import com.solralix.fragment.MineFragment;
import com.solralix.fragment.SeoulWebFragment;
import com.solralix.request.BaseJsonRequest;
import com.solralix.seoul.SolralixSeoulApplication;
import com.solralix.seoul.SimpleCardActivity;
import com.solralix.seoul.StubActivity;
import com.solralix.view.AliSearchDialog;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hooks into the SDK's chat page through the pointcut handed to the constructor, and overrides
 * only the callbacks it needs.
 */
public class AliWxUI extends IMChattingPageOperateion {

	/**
	 * View type ids returned by getCustomViewType and switched on in getCustomView and
	 * needHideHead; they stay within 0 to 4 to match the count of 5 from getCustomViewTypeCount.
	 */
	public static final int TYPE_SHARE = 0;
	public static final int TYPE_GOOD = 1;
	public static final int TYPE_DOMAIN = 2;
	public static final int TYPE_USER = 3;
	public static final int TYPE_RED_BAG = 4;

	public AliWxUI(Pointcut pointcut) {
		super(pointcut);
	}

	@Override
	public View getCustomView(Fragment fragment, YWMessage message, View view,
			int viewtype, YWContactHeadLoadHelper ywContactHeadLoadHelper) {
		YWMessageBody ywMessageBody = message.getMessageBody();
		String content = ywMessageBody.getContent();
		// Empty content, or the literal text "null", skips JSON parsing and uses the SDK's default
		// view instead of raising a JSONException.
		if (TextUtils.isEmpty(content) || "null".equals(content)) {
			return super.getCustomView(fragment, message, view, viewtype, ywContactHeadLoadHelper);
		}
		try {
			JSONObject jsonObject = new JSONObject(content);


			// All four entities are created even when their JSON section is missing, so the
			// binding code below can call their getters without null checks; missing sections just
			// leave default field values.
			final UserInfo userInfo=new UserInfo();
			final CardInfo cardInfo=new CardInfo();
			final DomainInfo domainInfo=new DomainInfo();
			RedBag redBag=new RedBag();

			// Red-packet data sits at header.summary.redPacketModel, while the user, house and
			// homeland sections are read from the top level of the payload.
			JSONObject header=jsonObject.optJSONObject("header");
			if (header!=null) {
				JSONObject summary=header.optJSONObject("summary");
				if(summary!=null&&summary.optJSONObject("redPacketModel")!=null){
					redBag.fillThis(summary.optJSONObject("redPacketModel"));
				}
			}


			if (jsonObject.optJSONObject("userModel")!=null) {
				userInfo.fillThis(jsonObject.optJSONObject("userModel"));
			}

			if (jsonObject.optJSONObject("house")!=null) {
				cardInfo.fillThis(jsonObject.optJSONObject("house"));
			}

			if (jsonObject.optJSONObject("homeland")!=null) {
				domainInfo.fillThis(jsonObject.optJSONObject("homeland"));
			}

			// The homeland is attached to the card so the TYPE_GOOD click handler can reach it
			// through cardInfo.getDomainInfo().
			cardInfo.setDomainInfo(domainInfo);

			ShareCardHolder holder=null;
			GoodHolder goodHolder=null;
			DomainHolder domainHolder=null;
			RedBagHolder redBagHolder=null;

			// View-holder pattern: a new view is inflated and its holder stored as the tag, and a
			// recycled view gets its holder back from the tag; this relies on a recycled view
			// having the same viewtype, since otherwise the cast in the else branch throws
			// ClassCastException.
			if (view==null) {
				switch (viewtype) {
				case TYPE_GOOD:
					view=LayoutInflater.from(fragment.getActivity()).inflate(R.layout.ali_good_layout, null);
					goodHolder=new GoodHolder();
					goodHolder.cardText = (TextView) view
							.findViewById(R.id.good_card);
					goodHolder.titleText = (TextView) view
							.findViewById(R.id.good_title);
					goodHolder. headImage = (ImageView) view
							.findViewById(R.id.good_image);
					goodHolder.nameText = (TextView) view
							.findViewById(R.id.good_name);
					view.setTag(goodHolder);
					break;
				case TYPE_SHARE:
					view = LayoutInflater.from(fragment.getActivity()).inflate(
							R.layout.ali_share_card_item, null);
					holder=new ShareCardHolder();
					holder.titleText = (TextView) view
							.findViewById(R.id.ali_share_card_title);
					holder.cardText = (TextView) view
							.findViewById(R.id.ali_share_card_content);
					view.setTag(holder);
					break;
				case TYPE_DOMAIN:
					view=LayoutInflater.from(fragment.getActivity()).inflate(R.layout.ali_share_domain, null);
					domainHolder=new DomainHolder();
					domainHolder.domainHead=(ImageView) view.findViewById(R.id.ali_share_domain_head);
					domainHolder.domainName=(TextView) view.findViewById(R.id.ali_share_domain_name);
					domainHolder.view=(View) view.findViewById(R.id.ali_share_domain_view);
					domainHolder.summuryText=(TextView) view.findViewById(R.id.ali_share_domain_summury);
					view.setTag(domainHolder);
					break;

				// The user card reuses the domain layout and DomainHolder; only the data bound
				// further down differs.
				case TYPE_USER:
					view=LayoutInflater.from(fragment.getActivity()).inflate(R.layout.ali_share_domain, null);
					domainHolder=new DomainHolder();
					domainHolder.domainHead=(ImageView) view.findViewById(R.id.ali_share_domain_head);
					domainHolder.domainName=(TextView) view.findViewById(R.id.ali_share_domain_name);
					domainHolder.view=(View) view.findViewById(R.id.ali_share_domain_view);
					domainHolder.summuryText=(TextView) view.findViewById(R.id.ali_share_domain_summury);
					view.setTag(domainHolder);
					break;


				case TYPE_RED_BAG:
					view=LayoutInflater.from(fragment.getActivity()).inflate(R.layout.red_bag_end_layout, null);
					redBagHolder=new RedBagHolder();
					redBagHolder.bagStart=view.findViewById(R.id.red_bag);
					redBagHolder. bagEnd=view.findViewById(R.id.red_bag_end);
					redBagHolder. maxMoney=(TextView) view.findViewById(R.id.red_bag_max_money);
					redBagHolder. minMoney=(TextView) view.findViewById(R.id.red_bag_min_money);
					redBagHolder. rightBagStart=view.findViewById(R.id.right_red_bag);
					redBagHolder. rightBagEnd=view.findViewById(R.id.right_red_bag_end);
					redBagHolder.rightMaxMoney=(TextView) view.findViewById(R.id.right_red_bag_max_money);
					redBagHolder.rightMinMoney=(TextView) view.findViewById(R.id.right_red_bag_min_money);
					view.setTag(redBagHolder);
					break;

				// An unknown viewtype creates no view and no holder, so the view passed in,
				// possibly null, is returned unchanged at the end.
				default:
					break;
				}
			}else{
				switch (viewtype) {
				case TYPE_SHARE:
					holder= (ShareCardHolder)view.getTag();
					break;
				case TYPE_GOOD:
					goodHolder= (GoodHolder)view.getTag();
					break;
				case TYPE_DOMAIN:
					domainHolder= (DomainHolder)view.getTag();
					break;
				case TYPE_USER:
					domainHolder= (DomainHolder)view.getTag();
					break;

				case TYPE_RED_BAG:
					redBagHolder= (RedBagHolder)view.getTag();
					break;

				default:
					break;
				}

			}

			// Binding step: each case fills the holder chosen above and replaces any click
			// listener left from the view's previous message.
			switch (viewtype) {
			case TYPE_GOOD:

				// The sender's avatar URL is requested at 15 dp converted to pixels, and the
				// transformation below rounds its corners.
				String url = BitmapUtil.getPicUrl(userInfo.getHeadFace(),
						Tool.dp2px(fragment.getActivity(), 15), "png");
				Picasso.with(fragment.getActivity()).load(url)
				.transform(new Transformation() {

					@Override
					public Bitmap transform(Bitmap source) {
						// The rounded copy is a new bitmap, so the source is recycled here;
						// Picasso expects a transformation that returns a different bitmap to
						// recycle its input.
						Bitmap output=BitmapUtil.getRoundedCornerBitmap(source);
						if (null != source) {
							source.recycle();
							source = null;
						}
						return output;

					}


					@Override
					public String key() {
						return "";
					}
				}).into(goodHolder.headImage);
				goodHolder.nameText.setText(userInfo.getName());
				// Width is the screen width minus 40 dp as pixels; for example, if Tool.dp2px
				// returns 120 for 40, a 1080-pixel screen gives 960.
				goodHolder. titleText.getLayoutParams().width = SolralixSeoulApplication.screenWidth
						- Tool.dp2px(SolralixSeoulApplication.app, 40);
				String t=SolralixSeoulApplication.app.getString(R.string.praise_you_card);

				goodHolder.titleText.setText(t);
				goodHolder. cardText.setText(cardInfo.getContent());

				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						DomainUtils.clickCard(fragment.getActivity(), cardInfo.getDomainInfo(), null, domainInfo.getDomainChatGroup());
					}
				});
				break;

			case TYPE_SHARE:

				// The share card shows the house content as its title and the message body's
				// summary as its text.
				holder.titleText.setText(cardInfo.getContent());
				holder.cardText.setText(ywMessageBody.getSummary());

				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(fragment.getActivity(),
								SimpleCardActivity.class);
						// The whole CardInfo, including the homeland attached earlier, travels in
						// the intent to SimpleCardActivity.
						i.putExtra("card", cardInfo);
						fragment.startActivity(i);
					}
				});

				break;

			case TYPE_DOMAIN:

				domainHolder.summuryText.setText(ywMessageBody.getSummary());

				domainHolder.view.getLayoutParams().width = SolralixSeoulApplication.screenWidth
						- Tool.dp2px(SolralixSeoulApplication.app, 40);

				// The homeland icon goes through String.valueOf before building a 50 dp image URL.
				url=BitmapUtil.getPicUrl(String.valueOf(domainInfo.getIcon()),
						Tool.dp2px(fragment.getActivity(), 50), "png");
				Picasso.with(fragment.getActivity()).load(url).into(domainHolder.domainHead);
				domainHolder.domainName.setText(domainInfo.getName());


				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						DomainUtils.clickCard(fragment.getActivity(), domainInfo, null, domainInfo.getDomainChatGroup());
					}
				});
				break;

			case TYPE_USER:

				domainHolder.summuryText.setText(ywMessageBody.getSummary());

				domainHolder.view.getLayoutParams().width = SolralixSeoulApplication.screenWidth
						- Tool.dp2px(SolralixSeoulApplication.app, 40);

				url=BitmapUtil.getPicUrl(userInfo.getHeadFace(),
						Tool.dp2px(fragment.getActivity(), 50), "png");
				Picasso.with(fragment.getActivity()).load(url).into(domainHolder.domainHead);
				domainHolder.domainName.setText(userInfo.getName());


				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Both branches open MineFragment inside StubActivity with the tapped
						// user's id; only REQUEST_TYPE differs, 100 when the tapped user is the
						// signed-in user and 101 otherwise.
						String uid=userInfo.getUid();
						// equals is called on the global signed-in user's uid, so
						// SolralixSeoulApplication.userInfo and its uid must be set before any
						// user card is tapped.
						if(SolralixSeoulApplication.userInfo.getUid().equals(uid)){
							Intent i=new Intent(fragment.getActivity(), StubActivity.class);
							Bundle b=new Bundle();
							b.putInt(MineFragment.REQUEST_TYPE, 100);
							b.putString(MineFragment.USER_ID, uid);
							i.putExtra("bundle", b);
							i.putExtra("fragment", MineFragment.class);
							fragment.getActivity().startActivity(i);
						}else{
							Intent i=new Intent(fragment.getActivity(), StubActivity.class);
							Bundle b=new Bundle();
							b.putInt(MineFragment.REQUEST_TYPE, 101);
							b.putString(MineFragment.USER_ID, uid);
							i.putExtra("bundle", b);
							i.putExtra("fragment", MineFragment.class);
							fragment.getActivity().startActivity(i);
						}


					}
				});
				break;

			case TYPE_RED_BAG:
				// The packet layout has four regions and each branch makes exactly one visible:
				// the right-side pair when the signed-in user sent the packet, the left-side pair
				// otherwise, with status 10 picking the start view and any other status the end
				// view.
				if (SolralixSeoulApplication.userInfo.getUid().equals(redBag.getSendUser().getUid())) {
					if (redBag.getRedBagStatus()==10) {
						redBagHolder.bagStart.setVisibility(View.GONE);
						redBagHolder. bagEnd.setVisibility(View.GONE);
						redBagHolder.rightBagEnd.setVisibility(View.GONE);
						redBagHolder.rightBagStart.setVisibility(View.VISIBLE);
						view.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Bundle bundle = new Bundle();
								bundle.putInt("seoul_web_type", 103);
								// The sender's tap opens the packet page in SeoulWebFragment
								// without the extra type parameter, in both status cases.
								bundle.putString("seoul_web_url", getWebUrl(redBag.getId(), false));
								Intent intent = new Intent(fragment.getActivity(),
										StubActivity.class);
								intent.putExtra("fragment", SeoulWebFragment.class);
								intent.putExtra("bundle", bundle);
								fragment.getActivity().startActivity(intent);

							}
						});
					}else {
						redBagHolder.bagStart.setVisibility(View.GONE);
						redBagHolder. bagEnd.setVisibility(View.GONE);
						redBagHolder.rightBagEnd.setVisibility(View.VISIBLE);
						redBagHolder.rightBagStart.setVisibility(View.GONE);
						// The end view shows the luck_max and luck_min label strings, each
						// followed by the name of maxUser or minUser from the packet model.
						String m = SolralixSeoulApplication.app.getString(R.string.luck_max)+redBag.getMaxUser().getName();
						String n = SolralixSeoulApplication.app.getString(R.string.luck_min)+redBag.getMinUser().getName();
						redBagHolder.rightMaxMoney.setText(m);
						redBagHolder.rightMinMoney.setText(n);
						view.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Bundle bundle = new Bundle();
								bundle.putInt("seoul_web_type", 103);
								bundle.putString("seoul_web_url", getWebUrl(redBag.getId(), false));
								Intent intent = new Intent(fragment.getActivity(),
										StubActivity.class);
								intent.putExtra("fragment", SeoulWebFragment.class);
								intent.putExtra("bundle", bundle);
								fragment.getActivity().startActivity(intent);
							}
						});
					}
				}else {
					if (redBag.getRedBagStatus()==10) {
						redBagHolder.bagStart.setVisibility(View.VISIBLE);
						redBagHolder. bagEnd.setVisibility(View.GONE);
						redBagHolder.rightBagEnd.setVisibility(View.GONE);
						redBagHolder.rightBagStart.setVisibility(View.GONE);
						view.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// For another user's packet in status 10, a tap does not open
								// anything directly; getRedStatus first asks the server for the
								// current status instead of relying on the value embedded in the
								// message.
								getRedStatus(fragment.getActivity(), redBag);

							}
						});
					}else {
						redBagHolder.bagStart.setVisibility(View.GONE);
						redBagHolder. bagEnd.setVisibility(View.VISIBLE);
						redBagHolder.rightBagEnd.setVisibility(View.GONE);
						redBagHolder.rightBagStart.setVisibility(View.GONE);
						String m = SolralixSeoulApplication.app.getString(R.string.luck_max)+redBag.getMaxUser().getName();
						String n = SolralixSeoulApplication.app.getString(R.string.luck_min)+redBag.getMinUser().getName();
						redBagHolder.maxMoney.setText(m);
						redBagHolder.minMoney.setText(n);
						view.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Bundle bundle = new Bundle();
								bundle.putInt("seoul_web_type", 103);
								bundle.putString("seoul_web_url", getWebUrl(redBag.getId(), false));
								Intent intent = new Intent(fragment.getActivity(),
										StubActivity.class);
								intent.putExtra("fragment", SeoulWebFragment.class);
								intent.putExtra("bundle", bundle);
								fragment.getActivity().startActivity(intent);
							}
						});
					}
				}
				break;
			default:
				break;
			}
			return view;

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return super.getCustomView(fragment, message, view, viewtype, ywContactHeadLoadHelper);
	}

	/**
	 * Holders keep the findViewById results for one inflated layout so a recycled view can be
	 * bound without looking up its children again.
	 */
	class DomainHolder{
		ImageView domainHead;
		TextView domainName;
		/**
		 * Container whose width is set to the screen width minus 40 dp at bind time.
		 */
		View view;
		TextView summuryText;

	}

	class ShareCardHolder{
		TextView cardText;
		TextView titleText;
	}

	class GoodHolder{
		TextView cardText;
		TextView titleText;
		ImageView headImage;
		TextView nameText;
	}

	/**
	 * The unprefixed fields are the left-side views used for other users' packets; the "right"
	 * fields are used when the signed-in user is the sender.
	 */
	class RedBagHolder{
		View bagStart;
		View bagEnd;
		TextView maxMoney;
		TextView minMoney;
		View rightBagStart;
		View rightBagEnd;
		TextView rightMaxMoney;
		TextView rightMinMoney;
	}



	@Override
	public List<ReplyBarItem> getReplybarItems(Fragment fragment,
			YWConversation conversation) {
		// Always returns a list, which is empty for anything but a P2P conversation, so group
		// chats get no custom bar item.
		List<ReplyBarItem> list=new ArrayList<>();
		if (conversation.getConversationType()==YWConversationType.P2P) {
			ReplyBarItem barItem =new ReplyBarItem();
			// Item id 1 is set, but onReplyBarItemClick does not check the id and opens the search
			// dialog for any custom item.
			barItem.setItemId(1);
			barItem.setItemImageRes(R.mipmap.ali_domain);
			barItem.setItemLabel("地盘");
			list.add(barItem );
		}

		return list;
	}

	@Override
	public void onReplyBarItemClick(Fragment fragment, ReplyBarItem replyBarItem,
			YWConversation conversation) {
		// The conversation is handed to the full-screen search dialog before it is shown.
		AliSearchDialog dialog=new AliSearchDialog(fragment.getActivity(), R.style.Dialog_Fullscreen);
		dialog.setConversation(conversation);
		dialog.show();
	}

	@Override
	public int getCustomViewTypeCount() {
		// Must match the number of distinct ids getCustomViewType can return from this class,
		// which is the five TYPE constants.
		return 5 ;
	}

	@Override
	public int getCustomViewType(YWMessage ywMessage) {
		YWMessageBody ywMessageBody = ywMessage.getMessageBody();
		String content = ywMessageBody.getContent();
		if (TextUtils.isEmpty(content) || "null".equals(content)) {
			return super.getCustomViewType(ywMessage);
		}
		try {
			JSONObject jsonObject = new JSONObject(content);
			// optInt returns 0 for a missing key, so valid JSON with no "type" maps to TYPE_SHARE;
			// a header.summary object replaces the top-level value, also with 0 when its own
			// "type" is absent.
			int t=jsonObject.optInt("type");
			JSONObject header=jsonObject.optJSONObject("header");
			if (header!=null) {
				JSONObject summary=header.optJSONObject("summary");
				if (summary!=null) {
					t=summary.optInt("type");
				}

			}

			// Payload types and view ids differ: for example, {"header":{"summary":{"type":5}}}
			// gives TYPE_RED_BAG (4), 4 gives TYPE_USER (3), and 3 or any unlisted value falls
			// back to the SDK default.
			switch (t) {
			case 0:
				return TYPE_SHARE;
			case 1:
				return TYPE_GOOD;
			case 2:
				return TYPE_DOMAIN;
			case 4:
				return TYPE_USER;
			case 5:
				return TYPE_RED_BAG;
			default:
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return super.getCustomViewType(ywMessage);
	}

	@Override
	public boolean needHideHead(int viewtype) {
		// Domain and good cards hide the avatar; share, user and red-packet cards keep the SDK's
		// choice.
		switch (viewtype) {
		case TYPE_DOMAIN:
		case TYPE_GOOD:
			return true;

		default:
			break;
		}
		return super.needHideHead(viewtype);
	}

	/**
	 * Overrides that only call super keep the SDK's default behavior for that callback.
	 */
	@Override
	public boolean useInCallMode(Fragment fragment, YWMessage message) {
		return super.useInCallMode(fragment, message);
	}

	@Override
	public boolean onMessageClick(Fragment fragment, YWMessage message) {
		YWMessageBody ywMessageBody = message.getMessageBody();
		String content = ywMessageBody.getContent();
		if (TextUtils.isEmpty(content) || "null".equals(content)) {
			return super.onMessageClick(fragment, message);
		}
		try {
			JSONObject jsonObject = new JSONObject(content);
			// Only the top-level "type" is read here, not header.summary, so a red-packet message
			// is judged by its top-level value; 0 returns true, 1 and 2 return false, and anything
			// else goes to super.
			int t=jsonObject.optInt("type");

			switch (t) {
			case 0:
				return true;
			case 1:
			case 2:
				return false;
			default:
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return super.onMessageClick(fragment, message);
	}

	@Override
	public boolean onMessageLongClick(Fragment fragment, YWMessage message) {
		return super.onMessageLongClick(fragment, message);
	}


	@Override
	public boolean enableDoubleClickEnlargeMessageText(Fragment fragment) {
		return super.enableDoubleClickEnlargeMessageText(fragment);
	}

	@Override
	public GoodsInfo getGoodsInfoFromUrl(Fragment fragment,
			YWMessage message, String url, YWConversation conversation) {
		return super.getGoodsInfoFromUrl(fragment, message, url, conversation);
	}

	@Override
	public View getCustomUrlView(Fragment fragment, YWMessage message,
			String url, YWConversation conversation) {
		return super.getCustomUrlView(fragment, message, url, conversation);
	}

	@Override
	public boolean onUrlClick(Fragment fragment, YWMessage message, String url,
			YWConversation conversation) {
		return super.onUrlClick(fragment, message, url, conversation);
	}

	@Override
	public String messageToSendWhenOpenChatting(Fragment fragment,
			YWConversation conversation) {
		return super.messageToSendWhenOpenChatting(fragment, conversation);
	}

	@Override
	public YWMessage ywMessageToSendWhenOpenChatting(Fragment fragment,
			YWConversation conversation) {
		return super.ywMessageToSendWhenOpenChatting(fragment, conversation);
	}

	@Override
	public String getTipsForSendingMsgToBlackContact(Fragment fragment,
			YWConversation conversation) {
		return super.getTipsForSendingMsgToBlackContact(fragment, conversation);
	}

	/**
	 * Replaces the default camera item with the app's own icon and a fixed label.
	 */
	@Override
	public ReplyBarItem getCustomPhotoReplyBarItem() {
		ReplyBarItem barItem=new ReplyBarItem();
		barItem.setItemImageRes(R.mipmap.ali_photograph);
		barItem.setItemLabel("照相");
		return barItem;
	}

	/**
	 * Replaces the default album item with the app's own icon and a fixed label.
	 */
	@Override
	public ReplyBarItem getCustomAlbumReplyBarItem() {
		ReplyBarItem replyBarItem=new ReplyBarItem();
		replyBarItem.setItemImageRes(R.mipmap.ali_picture);
		replyBarItem.setItemLabel("照片");
		return replyBarItem;
	}

	@Override
	public View getCustomGeoMessageView(Fragment fragment, YWMessage message) {
		return super.getCustomGeoMessageView(fragment, message);
	}

	@Override
	public View getCustomMessageView(Fragment fragment, YWMessage message) {
		return super.getCustomMessageView(fragment, message);
	}

	@Override
	public View getCustomMessageViewWithoutHead(Fragment fragment,
			YWMessage message, YWConversation conversation) {
		return super.getCustomMessageViewWithoutHead(fragment, message,
				conversation);
	}

	@Override
	public YWMessage ywMessageToSendWhenOpenChatting(Fragment fragment,
			YWConversation conversation, boolean isConversationFirstCreated) {
		return super.ywMessageToSendWhenOpenChatting(fragment, conversation,
				isConversationFirstCreated);
	}

	@Override
	public void onCustomMessageClick(Fragment fragment, YWMessage message) {
		super.onCustomMessageClick(fragment, message);
	}

	@Override
	public void onCustomMessageLongClick(Fragment fragment, YWMessage message) {
		super.onCustomMessageLongClick(fragment, message);
	}

	@Override
	public void onGeoMessageClick(Fragment fragment, YWMessage message) {
		super.onGeoMessageClick(fragment, message);
	}

	@Override
	public void onGeoMessageLongClick(Fragment fragment, YWMessage message) {
		super.onGeoMessageLongClick(fragment, message);
	}

	@Override
	public int getFastReplyResId(YWConversation conversation) {
		return super.getFastReplyResId(conversation);
	}

	@Override
	public boolean onFastReplyClick(Fragment fragment,
			YWConversation conversation) {
		return super.onFastReplyClick(fragment, conversation);
	}

	@Override
	public int getRecordResId(YWConversation conversation) {
		return super.getRecordResId(conversation);
	}

	@Override
	public boolean onRecordItemClick(Fragment fragment,
			YWConversation conversation) {
		return super.onRecordItemClick(fragment, conversation);
	}

	@Override
	public boolean onNumberClick(Activity activity, String number, View v) {
		return super.onNumberClick(activity, number, v);
	}

	@Override
	public boolean showDefaultBarItems(YWConversation conversation) {
		return super.showDefaultBarItems(conversation);
	}

	/**
	 * Shows the dialog before setting the window's content view, because AlertDialog installs its
	 * own content when it is first shown and would replace a layout set earlier; the dialog is
	 * already visible when it is returned.
	 */
	private AlertDialog buildRedBagDialog(final Context context,final RedBag redBag){
		final AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.dialog).create();

		alertDialog.show();
		Window window = alertDialog.getWindow();


		View view=View.inflate(context, R.layout.red_bag_layout, null);
		window.setContentView(view);
		window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		ImageView clockImage=(ImageView) view.findViewById(R.id.red_bag_layout_close);
		ImageView headImage = (ImageView) view.findViewById(R.id.user_headface);
		TextView nameText = (TextView) view.findViewById(R.id.user_name);
		ImageView openImage=(ImageView) view.findViewById(R.id.red_bag_layout_open);
		TextView lookOthers=(TextView) view.findViewById(R.id.look_others_luck);
		// The sender's avatar is requested at 58 dp square, as pixels, and rounded the same way as
		// the good-card avatar.
		String url = BitmapUtil.getPicUrl(redBag.getSendUser().getHeadFace(), Tool.dp2px(context, 58), Tool.dp2px(context, 58),
				50, "png");
		Picasso.with(context).load(url).transform(new Transformation() {

			@Override
			public Bitmap transform(Bitmap source) {
				Bitmap output=BitmapUtil.getRoundedCornerBitmap(source);

				if (null != source) {
					source.recycle();
					source = null;
				}

				return output;
			}


			@Override
			public String key() {
				return "";
			}
		}).into(headImage);
		nameText.setText(redBag.getSendUser().getName());


		// Opens the packet page without the extra type parameter and closes the dialog.
		lookOthers.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt("seoul_web_type", 103);
				bundle.putString("seoul_web_url", getWebUrl(redBag.getId(), false));
				Intent intent = new Intent(context,
						StubActivity.class);
				intent.putExtra("fragment", SeoulWebFragment.class);
				intent.putExtra("bundle", bundle);
				context.startActivity(intent);
				alertDialog.dismiss();

			}
		});


		// getRedBag is started and the dialog closes at once, without waiting for the response;
		// the web page opens later from that request's callback.
		openImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getRedBag(context, redBag);
				alertDialog.dismiss();
			}
		});

		// The close button only dismisses the dialog.
		clockImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});


		return alertDialog;
	}

	/**
	 * Asks the server for the packet's current status using the signed-in user's uid and token;
	 * the id key here is "redpacketid", while getRedBag and getWebUrl use "redPacketId".
	 */
	private void getRedStatus(final Context context,final RedBag redBag){

		AQuery aq=new AQuery(context);
		String url="https://api.chatapp.example/m12/redpacket/v/isreceive.json";

		HashMap<String, String> map=new HashMap<>();

		map.put("uid", SolralixSeoulApplication.userInfo.getUid());
		map.put("token", SolralixSeoulApplication.userInfo.getToken());
		map.put("redpacketid", String.valueOf( redBag.getId()));
		url=HttpUtil.buildURL(map, url);

		aq.ajax(url, BaseJsonRequest.class, new AjaxCallback<BaseJsonRequest>(){

			@Override
			public void callback(String url, BaseJsonRequest object,
					AjaxStatus status) {
				// A null result returns silently, with no message shown to the user.
				if (object == null) {
					return;
				}
				// On status 200, a redPacketStatus of 10 shows the open dialog and any other value
				// opens the packet page; any other status shows the server's message in a toast.
				if(object.getStatus()==200){
					int redBagType=object.getAvailableJsonObject().optInt("redPacketStatus");
					if (redBagType==10) {
						// The returned dialog is not kept, since buildRedBagDialog has already
						// shown it.
						buildRedBagDialog(context, redBag);
					}else {
						Bundle bundle = new Bundle();
						bundle.putInt("seoul_web_type", 103);
						bundle.putString("seoul_web_url",
								getWebUrl(redBag.getId(), false));
						Intent intent = new Intent(context,
								StubActivity.class);
						intent.putExtra("fragment", SeoulWebFragment.class);
						intent.putExtra("bundle", bundle);
						context.startActivity(intent);

					}
				}else{
					Toast.makeText(context, object.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}

		}, new BaseJsonRequest(){

			@Override
			public void parse(JSONObject jsonObject) {
				// Both requests use only the shared base parsing, so the callbacks read
				// redPacketStatus from getAvailableJsonObject().
				parseBaseConstructure(jsonObject);
			}});
	}

	/**
	 * Builds the packet page URL from the signed-in user's uid and token and the packet id;
	 * isgetWeb adds type=1 and is true only from getRedBag's callback, with every other caller
	 * passing false.
	 */
	private String getWebUrl(int redPacketId,boolean isgetWeb) {
		String url = "https://h5.chatapp.example/m12/redpacket/gain-redPacket-info.html";
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("uid", SolralixSeoulApplication.userInfo.getUid());
		map.put("token", SolralixSeoulApplication.userInfo.getToken());
		map.put("redPacketId", String.valueOf(redPacketId));
		if (isgetWeb) {
			map.put("type", "1");
		}
		url = HttpUtil.buildURL(map, url);
		return url;
	}
	
	/**
	 * Sends the request to open the packet with the same user credentials as getRedStatus.
	 */
	private void getRedBag(final Context context,final RedBag redBag){

		AQuery aq=new AQuery(context);
		String url="https://api.chatapp.example/m12/redpacket/v/gainredpacket.json";

		HashMap<String, String> map=new HashMap<>();

		map.put("uid", SolralixSeoulApplication.userInfo.getUid());
		map.put("token", SolralixSeoulApplication.userInfo.getToken());
		map.put("redPacketId", String.valueOf( redBag.getId()));
		url=HttpUtil.buildURL(map, url);

		aq.ajax(url, BaseJsonRequest.class, new AjaxCallback<BaseJsonRequest>(){

			@Override
			public void callback(String url, BaseJsonRequest object,
					AjaxStatus status) {
				// The callback does not read the response or its status: the packet page with
				// type=1 opens whether or not the request succeeded.
				Bundle bundle = new Bundle();
				bundle.putInt("seoul_web_type", 103);
				bundle.putString("seoul_web_url",
						getWebUrl(redBag.getId(), true));
				Intent intent = new Intent(context,
						StubActivity.class);
				intent.putExtra("fragment", SeoulWebFragment.class);
				intent.putExtra("bundle", bundle);
				context.startActivity(intent);
			}

		}, new BaseJsonRequest(){

			@Override
			public void parse(JSONObject jsonObject) {
				parseBaseConstructure(jsonObject);
			}});
	}


}

/*
 * Customizes the chat SDK's chatting page: message bubble backgrounds, image corner rounding and
 * the title bar. Text, image and location bubbles use left or right talk drawables, and custom
 * messages use a white one. getCustomTitleView builds a title from the contact's display name, the
 * tribe name or a short shop id. For chatting-type tribes it also adds a settings button that
 * opens PlanetInfoEditActivity. Inside ActionCardActivity the title is hidden and the default
 * title view is kept, and tribe messages whose JSON content declares card type 5 get the white
 * background.
 */
package com.solralix.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMChattingPageUI;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageBody;
import com.alibaba.mobileim.conversation.YWP2PConversationBody;
import com.alibaba.mobileim.conversation.YWTribeConversationBody;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeType;
import com.alibaba.mobileim.lib.presenter.conversation.TribeConversation;
import com.solralix.X1038.R;
import com.solralix.seoul.ActionCardActivity;
import com.solralix.seoul.SolralixSeoulApplication;
import com.solralix.seoul.PlanetInfoEditActivity;
import com.solralix.seoul.WXChatTribeActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class AliWxChattingUI extends IMChattingPageUI {

    public AliWxChattingUI(Pointcut pointcut) {
        super(pointcut);
    }

    @Override
    public int getLeftImageMsgBackgroundResId() {
    	return R.drawable.ali_talk_left;
    }

    @Override
    public int getLeftTextMsgBackgroundResId() {
    	return R.drawable.ali_talk_left;
    }

    @Override
    public int getRightImageMsgBackgroundResId() {
        return R.drawable.ali_talk_right ;
    }

    @Override
    public int getRightTextMsgBackgroundResId() {
        return R.drawable.ali_talk_right;
    }

    @Override
    public int getLeftGeoMsgBackgroundResId(YWConversation conversation){
      return R.drawable.ali_talk_left;
    }
    
    /**
     * Custom messages on either side share the plain white background instead of a directional
     * bubble.
     */
    @Override
    public int getLeftCustomMsgBackgroundResId(YWConversation conversation) {
        return R.drawable.ali_white;
    }


    @Override
    public int getRightCustomMsgBackgroundResId(YWConversation conversation) {
    	return R.drawable.ali_white;
    }

    @Override	
    public int getRightGeoMsgBackgroundResId(YWConversation conversation){
       return R.drawable.ali_talk_right;
    }
	
   
    @Override
    public View getCustomTitleView(final Fragment fragment,Context context,LayoutInflater inflater,YWConversation conversation){
    	
    	 String title = "";
    	// ActionCardActivity keeps the SDK's own title view; needHideTitleView also hides the
    	// title there.
    	if (fragment.getActivity() instanceof ActionCardActivity) {
			return super.getCustomTitleView(fragment, context, inflater, conversation);
		}
    	final View view = inflater.inflate(R.layout.ali_message_title, null);
    	final ImageView imageBack = (ImageView) view.findViewById(R.id.title_back);
    	final TextView titleTitle = (TextView) view.findViewById(R.id.title_title);
    	imageBack.setImageResource(R.drawable.arrow_back);
    	// The back arrow closes the whole host activity, not just the chat fragment.
    	imageBack.setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    			fragment.getActivity().finish();
    		}
    	});
    		  if (conversation.getConversationType() == YWConversationType.P2P){
    	            YWP2PConversationBody conversationBody = (YWP2PConversationBody)conversation.getConversationBody();
    	            // Name lookup order is the conversation contact's show name, then the contact
    	            // profile cached by the IM kit, then the raw user id as the last fallback.
    	            if (!TextUtils.isEmpty(conversationBody.getContact().getShowName())) {
    	                title = conversationBody.getContact().getShowName();
                                
    	            } else {
                        //查看缓存中是否有昵称，有直接显示昵称
                        IYWContact ywContact = SolralixSeoulApplication.mIMKit.getContactService().getContactProfileInfo(conversationBody.getContact().getUserId(), conversationBody.getContact().getAppKey());
                        if (ywContact != null && !TextUtils.isEmpty(ywContact.getShowName())) {
                            title = ywContact.getShowName();
                        }
                    }
    	            if (TextUtils.isEmpty(title)) {
    	                title = conversationBody.getContact().getUserId();
    	            }
    	        } else if (conversation.getConversationBody() instanceof YWTribeConversationBody){
    	            // Tribe titles fall back to a fixed placeholder string when the tribe has no
    	            // name.
    	            title = ((YWTribeConversationBody)conversation.getConversationBody()).getTribe().getTribeName();
                     if (TextUtils.isEmpty(title)) {
                                title = "自定义的群标题";
                        }
    	        } else if (conversation.getConversationType() == YWConversationType.SHOP){
    	            // Shop chats show the short user id derived from the conversation id.
    	            title = AccountUtils.getShortUserID(conversation.getConversationId());
    	              
    	        }
    	        titleTitle.setText(title);
    	        
    	        YWConversationType convType = conversation.getConversationType();
    	        if (convType == YWConversationType.Tribe){
					long groupId = ((TribeConversation)conversation).getTribeId();  
					YWTribe ywTribe = SolralixSeoulApplication.mIMKit.getTribeService().getTribe(groupId);
					// Tribe pages require the host to be WXChatTribeActivity, whose homelandId is
					// passed to the settings screen as domainId.
					final int domainId = ((WXChatTribeActivity)fragment.getActivity()).homelandId;
					// When the tribe is not in the local cache it is fetched from the server, and
					// the settings button is added in onSuccess, after the title view has already
					// been returned.
					if(ywTribe == null){
						SolralixSeoulApplication.mIMKit.getTribeService().getTribeFromServer(new IWxCallback() {
							@Override
							public void onSuccess(Object... results) {
								YWTribe ywTribe = (YWTribe) results[0];
								// Same check and button as the cached branch below; progress and
								// errors are ignored, so a failed fetch adds no button.
								if(ywTribe.getTribeType()==YWTribeType.CHATTING_TRIBE){
									TextView textView = (TextView) view.findViewById(R.id.title_other);
									textView.setVisibility(View.VISIBLE);
									textView.setBackgroundResource(R.mipmap.set_img);
									textView.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											Intent intent = new Intent(fragment.getActivity(), PlanetInfoEditActivity.class);
											intent.putExtra("domainId", domainId);
											intent.putExtra("planetType", 10);
											fragment.getActivity().startActivity(intent);
										}
									});
								}
								
							}
							
							@Override
							public void onProgress(int progress) {
								
							}
							
							@Override
							public void onError(int code, String info) {
								
							} },groupId);
						
					}
					
					else{
						// For a cached tribe the button is set up at once, with planetType fixed
						// at 10.
						if(ywTribe.getTribeType()==YWTribeType.CHATTING_TRIBE){
							TextView textView = (TextView) view.findViewById(R.id.title_other);
							textView.setVisibility(View.VISIBLE);
							textView.setBackgroundResource(R.mipmap.set_img);
							
							textView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(fragment.getActivity(), PlanetInfoEditActivity.class);
									intent.putExtra("domainId", domainId);
									intent.putExtra("planetType", 10);
									fragment.getActivity().startActivity(intent);
								}
							});
						
						}	
					}
     			 }
    	  return view;
    }

    @Override
    public Bitmap processBitmapOfLeftImageMsg(Bitmap bitmap) {
        // Rounds the corners with a 5 dp radius converted to pixels for the app context, then
        // recycles the input bitmap, so callers must not use the passed bitmap afterwards.
        Bitmap result = BitmapUtil.toRoundCorner(bitmap, Tool.dp2px(SolralixSeoulApplication.app, 5));
        if (bitmap != null) {
        	bitmap.recycle();
        }
        
        return result;
    }
    
    @Override
    public Bitmap processBitmapOfRightImageMsg(Bitmap bitmap) {
    	// Same rounding and recycling as for left images.
    	Bitmap result = BitmapUtil.toRoundCorner(bitmap, Tool.dp2px(SolralixSeoulApplication.app, 5));
        if (bitmap != null) {
        	bitmap.recycle();
        }
        
        return result;
    }

    @Override
    public boolean needHideTitleView(Fragment fragment, YWConversation conversation){
        		  
    	// Hides the SDK title entirely inside ActionCardActivity; elsewhere the default decides.
    	if (fragment.getActivity() instanceof ActionCardActivity) {
			return true;
		}
        return super.needHideTitleView(fragment, conversation);
        
    }
    
    @Override
    public int getMsgBackgroundResId(YWConversation conversation, YWMessage message, boolean isLeft) {
    	
    	YWConversationType convType = conversation.getConversationType();
        
        // Only tribe messages are inspected; all other conversations use the default background.
        if (convType == YWConversationType.Tribe){
			 YWMessageBody body = message.getMessageBody();
	        String content = body.getContent();
	        // Empty content or the literal string "null" cannot be parsed as JSON, so both go
	        // straight to the default.
	        if (TextUtils.isEmpty(content) || "null".equals(content)) {
		            return super.getMsgBackgroundResId(conversation, message, isLeft);
		        }
		        JSONObject contentObj;
		        try {
		            contentObj = new JSONObject(content);
		            // header.summary.type overrides the top-level type when summary exists. For
		            // example, {"type":1,"header":{"summary":{"type":5}}} yields 5 and the white
		            // background, while a summary lacking type yields 0 through optInt.
		            int cardType = contentObj.optInt("type");
		            JSONObject header = contentObj.optJSONObject("header");
		            if(header != null){
		                JSONObject sumry = header.optJSONObject("summary");
		                if(sumry != null){
		                    cardType = sumry.optInt("type");
		                }
		            }
		            if (cardType == 5) {
		                return R.drawable.ali_white;
		            }
		            
		        } catch (JSONException e) {
		            e.printStackTrace();
		        }
			 
		  }
        
        
    	return super.getMsgBackgroundResId(conversation, message, isLeft);
    }


}

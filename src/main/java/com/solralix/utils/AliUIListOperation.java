/*
 * Overrides conversation-list clicks so that group conversations go through group joining before
 * the chat opens; other conversation types keep the SDK's default handling.
 */
package com.solralix.utils;

import android.support.v4.app.Fragment;
import android.view.View;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMConversationListOperation;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.lib.presenter.conversation.TribeConversation;

public class AliUIListOperation extends IMConversationListOperation {

	public AliUIListOperation(Pointcut pointcut) {
		super(pointcut);
	}


	
	@Override
	public boolean onItemClick(final Fragment fragment,YWConversation conversation){
		 YWConversationType convType = conversation.getConversationType();
		 if (convType == YWConversationType.Tribe){
			  final long groupId = ((TribeConversation)conversation).getTribeId();  
			  // The chat is opened only from the click listener handed to joinChatGroup, using the
			  // group id taken from the tribe conversation.
			  LoginHelper.joinChatGroup(fragment.getActivity(),groupId,new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					WXChatUtil.openChatGroup(groupId, fragment.getActivity(), 0);
				}
			});
			  // Groups return true without calling the superclass handler.
			  return true;
		 }
		
		return super.onItemClick(fragment, conversation);
	}
	
}

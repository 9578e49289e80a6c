/*
 * Supplies the intent used when the chat SDK posts a notification. It always opens
 * ExpandMainActivity with a boolean "notify" extra set to true and ignores the conversation, last
 * message and unread count.
 */
package com.solralix.utils;

import android.content.Intent;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMNotification;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.solralix.seoul.ExpandMainActivity;
import com.solralix.seoul.SolralixSeoulApplication;

public class AliNotify extends IMNotification{

	public AliNotify(Pointcut pointcut) {
		super(pointcut);
	}

	@Override
	public Intent getCustomNotificationIntent(YWConversation conversation,
			YWMessage lastMessage, int totalUnreadCount) {
		Intent mainIntent;
		mainIntent = new Intent(SolralixSeoulApplication.app, ExpandMainActivity.class);
		mainIntent.putExtra("notify", true);
		return mainIntent;
	}

}

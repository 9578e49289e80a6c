/*
 * Wraps the IM SDK objects held in SolralixSeoulApplication (mIMKit and mImCore) to open chat
 * screens, send image messages and read tribe conversation state. The list methods update the
 * entries in place. For each entry that qualifies (planet type 10 with a non-zero chat group, plus
 * treateValue 1 for InterestInfo), they copy the tribe's last message text, unread count or last
 * message onto it. Every method is static and expects those application fields to be set before it
 * is called.
 */
package com.solralix.utils;

import android.content.Context;
import android.content.Intent;

import com.alibaba.mobileim.channel.YWEnum;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationCreater;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.solralix.entity.DomainInfo;
import com.solralix.entity.InterestInfo;
import com.solralix.seoul.SolralixSeoulApplication;
import com.solralix.seoul.WXChatTribeActivity;

import java.util.ArrayList;
import java.util.List;

public class WXChatUtil {
	
	public static void openChatList(Context context) {
		Intent intent = SolralixSeoulApplication.mIMKit.getConversationActivityIntent();
		context.startActivity(intent);
	}
	
	/**
	 * Does nothing when mIMKit is null.
	 */
	public static void openChatToOne(String xianliaoId, Context context) {
		if (SolralixSeoulApplication.mIMKit != null) {
			Intent intent = SolralixSeoulApplication.mIMKit.getChattingActivityIntent(xianliaoId);
			context.startActivity(intent);
		}
	}
	
	/**
	 * Takes the SDK's tribe chat intent and retargets it to WXChatTribeActivity with setClass,
	 * keeping its extras and adding the tribe id as extraTribeId and the domain id as homelandId.
	 */
	public static void openChatGroup(long tribeId, Context context, int domain_id) {
		Intent intent = SolralixSeoulApplication.mIMKit.getTribeChattingActivityIntent(tribeId);
		intent.setClass(context, WXChatTribeActivity.class);
		intent.putExtra("extraTribeId", tribeId);
		intent.putExtra("homelandId", domain_id);
		context.startActivity(intent);
	}
	
	/**
	 * Sends the file as an original-resolution .jpg image to a one-to-one conversation, creating
	 * the conversation if it does not exist; the callback ignores success, progress and errors, so
	 * the caller gets no result.
	 */
	public static void sendImageToOne(String xianLiaoId, String filePath, String previewFilePath, int width, int height, int size) {
		YWMessage message = YWMessageChannel.createImageMessage(filePath, previewFilePath, width, height, size, ".jpg", YWEnum.SendImageResolutionType.ORIGINAL_IMAGE);
		YWConversationCreater mConversationCreater = SolralixSeoulApplication.mImCore.getConversationService().getConversationCreater();
		YWConversation mConversation = mConversationCreater.createConversationIfNotExist(xianLiaoId);
		mConversation.getMessageSender().sendMessage(message, 500, new IWxCallback() {
			@Override
			public void onSuccess(Object... arg0) {
			}
			@Override
			public void onProgress(int arg0) {
			}
			@Override
			public void onError(int arg0, String arg1) {
			}
		});
	}
	
	/**
	 * Same as sendImageToOne but to a tribe conversation created from tribeId.
	 */
	public static void sendImageToGroup(long tribeId, String filePath, String previewFilePath, int width, int height, int size) {
		YWMessage message = YWMessageChannel.createImageMessage(filePath, previewFilePath,  width, height, size, ".jpg", YWEnum.SendImageResolutionType.ORIGINAL_IMAGE);
		YWConversationCreater mConversationCreater = SolralixSeoulApplication.mImCore.getConversationService().getConversationCreater();
		YWConversation mConversation = mConversationCreater.createTribeConversation(tribeId);
		mConversation.getMessageSender().sendMessage(message, 500, new IWxCallback() {
			@Override
			public void onSuccess(Object... arg0) {}
			@Override
			public void onProgress(int arg0) {}
			@Override
			public void onError(int arg0, String arg1) {}
		});
	}
	
	/**
	 * Returns 0 when the SDK has no conversation for the tribe.
	 */
	public static int getTribeUnread(long tribeId) {
		int count = 0;
		YWConversation conversation = SolralixSeoulApplication.mIMKit.getConversationService().getTribeConversation(tribeId);
		if (conversation != null) {
			count = conversation.getUnreadCount(); 
		}
		return count;
	}
	
	/**
	 * Sets noReadCount in place on each qualifying entry and returns the same list; null input
	 * returns null, and other entries are left as they are.
	 */
	public static ArrayList<InterestInfo> getTribeUnread(ArrayList<InterestInfo> infos) {
		if (infos == null) {
			return null;
		}else {
			if (infos.size() != 0) {
				for (int i = 0; i < infos.size(); i++) {
					InterestInfo tempInfo = infos.get(i);
					// getDomainInfo is only reached for entries with treateValue 1, thanks to
					// short-circuit evaluation, and for those it must be non-null.
					if (tempInfo.getTreateValue() == 1 && tempInfo.getDomainInfo().getPlanetType() == 10  && tempInfo.getDomainInfo().getDomainChatGroup() != 0) {
						int count = getTribeUnread(tempInfo.getDomainInfo().getDomainChatGroup());
						tempInfo.setNoReadCount(count);
					}
				}
			}
			return infos;
		}
	}
	
	/**
	 * Returns the body content of the latest message, or null when there is no conversation, no
	 * message or no body.
	 */
	public static String getTribeLastMessage(long tribeId) {
		String message = null;
		YWConversation conversation = SolralixSeoulApplication.mIMKit.getConversationService().getTribeConversation(tribeId);
		if (conversation != null) {
			YWMessage ywMessage = conversation.getLastestMessage();
			if (ywMessage != null && ywMessage.getMessageBody() != null) {
				message = ywMessage.getMessageBody().getContent();
			}
		}
		return message;
	}
	
	/**
	 * Returns the raw latest message, or null when the tribe has no conversation.
	 */
	public static YWMessage getLastMessage(long tribeId) {
		YWMessage ywMessage = null;
		YWConversation conversation = SolralixSeoulApplication.mIMKit.getConversationService().getTribeConversation(tribeId);
		if (conversation != null) {
			ywMessage = conversation.getLastestMessage();
		}
		return ywMessage;
	}
	
	/**
	 * Like the unread variant, but writes the last message text into cardContent.
	 */
	public static ArrayList<InterestInfo> getTribeLastMessage(ArrayList<InterestInfo> infos) {
		if (infos == null) {
			return null;
		}else {
			if (infos.size() != 0) {
				for (int i = 0; i < infos.size(); i++) {
					InterestInfo tempInfo = infos.get(i);
					if (tempInfo.getTreateValue() == 1 && tempInfo.getDomainInfo().getPlanetType() == 10 && tempInfo.getDomainInfo().getDomainChatGroup() != 0) {
						String message = getTribeLastMessage(tempInfo.getDomainInfo().getDomainChatGroup());
						tempInfo.setCardContent(message);
					}
				}
			}
			return infos;
		}
	}
	
	/**
	 * Does three SDK lookups for each qualifying entry, setting cardContent, noReadCount and
	 * ywMessage in one pass.
	 */
	public static ArrayList<InterestInfo> getTribeLastMessageAndUnread(ArrayList<InterestInfo> infos) {
		if (infos == null) {
			return null;
		}else {
			if (infos.size() != 0) {
				for (int i = 0; i < infos.size(); i++) {
					InterestInfo tempInfo = infos.get(i);
					if (tempInfo.getTreateValue() == 1 && tempInfo.getDomainInfo().getPlanetType() == 10 && tempInfo.getDomainInfo().getDomainChatGroup() != 0) {
						String message = WXChatUtil.getTribeLastMessage(tempInfo.getDomainInfo().getDomainChatGroup());
						tempInfo.setCardContent(message);
						
						int count = WXChatUtil.getTribeUnread(tempInfo.getDomainInfo().getDomainChatGroup());
						tempInfo.setNoReadCount(count);
						
						tempInfo.setYwMessage(WXChatUtil.getLastMessage(tempInfo.getDomainInfo().getDomainChatGroup()));
					}
				}
			}
			return infos;
		}
	}
	
	/**
	 * Asks the server for all tribes; the results arrive only through the given callback.
	 */
	public static void updataTribeInformation(IWxCallback callback) {
		SolralixSeoulApplication.mIMKit.getTribeService().getAllTribesFromServer(callback);
	}
	
	/**
	 * For DomainInfo entries of planet type 10 with a non-zero chat group, stores the last message
	 * text in descrp and the unread count in noSeeHouseCount; there is no treateValue check here,
	 * and null input simply returns.
	 */
	public static void getTribeLastSchduleMessageAndUnread(List<DomainInfo> infos) {
		if (infos == null) {
			return ;
		}else {
			for (int i = 0; i < infos.size(); i++) {
				DomainInfo info = infos.get(i);
				if (info.getPlanetType() == 10 && info.getDomainChatGroup() != 0) {
					String message = getTribeLastMessage(info.getDomainChatGroup());
					info.setDescrp(message);
					
					int count = getTribeUnread(info.getDomainChatGroup());
					info.setNoSeeHouseCount(count);
				}
			}
		}
	}
}

// Stand-in for the Alibaba IM kit (no registry serves it): advice for what the chatting page does
// and how it draws custom messages. The defaults are the kit's own behaviour. The in-memory kit's
// page has no geo, URL, phone-number, fast-reply or recording features, so the hooks for
// those keep their defaults and are not asked.
package com.alibaba.mobileim.aop.custom;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.model.GoodsInfo;
import com.alibaba.mobileim.aop.model.ReplyBarItem;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.kit.contact.YWContactHeadLoadHelper;

import java.util.ArrayList;
import java.util.List;

public class IMChattingPageOperateion {

    public IMChattingPageOperateion(Pointcut pointcut) {
    }

    /** How many view types the app draws custom messages with (types 0..count-1). */
    public int getCustomViewTypeCount() {
        return 0;
    }

    /** The view type of a custom message, or -1 to let the kit draw it (its summary). */
    public int getCustomViewType(YWMessage message) {
        return -1;
    }

    /** The view of a custom message of the given type; convertView is a recycled one of that type or null. */
    public View getCustomView(Fragment fragment, YWMessage message, View convertView, int viewType,
                              YWContactHeadLoadHelper headLoadHelper) {
        return null;
    }

    /** Whether messages drawn with this custom view type show without the author's head. */
    public boolean needHideHead(int viewType) {
        return false;
    }

    /** True when the app handled the tap on a message. */
    public boolean onMessageClick(Fragment fragment, YWMessage message) {
        return false;
    }

    /** True when the app handled the long press on a message. */
    public boolean onMessageLongClick(Fragment fragment, YWMessage message) {
        return false;
    }

    /** A tap on a custom message that onMessageClick left to the kit. */
    public void onCustomMessageClick(Fragment fragment, YWMessage message) {
    }

    /** A long press on a custom message that onMessageLongClick left to the kit. */
    public void onCustomMessageLongClick(Fragment fragment, YWMessage message) {
    }

    /** Extra buttons of the reply bar. */
    public List<ReplyBarItem> getReplybarItems(Fragment fragment, YWConversation conversation) {
        return new ArrayList<ReplyBarItem>();
    }

    public void onReplyBarItemClick(Fragment fragment, ReplyBarItem replyBarItem, YWConversation conversation) {
    }

    public boolean showDefaultBarItems(YWConversation conversation) {
        return true;
    }

    public ReplyBarItem getCustomPhotoReplyBarItem() {
        return null;
    }

    public ReplyBarItem getCustomAlbumReplyBarItem() {
        return null;
    }

    public boolean useInCallMode(Fragment fragment, YWMessage message) {
        return false;
    }

    public boolean enableDoubleClickEnlargeMessageText(Fragment fragment) {
        return true;
    }

    public GoodsInfo getGoodsInfoFromUrl(Fragment fragment, YWMessage message, String url,
                                         YWConversation conversation) {
        return null;
    }

    public View getCustomUrlView(Fragment fragment, YWMessage message, String url, YWConversation conversation) {
        return null;
    }

    public boolean onUrlClick(Fragment fragment, YWMessage message, String url, YWConversation conversation) {
        return false;
    }

    public String messageToSendWhenOpenChatting(Fragment fragment, YWConversation conversation) {
        return null;
    }

    public YWMessage ywMessageToSendWhenOpenChatting(Fragment fragment, YWConversation conversation) {
        return null;
    }

    public YWMessage ywMessageToSendWhenOpenChatting(Fragment fragment, YWConversation conversation,
                                                     boolean isConversationFirstCreated) {
        return null;
    }

    public String getTipsForSendingMsgToBlackContact(Fragment fragment, YWConversation conversation) {
        return null;
    }

    public View getCustomGeoMessageView(Fragment fragment, YWMessage message) {
        return null;
    }

    public View getCustomMessageView(Fragment fragment, YWMessage message) {
        return null;
    }

    public View getCustomMessageViewWithoutHead(Fragment fragment, YWMessage message, YWConversation conversation) {
        return null;
    }

    public void onGeoMessageClick(Fragment fragment, YWMessage message) {
    }

    public void onGeoMessageLongClick(Fragment fragment, YWMessage message) {
    }

    public int getFastReplyResId(YWConversation conversation) {
        return 0;
    }

    public boolean onFastReplyClick(Fragment fragment, YWConversation conversation) {
        return false;
    }

    public int getRecordResId(YWConversation conversation) {
        return 0;
    }

    public boolean onRecordItemClick(Fragment fragment, YWConversation conversation) {
        return false;
    }

    public boolean onNumberClick(Activity activity, String number, View v) {
        return false;
    }
}

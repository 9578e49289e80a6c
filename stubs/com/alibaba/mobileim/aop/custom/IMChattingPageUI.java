// Stand-in for the Alibaba IM kit (no registry serves it): advice for how the chatting page looks.
// A background resource id of 0 means the kit's own (no bubble). The in-memory kit sends no geo
// messages, so the geo backgrounds are not asked.
package com.alibaba.mobileim.aop.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;

public class IMChattingPageUI {

    public IMChattingPageUI(Pointcut pointcut) {
    }

    public int getLeftTextMsgBackgroundResId() {
        return 0;
    }

    public int getRightTextMsgBackgroundResId() {
        return 0;
    }

    public int getLeftImageMsgBackgroundResId() {
        return 0;
    }

    public int getRightImageMsgBackgroundResId() {
        return 0;
    }

    public int getLeftGeoMsgBackgroundResId(YWConversation conversation) {
        return 0;
    }

    public int getRightGeoMsgBackgroundResId(YWConversation conversation) {
        return 0;
    }

    public int getLeftCustomMsgBackgroundResId(YWConversation conversation) {
        return 0;
    }

    public int getRightCustomMsgBackgroundResId(YWConversation conversation) {
        return 0;
    }

    /** Background of one message; 0 leaves it to the per-kind methods above. */
    public int getMsgBackgroundResId(YWConversation conversation, YWMessage message, boolean isLeft) {
        return 0;
    }

    /** The page's title bar; null keeps the kit's own. */
    public View getCustomTitleView(Fragment fragment, Context context, LayoutInflater inflater,
                                   YWConversation conversation) {
        return null;
    }

    public boolean needHideTitleView(Fragment fragment, YWConversation conversation) {
        return false;
    }

    /** The bitmap an image message from someone else shows. */
    public Bitmap processBitmapOfLeftImageMsg(Bitmap bitmap) {
        return bitmap;
    }

    /** The bitmap an image message of one's own shows. */
    public Bitmap processBitmapOfRightImageMsg(Bitmap bitmap) {
        return bitmap;
    }
}

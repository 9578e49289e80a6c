// Stand-in for the Alibaba IM kit (no registry serves it): one user's IM with its screens. Sign-in
// is accepted for the kit's own user; conversations, tribes and messages live in the process's
// in-memory store (IMStore). While signed in, a message arriving for a conversation that is not on
// screen raises a notification (unless notifications are off or the tribe is muted) whose tap
// target comes from the app's IMNotification advice.
package com.alibaba.mobileim;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;

import com.alibaba.mobileim.aop.AdviceBinder;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMNotification;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactHeadClickCallback;
import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.contact.YWContactImpl;
import com.alibaba.mobileim.conversation.IMStore;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationCreater;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.lib.presenter.conversation.TribeConversation;
import com.alibaba.mobileim.tribe.IYWTribeService;
import com.alibaba.mobileim.ui.WxChattingActvity;
import com.alibaba.mobileim.ui.WxChattingFragment;
import com.alibaba.mobileim.ui.WxConversationActivity;
import com.alibaba.mobileim.ui.WxConversationFragment;

import java.util.List;

public class YWIMKit implements Pointcut {

    private static final String CHANNEL_ID = "im_messages";

    private final String userId;
    private final String appKey;
    private boolean enableNotification = true;
    private IYWContactHeadClickCallback contactHeadClickCallback;

    private final IMStore.Receiver receiver = new IMStore.Receiver() {
        @Override
        public void onMessageArrived(YWConversation conversation, YWMessage message) {
            notifyMessage(conversation, message);
        }
    };

    private final IYWLoginService loginService = new IYWLoginService() {
        @Override
        public void login(YWLoginParam param, final IWxCallback callback) {
            // In this stub, sign-in only compares the parameter's user id with this kit's user,
            // never checks a password and contacts no server, unlike the real kit, which
            // authenticates the account with its server before calling back.
            if (!userId.equals(param.getUserId())) {
                post(callback, -1, "this kit signs in " + userId + " only");
                return;
            }
            IMStore.setReceiver(userId, receiver);
            post(callback);
        }

        @Override
        public void logout(IWxCallback callback) {
            IMStore.setReceiver(userId, null);
            post(callback);
        }
    };

    private final YWConversationCreater conversationCreater;

    private final IYWConversationService conversationService = new IYWConversationService() {
        @Override
        public List<YWConversation> getConversationList() {
            return IMStore.conversationList(userId);
        }

        @Override
        public YWConversation getTribeConversation(long tribeId) {
            return IMStore.findConversation(userId, IMStore.tribeThreadKey(tribeId));
        }

        @Override
        public YWConversationCreater getConversationCreater() {
            return conversationCreater;
        }
    };

    private final IYWContactService contactService = new IYWContactService() {
        @Override
        public void setContactHeadClickCallback(IYWContactHeadClickCallback callback) {
            contactHeadClickCallback = callback;
        }

        @Override
        public IYWContact getContactProfileInfo(String contactId, String contactAppKey) {
            return IMStore.isKnownUser(contactId) ? new YWContactImpl(contactId, contactAppKey) : null;
        }
    };

    private final IYWTribeService tribeService = new IYWTribeService() {
        @Override
        public YWTribe getTribe(long tribeId) {
            return IMStore.isTribeMember(userId, tribeId) ? IMStore.findTribe(tribeId) : null;
        }

        @Override
        public void getTribeFromServer(IWxCallback callback, long tribeId) {
            // In this stub the tribe is read from the in-process store with no network round trip,
            // unlike the real kit, which fetches it from its server; no membership check is made
            // here, whereas getTribe above returns null for non-members.
            YWTribe tribe = IMStore.findTribe(tribeId);
            if (tribe == null) {
                post(callback, -1, "no tribe " + tribeId);
            } else {
                post(callback, tribe);
            }
        }

        @Override
        public void getAllTribesFromServer(IWxCallback callback) {
            // In this stub the list comes straight from the in-process store, unlike the real kit,
            // which fetches the user's tribes from its server.
            post(callback, IMStore.tribesOf(userId));
        }

        @Override
        public void blockTribe(YWTribe tribe, IWxCallback callback) {
            setMuted(tribe, true, callback);
        }

        @Override
        public void unblockTribe(YWTribe tribe, IWxCallback callback) {
            setMuted(tribe, false, callback);
        }

        private void setMuted(YWTribe tribe, boolean muted, IWxCallback callback) {
            if (IMStore.setTribeMuted(userId, tribe.getTribeId(), muted)) {
                post(callback);
            } else {
                post(callback, -1, "not in tribe " + tribe.getTribeId());
            }
        }
    };

    YWIMKit(String userId, String appKey) {
        this.userId = userId;
        this.appKey = appKey;
        this.conversationCreater = new YWConversationCreater(userId, appKey);
    }

    public String getUserId() {
        return userId;
    }

    public String getAppKey() {
        return appKey;
    }

    public IYWLoginService getLoginService() {
        return loginService;
    }

    public IYWConversationService getConversationService() {
        return conversationService;
    }

    public IYWContactService getContactService() {
        return contactService;
    }

    public IYWTribeService getTribeService() {
        return tribeService;
    }

    /** What the app set to handle taps on chat heads, or null. */
    public IYWContactHeadClickCallback getContactHeadClickCallback() {
        return contactHeadClickCallback;
    }

    public void setEnableNotification(boolean enable) {
        enableNotification = enable;
    }

    /** Unread messages over all the user's conversations. */
    public int getUnreadCount() {
        int count = 0;
        for (YWConversation conversation : IMStore.conversationList(userId)) {
            count += conversation.getUnreadCount();
        }
        return count;
    }

    public Fragment getConversationFragment() {
        return WxConversationFragment.newInstance(userId, appKey);
    }

    public Fragment getTribeChattingFragment(long tribeId) {
        return WxChattingFragment.newInstance(userId, appKey, null, tribeId);
    }

    public Intent getConversationActivityIntent() {
        return WxConversationActivity.createIntent(YWAPI.getApplication(), userId, appKey);
    }

    /** The chatting screen with the given user. */
    public Intent getChattingActivityIntent(String contactId) {
        return WxChattingActvity.createIntent(YWAPI.getApplication(), userId, appKey, contactId, 0);
    }

    public Intent getTribeChattingActivityIntent(long tribeId) {
        return WxChattingActvity.createIntent(YWAPI.getApplication(), userId, appKey, null, tribeId);
    }

    private void notifyMessage(YWConversation conversation, YWMessage message) {
        if (!enableNotification || conversation.getUnreadCount() == 0) {
            return;
        }
        if (conversation instanceof TribeConversation
                && IMStore.isTribeMuted(userId, ((TribeConversation) conversation).getTribeId())) {
            return;
        }
        Application app = YWAPI.getApplication();
        int totalUnread = getUnreadCount();
        IMNotification advice = AdviceBinder.createAdvice(PointCutEnum.NOTIFICATION_POINTCUT, this,
                IMNotification.class);
        Intent intent = advice.getCustomNotificationIntent(conversation, message, totalUnread);
        if (intent == null) {
            intent = getConversationActivityIntent();
        }
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26 && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "消息",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        String tag = userId + "/" + conversation.getConversationId();
        PendingIntent pendingIntent = PendingIntent.getActivity(app, tag.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String summary = message.getMessageBody() == null ? null : message.getMessageBody().getSummary();
        Notification notification = new NotificationCompat.Builder(app, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(conversation.getShowName())
                .setContentText(summary)
                .setNumber(totalUnread)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build();
        manager.notify(tag, 1, notification);
    }

    private static void post(final IWxCallback callback, final Object... result) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(result);
            }
        });
    }

    private static void post(final IWxCallback callback, final int code, final String info) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onError(code, info);
            }
        });
    }
}

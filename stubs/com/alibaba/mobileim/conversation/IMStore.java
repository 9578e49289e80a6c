// Stand-in for the Alibaba IM kit (no registry serves it): the in-memory IM "server" of this
// process. It keeps the tribes with their members and mutes, every user's conversations and the
// messages. A sent message is stored once per conversation and counted unread for each other
// participant until that participant reads it (or has the conversation on screen when it arrives).
// A tribe's members are the users its admitting service (the app's server) joined to it; only they
// send and receive its messages. Changes are reported on the main thread to the listeners of the
// users concerned.
package com.alibaba.mobileim.conversation;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeType;
import com.alibaba.mobileim.lib.presenter.conversation.P2PConversation;
import com.alibaba.mobileim.lib.presenter.conversation.TribeConversation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public final class IMStore {

    /** Told when a message reaches a user who is not looking at its conversation. */
    public interface Receiver {
        void onMessageArrived(YWConversation conversation, YWMessage message);
    }

    /** Told that a user's conversations or messages changed. */
    public interface Listener {
        void onChanged();
    }

    private static final Map<String, List<YWMessage>> threads = new HashMap<String, List<YWMessage>>();
    private static final Map<Long, YWTribe> tribes = new HashMap<Long, YWTribe>();
    private static final Map<Long, Set<String>> tribeMembers = new HashMap<Long, Set<String>>();
    private static final Map<Long, Set<String>> tribeMutedBy = new HashMap<Long, Set<String>>();
    private static final Map<String, Map<String, YWConversation>> conversations =
            new HashMap<String, Map<String, YWConversation>>();
    private static final Map<String, Map<String, Integer>> onScreen = new HashMap<String, Map<String, Integer>>();
    private static final Set<String> users = new HashSet<String>();
    private static final Map<String, Receiver> receivers = new HashMap<String, Receiver>();
    private static final Map<String, List<Listener>> listeners = new HashMap<String, List<Listener>>();
    private static long lastMsgId;

    private IMStore() {
    }

    // ---- users

    /** A user signs in (receiver set) or out (receiver null). */
    public static synchronized void setReceiver(String userId, Receiver receiver) {
        users.add(userId);
        if (receiver == null) {
            receivers.remove(userId);
        } else {
            receivers.put(userId, receiver);
        }
    }

    /** Whether the user has ever signed in to the IM of this process. */
    public static synchronized boolean isKnownUser(String userId) {
        return users.contains(userId);
    }

    // ---- conversations

    public static String p2pThreadKey(String a, String b) {
        return a.compareTo(b) <= 0 ? "p2p:" + a + "|" + b : "p2p:" + b + "|" + a;
    }

    public static String tribeThreadKey(long tribeId) {
        return "tribe:" + tribeId;
    }

    public static synchronized YWConversation p2pConversation(String ownerId, String appKey, String userId) {
        String key = p2pThreadKey(ownerId, userId);
        YWConversation conversation = conversationsOf(ownerId).get(key);
        if (conversation == null) {
            conversation = new P2PConversation(ownerId, appKey, userId);
            add(ownerId, key, conversation);
        }
        return conversation;
    }

    /**
     * The user's conversation of the tribe (an unknown tribe is set up without members). Only
     * members can send in it; see joinTribe.
     */
    public static synchronized YWConversation tribeConversation(String ownerId, String appKey, long tribeId) {
        String key = tribeThreadKey(tribeId);
        YWConversation conversation = conversationsOf(ownerId).get(key);
        if (conversation == null) {
            setUpTribe(tribeId);
            conversation = new TribeConversation(ownerId, appKey, tribeId);
            add(ownerId, key, conversation);
        }
        return conversation;
    }

    public static synchronized YWConversation findConversation(String ownerId, String threadKey) {
        return conversationsOf(ownerId).get(threadKey);
    }

    /** The user's conversations, latest message first. */
    public static synchronized List<YWConversation> conversationList(String ownerId) {
        List<YWConversation> list = new ArrayList<YWConversation>(conversationsOf(ownerId).values());
        final Map<YWConversation, Long> times = new HashMap<YWConversation, Long>();
        for (YWConversation c : list) {
            List<YWMessage> messages = threads.get(c.getThreadKey());
            times.put(c, messages == null || messages.isEmpty() ? 0L : messages.get(messages.size() - 1).getTime());
        }
        Collections.sort(list, new Comparator<YWConversation>() {
            @Override
            public int compare(YWConversation a, YWConversation b) {
                return Long.compare(times.get(b), times.get(a));
            }
        });
        return list;
    }

    private static Map<String, YWConversation> conversationsOf(String ownerId) {
        Map<String, YWConversation> map = conversations.get(ownerId);
        if (map == null) {
            map = new LinkedHashMap<String, YWConversation>();
            conversations.put(ownerId, map);
        }
        return map;
    }

    private static void add(String ownerId, String key, YWConversation conversation) {
        conversationsOf(ownerId).put(key, conversation);
        if (!threads.containsKey(key)) {
            threads.put(key, new ArrayList<YWMessage>());
        }
        changed(ownerId);
    }

    // ---- tribes

    private static void setUpTribe(long tribeId) {
        if (!tribes.containsKey(tribeId)) {
            tribes.put(tribeId, new YWTribe(tribeId, "", YWTribeType.CHATTING_TRIBE));
            tribeMembers.put(tribeId, new LinkedHashSet<String>());
            tribeMutedBy.put(tribeId, new HashSet<String>());
        }
    }

    /**
     * The IM's side of a user joining a tribe, done by the service that admits members (the app's
     * server). The tribe is set up if new; a non-empty name renames it.
     */
    public static synchronized void joinTribe(String userId, long tribeId, String tribeName) {
        setUpTribe(tribeId);
        if (tribeName != null && tribeName.length() > 0 && !tribeName.equals(tribes.get(tribeId).getTribeName())) {
            tribes.put(tribeId, new YWTribe(tribeId, tribeName, YWTribeType.CHATTING_TRIBE));
        }
        if (tribeMembers.get(tribeId).add(userId)) {
            changed(userId);
        }
    }

    public static synchronized YWTribe findTribe(long tribeId) {
        return tribes.get(tribeId);
    }

    public static synchronized List<String> tribeMembers(long tribeId) {
        Set<String> members = tribeMembers.get(tribeId);
        return members == null ? new ArrayList<String>() : new ArrayList<String>(members);
    }

    public static synchronized boolean isTribeMember(String userId, long tribeId) {
        Set<String> members = tribeMembers.get(tribeId);
        return members != null && members.contains(userId);
    }

    /** The tribes the user is in. */
    public static synchronized List<YWTribe> tribesOf(String userId) {
        List<YWTribe> list = new ArrayList<YWTribe>();
        for (Map.Entry<Long, Set<String>> e : tribeMembers.entrySet()) {
            if (e.getValue().contains(userId)) {
                list.add(tribes.get(e.getKey()));
            }
        }
        return list;
    }

    /** Mutes (or unmutes) the tribe for one member; false if the user is not in it. */
    public static synchronized boolean setTribeMuted(String userId, long tribeId, boolean muted) {
        Set<String> members = tribeMembers.get(tribeId);
        if (members == null || !members.contains(userId)) {
            return false;
        }
        if (muted) {
            tribeMutedBy.get(tribeId).add(userId);
        } else {
            tribeMutedBy.get(tribeId).remove(userId);
        }
        return true;
    }

    public static synchronized boolean isTribeMuted(String userId, long tribeId) {
        Set<String> muted = tribeMutedBy.get(tribeId);
        return muted != null && muted.contains(userId);
    }

    // ---- messages

    static void send(YWConversation conversation, final YWMessage message, final IWxCallback callback) {
        synchronized (IMStore.class) {
            if (message.getMsgId() != 0) {
                if (callback != null) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(-1, "message already sent");
                        }
                    });
                }
                return;
            }
            String sender = conversation.getOwnerId();
            String key = conversation.getThreadKey();
            if (!conversation.getParticipants().contains(sender)) {
                if (callback != null) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(-1, "not a member of the conversation");
                        }
                    });
                }
                return;
            }
            message.markSent(++lastMsgId, sender, System.currentTimeMillis());
            threads.get(key).add(message);
            for (String participant : conversation.getParticipants()) {
                if (participant.equals(sender)) {
                    continue;
                }
                final YWConversation theirs = conversation.getConversationOf(participant);
                if (!isOnScreen(participant, key)) {
                    message.unreadBy.add(participant);
                    final Receiver receiver = receivers.get(participant);
                    if (receiver != null) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                receiver.onMessageArrived(theirs, message);
                            }
                        });
                    }
                }
                changed(participant);
            }
            changed(sender);
        }
        if (callback != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(message);
                }
            });
        }
    }

    public static synchronized List<YWMessage> messages(String threadKey) {
        List<YWMessage> messages = threads.get(threadKey);
        return messages == null ? new ArrayList<YWMessage>() : new ArrayList<YWMessage>(messages);
    }

    static synchronized YWMessage lastMessage(String threadKey) {
        List<YWMessage> messages = threads.get(threadKey);
        return messages == null || messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    static synchronized int unreadCount(String userId, String threadKey) {
        int count = 0;
        List<YWMessage> messages = threads.get(threadKey);
        if (messages != null) {
            for (YWMessage m : messages) {
                if (m.unreadBy.contains(userId)) {
                    count++;
                }
            }
        }
        return count;
    }

    static synchronized void markRead(String userId, String threadKey) {
        List<YWMessage> messages = threads.get(threadKey);
        boolean any = false;
        if (messages != null) {
            for (YWMessage m : messages) {
                any |= m.unreadBy.remove(userId);
            }
        }
        if (any) {
            changed(userId);
        }
    }

    static synchronized void setOnScreen(String userId, String threadKey, boolean shown) {
        Map<String, Integer> counts = onScreen.get(userId);
        if (counts == null) {
            counts = new HashMap<String, Integer>();
            onScreen.put(userId, counts);
        }
        Integer n = counts.get(threadKey);
        int count = (n == null ? 0 : n) + (shown ? 1 : -1);
        if (count > 0) {
            counts.put(threadKey, count);
        } else {
            counts.remove(threadKey);
        }
        if (shown) {
            markRead(userId, threadKey);
        }
    }

    private static boolean isOnScreen(String userId, String threadKey) {
        Map<String, Integer> counts = onScreen.get(userId);
        return counts != null && counts.containsKey(threadKey);
    }

    // ---- listeners

    public static synchronized void addListener(String userId, Listener listener) {
        List<Listener> list = listeners.get(userId);
        if (list == null) {
            list = new CopyOnWriteArrayList<Listener>();
            listeners.put(userId, list);
        }
        list.add(listener);
    }

    public static synchronized void removeListener(String userId, Listener listener) {
        List<Listener> list = listeners.get(userId);
        if (list != null) {
            list.remove(listener);
        }
    }

    private static void changed(String userId) {
        final List<Listener> list = listeners.get(userId);
        if (list == null || list.isEmpty()) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                for (Listener l : list) {
                    l.onChanged();
                }
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}

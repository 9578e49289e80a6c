// Stand-in for the Alibaba IM kit (no registry serves it): the chatting page of one conversation: a
// title bar, the messages (own on the right) and a reply bar to type and send text, and to send an
// image from the album or a photo from the camera. While it is on screen the conversation's
// messages count as read. The app's advice shapes it: the title and bubbles come from
// IMChattingPageUI; custom message views, the reply-bar buttons and message taps from
// IMChattingPageOperateion.
package com.alibaba.mobileim.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.aop.AdviceBinder;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMChattingPageOperateion;
import com.alibaba.mobileim.aop.custom.IMChattingPageUI;
import com.alibaba.mobileim.aop.model.ReplyBarItem;
import com.alibaba.mobileim.channel.YWEnum;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.IMStore;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationCreater;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.kit.contact.YWContactHeadLoadHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WxChattingFragment extends Fragment implements Pointcut, IMStore.Listener {

    private static final String ARG_USER_ID = "im_user_id";
    private static final String ARG_APP_KEY = "im_app_key";
    private static final String ARG_CONTACT_ID = "im_contact_id";
    private static final String ARG_TRIBE_ID = "im_tribe_id";
    private static final int TITLE_DP = 48;
    private static final int SEND_TIMEOUT = 120;
    private static final int IMAGE_MAX_PX = 240;
    private static final int REQUEST_ALBUM = 0x5a1;
    private static final int REQUEST_CAMERA = 0x5a2;

    private YWIMKit kit;
    private YWConversation conversation;
    private IMChattingPageUI pageUI;
    private IMChattingPageOperateion pageOperation;
    private YWContactHeadLoadHelper headLoadHelper;
    private final List<YWMessage> messages = new ArrayList<YWMessage>();
    private final Map<Long, Bitmap> images = new HashMap<Long, Bitmap>();
    private MessageAdapter adapter;
    private ListView listView;

    /** A chat with contactId, or (contactId null) in the tribe tribeId. */
    public static WxChattingFragment newInstance(String userId, String appKey, String contactId, long tribeId) {
        Bundle args = new Bundle();
        args.putString(ARG_USER_ID, userId);
        args.putString(ARG_APP_KEY, appKey);
        args.putString(ARG_CONTACT_ID, contactId);
        args.putLong(ARG_TRIBE_ID, tribeId);
        WxChattingFragment fragment = new WxChattingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        kit = YWAPI.getIMKitInstance(args.getString(ARG_USER_ID), args.getString(ARG_APP_KEY));
        YWConversationCreater creater = kit.getConversationService().getConversationCreater();
        String contactId = args.getString(ARG_CONTACT_ID);
        conversation = contactId != null ? creater.createConversationIfNotExist(contactId)
                : creater.createTribeConversation(args.getLong(ARG_TRIBE_ID));
        pageUI = AdviceBinder.createAdvice(PointCutEnum.CHATTING_FRAGMENT_UI_POINTCUT, this, IMChattingPageUI.class);
        pageOperation = AdviceBinder.createAdvice(PointCutEnum.CHATTING_FRAGMENT_POINTCUT, this,
                IMChattingPageOperateion.class);
        headLoadHelper = new YWContactHeadLoadHelper(this, kit);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.rgb(0xf2, 0xf2, 0xf2));

        if (!pageUI.needHideTitleView(this, conversation)) {
            View title = pageUI.getCustomTitleView(this, context, inflater, conversation);
            if (title == null) {
                TextView text = new TextView(context);
                text.setText(conversation.getShowName());
                text.setGravity(Gravity.CENTER);
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                text.setPadding(0, dp(12), 0, dp(12));
                text.setBackgroundColor(Color.WHITE);
                title = text;
            }
            // the kit's title bar: 48 dp high whatever the view asks for
            root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(TITLE_DP)));
        }

        listView = new ListView(context);
        listView.setDivider(null);
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        adapter = new MessageAdapter(Math.max(0, pageOperation.getCustomViewTypeCount()));
        listView.setAdapter(adapter);
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        root.addView(buildReplyBar(context), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    private View buildReplyBar(Context context) {
        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(Color.WHITE);
        bar.setPadding(dp(6), dp(4), dp(6), dp(4));
        if (pageOperation.showDefaultBarItems(conversation)) {
            addBarButton(bar, pageOperation.getCustomAlbumReplyBarItem(), "相册", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_ALBUM);
                }
            });
            addBarButton(bar, pageOperation.getCustomPhotoReplyBarItem(), "拍照", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivityForResult(new Intent("android.media.action.IMAGE_CAPTURE"), REQUEST_CAMERA);
                }
            });
        }
        List<ReplyBarItem> items = pageOperation.getReplybarItems(this, conversation);
        if (items != null) {
            for (final ReplyBarItem item : items) {
                addBarButton(bar, item, null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pageOperation.onReplyBarItemClick(WxChattingFragment.this, item, conversation);
                    }
                });
            }
        }
        final EditText input = new EditText(context);
        input.setHint("输入消息");
        bar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(context);
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString();
                if (TextUtils.isEmpty(text.trim())) {
                    return;
                }
                send(YWMessageChannel.createTextMessage(text));
                input.setText("");
            }
        });
        bar.addView(send);
        return bar;
    }

    /** A reply-bar button showing the item's label and icon (label defaultLabel when it has none). */
    private void addBarButton(LinearLayout bar, ReplyBarItem item, String defaultLabel, View.OnClickListener listener) {
        TextView button = new TextView(bar.getContext());
        String label = item == null ? null : item.getItemLabel();
        button.setText(label != null ? label : defaultLabel);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        button.setGravity(Gravity.CENTER);
        if (item != null && item.getItemImageRes() != 0) {
            button.setCompoundDrawablesWithIntrinsicBounds(0, item.getItemImageRes(), 0, 0);
        }
        button.setPadding(dp(4), 0, dp(4), 0);
        button.setOnClickListener(listener);
        bar.addView(button);
    }

    private void send(YWMessage message) {
        conversation.getMessageSender().sendMessage(message, SEND_TIMEOUT, new IWxCallback() {
            @Override
            public void onSuccess(Object... result) {
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onError(int code, String info) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "发送失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /** The album's picked image or the camera's photo, copied to the app's cache and sent as an image message. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK || data == null
                || (requestCode != REQUEST_ALBUM && requestCode != REQUEST_CAMERA)) {
            return;
        }
        File dir = new File(getActivity().getCacheDir(), "im_images");
        File file = new File(dir, System.currentTimeMillis() + (requestCode == REQUEST_CAMERA ? ".jpg" : ""));
        try {
            dir.mkdirs();
            OutputStream out = new FileOutputStream(file);
            try {
                if (requestCode == REQUEST_CAMERA) {
                    Bitmap photo = data.getExtras() == null ? null : (Bitmap) data.getExtras().get("data");
                    if (photo == null || !photo.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                        throw new IOException("no photo");
                    }
                } else {
                    if (data.getData() == null) {
                        throw new IOException("no image");
                    }
                    InputStream in = getActivity().getContentResolver().openInputStream(data.getData());
                    try {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                    } finally {
                        in.close();
                    }
                }
            } finally {
                out.close();
            }
        } catch (IOException e) {
            file.delete();
            Toast.makeText(getActivity(), "图片读取失败", Toast.LENGTH_SHORT).show();
            return;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            file.delete();
            Toast.makeText(getActivity(), "图片读取失败", Toast.LENGTH_SHORT).show();
            return;
        }
        send(YWMessageChannel.createImageMessage(file.getPath(), file.getPath(), bounds.outWidth, bounds.outHeight,
                (int) file.length(), bounds.outMimeType, YWEnum.SendImageResolutionType.ORIGINAL_IMAGE));
    }

    @Override
    public void onResume() {
        super.onResume();
        IMStore.addListener(kit.getUserId(), this);
        conversation.setOnScreen(true);
        onChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        conversation.setOnScreen(false);
        IMStore.removeListener(kit.getUserId(), this);
    }

    @Override
    public void onChanged() {
        messages.clear();
        messages.addAll(conversation.getMessages());
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private boolean isLeft(YWMessage message) {
        return !kit.getUserId().equals(message.getAuthorUserId());
    }

    private int backgroundOf(YWMessage message, boolean left) {
        int res = pageUI.getMsgBackgroundResId(conversation, message, left);
        if (res != 0) {
            return res;
        }
        switch (message.getSubType()) {
            case YWMessage.SUB_MSG_IMAGE:
                return left ? pageUI.getLeftImageMsgBackgroundResId() : pageUI.getRightImageMsgBackgroundResId();
            case YWMessage.SUB_MSG_CUSTOM:
                return left ? pageUI.getLeftCustomMsgBackgroundResId(conversation)
                        : pageUI.getRightCustomMsgBackgroundResId(conversation);
            default:
                return left ? pageUI.getLeftTextMsgBackgroundResId() : pageUI.getRightTextMsgBackgroundResId();
        }
    }

    /** The image of an image message, scaled down and passed through the app's advice; null if unreadable. */
    private Bitmap imageOf(YWMessage message, boolean left) {
        if (images.containsKey(message.getMsgId())) {
            return images.get(message.getMsgId());
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(message.getPreviewPath(), bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= IMAGE_MAX_PX) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(message.getPreviewPath(), options);
        if (bitmap != null) {
            bitmap = left ? pageUI.processBitmapOfLeftImageMsg(bitmap) : pageUI.processBitmapOfRightImageMsg(bitmap);
        }
        images.put(message.getMsgId(), bitmap);
        return bitmap;
    }

    private int dp(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    private class MessageAdapter extends BaseAdapter {

        /** View type 0 is the kit's own message view; 1 + t is the app's custom view type t. */
        private final int customTypeCount;

        MessageAdapter(int customTypeCount) {
            this.customTypeCount = customTypeCount;
        }

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return messages.get(position).getMsgId();
        }

        @Override
        public int getViewTypeCount() {
            return 1 + customTypeCount;
        }

        @Override
        public int getItemViewType(int position) {
            return 1 + customTypeOf(messages.get(position));
        }

        private int customTypeOf(YWMessage message) {
            if (message.getSubType() != YWMessage.SUB_MSG_CUSTOM) {
                return -1;
            }
            int type = pageOperation.getCustomViewType(message);
            return type >= 0 && type < customTypeCount ? type : -1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Row row = convertView == null ? new Row(parent.getContext()) : (Row) convertView.getTag();
            final YWMessage message = messages.get(position);
            final boolean left = isLeft(message);
            int customType = customTypeOf(message);

            View content = null;
            if (customType >= 0) {
                content = pageOperation.getCustomView(WxChattingFragment.this, message, row.custom, customType,
                        headLoadHelper);
                row.custom = content;
            }
            if (content == null) {
                content = defaultContent(row, message, left);
            }
            if (content.getParent() != row.bubble) {
                if (content.getParent() != null) {
                    ((ViewGroup) content.getParent()).removeView(content);
                }
                row.bubble.removeAllViews();
                row.bubble.addView(content);
            }
            int background = backgroundOf(message, left);
            if (background != 0) {
                row.bubble.setBackgroundResource(background);
            } else {
                row.bubble.setBackground(null);
            }

            boolean showHead = customType < 0 || !pageOperation.needHideHead(customType);
            row.head.setVisibility(showHead ? View.VISIBLE : View.GONE);
            if (showHead) {
                headLoadHelper.setHeadView(row.head, message.getAuthorUserId());
            }
            row.root.removeAllViews();
            row.root.setGravity(left ? Gravity.START : Gravity.END);
            if (left) {
                row.root.addView(row.head);
                row.root.addView(row.bubble);
            } else {
                row.root.addView(row.bubble);
                row.root.addView(row.head);
            }

            row.bubble.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!pageOperation.onMessageClick(WxChattingFragment.this, message)
                            && message.getSubType() == YWMessage.SUB_MSG_CUSTOM) {
                        pageOperation.onCustomMessageClick(WxChattingFragment.this, message);
                    }
                }
            });
            row.bubble.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (!pageOperation.onMessageLongClick(WxChattingFragment.this, message)
                            && message.getSubType() == YWMessage.SUB_MSG_CUSTOM) {
                        pageOperation.onCustomMessageLongClick(WxChattingFragment.this, message);
                    }
                    return true;
                }
            });
            return row.root;
        }

        private View defaultContent(Row row, YWMessage message, boolean left) {
            if (message.getSubType() == YWMessage.SUB_MSG_IMAGE) {
                Bitmap bitmap = imageOf(message, left);
                if (bitmap != null) {
                    row.image.setImageBitmap(bitmap);
                    return row.image;
                }
            }
            String text = message.getMessageBody() == null ? null
                    : message.getSubType() == YWMessage.SUB_MSG_TEXT ? message.getMessageBody().getContent()
                    : message.getMessageBody().getSummary();
            row.text.setText(text);
            return row.text;
        }
    }

    private class Row {
        final LinearLayout root;
        final TextView head;
        final FrameLayout bubble;
        final TextView text;
        final ImageView image;
        View custom;

        Row(Context context) {
            root = new LinearLayout(context);
            root.setOrientation(LinearLayout.HORIZONTAL);
            root.setPadding(dp(8), dp(6), dp(8), dp(6));
            root.setTag(this);
            head = new TextView(context);
            head.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            head.setTextColor(Color.DKGRAY);
            head.setSingleLine(true);
            head.setMaxWidth(dp(64));
            head.setPadding(dp(4), dp(4), dp(4), dp(4));
            bubble = new FrameLayout(context);
            text = new TextView(context);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            text.setTextColor(Color.BLACK);
            text.setPadding(dp(10), dp(8), dp(10), dp(8));
            image = new ImageView(context);
            image.setAdjustViewBounds(true);
        }
    }
}

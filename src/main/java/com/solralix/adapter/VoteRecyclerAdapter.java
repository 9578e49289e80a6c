/*
 * Shows a card's vote options in a RecyclerView, one item per VoteContent in the CardInfo's vote
 * list. Before the card counts as voted, items show a gray empty ring and a vote prompt;
 * afterwards they show vote count, percentage and a colored ring, green where the option's own
 * isHasVote is true and violet otherwise. Tapping an avatar opens PictureBrowseActivity over the
 * pictures gathered in the constructor, and tapping the vote area goes through LoginHelper.login
 * to requestVoteState. On a 200 reply that method replaces the card's vote list and redraws every
 * item; cardInfo is the caller's object and is changed in place.
 */
package com.solralix.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solralix.X1038.R;
import com.solralix.entity.CardInfo;
import com.solralix.entity.PictureInfo;
import com.solralix.entity.VoteContent;
import com.solralix.local.Constants;
import com.solralix.request.BaseJsonRequest;
import com.solralix.seoul.SolralixSeoulApplication;
import com.solralix.seoul.PictureBrowseActivity;
import com.solralix.utils.BitmapUtil;
import com.solralix.utils.HttpUtil;
import com.solralix.utils.LoginHelper;
import com.solralix.utils.NetUtil;
import com.solralix.utils.Tool;
import com.solralix.view.CircleProgress;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

class VoteRecyclerAdapter extends RecyclerView.Adapter<VoteRecyclerAdapter.MyViewHolder> {
    private Context mContext;
    private CardInfo cardInfo;
    /**
     * Filled once at construction in vote-list order, so current_index in the browse intent points
     * at the same option; a vote list swapped in later by requestVoteState does not rebuild it.
     */
    private ArrayList<PictureInfo> picFile = new ArrayList<PictureInfo>();

    public VoteRecyclerAdapter(Context context, CardInfo cardInfo) {
        this.cardInfo = cardInfo;
        mContext = context;
        for (int i = 0; i < cardInfo.getVoteList().size(); i++) {
            picFile.add(cardInfo.getVoteList().get(i).getPictureInfo());
        }
    }

    @Override
    public VoteRecyclerAdapter.MyViewHolder onCreateViewHolder(
            ViewGroup viewGroup, int viewType) {
        // Inflates against the parent without attaching, so layout params come from the
        // RecyclerView while the RecyclerView adds the view itself.
        return new VoteRecyclerAdapter.MyViewHolder(LayoutInflater.from(
                mContext).inflate(R.layout.adapter_vote_more_pic_item,
                viewGroup, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder voteRecyclerHolder, final int position) {
        final VoteContent voteContent = cardInfo.getVoteList().get(position);
        //设置是否显示百分比
        if (cardInfo.isHasVote()) {
            voteRecyclerHolder.voteDegree.setVisibility(View.VISIBLE);
            if (voteContent.isHasVote()) {
                voteRecyclerHolder.progressWheel.setPreProgress(SolralixSeoulApplication.resources.getColor(R.color.vote_green));
                voteRecyclerHolder.progressWheel.setProgress(SolralixSeoulApplication.resources.getColor(R.color.voted_green));
            }
            else {
                voteRecyclerHolder.progressWheel.setPreProgress(SolralixSeoulApplication.resources.getColor(R.color.voted_light_volit));
                voteRecyclerHolder.progressWheel.setProgress(SolralixSeoulApplication.resources.getColor(R.color.voted_volit));
            }
            voteRecyclerHolder.progressWheel.setValue(voteContent.getVoteCount());
            // The count is formatted through the R.string.vote resource, which receives the count
            // as its argument.
            voteRecyclerHolder.voteCount.setText(String.format(SolralixSeoulApplication.resources.getString(R.string.vote), voteContent.getVoteCount()));
            // The percent is shown with a % suffix, e.g. a percent of 37 becomes "37%".
            String percent = String.valueOf(voteContent.getPercent()) + "%";
            voteRecyclerHolder.voteDegree.setText(percent);
            //投票后圈圈的进度调到投票百分比
            voteRecyclerHolder.progressWheel.setValue(voteContent.getPercent());
        } else {//一开始不显示  投票百分率
            // Every not-yet-voted bind resets the ring, prompt and percentage, so a recycled
            // holder does not keep a previous option's values.
            voteRecyclerHolder.voteDegree.setVisibility(View.GONE);
            voteRecyclerHolder.progressWheel.setPreProgress(SolralixSeoulApplication.resources.getColor(R.color.app_gray_driver_line_thick));
            voteRecyclerHolder.progressWheel.setProgress(SolralixSeoulApplication.resources.getColor(R.color.app_gray_driver_line_thick));
            voteRecyclerHolder.voteCount.setText(SolralixSeoulApplication.resources.getString(R.string.vote_txt));
            voteRecyclerHolder.progressWheel.setValue(0);
        }
        //设置明星名
        voteRecyclerHolder.name.setText(voteContent.getContent());
        //设置明星头像
        PictureInfo pictureInfo = voteContent.getPictureInfo();

        // The avatar is requested, and resized below, at 63 dp converted to pixels by Tool.dp2px.
        String url = BitmapUtil.getPicUrl(String.valueOf(pictureInfo.getMid()), Tool.dp2px(mContext, 63), "png");
        Picasso.with(mContext).load(url)
                .transform(new Transformation() {
                    @Override
                    public Bitmap transform(Bitmap source) {
                        Bitmap bitmap = BitmapUtil.getRoundedCornerBitmap(source);
                        // Picasso's transformation contract requires recycling the input when a
                        // different bitmap is returned; recycling it when it is the same bitmap
                        // would hand Picasso a recycled result.
                        if (source != bitmap) {
                            source.recycle();//回收原图
                        }
                        return bitmap;
                    }

                    @Override
                    public String key() {
                        return "";
                    }
                })
                .resize(Tool.dp2px(mContext, 63), Tool.dp2px(mContext, 63))
                .placeholder(R.drawable.default_head)
                .centerCrop()
                .into(voteRecyclerHolder.headerFace);
        //明星头像点击事件
        voteRecyclerHolder.headerFace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, PictureBrowseActivity.class);
                // Sends the whole picture list and this item's position so the browser can open at
                // the tapped option.
                intent.putExtra("url_datas", picFile);
                intent.putExtra("current_index", position);
                intent.putExtra("type", "only_show_photo");
                intent.putExtra("entity", cardInfo);
                mContext.startActivity(intent);
            }
        });
        //投票事件
        voteRecyclerHolder.voteLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast requires the adapter to have been created with an Activity context; the
                // vote action is the listener handed to LoginHelper.login.
                LoginHelper.login((Activity) mContext, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Marks the card voted locally before the request is sent, but the items
                        // only change once notifyDataSetChanged runs after a successful reply.
                        cardInfo.setHasVote(true);
                        requestVoteState(cardInfo, voteContent);
                    }
                });
            }
        });

    }

    @Override
    public int getItemCount() {
        // Read from cardInfo on each call, so a vote list replaced in requestVoteState is counted
        // on the next refresh.
        return cardInfo.getVoteList().size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout headerFaceLl;
        TextView voteDegree;
        TextView name;
        CircleProgress progressWheel;
        ImageView headerFace;
        TextView voteCount;
        LinearLayout voteLl;


        public MyViewHolder(View itemView) {
            super(itemView);
            voteCount = (TextView) itemView.findViewById(R.id.vote_count);
            headerFaceLl = (RelativeLayout) itemView.findViewById(R.id.headface_layout);
            voteDegree = (TextView) itemView.findViewById(R.id.vote_degree);
            name = (TextView) itemView.findViewById(R.id.star_name);
            progressWheel = (CircleProgress) itemView.findViewById(R.id.progress_wheel);
            headerFace = (ImageView) itemView.findViewById(R.id.star_icon);
            voteLl = (LinearLayout) itemView.findViewById(R.id.vote_ll);
        }
    }


    /**
     * Without network it only shows a toast, so the earlier setHasVote stays set while the list is
     * unchanged. Otherwise it sends the logged-in user's uid and token, the card's domain id as
     * homelandId, the card id as houseId and the option id as voteOptionId through AQuery.
     */
    private void requestVoteState(final CardInfo info, final VoteContent voteContent) {
        NetUtil netUtil = NetUtil.getInstance(mContext);
        if (!netUtil.checkNetwork()) {
            Toast.makeText(mContext, SolralixSeoulApplication.resources.getString(R.string.no_net), Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        HashMap<String, String> requestParam = new HashMap<String, String>();
        requestParam.put("uid", SolralixSeoulApplication.userInfo.getUid());
        requestParam.put("token", SolralixSeoulApplication.userInfo.getToken());
        requestParam.put("homelandId", String.valueOf(info.getDomainInfo().getId()));
        requestParam.put("houseId", info.getId());
        requestParam.put("voteOptionId", voteContent.getId());

        String url = HttpUtil.buildURL(requestParam, Constants.VOTE_STATE_REQUEST);
        AQuery aQuery = new AQuery(mContext);
        aQuery.ajax(url, BaseJsonRequest.class, new AjaxCallback<BaseJsonRequest>() {
            @Override
            public void callback(String url, BaseJsonRequest object,
                                 AjaxStatus status) {
                super.callback(url, object, status);
                // A null object or any status other than 200 leaves the vote list and the display
                // unchanged.
                if (object != null && object.getStatus() == 200) {
                    info.setHasVote(true);
                    JSONObject obj = object.getAvailableJsonObject().optJSONObject("data");
                    // The reply's data object is parsed into a throwaway CardInfo only to extract
                    // its vote list, which then replaces the shared card's list.
                    CardInfo kCard = new CardInfo();
                    kCard.fillThis(obj);
                    info.setVoteList(kCard.getVoteList());
                    // Every item is redrawn because one vote can change the count and percent of
                    // every option.
                    notifyDataSetChanged();
                }
            }
        }, new BaseJsonRequest() {
            @Override
            public void parse(JSONObject obj) {
                this.parseBaseConstructure(obj);
            }

        });
    }


}

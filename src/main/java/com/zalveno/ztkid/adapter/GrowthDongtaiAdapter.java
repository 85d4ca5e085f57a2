/*
 * Binds each growth-feed entry, held as a Map in the inherited datas list, to a freshly inflated
 * row. The row shows the poster, decoded text, a video or up to nine image thumbnails, a like
 * summary and an embedded comment list. The constructor reads the family, kid and school ids and
 * the request keys once, and the click handlers reuse them to build delete, like, forward and
 * comment-delete requests through HttpRequestMethod. Most handlers find their entry from the
 * position stored as a view tag and reread datas at click time. Only post deletion edits datas and
 * refreshes; the other outcomes are sent as broadcasts carrying the content id, or open another
 * screen by Intent.
 */
package com.zalveno.ztkid.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayerStandard;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.zalveno.ztkid.Constants;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.activity.CommentActivity;
import com.zalveno.ztkid.activity.ImageDetailGalleryActivity;
import com.zalveno.ztkid.activity.ZanListActivity;
import com.zalveno.ztkid.bean.DataRequestManager;
import com.zalveno.ztkid.bean.GetThumbnail;
import com.zalveno.ztkid.dialog.MyDialog;
import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.HttpRequest;
import com.zalveno.ztkid.net.HttpRequestMethod;
import com.zalveno.ztkid.net.request.DeleteClassDongtaiRequest;
import com.zalveno.ztkid.net.request.DeleteCommentRequest;
import com.zalveno.ztkid.net.request.SendForwardRequest;
import com.zalveno.ztkid.net.request.ZanRequest;
import com.zalveno.ztkid.umshare.PopwindowShare;
import com.zalveno.ztkid.util.JSONUtils;
import com.zalveno.ztkid.util.MapUtil;
import com.zalveno.ztkid.util.SpUtil;
import com.zalveno.ztkid.util.StringUtil;
import com.zalveno.ztkid.util.Tip;
import com.zalveno.ztkid.view.CircleImageView;
import com.zalveno.ztkid.view.NoScrollListView;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 成长动态适配器
 */
public class GrowthDongtaiAdapter extends ItemAdapter {

    /**
     * Used for inflating, requests, toasts, broadcasts and starting activities. The share path
     * casts it to Activity, so sharing works only when the adapter is built with an Activity
     * context.
     */
    protected Context mContext;
    /**
     * Assigned only inside the like callbacks, to the heart image that was clicked, so its icon
     * can be swapped. It therefore refers to whichever row was liked or unliked most recently.
     */
    private ImageView ivZan;
    /**
     * Replaced by a new instance for every row that has comments, so after a pass over the list it
     * holds the adapter of the last such row bound.
     */
    private CommentAdapter commentadapter;
    private ListView commentList;
    /**
     * Static, so all instances of this adapter share both option sets, and every constructor call
     * rebuilds them. This one uses the head_man image as stub, empty-URI and failure image for
     * avatars.
     */
    private static DisplayImageOptions options;
    /**
     * Same caching setup as the avatar options, but it falls back to default_img for gallery
     * thumbnails.
     */
    private static DisplayImageOptions optionsGallary;
    protected SpUtil sp;
    int[] videoIndexs = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
    ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Passed unchanged to each new PopwindowShare; nothing in this class assigns from or isSelf
     * again.
     */
    String from = null;
    private boolean isSelf = false;
    //接口所需参数
    private String userid;
    /**
     * Filled once in the constructor from the child slot chosen by preferences, and sent by the
     * delete, share, comment and comment-delete paths. The like handler reads its own fresh copies
     * instead.
     */
    private String kidid;
    private String schoolid;
    private String appType;
    private String appKey;
    /**
     * Captured once per adapter, so the post delete, forward, comment and comment-delete requests
     * all reuse this value no matter when they are sent.
     */
    private String timeSpan;
    private String mobileSerialNum;
    /**
     * Rebuilt on each share click. The item listener built in that click dismisses it before it
     * starts a share.
     */
    private PopwindowShare popwindowShare;
    /**
     * Set from the tapped entry's ContentID and FromWhereID when the share popup opens, and read
     * later by the share result listener to send the forward request and broadcast. A second share
     * click before the first result arrives overwrites them, so the result is reported for the
     * latest entry.
     */
    private String contentidShare;
    private String contenttypeShare;
    /**
     * Reused buffer of full-size image URLs. Each gallery click clears it and refills it from the
     * tapped entry's Attachments before the URLs are handed to the image gallery screen.
     */
    ArrayList<String> imgurl = new ArrayList<String>();

    /**
     * Builds the two image option sets, then finds the current child slot in preferences and reads
     * the ids and request keys that later requests send.
     */
    public GrowthDongtaiAdapter(Context context) {
        super(context);
        this.mContext = context;
        sp = new SpUtil(mContext);
        options = new DisplayImageOptions.Builder().cacheInMemory(true).showStubImage(R.mipmap.head_man)
                .showImageForEmptyUri(R.mipmap.head_man).showImageOnFail(R.mipmap.head_man)
                .cacheInMemory(true)// 开启内存缓存
                .cacheOnDisc(true)// 开启硬盘缓存
                .build();
        optionsGallary = new DisplayImageOptions.Builder().cacheInMemory(true).showStubImage(R.mipmap.default_img)
                .showImageForEmptyUri(R.mipmap.default_img).showImageOnFail(R.mipmap.default_img)
                .cacheInMemory(true)// 开启内存缓存
                .cacheOnDisc(true)// 开启硬盘缓存
                .build();

        // The slot number is read from VAULE_KID, falls back to VALUE_TAG, and then to 0. It is
        // appended to each id key, so if VAULE_KID is absent and VALUE_TAG holds 2, the family id
        // is read from the key VAULE_FAMILYID followed by 2.
        int value_tag = sp.readInt(Constants.VALUE_TAG, 0);
        int tag = sp.readInt(Constants.VAULE_KID, value_tag);
        userid = sp.readString(Constants.VAULE_FAMILYID + tag, "");
        kidid = sp.readString(Constants.VAULE_KIDID + tag, "");
        schoolid = sp.readString(Constants.VALUE_SCHOOLID + tag, "");
        mobileSerialNum = sp.readString(Constants.MOBILESERIALNUMBER, "");
        // Type, key and time values come from one DataRequestManager and stay fixed for this
        // adapter's lifetime.
        DataRequestManager dataRequest = new DataRequestManager();
        appType = dataRequest.getAppType();
        appKey = dataRequest.getAppKey();
        timeSpan = dataRequest.getTimeSpan();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        View view = inflater.inflate(R.layout.class_dongtai_item, null);
        holder.llClassDongtaiItem = (LinearLayout) view.findViewById(R.id.ll_class_dongtai_item);
        holder.ivParentPhoto = (CircleImageView) view.findViewById(R.id.iv_parent_touxiang);
        holder.tvParentName = (TextView) view.findViewById(R.id.tv_parent_name);
        holder.tvTime = (TextView) view.findViewById(R.id.minutes);
        holder.ivTongbu = (ImageView) view.findViewById(R.id.iv_tongbu);
        holder.ivDelete = (ImageView) view.findViewById(R.id.iv_delete);
        holder.tvContent = (TextView) view.findViewById(R.id.tv_class_dontai_content);
        holder.viewGallary = (LinearLayout) view.findViewById(R.id.class_dongtai_item_gallery);
        // Listeners read these position tags to find their entry in datas at click time, instead
        // of keeping a row object. After notifyDataSetChanged the rows are rebuilt, so the tags
        // match the new positions.
        holder.viewGallary.setTag(position);
        holder.jzVideoPlayerStandard = (JZVideoPlayerStandard) view.findViewById(R.id.videoplayer);
        holder.jzVideoPlayerStandard.setTag(position);
        holder.viewGallaryFull = (RelativeLayout) view.findViewById(R.id.class_dongtai_item_gallery_full);
        holder.viewGallaryFull.setTag(position);
        holder.viewGallaryIv1 = (ImageView) view.findViewById(R.id.class_dongtai_item_g1);
        holder.viewGallaryIv1.setTag(position);
        holder.viewGallaryIv2 = (ImageView) view.findViewById(R.id.class_dongtai_item_g2);
        holder.viewGallaryIv2.setTag(position);
        holder.viewGallaryIv3 = (ImageView) view.findViewById(R.id.class_dongtai_item_g3);
        holder.viewGallaryIv3.setTag(position);
        holder.viewGallaryIv4 = (ImageView) view.findViewById(R.id.class_dongtai_item_g4);
        holder.viewGallaryIv4.setTag(position);
        holder.viewGallaryIv5 = (ImageView) view.findViewById(R.id.class_dongtai_item_g5);
        holder.viewGallaryIv5.setTag(position);
        holder.viewGallaryIv6 = (ImageView) view.findViewById(R.id.class_dongtai_item_g6);
        holder.viewGallaryIv6.setTag(position);
        holder.viewGallaryIv7 = (ImageView) view.findViewById(R.id.class_dongtai_item_g7);
        holder.viewGallaryIv7.setTag(position);
        holder.viewGallaryIv8 = (ImageView) view.findViewById(R.id.class_dongtai_item_g8);
        holder.viewGallaryIv8.setTag(position);
        holder.viewGallaryIv9 = (ImageView) view.findViewById(R.id.class_dongtai_item_g9);
        holder.viewGallaryIv9.setTag(position);
        holder.viewGallaryBtn = (Button) view.findViewById(R.id.class_dongtai_item_btn);
        holder.viewGallaryBtn.setTag(position);

        holder.tvLiulan = (TextView) view.findViewById(R.id.tv_liulan);
        holder.ivZan = (ImageView) view.findViewById(R.id.home_detail_love_iv);
        holder.ivZan.setTag(position);
        holder.tvZan = (TextView) view.findViewById(R.id.home_detail_love_tv);


        holder.viewPressZan = (LinearLayout) view.findViewById(R.id.ll_yizan_parent);
        holder.viewPressZan.setTag(position);
        holder.tvParentList = (TextView) view.findViewById(R.id.tv_yizan_parent);
        holder.ivComment = (ImageView) view.findViewById(R.id.home_detail_comment_iv);
        holder.ivComment.setTag(position);
        holder.tvComment = (TextView) view.findViewById(R.id.home_detail_comment_tv);
        holder.viewComment = (LinearLayout) view.findViewById(R.id.ll_comment);
        holder.commentListView = (NoScrollListView) view.findViewById(R.id.comment_list);
        holder.commentListView.setTag(position);

        holder.ivShare = (ImageView) view.findViewById(R.id.home_detail_share_iv);
        holder.ivShare.setTag(position);
        holder.tvShare = (TextView) view.findViewById(R.id.home_detail_share_tv);
        holder.tvShare.setTag(position);

        //设置tag
        view.setTag(holder);

        // 初始化默认图片和滚轮
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        // Thumbnail slots in display order: attachment i is drawn into galleryView.get(i), and
        // slot i opens the gallery at start index i.
        final List<ImageView> galleryView = new ArrayList<ImageView>();
        galleryView.add(viewHolder.viewGallaryIv1);
        galleryView.add(viewHolder.viewGallaryIv2);
        galleryView.add(viewHolder.viewGallaryIv3);
        galleryView.add(viewHolder.viewGallaryIv4);
        galleryView.add(viewHolder.viewGallaryIv5);
        galleryView.add(viewHolder.viewGallaryIv6);
        galleryView.add(viewHolder.viewGallaryIv7);
        galleryView.add(viewHolder.viewGallaryIv8);
        galleryView.add(viewHolder.viewGallaryIv9);
        final String poster = MapUtil.getValueStr(datas.get(position), "Poster");
        String content = MapUtil.getValueStr(datas.get(position), "Content");
        try {
            // URLDecoder throws on a '%' that is not followed by two hex digits, so each such '%'
            // is first escaped as %25. For example, "100% done%21" becomes "100%25 done%21" and
            // decodes to "100% done!", while a valid escape such as %21 is left alone.
            content = URLDecoder.decode(content.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String zan = MapUtil.getValueStr(datas.get(position), "Zan");
        String comment = MapUtil.getValueStr(datas.get(position), "Comment");
        String readcount = MapUtil.getValueStr(datas.get(position), "readcount");
        String fromWhereID = MapUtil.getValueStr(datas.get(position), "FromWhereID");
        String toWhereID = MapUtil.getValueStr(datas.get(position), "ToWhereID");
        MapUtil.getValueStr(datas.get(position), "ContentID");
        String contentType = MapUtil.getValueStr(datas.get(position), "ContentType");
        String posterType = MapUtil.getValueStr(datas.get(position), "PosterType");
        String posterID = MapUtil.getValueStr(datas.get(position), "PosterID");
        String posterPhoto = MapUtil.getValueStr(datas.get(position), "PosterPhoto");
        String addTime = MapUtil.getValueStr(datas.get(position), "AddTime");
        String zanStr = MapUtil.getValueStr(datas.get(position), "zanStr");
        String isZan = MapUtil.getValueStr(datas.get(position), "isZan");
        String isComment = MapUtil.getValueStr(datas.get(position), "isComment");
        MapUtil.getValueStr(datas.get(position), "isShielding");
        String forward = MapUtil.getValueStr(datas.get(position), "forward");
        final String dontaiUri = MapUtil.getValueStr(datas.get(position), "htmlurl");
        // Same text decoded the same way, kept separately as finalDontaiContent for the share
        // title.
        String dontaiContent = MapUtil.getValueStr(datas.get(position), "Content");
        try {
            dontaiContent = URLDecoder.decode(dontaiContent.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The avatar is loaded only for a real address. For the literal "null" or an empty string
        // the layout's own image stays in place.
        if (!posterPhoto.equals("null") && posterPhoto != null && !posterPhoto.equals("")) {
            imageLoader.displayImage(posterPhoto + "", viewHolder.ivParentPhoto, options);
        }
        viewHolder.tvParentName.setText(poster);
        viewHolder.tvTime.setText(addTime);
        // Prefixes and suffixes the read count, so a readcount of 5 shows as "浏览5次".
        viewHolder.tvLiulan.setText("浏览" + readcount + "次");
        viewHolder.tvZan.setText(zan);
        viewHolder.tvComment.setText(comment);
        viewHolder.tvShare.setText(forward);

        // Chooses the sync badge from three id fields. For example, contentType "1", FromWhereID
        // "1" and ToWhereID "2" shows go_tongbu. FromWhereID "4" with ToWhereID "0" and a
        // different contentType shows from_ban. A matching contentType with ToWhereID "0" hides
        // the badge. Any other combination leaves the badge as the layout sets it.
        if (contentType.equals(fromWhereID) && !contentType.equals(toWhereID) && !"0".equals(toWhereID)) {//从家到班
            viewHolder.ivTongbu.setVisibility(View.VISIBLE);
            viewHolder.ivTongbu.setImageResource(R.mipmap.go_tongbu);
        } else if (!contentType.equals(fromWhereID) && ("0".equals(toWhereID)) && "4".equals(fromWhereID)) {//园到班
            viewHolder.ivTongbu.setVisibility(View.VISIBLE);
            viewHolder.ivTongbu.setImageResource(R.mipmap.from_ban);
        } else if (contentType.equals(fromWhereID) && ("0".equals(toWhereID))) {//从班到家
            viewHolder.ivTongbu.setVisibility(View.GONE);
        }
        // The delete button is shown and wired only when this user posted the entry, meaning
        // PosterID equals userid and PosterType is "1".
        if ((posterID.equals(userid) && "1".equals(posterType))) {
            viewHolder.ivDelete.setVisibility(View.VISIBLE);
            viewHolder.ivDelete.setTag(position);
            viewHolder.ivDelete.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {//删除本条动态
                    // The index comes from the button's tag, and the ContentID is captured here.
                    // The removal loop below therefore looks for this id rather than for the
                    // position, because the position may be out of date when the response arrives.
                    final int index = (Integer) arg0.getTag();
                    final String contentid = MapUtil.getValueStr(datas.get(index), "ContentID");
                    // The request's content type is the entry's FromWhereID, the same field that
                    // the like, share and comment paths send as the content type.
                    String contenttype = MapUtil.getValueStr(datas.get(index), "FromWhereID");
                    final MyDialog dia = new MyDialog(mContext);
                    dia.setTitle("是否删除本条动态?");
                    dia.dialog.show();
                    dia.setMyDialogOnClick(new MyDialog.MyDialogOnClick() {

                        @Override
                        public void ok() {
                            // The delete request is built and started only after the user confirms
                            // in the dialog; dismissing the dialog sends nothing.
                            new HttpRequestMethod(mContext, new DeleteClassDongtaiRequest(userid, kidid, schoolid,
                                    appType, contentid, contenttype, appKey, timeSpan, mobileSerialNum), new HttpRequest.onSuccesseListener<String>() {

                                @Override
                                public void isdone(String obj) {
                                    Map resultMap = JSONUtils.fromJson(obj, Map.class);
                                    try {
                                        if (Apn.isSuccess(resultMap)) {
                                            Tip.tipshort(mContext, "删除成功！");
                                            // Removes only the first entry whose ContentID matches
                                            // the one captured at the click, even if the list
                                            // changed while the request was under way.
                                            for (Iterator<Map> iterator = datas.iterator(); iterator.hasNext(); ) {
                                                Map map = iterator.next();
                                                String contentIDStr = String.valueOf(map.get("ContentID"));
                                                if (contentIDStr.equals(contentid)) {
                                                    iterator.remove();
                                                    break;
                                                }
                                            }
                                            // Rebuilds every row, so the position tags are
                                            // renumbered after the removal.
                                            notifyDataSetChanged();
                                        } else {
                                            Tip.tipshort(mContext, "删除失败！");
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                        }
                    });
                }
            });
        }
        // Empty text hides the content view. setText still runs on the next line but shows
        // nothing.
        if ("".equals(content)) {
            viewHolder.tvContent.setVisibility(View.GONE);
        }
        viewHolder.tvContent.setText(content);

        // 解析滚轮图片
        viewHolder.viewGallary.setVisibility(View.VISIBLE);
        // Entries without an Attachments key, or with a null value there, skip media entirely. An
        // empty list hides the image grid.
        if (datas.get(position).containsKey("Attachments")) {
            List<Map> gallery = (List<Map>) datas.get(position).get("Attachments");
            if (gallery != null) {//加载图片、视频
                if (gallery.size() > 0) {
                    // Only the first attachment's sType decides the media kind, so a list whose
                    // first item is a video is treated entirely as a video.
                    String sType = StringUtil.hasPoint(MapUtil.getValueStr(gallery.get(0), "sType"));
                    // The video player plays the first attachment's URL. Its thumbnail is the
                    // cover URL, or default_img when the cover URL is empty.
                    if ("2".equals(sType)) {//视频
                        viewHolder.jzVideoPlayerStandard.setVisibility(View.VISIBLE);
                        String attachmentUrl = MapUtil.getValueStr(gallery.get(0), "attachmentUrl");
                        viewHolder.jzVideoPlayerStandard.setUp(attachmentUrl, 1, "");
                        viewHolder.jzVideoPlayerStandard.setTag(position);
                        String attachmentcoverUrl = MapUtil.getValueStr(gallery.get(0), "attachmentcoverUrl");
                        Uri.parse(attachmentcoverUrl);
                        if("".equals(attachmentcoverUrl)){
                            Glide.with(mContext)
                                    .load(R.mipmap.default_img)
                                    .into(viewHolder.jzVideoPlayerStandard.thumbImageView);
                        }else{
                            Glide.with(mContext)
                                    .load(attachmentcoverUrl)
                                    .into(viewHolder.jzVideoPlayerStandard.thumbImageView);
                        }
                    } else {//图片滚轮
                        viewHolder.viewGallaryFull.setVisibility(View.VISIBLE);
                        // One or two images are aligned to the left of the grid container.
                        if (gallery.size() == 1 || gallery.size() == 2) {
                            viewHolder.viewGallaryFull.setGravity(Gravity.LEFT);
                        }
                        // Up to nine attachments fill that many slots. With ten or more, the nine
                        // slots are filled and the button shows the total, so 12 attachments give
                        // nine thumbnails and a button labelled "12".
                        if (gallery.size() < 10) {
                            for (int i = 0; i < gallery.size(); i++) {
                                // Slots show thumbnail URLs from GetThumbnail.getQiNiuThumbnail,
                                // but the click handlers pass the raw attachmentUrl values to the
                                // gallery screen.
                                String url = GetThumbnail.getQiNiuThumbnail(MapUtil.getValueStr(gallery.get(i), "attachmentUrl"));
                                imageLoader.displayImage(url + "", galleryView.get(i), optionsGallary);
                                galleryView.get(i).setVisibility(View.VISIBLE);
                            }
                        } else {
                            for (int i = 0; i < 9; i++) {
                                String url = GetThumbnail.getQiNiuThumbnail(MapUtil.getValueStr(gallery.get(i), "attachmentUrl"));
                                imageLoader.displayImage(url + "", galleryView.get(i), optionsGallary);
                                galleryView.get(i).setVisibility(View.VISIBLE);
                            }
                            viewHolder.viewGallaryBtn.setVisibility(View.VISIBLE);
                            viewHolder.viewGallaryBtn.setText(gallery.size() + "");
                        }
                        // 滚轮图片点击监听处理
                        viewHolder.viewGallaryIv1.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The entry is reread from datas at click time, and empty or
                                // missing attachments do nothing.
                                int index = (Integer) v.getTag();
                                List<Map> gallery = (List<Map>) datas.get(index).get("Attachments");
                                if (gallery != null && !gallery.isEmpty()) {
                                    imgurl.clear();
                                    for (int i = 0; i < gallery.size(); i++) {
                                        String url = MapUtil.getValueStr(gallery.get(i), "attachmentUrl");
                                        imgurl.add(url);
                                    }
                                    ImageDetailGalleryActivity.lanuch(mContext, 0, imgurl);
                                }
                            }
                        });
                        viewHolder.viewGallaryIv2.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int index = (Integer) v.getTag();
                                List<Map> gallery = (List<Map>) datas.get(index).get("Attachments");
                                if (gallery != null && !gallery.isEmpty()) {
                                    imgurl.clear();
                                    for (int i = 0; i < gallery.size(); i++) {
                                        String url = MapUtil.getValueStr(gallery.get(i), "attachmentUrl");
                                        imgurl.add(url);
                                    }
                                    ImageDetailGalleryActivity.lanuch(mContext, 1, imgurl);
                                }
                            }
                        });
                        viewHolder.viewGallaryIv3.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int index = (Integer) v.getTag();
                                List<Map> gallery = (List<Map>) datas.get(index).get("Attachments");
                                if (gallery != null && !gallery.isEmpty()) {
                                    imgurl.clear();
                                    for (int i = 0; i < gallery.size(); i++) {
                                        String url = MapUtil.getValueStr(gallery.get(i), "attachmentUrl");
                                        imgurl.add(url);
                                    }
                                    ImageDetailGalleryActivity.lanuch(mContext, 2, imgurl);
                                }
                            }
                        });
                        viewHolder.viewGallaryIv4.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int index = (Integer) v.getTag();
                                List<Map> gallery = (List<Map>) datas.get(index).get("Attachments");
                                if (gallery != null && !gallery.isEmpty()) {
                                    imgurl.clear();
                                    for (int i = 0; i < gallery.size(); i++) {
                                        String url = MapUtil.getValueStr(gallery.get(i), "attachmentUrl");
                                        imgurl.add(url);
                                    }
                                    ImageDetailGalleryActivity.lanuch(mContext, 3, imgurl);
                                }
                            }
                        });
                        viewHolder.viewGallaryIv5.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int index = (Integer) v.getTag();
                                List<Map> gallery = (List<Map>) datas.get(index).get("Attachments");
                                if (gallery != null && !gallery.isEmpty()) {
                                    imgurl.clear();
                                    for (int i = 0; i < gallery.size(); i++) {
                                        String url = MapUtil.getValueStr(gallery.get(i), "attachmentUrl");
                                        imgurl.add(url);
                                    }
                                    ImageDetailGalleryActivity.lanuch(mContext, 4, imgurl);
                                }
                            }
                        });
                        viewHolder.viewGallaryIv6.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int index = (Integer) v.getTag();
                                List<Map> gallery = (List<Map>) datas.get(index).get("Attachments");
                                if (gallery != null && !gallery.isEmpty()) {
                                    imgurl.clear();
                                    for (int i = 0; i < gallery.size(); i++) {
                                        String url = MapUtil.getValueStr(gallery.get(i), "attachmentUrl");
                                        imgurl.add(url);
                                    }
                                    ImageDetailGalleryActivity.lanuch(mContext, 5, imgurl);
                                }
                            }
                        });
                        viewHolder.viewGallaryIv7.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int index = (Integer) v.getTag();
                                List<Map> gallery = (List<Map>) datas.get(index).get("Attachments");
                                if (gallery != null && !gallery.isEmpty()) {
                                    imgurl.clear();
                                    for (int i = 0; i < gallery.size(); i++) {
                                        String url = MapUtil.getValueStr(gallery.get(i), "attachmentUrl");
                                        imgurl.add(url);
                                    }
                                    ImageDetailGalleryActivity.lanuch(mContext, 6, imgurl);
                                }
                            }
                        });
                        viewHolder.viewGallaryIv8.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int index = (Integer) v.getTag();
                                List<Map> gallery = (List<Map>) datas.get(index).get("Attachments");
                                if (gallery != null && !gallery.isEmpty()) {
                                    imgurl.clear();
                                    for (int i = 0; i < gallery.size(); i++) {
                                        String url = MapUtil.getValueStr(gallery.get(i), "attachmentUrl");
                                        imgurl.add(url);
                                    }
                                    ImageDetailGalleryActivity.lanuch(mContext, 7, imgurl);
                                }
                            }
                        });
                        // With ten or more attachments the count button opens the gallery at index
                        // 8, and slot nine gets no handler. Otherwise slot nine opens index 8
                        // itself.
                        if (viewHolder.viewGallaryBtn.getVisibility() == View.VISIBLE) {
                            viewHolder.viewGallaryBtn.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    int index = (Integer) v.getTag();
                                    List<Map> gallery = (List<Map>) datas.get(index).get("Attachments");
                                    if (gallery != null && !gallery.isEmpty()) {
                                        imgurl.clear();
                                        for (int i = 0; i < gallery.size(); i++) {
                                            String url = MapUtil.getValueStr(gallery.get(i), "attachmentUrl");
                                            imgurl.add(url);
                                        }
                                        ImageDetailGalleryActivity.lanuch(mContext, 8, imgurl);
                                    }
                                }
                            });
                        } else {
                            viewHolder.viewGallaryIv9.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    int index = (Integer) v.getTag();
                                    List<Map> gallery = (List<Map>) datas.get(index).get("Attachments");
                                    if (gallery != null && !gallery.isEmpty()) {
                                        imgurl.clear();
                                        for (int i = 0; i < gallery.size(); i++) {
                                            String url = MapUtil.getValueStr(gallery.get(i), "attachmentUrl");
                                            imgurl.add(url);
                                        }
                                        ImageDetailGalleryActivity.lanuch(mContext, 8, imgurl);
                                    }
                                }
                            });
                        }
                    }
                } else {
                    viewHolder.viewGallaryFull.setVisibility(View.GONE);
                }
            }
        }
        // Passes the entry's zanList to the like list screen. It is cast to Serializable, so the
        // stored list must be serializable, for example an ArrayList.
        viewHolder.viewPressZan.setOnClickListener(new OnClickListener() {//点击已点赞的人员

            @Override
            public void onClick(View v) {
                int index = (Integer) v.getTag();
                List<Map> zanList = (List<Map>) datas.get(index).get("zanList");
                Intent intent = new Intent(mContext, ZanListActivity.class);
                intent.putExtra("zanList", (Serializable) zanList);
                mContext.startActivity(intent);
            }
        });
        // Toggles the like state. The request carries the opposite of the entry's current isZan,
        // and only a successful response changes the icon and sends the broadcasts.
        viewHolder.ivZan.setOnClickListener(new OnClickListener() {//点赞与取消点赞

            @Override
            public void onClick(final View v) {
                Log.i("点赞", "我点赞了");
                final int index = (Integer) v.getTag();
                final String contentid = MapUtil.getValueStr(datas.get(index), "ContentID");
                final String contenttype = MapUtil.getValueStr(datas.get(index), "FromWhereID");
                // Unlike the other handlers, this one rereads the child slot and ids from
                // preferences on every click, and these local finals shadow the fields of the same
                // names.
                int value_tag = sp.readInt(Constants.VALUE_TAG, 0);
                int tag = sp.readInt(Constants.VAULE_KID, value_tag);
                final String userid = sp.readString(Constants.VAULE_FAMILYID + tag, "");
                final String kidid = sp.readString(Constants.VAULE_KIDID + tag, "");
                final String schoolid = sp.readString(Constants.VALUE_SCHOOLID + tag, "");
                DataRequestManager dataRequest = new DataRequestManager();
                final String appType = dataRequest.getAppType();
                final String appKey = dataRequest.getAppKey();
                final String timeSpan = dataRequest.getTimeSpan();
                String iszan = MapUtil.getValueStr(datas.get(index), "isZan");
                // An isZan of "0" sends "1" (like); any other value, including empty, sends "0"
                // (unlike).
                if ("0".equals(iszan)) {
                    iszan = "1";
                    new HttpRequestMethod(mContext, new ZanRequest(userid, kidid, schoolid, appType, contentid, contenttype, iszan, appKey, timeSpan, mobileSerialNum), new HttpRequest.onSuccesseListener<String>() {

                        @Override
                        public void isdone(String obj) {
                            Map resultMap = JSONUtils.fromJson(obj, Map.class);
                            try {
                                if (Apn.isSuccess(resultMap)) {
                                    // v is the clicked heart itself, and View.findViewById returns
                                    // the view when its own id matches, so this just refers back
                                    // to the clicked image.
                                    ivZan = (ImageView) v.findViewById(R.id.home_detail_love_iv);
                                    ivZan.setImageResource(R.mipmap.btn_zan_pre);
                                    // The server's updated like-name string is sent in a second
                                    // broadcast alongside the like event. The entry in datas is
                                    // not changed here, so the next click reads the same isZan
                                    // until the list data is replaced.
                                    String zanString = resultMap.get("zanStr") + "";
                                    Intent intent = new Intent();
                                    intent.putExtra("contentid", contentid);
                                    intent.setAction("zan.growth.fragment");
                                    mContext.sendBroadcast(intent);
                                    Intent intent2 = new Intent();
                                    intent2.putExtra("contentid", contentid);
                                    intent2.putExtra("zanString", zanString);
                                    intent2.setAction("zanStr.growth.fragment");
                                    mContext.sendBroadcast(intent2);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                } else {
                    // Mirror of the like branch: on success it restores the plain heart and sends
                    // the unlike action together with the zanStr broadcast.
                    iszan = "0";
                    new HttpRequestMethod(mContext, new ZanRequest(userid, kidid, schoolid, appType, contentid, contenttype, iszan, appKey, timeSpan, mobileSerialNum), new HttpRequest.onSuccesseListener<String>() {

                        @Override
                        public void isdone(String obj) {
                            Map resultMap = JSONUtils.fromJson(obj, Map.class);
                            try {
                                if (Apn.isSuccess(resultMap)) {
                                    ivZan = (ImageView) v.findViewById(R.id.home_detail_love_iv);
                                    ivZan.setImageResource(R.mipmap.btn_zan);
                                    String zanString = resultMap.get("zanStr") + "";
                                    Intent intent = new Intent();
                                    intent.putExtra("contentid", contentid);
                                    intent.setAction("quxiaozan.growth.fragment");
                                    mContext.sendBroadcast(intent);
                                    Intent intent2 = new Intent();
                                    intent2.putExtra("contentid", contentid);
                                    intent2.putExtra("zanString", zanString);
                                    intent2.setAction("zanStr.growth.fragment");
                                    mContext.sendBroadcast(intent2);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            }
        });

        // A new listener is made for every row, but it reads the shared contentidShare and
        // contenttypeShare fields. Whichever entry was last tapped for sharing is therefore the
        // one whose forward is reported.
        UMShareListener umShareListener = new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
            }

            @Override
            public void onResult(SHARE_MEDIA platform) {
                Tip.tipshort(mContext, "分享成功");
                // A successful share records a forward on the server. If that also succeeds, a
                // broadcast tells listeners to refresh this content id.
                new HttpRequestMethod(mContext, new SendForwardRequest(userid, schoolid, kidid, appType, contentidShare, contenttypeShare, appKey, timeSpan, mobileSerialNum), new HttpRequest.onSuccesseListener<String>() {

                    @Override
                    public void isdone(String obj) {
                        Map resultMap = JSONUtils.fromJson(obj, Map.class);
                        try {
                            if (Apn.isSuccess(resultMap)) {
                                Intent intent = new Intent();
                                intent.putExtra("contentid", contentidShare);
                                intent.setAction("shuaxin.share.growthfragment");
                                mContext.sendBroadcast(intent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                Tip.tipshort(mContext, "分享失败");
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                Tip.tipshort(mContext, "取消分享");
            }
        };

        // dontaiContent is reassigned in the decode block, so it is not effectively final. This
        // final copy lets the anonymous listener below capture it.
        final String finalDontaiContent = dontaiContent;
        viewHolder.ivShare.setOnClickListener(new OnClickListener() {//分享

            @Override
            public void onClick(View arg0) {
                int index = (Integer) arg0.getTag();
                // These fields must be set before the popup opens, because the share result
                // callback reads them later.
                contentidShare = MapUtil.getValueStr(datas.get(index), "ContentID");
                contenttypeShare = MapUtil.getValueStr(datas.get(index), "FromWhereID");
                //为弹出窗口实现监听类
                OnClickListener itemsOnClick = new OnClickListener() {

                    public void onClick(View v) {
                        // The popup is closed and the window background alpha is restored to 1
                        // before the share UI starts.
                        popwindowShare.dismiss();
                        popwindowShare.backgroundAlpha((Activity) mContext, 1f);
                        // The shared link is the entry's htmlurl with the decoded post text as its
                        // title. The Sina branch builds its own link object so that it can also
                        // attach the kid_icon thumbnail.
                        UMWeb web = new UMWeb(dontaiUri);
                        web.setTitle(finalDontaiContent);//标题
                        web.setDescription("贝关怀成长日志");//描述

                        switch (v.getId()) {
                            case R.id.share_qq:
                                new ShareAction((Activity) mContext).setPlatform(SHARE_MEDIA.QQ).withText("贝关怀").withMedia(web).setCallback(umShareListener).share();
                                break;
                            case R.id.share_qqzone:
                                new ShareAction((Activity) mContext).setPlatform(SHARE_MEDIA.QZONE).withText("贝关怀").withMedia(web).setCallback(umShareListener).share();
                                break;
                            case R.id.share_wechat:
                                new ShareAction((Activity) mContext).setPlatform(SHARE_MEDIA.WEIXIN).withText("贝关怀").withMedia(web).setCallback(umShareListener).share();
                                break;
                            case R.id.share_wechat_circle:
                                new ShareAction((Activity) mContext).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).withText("贝关怀").withMedia(web).setCallback(umShareListener).share();
                                break;
                            case R.id.share_sina:
                                UMWeb web1 = new UMWeb(dontaiUri);
                                web1.setTitle(finalDontaiContent);//标题
                                web1.setThumb(new UMImage(mContext, R.mipmap.kid_icon));  //缩略图
                                web1.setDescription("贝关怀成长日志");//描述
                                new ShareAction((Activity) mContext).setPlatform(SHARE_MEDIA.SINA).withText("想对宝宝说什么...").withMedia(web1).setCallback(umShareListener).share();
                                break;
                            default:
                                break;
                        }
                    }
                };
                // 实例化分享弹窗
                popwindowShare = new PopwindowShare(mContext, itemsOnClick, from, isSelf);
                popwindowShare.showAtLocation(arg0, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
        // Any isZan other than "0", including an empty value, shows the liked icon and the main
        // colour on the count.
        if (!"0".equals(isZan)) {//赞是否变色
            viewHolder.ivZan.setImageResource(R.mipmap.btn_zan_pre);
            viewHolder.tvZan.setTextColor(mContext.getResources().getColor(R.color.main_color));
        }
        if (!"0".equals(isComment)) {//评论是否变色
            viewHolder.ivComment.setImageResource(R.mipmap.btn_pinglun_pre);
            viewHolder.tvComment.setTextColor(mContext.getResources().getColor(R.color.main_color));
        }
        // A non-empty zanStr shows the like summary with a count taken from its comma-separated
        // parts, so "a,b,c" displays "a,b,c等3位家长觉得很赞".
        if (zanStr != null && !"".equals(zanStr) && !"null".equals(zanStr)) {//是否点赞
            viewHolder.viewPressZan.setVisibility(View.VISIBLE);
            String[] zanParts = zanStr.split(",");
            viewHolder.tvParentList.setText(zanStr + "等" + zanParts.length + "位家长觉得很赞");
        }
        // The comment area is shown whenever the key exists. The list itself appears only for a
        // non-empty list, and each such row gets its own CommentAdapter over that list.
        if (datas.get(position).containsKey("commentList")) {//加载评论内容
            viewHolder.viewComment.setVisibility(View.VISIBLE);
            List<Map> list = (List<Map>) datas.get(position).get("commentList");
            if (list != null && list.size() > 0) {
                viewHolder.commentListView.setVisibility(View.VISIBLE);
                commentadapter = new CommentAdapter(mContext);
                commentadapter.setData(list);
                viewHolder.commentListView.setAdapter(commentadapter);
            }
        }
        // Opens a comment on the post itself: the receiver id, type and kid id are all "0",
        // isHuifu is "noHuifu", and Name carries the poster.
        viewHolder.ivComment.setOnClickListener(new OnClickListener() {// 评论

            @Override
            public void onClick(View arg0) {
                int index = (Integer) arg0.getTag();
                String contentid = MapUtil.getValueStr(datas.get(index), "ContentID");
                String contenttype = MapUtil.getValueStr(datas.get(index), "FromWhereID");

                String from = "growth";
                Intent intent = new Intent(mContext, CommentActivity.class);
                intent.putExtra("userid", userid);
                intent.putExtra("kidid", kidid);
                intent.putExtra("schoolid", schoolid);
                intent.putExtra("appType", appType);
                intent.putExtra("contentid", contentid);
                intent.putExtra("contenttype", contenttype);
                intent.putExtra("receiverID", "0");
                intent.putExtra("receiverType", "0");
                intent.putExtra("receiverKidID", "0");
                intent.putExtra("appKey", appKey);
                intent.putExtra("timeSpan", timeSpan);
                intent.putExtra("from", from);
                intent.putExtra("isHuifu", "noHuifu");
                intent.putExtra("Name", poster);
                mContext.startActivity(intent);
            }
        });
        // Long-pressing a comment offers deletion only for this user's own comments. This listener
        // uses the position captured when the row was bound, not a tag.
        viewHolder.commentListView.setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                                           int arg2, long arg3) {
                final String contentid = MapUtil.getValueStr(datas.get(position), "ContentID");
                final String contenttype = MapUtil.getValueStr(datas.get(position), "FromWhereID");
                List<Map> commentList = (List<Map>) datas.get(position).get("commentList");
                // arg2 is the tapped row within the embedded list, so it indexes the same
                // commentList that the CommentAdapter displays.
                String CID = StringUtil.hasPoint(MapUtil.getValueStr(commentList.get(arg2), "CID"));
                final String commentid = CID;
                String UserID = StringUtil.hasPoint(MapUtil.getValueStr(commentList.get(arg2), "UserID"));
                StringUtil.hasPoint(MapUtil.getValueStr(commentList.get(arg2), "Name"));
                String UserType = StringUtil.hasPoint(MapUtil.getValueStr(commentList.get(arg2), "UserType"));
                StringUtil.hasPoint(MapUtil.getValueStr(commentList.get(arg2), "KidID"));
                // The dialog appears only when the comment's UserID equals userid and its UserType
                // is "1"; other comments ignore the long press.
                if (UserID.equals(userid) && "1".equals(UserType)) {
                    MyDialog dia = new MyDialog(mContext);
                    dia.setTitle("确定删除该条评论");
                    dia.dialog.show();
                    dia.setMyDialogOnClick(new MyDialog.MyDialogOnClick() {

                        @Override
                        public void ok() {
                            new HttpRequestMethod(mContext, new DeleteCommentRequest(userid, schoolid, kidid, appType, commentid, contentid, contenttype, appKey, timeSpan, mobileSerialNum), new HttpRequest.onSuccesseListener<String>() {

                                @Override
                                public void isdone(String obj) {
                                    // On success the server's new commentList and isComment flag
                                    // are broadcast for this content id, and the adapter's own
                                    // data is not changed here.
                                    Map resultMap = JSONUtils.fromJson(obj, Map.class);
                                    try {
                                        if (Apn.isSuccess(resultMap)) {
                                            Tip.tipshort(mContext, "删除评论成功");
                                            List<Map> mapList = new ArrayList<Map>();
                                            mapList = (ArrayList<Map>) resultMap.get("commentList");
                                            String isComment = StringUtil.hasPoint(MapUtil.getValueStr(resultMap, "isComment"));
                                            Intent intent = new Intent();
                                            intent.putExtra("contentid", contentid);
                                            intent.putExtra("isComment", isComment);
                                            intent.putExtra("mapList", (Serializable) mapList);
                                            intent.setAction("deletecomment.growth.fragment");
                                            mContext.sendBroadcast(intent);
                                        } else {
                                            Tip.tipshort(mContext, "删除评论失败");
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                        }
                    });
                }
                // Returning true marks the long press as handled, even when no dialog appears, so
                // the item click does not also fire.
                return true;
            }
        });
        // A tap on someone else's comment opens a reply addressed to that commenter. A tap on this
        // user's own comment does nothing.
        viewHolder.commentListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int arg2,
                                    long id) {
                String contentid = MapUtil.getValueStr(datas.get(position), "ContentID");
                String contenttype = MapUtil.getValueStr(datas.get(position), "FromWhereID");
                List<Map> commentList = (List<Map>) datas.get(position).get("commentList");
                StringUtil.hasPoint(MapUtil.getValueStr(commentList.get(arg2), "CID"));
                String UserID = StringUtil.hasPoint(MapUtil.getValueStr(commentList.get(arg2), "UserID"));
                String Name = StringUtil.hasPoint(MapUtil.getValueStr(commentList.get(arg2), "Name"));
                String UserType = StringUtil.hasPoint(MapUtil.getValueStr(commentList.get(arg2), "UserType"));
                String KidID = StringUtil.hasPoint(MapUtil.getValueStr(commentList.get(arg2), "KidID"));
                String from = "growth";
                if (!UserID.equals(userid) || !"1".equals(UserType)) {
                    Intent intent = new Intent(mContext, CommentActivity.class);
                    intent.putExtra("userid", userid);
                    intent.putExtra("schoolid", schoolid);
                    intent.putExtra("kidid", kidid);
                    intent.putExtra("appType", appType);
                    intent.putExtra("contentid", contentid);
                    intent.putExtra("contenttype", contenttype);
                    intent.putExtra("receiverID", UserID);
                    intent.putExtra("receiverType", UserType);
                    // A kid id is sent only when the commenter's UserType is "1"; for any other
                    // type it is "0".
                    if ("1".equals(UserType)) {
                        intent.putExtra("receiverKidID", KidID);
                    } else {
                        intent.putExtra("receiverKidID", "0");
                    }
                    intent.putExtra("appKey", appKey);
                    intent.putExtra("timeSpan", timeSpan);
                    intent.putExtra("from", from);
                    intent.putExtra("isHuifu", "yesHuifu");
                    intent.putExtra("Name", Name);
                    mContext.startActivity(intent);
                }
            }
        });
        return view;
    }

    /**
     * Holds the row's views while getView binds them. Because each row is inflated anew, the
     * holder lives only for that row.
     */
    public final class ViewHolder {
        public LinearLayout llClassDongtaiItem;
        public CircleImageView ivParentPhoto;
        public TextView tvParentName;
        public TextView tvTime, tvContent;
        public ImageView ivTongbu;
        public ImageView ivDelete;
        JZVideoPlayerStandard jzVideoPlayerStandard;
        public LinearLayout viewGallary;
        public RelativeLayout viewGallaryFull;
        public ImageView viewGallaryIv1;
        public ImageView viewGallaryIv2;
        public ImageView viewGallaryIv3;
        public ImageView viewGallaryIv4;
        public ImageView viewGallaryIv5;
        public ImageView viewGallaryIv6;
        public ImageView viewGallaryIv7;
        public ImageView viewGallaryIv8;
        public ImageView viewGallaryIv9;
        public Button viewGallaryBtn;
        public TextView tvLiulan;
        public ImageView ivZan;
        public TextView tvZan;
        public LinearLayout viewPressZan;
        public TextView tvParentList;
        public LinearLayout viewComment;
        public ImageView ivZanPress;
        public ImageView ivComment;
        public TextView tvComment;
        public TextView tvShare;
        public EditText comment_content;
        public Button comment_send;
        public ImageView ivShare;
        public ListView commentListView;

    }

    /**
     * Renders the embedded comment list of one feed entry from the list given to setData. Each row
     * shows the comment as one coloured span string.
     */
    class CommentAdapter extends ItemAdapter {

        public CommentAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a fresh view_comment_list_item, so only text set here reaches the
            // row.
            ViewHolder holder = new ViewHolder();
            View view = inflater.inflate(R.layout.view_comment_list_item, null);
            holder.name = (TextView) view.findViewById(R.id.comment_listitem_name);
            holder.content = (TextView) view.findViewById(R.id.comment_listitem_content);
            view.setTag(holder);
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            // A shielded comment, flagged as "1" or "1.0", is drawn in the hint colour for both
            // name and content.
            String isShielding = MapUtil.getValueStr(datas.get(position), "isShielding");
            if ("1".equals(isShielding) || "1.0".equals(isShielding)) {
                viewHolder.name.setTextColor(GrowthDongtaiAdapter.this.mContext.getResources().getColor(R.color.hint_text));
                viewHolder.content.setTextColor(GrowthDongtaiAdapter.this.mContext.getResources().getColor(R.color.hint_text));
            }
            // A ReceiverID of "0" marks a direct comment on the post; any other value is a reply
            // to another commenter.
            String ReceiverID = MapUtil.getValueStr(datas.get(position), "ReceiverID");
            ReceiverID = StringUtil.hasPoint(ReceiverID);
            String content = MapUtil.getValueStr(datas.get(position), "Content");
            try {
                content = URLDecoder.decode(content.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if ("0".equals(ReceiverID)) {//回复主贴
                String name = MapUtil.getValueStr(datas.get(position), "Name");
                String msg = name + " : " + content;
                // The name starts the message, so fstart is 0. For a name "abc" and content "hi",
                // msg is "abc : hi" and the coloured span covers indices 0 to 3.
                int fstart = msg.indexOf(name);
                int fend = fstart + name.length();
                SpannableString spannableString = new SpannableString(msg);
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#21D04B")), fstart, fend, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                viewHolder.content.setText(spannableString);
            } else {//回复评论
                String name = MapUtil.getValueStr(datas.get(position), "Name");
                String resourName = MapUtil.getValueStr(datas.get(position), "ReceiverName");
                String msg = name + " 回复 " + resourName + " : " + content;
                int fstart = msg.indexOf(name);
                int fend = fstart + name.length();
                // The receiver's name is searched for only after the sender's name and the
                // separator, so a receiver name that also occurs inside the sender's name is not
                // matched. For "abc" replying to "de", msg is "abc 回复 de : hi", the search starts
                // at 3 + 4 = 7, and the span covers indices 7 to 9.
                int bstart = msg.indexOf(resourName, fend + " 回复 ".length());
                int bend = bstart + resourName.length();
                SpannableString spannableString = new SpannableString(msg);
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#21D04B")), fstart, fend, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#21D04B")), bstart, bend, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                viewHolder.content.setText(spannableString);
            }
            return view;
        }

        /**
         * Only name and content are assigned in getView, and the visible text goes into content.
         */
        class ViewHolder {
            TextView resourceName;
            TextView huifu;
            TextView name;
            TextView content;

        }

    }
}

/*
 * Binds each class-feed post, a Map in datas, into a freshly inflated row: a poster header,
 * decoded text, a video or up to nine image thumbnails, counts for views, likes, comments and
 * shares, and a comment list drawn by the nested CommentAdapter. The constructor reads the current
 * user, kid and school ids from SpUtil and the request parameters from DataRequestManager into
 * fields. Those fields feed the delete, comment, comment-delete and share-forward requests. Each
 * tappable view carries its row position as a tag, so listeners read datas when tapped and report
 * results by short tips, by removing the row from datas, or by broadcasts carrying the ContentID.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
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
 * 班级动态adapter
 */
public class ClassDongtaiAdapter extends ItemAdapter {
    private static final String TAG = "ClassDongtaiAdapter";
    /**
     * Reassigned for every row that has comments, so after a layout pass it refers to the adapter
     * of the last such row bound.
     */
    private CommentAdapter commentadapter;
    /**
     * Static, so all instances share both option sets, and each constructor call rebuilds them.
     * This set is used for the grid thumbnails and shows the default image while loading, for an
     * empty URI and on failure.
     */
    private static DisplayImageOptions optionsGallary;
    /**
     * Options for the poster avatar, which show the head image while loading, for an empty URI and
     * on failure.
     */
    private static DisplayImageOptions options;
    private RelativeLayout rl_comment;
    int[] videoIndexs = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
    /**
     * Universal Image Loader singleton. The library requires ImageLoader.init to have run before
     * displayImage is called, or it throws.
     */
    ImageLoader imageLoader = ImageLoader.getInstance();
    private ListView commentList;
    /**
     * Set to the comment list of the most recently bound row that has a commentList key.
     */
    private List<Map> commentlistsingle;
    /**
     * Passed unchanged into PopwindowShare together with isSelf. Nothing in this class assigns
     * either one, so they keep their initial values.
     */
    String from = null;
    private boolean isSelf = false;
    /**
     * Assigned inside the like callbacks to the tapped icon, so it holds whichever icon was
     * updated last.
     */
    private ImageView ivZan;//点赞
    /**
     * Written when a share icon is tapped and read later in umShareListener.onResult. The forward
     * request and the refresh broadcast therefore refer to the most recently tapped row, not to
     * the row whose getView created the listener.
     */
    private String contentidShare;
    private String contenttypeShare;
    /**
     * Request parameters read once in the constructor. The delete, comment, comment-delete and
     * share-forward paths reuse them, so a timeSpan taken at construction is sent with every later
     * request of those kinds.
     */
    private String appType;
    private String appKey;
    private String timeSpan;
    private String schoolid;
    private String kidid;
    private String userid;
    private String mobileSerialNum;
    protected SpUtil sp;
    /**
     * Must be an Activity for the share paths, which cast it to Activity when building ShareAction
     * and restoring the window alpha.
     */
    protected Context mContext;
    int pager = -1;
    /**
     * A single list shared by every gallery tap on every row. Each tap clears it and refills it
     * with that row's full attachment URLs before launching the gallery.
     */
    ArrayList<String> imgurl = new ArrayList<>();

    /**
     * The popup from the latest share tap. The item listener dismisses whatever this field holds
     * when a platform is chosen.
     */
    private PopwindowShare popwindowShare;

    /**
     * Builds both image option sets and reads the identity of the current user and kid once, so
     * later requests from this adapter use the values present at construction.
     */
    public ClassDongtaiAdapter(Context context) {
        super(context);
        mContext = context;
        sp = new SpUtil(mContext);
        // Both builders cache in memory and on disc and fall back to a fixed resource, so a
        // missing or broken URL still shows a placeholder.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showStubImage(R.mipmap.head_man)//设置图片下载期间显示的图
                .showImageForEmptyUri(R.mipmap.head_man)//设置空的URI显示的图片
                .showImageOnFail(R.mipmap.head_man).cacheInMemory(true)
                .cacheOnDisc(true).build();
        optionsGallary = new DisplayImageOptions.Builder().cacheInMemory(true)
                .showStubImage(R.mipmap.default_img)//设置图片下载期间显示的图
                .showImageForEmptyUri(R.mipmap.default_img)//设置空的URI显示的图片
                .showImageOnFail(R.mipmap.default_img).cacheInMemory(true)
                .cacheOnDisc(true).build();

        // VALUE_TAG gives the default index, and a stored VAULE_KID value overrides it. The chosen
        // index is appended to each per-kid key: with index 2 the family id is read from
        // VAULE_FAMILYID + 2. Keys that are absent give empty strings.
        int value_tag = sp.readInt(Constants.VALUE_TAG, 0);
        int tag = sp.readInt(Constants.VAULE_KID, value_tag);
        userid = sp.readString(Constants.VAULE_FAMILYID + tag, "");
        kidid = sp.readString(Constants.VAULE_KIDID + tag, "");
        schoolid = sp.readString(Constants.VALUE_SCHOOLID + tag, "");
        mobileSerialNum = sp.readString(Constants.MOBILESERIALNUMBER, "");
        // appType, appKey and timeSpan come from one DataRequestManager and are kept as they are
        // for the adapter's lifetime.
        DataRequestManager dataRequest = new DataRequestManager();
        appType = dataRequest.getAppType();
        appKey = dataRequest.getAppKey();
        timeSpan = dataRequest.getTimeSpan();
    }

    /**
     * Builds one feed row for datas.get(position). convertView is not reused: every call inflates
     * a new view and attaches new listeners, so nothing set for an earlier row carries into this
     * one.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder = new ViewHolder();
        // Inflated with a null parent, so the inflater does not apply the root layout params from
        // the XML.
        View view = inflater.inflate(R.layout.class_dongtai_item, null);
        holder.llClassDongtaiItem = (LinearLayout) view
                .findViewById(R.id.ll_class_dongtai_item);
        holder.ivParentPhoto = (CircleImageView) view
                .findViewById(R.id.iv_parent_touxiang);
        holder.tvParentName = (TextView) view
                .findViewById(R.id.tv_parent_name);
        holder.tvTime = (TextView) view.findViewById(R.id.minutes);
        holder.ivTongbu = (ImageView) view.findViewById(R.id.iv_tongbu);
        holder.ivDelete = (ImageView) view.findViewById(R.id.iv_delete);
        holder.tvContent = (TextView) view
                .findViewById(R.id.tv_class_dontai_content);
        holder.viewGallary = (LinearLayout) view
                .findViewById(R.id.class_dongtai_item_gallery);
        // The row position is stored as a tag on each tappable view. Listeners then read it with
        // getTag and look up datas when tapped, not when bound.
        holder.viewGallary.setTag(position);
        holder.jzVideoPlayerStandard = (JZVideoPlayerStandard) view.findViewById(R.id.videoplayer);
        holder.jzVideoPlayerStandard.setTag(position);
        holder.viewGallaryFull = (RelativeLayout) view
                .findViewById(R.id.class_dongtai_item_gallery_full);
        holder.viewGallaryFull.setTag(position);
        holder.viewGallaryIv1 = (ImageView) view
                .findViewById(R.id.class_dongtai_item_g1);
        holder.viewGallaryIv1.setTag(position);
        holder.viewGallaryIv2 = (ImageView) view
                .findViewById(R.id.class_dongtai_item_g2);
        holder.viewGallaryIv2.setTag(position);
        holder.viewGallaryIv3 = (ImageView) view
                .findViewById(R.id.class_dongtai_item_g3);
        holder.viewGallaryIv3.setTag(position);
        holder.viewGallaryIv4 = (ImageView) view
                .findViewById(R.id.class_dongtai_item_g4);
        holder.viewGallaryIv4.setTag(position);
        holder.viewGallaryIv5 = (ImageView) view
                .findViewById(R.id.class_dongtai_item_g5);
        holder.viewGallaryIv5.setTag(position);
        holder.viewGallaryIv6 = (ImageView) view
                .findViewById(R.id.class_dongtai_item_g6);
        holder.viewGallaryIv6.setTag(position);
        holder.viewGallaryIv7 = (ImageView) view
                .findViewById(R.id.class_dongtai_item_g7);
        holder.viewGallaryIv7.setTag(position);
        holder.viewGallaryIv8 = (ImageView) view
                .findViewById(R.id.class_dongtai_item_g8);
        holder.viewGallaryIv8.setTag(position);
        holder.viewGallaryIv9 = (ImageView) view
                .findViewById(R.id.class_dongtai_item_g9);
        holder.viewGallaryIv9.setTag(position);
        holder.viewGallaryBtn = (Button) view
                .findViewById(R.id.class_dongtai_item_btn);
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
        // The holder is attached and read straight back, so vHolder is the same object as holder.
        view.setTag(holder);

        ViewHolder vHolder = (ViewHolder) view.getTag();
        // The nine thumbnails in display order. Attachment i is drawn into viewgrid.get(i), which
        // is why at most nine images are bound.
        final List<ImageView> viewgrid = new ArrayList<ImageView>();
        viewgrid.add(vHolder.viewGallaryIv1);
        viewgrid.add(vHolder.viewGallaryIv2);
        viewgrid.add(vHolder.viewGallaryIv3);
        viewgrid.add(vHolder.viewGallaryIv4);
        viewgrid.add(vHolder.viewGallaryIv5);
        viewgrid.add(vHolder.viewGallaryIv6);
        viewgrid.add(vHolder.viewGallaryIv7);
        viewgrid.add(vHolder.viewGallaryIv8);
        viewgrid.add(vHolder.viewGallaryIv9);

        // Prints the whole row map to standard output on every bind.
        System.out.println("ClassDongtaiAdapter的datas:" + datas.get(position));
        // Poster is also captured by the comment-icon listener, which sends it as the Name extra.
        String Poster = MapUtil.getValueStr(datas.get(position), "Poster");

        // A raw String key lookup; the text is URL-decoded below before display.
        String Content = MapUtil.getValueStr(datas.get(position), "Content");
        try {
            // A percent sign not followed by two hex digits is first rewritten to %25. For
            // example, 50%off becomes 50%25off and decodes back to 50%off, while %E4%BD%A0 is left
            // alone and decodes as UTF-8. Without this step URLDecoder throws
            // IllegalArgumentException on the lone %.
            Content = URLDecoder.decode(
                    Content.replaceAll("%(?![0-9a-fA-F]{2})", "%25"),
                    "utf-8");
        } catch (UnsupportedEncodingException e1) {
            // UTF-8 is always supported, so this catch is only there to satisfy the checked
            // exception.
            e1.printStackTrace();
        }

        String zan = MapUtil.getValueStr(datas.get(position), "Zan");
        String comment = MapUtil.getValueStr(datas.get(position), "Comment");
        String readcount = MapUtil.getValueStr(datas.get(position), "readcount");
        String FromWhereID = MapUtil.getValueStr(datas.get(position), "FromWhereID");
        String ToWhereID = MapUtil.getValueStr(datas.get(position), "ToWhereID");
        MapUtil.getValueStr(datas.get(position), "ContentID");
        String ContentType = MapUtil.getValueStr(datas.get(position), "ContentType");
        String posterType = MapUtil.getValueStr(datas.get(position), "PosterType");
        String posterID = MapUtil.getValueStr(datas.get(position), "PosterID");
        String PosterPhoto = MapUtil.getValueStr(datas.get(position), "PosterPhoto");
        String addTime = MapUtil.getValueStr(datas.get(position), "AddTime");
        String zanStr = MapUtil.getValueStr(datas.get(position), "zanStr");
        String isZan = MapUtil.getValueStr(datas.get(position), "isZan");
        String isComment = MapUtil.getValueStr(datas.get(position), "isComment");
        MapUtil.getValueStr(datas.get(position), "isShielding");
        String forward = MapUtil.getValueStr(datas.get(position), "forward");
        String dontaiUri = MapUtil.getValueStr(datas.get(position), "htmlurl");
        // The same read and decode as Content. This copy becomes finalDontaiContent, the title of
        // the shared web page.
        String dontaiContent = MapUtil.getValueStr(datas.get(position), "Content");
        try {
            dontaiContent = URLDecoder.decode(dontaiContent.replaceAll("%(?![0-9a-fA-F]{2})", "%25"),
                    "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The avatar is loaded only for a non-empty value that is not the literal text null.
        // Otherwise the layout's default image stays in place.
        if (!(PosterPhoto.equals("null")) && (PosterPhoto != null) && !(PosterPhoto.equals(""))) {
            imageLoader.displayImage(PosterPhoto + "", holder.ivParentPhoto, options);
        }

        // Name, time and the counts are shown exactly as the strings stored in the map.
        holder.tvParentName.setText(Poster);
        holder.tvTime.setText(addTime);
        // Wraps the raw readcount in fixed text that reads as "viewed N times".
        holder.tvLiulan.setText("浏览" + readcount + "次");
        holder.tvZan.setText(zan);
        holder.tvComment.setText(comment);
        holder.tvShare.setText(forward);

        // Picks the sync badge. Case one: FromWhereID equals ContentType and ToWhereID is neither
        // ContentType nor "0". Then the go_tongbu badge shows, but only on the current user's own
        // posts.
        if (ContentType.equals(FromWhereID)) {
            if (!ContentType.equals(ToWhereID) && !"0".equals(ToWhereID)) {
                // Own post means posterID equals the stored userid and posterType is "1". The same
                // test gates the delete icon below.
                if (posterID.equals(userid) && "1".equals(posterType)) {
                    holder.ivTongbu.setVisibility(View.VISIBLE);
                    holder.ivTongbu.setImageResource(R.mipmap.go_tongbu);
                } else {
                    // 什么都不显示
                }
            } else if (ContentType.equals(FromWhereID) && "0".equals(ToWhereID)) {
                // FromWhereID equals ContentType and ToWhereID is "0", so the badge is hidden.
                // When ToWhereID equals ContentType, neither branch runs and the layout default
                // stays.
                holder.ivTongbu.setVisibility(View.GONE);
            }
        } else {// FromWhereID是成长记录转过来的
            // Case two: FromWhereID differs from ContentType, ToWhereID is "0" and FromWhereID is
            // "5". Then the from_growth badge shows on the current user's own posts. For example,
            // ContentType "2", FromWhereID "5", ToWhereID "0" shows it.
            if (!ContentType.equals(FromWhereID) && "0".equals(ToWhereID)
                    && FromWhereID.equals("5")) {
                if (posterID.equals(userid) && "1".equals(posterType)) {
                    holder.ivTongbu.setVisibility(View.VISIBLE);
                    holder.ivTongbu.setImageResource(R.mipmap.from_growth);
                }
            }
        }

        // Only the current user's own posts show the delete icon, so the delete listener exists
        // only on those rows.
        if (posterID.equals(userid) && "1".equals(posterType)) {
            holder.ivDelete.setVisibility(View.VISIBLE);
            holder.ivDelete.setTag(position);
            holder.ivDelete.setOnClickListener(new View.OnClickListener() {// 删除动态点击事件

                @Override
                public void onClick(View view) {
                    // The row is read from the tag at click time. The dialog's callback then uses
                    // the contentid captured here.
                    int tag = (Integer) view.getTag();
                    final String contentid = MapUtil.getValueStr(datas.get(tag),
                            "ContentID");
                    final String contenttype = MapUtil.getValueStr(datas.get(tag),
                            "FromWhereID");
                    // The delete request is sent only from the dialog's ok callback, after the
                    // user confirms.
                    MyDialog dia = new MyDialog(mContext);
                    dia.setTitle("是否删除本条动态?");
                    dia.dialog.show();
                    dia.setMyDialogOnClick(new MyDialog.MyDialogOnClick() {
                        @Override
                        public void ok() {
                            // FromWhereID is sent as the content type. The argument order is user,
                            // kid and school, then appType, the content id and type, and the
                            // signing values.
                            new HttpRequestMethod(mContext,
                                    new DeleteClassDongtaiRequest(userid, kidid,
                                            schoolid, appType, contentid,
                                            contenttype, appKey, timeSpan,
                                            mobileSerialNum),
                                    new HttpRequest.onSuccesseListener<String>() {
                                        @Override
                                        public void isdone(String obj) {
                                            // The raw reply is parsed into a Map, and
                                            // Apn.isSuccess on it picks the success or failure
                                            // tip.
                                            Map righthis = JSONUtils.fromJson(obj, Map.class);
                                            try {
                                                if (Apn.isSuccess(righthis)) {
                                                    Tip.tipshort(mContext, "删除成功！");
                                                    // Removes the first row whose ContentID, read with
                                                    // String.valueOf, equals the captured id, then
                                                    // stops. notifyDataSetChanged rebuilds the visible
                                                    // rows, so the position tags match the shifted
                                                    // indices again.
                                                    Iterator<Map> it = datas.iterator();
                                                    while (it.hasNext()) {
                                                        Map mapTwo = it.next();
                                                        String id = String
                                                                .valueOf(mapTwo.get("ContentID"));
                                                        if (id.equals(contentid)) {
                                                            it.remove();
                                                            break;
                                                        }
                                                    }
                                                    notifyDataSetChanged();
                                                } else {
                                                    Tip.tipshort(mContext, "删除失败！");
                                                }
                                            } catch (Exception e) {
                                                // Any exception while handling the reply is printed
                                                // and swallowed, leaving datas as far as it had been
                                                // changed.
                                                e.printStackTrace();
                                            }
                                        }
                                    }).start();
                        }
                    });
                }
            });
        }
        // 没有内容时隐藏内容控件
        if ("".equals(Content)) {
            // Hidden when the decoded text is empty. setText below still runs and sets the same
            // empty text.
            holder.tvContent.setVisibility(View.GONE);
        }
        holder.tvContent.setText(Content);
        holder.viewGallary.setVisibility(View.VISIBLE);

        // Without an Attachments key, or with a null value, neither the video player nor the grid
        // is touched and both keep their layout defaults.
        if (datas.get(position).containsKey("Attachments")) {
            @SuppressWarnings("unchecked")
            List<Map> Attachments = (List<Map>) datas.get(position).get("Attachments");
            if (Attachments != null) {
                if (Attachments.size() > 0) {
                    // Only the first attachment's sType decides the layout. "2" shows the video
                    // player; any other value treats every attachment as an image.
                    String sType = StringUtil.hasPoint(MapUtil.getValueStr(Attachments.get(0), "sType"));
                    if ("2".equals(sType)) {// 视频
                        holder.jzVideoPlayerStandard.setVisibility(View.VISIBLE);
                        String url = MapUtil.getValueStr(Attachments.get(0), "attachmentUrl");
                        holder.jzVideoPlayerStandard.setUp(url, 1, "");
                        holder.jzVideoPlayerStandard.setTag(position);
                        String img = MapUtil.getValueStr(Attachments.get(0), "attachmentcoverUrl");
                        Uri.parse(img);
                        // The video cover falls back to the default image when attachmentcoverUrl
                        // is empty.
                        if ("".equals(img)) {
                            Glide.with(mContext)
                                    .load(R.mipmap.default_img)
                                    .into(holder.jzVideoPlayerStandard.thumbImageView);
                        } else {
                            Glide.with(mContext)
                                    .load(img)
                                    .into(holder.jzVideoPlayerStandard.thumbImageView);
                        }
                    } else {// 图片
                        holder.viewGallaryFull.setVisibility(View.VISIBLE);
                        // 只有一两张图片时靠左显示
                        if (Attachments.size() == 1 || Attachments.size() == 2) {
                            // With one or two images the grid is left-aligned; larger sets keep
                            // the layout's gravity.
                            holder.viewGallaryFull.setGravity(Gravity.LEFT);
                        }
                        // Up to nine attachments fill the cells one for one. For example, with 4
                        // attachments, cells 0 to 3 are loaded and made visible and the other five
                        // stay as laid out.
                        if (Attachments.size() < 10) {
                            for (int i = 0; i < Attachments.size(); i++) {
                                // The grid shows thumbnail URLs made by GetThumbnail from
                                // attachmentUrl, while the gallery opened on tap gets the original
                                // URLs.
                                String imgurl = GetThumbnail
                                        .getQiNiuThumbnail(MapUtil.getValueStr(
                                                Attachments.get(i),
                                                "attachmentUrl"));
                                imageLoader.displayImage(imgurl + "",
                                        viewgrid.get(i), optionsGallary);
                                viewgrid.get(i).setVisibility(View.VISIBLE);
                            }
                        } else {
                            // With ten or more attachments, only the first nine cells are filled,
                            // and the button shows how many are left.
                            for (int i = 0; i < 9; i++) {
                                String imgurl = GetThumbnail
                                        .getQiNiuThumbnail(MapUtil.getValueStr(
                                                Attachments.get(i),
                                                "attachmentUrl"));
                                imageLoader.displayImage(imgurl + "",
                                        viewgrid.get(i), optionsGallary);
                                viewgrid.get(i).setVisibility(View.VISIBLE);
                            }
                            holder.viewGallaryBtn.setVisibility(View.VISIBLE);
                            // Always true inside this branch. With 12 attachments the button reads
                            // +3.
                            if (Attachments.size() > 9) {
                                holder.viewGallaryBtn.setText("+"
                                        + (Attachments.size() - 9));
                            }
                        }

                        // The thumbnail listeners work the same way. Each rebuilds imgurl from
                        // every attachmentUrl of the row in its tag and opens the gallery at its
                        // own index: 0 for the first cell through 7 for the eighth. A cell with no
                        // image still gets a listener.
                        holder.viewGallaryIv1
                                .setOnClickListener(new View.OnClickListener() {// 第一张图

                                    @Override
                                    public void onClick(View v) {
                                        // The tag set in getView gives the row. Reading datas here
                                        // means a tap after the list changed sees the current data
                                        // for that index.
                                        int tag = (Integer) v.getTag();
                                        List<Map> Attachments = (List<Map>) datas.get(tag).get("Attachments");
                                        if (Attachments != null && !Attachments.isEmpty()) {
                                            imgurl.clear();
                                            for (int i = 0; i < Attachments.size(); i++) {
                                                String url = MapUtil.getValueStr(Attachments.get(i), "attachmentUrl");
                                                imgurl.add(url);
                                            }
                                            ImageDetailGalleryActivity.lanuch(mContext, 0, imgurl);
                                        }
                                    }
                                });
                        holder.viewGallaryIv2
                                .setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        int tag = (Integer) v.getTag();
                                        List<Map> Attachments = (List<Map>) datas.get(tag).get("Attachments");
                                        if (Attachments != null && !Attachments.isEmpty()) {
                                            imgurl.clear();
                                            for (int i = 0; i < Attachments.size(); i++) {
                                                String url = MapUtil.getValueStr(Attachments.get(i), "attachmentUrl");
                                                imgurl.add(url);
                                            }
                                            ImageDetailGalleryActivity.lanuch(mContext, 1, imgurl);
                                        }
                                    }
                                });
                        holder.viewGallaryIv3
                                .setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        int tag = (Integer) v.getTag();
                                        List<Map> Attachments = (List<Map>) datas.get(tag).get("Attachments");
                                        if (Attachments != null && !Attachments.isEmpty()) {
                                            imgurl.clear();
                                            for (int i = 0; i < Attachments.size(); i++) {
                                                String url = MapUtil.getValueStr(Attachments.get(i), "attachmentUrl");
                                                imgurl.add(url);
                                            }
                                            ImageDetailGalleryActivity.lanuch(mContext, 2, imgurl);
                                        }
                                    }
                                });
                        holder.viewGallaryIv4
                                .setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        int tag = (Integer) v.getTag();
                                        List<Map> Attachments = (List<Map>) datas.get(tag).get("Attachments");
                                        if (Attachments != null && !Attachments.isEmpty()) {
                                            imgurl.clear();
                                            for (int i = 0; i < Attachments.size(); i++) {
                                                String url = MapUtil.getValueStr(Attachments.get(i), "attachmentUrl");
                                                imgurl.add(url);
                                            }
                                            ImageDetailGalleryActivity.lanuch(mContext, 3, imgurl);
                                        }
                                    }
                                });
                        holder.viewGallaryIv5
                                .setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        int tag = (Integer) v.getTag();
                                        List<Map> Attachments = (List<Map>) datas.get(tag).get("Attachments");
                                        if (Attachments != null && !Attachments.isEmpty()) {
                                            imgurl.clear();
                                            for (int i = 0; i < Attachments.size(); i++) {
                                                String url = MapUtil.getValueStr(Attachments.get(i), "attachmentUrl");
                                                imgurl.add(url);
                                            }
                                            ImageDetailGalleryActivity.lanuch(mContext, 4, imgurl);
                                        }
                                    }
                                });
                        holder.viewGallaryIv6
                                .setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        int tag = (Integer) v.getTag();
                                        List<Map> Attachments = (List<Map>) datas.get(tag).get("Attachments");
                                        if (Attachments != null && !Attachments.isEmpty()) {
                                            imgurl.clear();
                                            for (int i = 0; i < Attachments.size(); i++) {
                                                String url = MapUtil.getValueStr(Attachments.get(i), "attachmentUrl");
                                                imgurl.add(url);
                                            }
                                            ImageDetailGalleryActivity.lanuch(mContext, 5, imgurl);
                                        }
                                    }
                                });
                        holder.viewGallaryIv7
                                .setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        int tag = (Integer) v.getTag();
                                        List<Map> Attachments = (List<Map>) datas.get(tag).get("Attachments");
                                        if (Attachments != null && !Attachments.isEmpty()) {
                                            imgurl.clear();
                                            for (int i = 0; i < Attachments.size(); i++) {
                                                String url = MapUtil.getValueStr(Attachments.get(i), "attachmentUrl");
                                                imgurl.add(url);
                                            }
                                            ImageDetailGalleryActivity.lanuch(mContext, 6, imgurl);
                                        }
                                    }
                                });

                        holder.viewGallaryIv8.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                int tag = (Integer) v.getTag();
                                List<Map> Attachments = (List<Map>) datas.get(tag).get("Attachments");
                                if (Attachments != null && !Attachments.isEmpty()) {
                                    imgurl.clear();
                                    for (int i = 0; i < Attachments.size(); i++) {
                                        String url = MapUtil.getValueStr(Attachments.get(i), "attachmentUrl");
                                        imgurl.add(url);
                                    }
                                    ImageDetailGalleryActivity.lanuch(mContext, 7, imgurl);
                                }
                            }
                        });
                        // The button is visible only when the branch above showed it for ten or
                        // more attachments. It then opens the gallery at index 8 and the ninth
                        // cell gets no listener. Otherwise the ninth cell opens index 8 itself.
                        if (holder.viewGallaryBtn.getVisibility() == View.VISIBLE) {
                            holder.viewGallaryBtn
                                    .setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            int tag = (Integer) v.getTag();
                                            List<Map> Attachments = (List<Map>) datas.get(tag).get("Attachments");
                                            if (Attachments != null && !Attachments.isEmpty()) {
                                                imgurl.clear();
                                                for (int i = 0; i < Attachments.size(); i++) {
                                                    String url = MapUtil.getValueStr(Attachments.get(i), "attachmentUrl");
                                                    imgurl.add(url);
                                                }
                                                ImageDetailGalleryActivity.lanuch(mContext, 8, imgurl);
                                            }
                                        }
                                    });
                        } else {
                            holder.viewGallaryIv9
                                    .setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            int tag = (Integer) v.getTag();
                                            List<Map> Attachments = (List<Map>) datas.get(tag).get("Attachments");
                                            if (Attachments != null && !Attachments.isEmpty()) {
                                                imgurl.clear();
                                                for (int i = 0; i < Attachments.size(); i++) {
                                                    String url = MapUtil.getValueStr(Attachments.get(i), "attachmentUrl");
                                                    imgurl.add(url);
                                                }
                                                ImageDetailGalleryActivity.lanuch(mContext, 8, imgurl);
                                            }
                                        }
                                    });
                        }
                    }
                } else {
                    // An empty Attachments list hides the whole image grid.
                    holder.viewGallaryFull.setVisibility(View.GONE);
                }
            }
        }

        // Opens the list of users who liked the post. zanList is passed as a Serializable extra,
        // so the stored list must implement Serializable; a missing key sends a null extra.
        holder.viewPressZan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int tag = (Integer) v.getTag();
                List<Map> zanList = (List<Map>) datas.get(tag).get("zanList");
                Intent intent = new Intent(mContext, ZanListActivity.class);
                intent.putExtra("zanList", (Serializable) zanList);
                mContext.startActivity(intent);
            }
        });
        /**
         * 点击点赞按钮
         */
        holder.ivZan.setOnClickListener(new View.OnClickListener() {

            // Toggles the like state of the tapped row on the server. Unlike the other paths, it
            // re-reads the user, kid, school and signing values on every tap, so a kid switch
            // after construction is picked up here.
            @Override
            public void onClick(final View v) {
                Log.i("点赞", "我点赞了");
                // Row index from the tag set in getView.
                int tagPoint = (Integer) v.getTag();
                final String contentid = MapUtil.getValueStr(datas.get(tagPoint),
                        "ContentID");
                final String contenttype = MapUtil.getValueStr(datas.get(tagPoint),
                        "FromWhereID");

                int value_tag = sp.readInt(Constants.VALUE_TAG, 0);
                int tag = sp.readInt(Constants.VAULE_KID, value_tag);
                String userid = sp.readString(Constants.VAULE_FAMILYID + tag, "");
                String kidid = sp.readString(Constants.VAULE_KIDID + tag, "");
                String schoolid = sp.readString(Constants.VALUE_SCHOOLID + tag, "");

                DataRequestManager dataRequest = new DataRequestManager();
                String appType = dataRequest.getAppType();
                String appKey = dataRequest.getAppKey();
                String timeSpan = dataRequest.getTimeSpan();
                // An isZan of "0" means not yet liked, so "1" is sent. Any other value, including
                // an empty one, sends "0" to remove the like.
                String iszan = MapUtil.getValueStr(datas.get(tagPoint), "isZan");
                if ("0".equals(iszan)) {// 点赞
                    iszan = "1";
                    new HttpRequestMethod(mContext, new ZanRequest(userid, kidid, schoolid, appType, contentid, contenttype,
                            iszan, appKey, timeSpan, mobileSerialNum), new HttpRequest.onSuccesseListener<String>() {
                        @Override
                        public void isdone(String obj) {
                            // Only a reply that passes Apn.isSuccess changes the icon or sends
                            // broadcasts; isZan in datas is not modified here.
                            Map righthis = JSONUtils.fromJson(obj, Map.class);
                            try {
                                if (Apn.isSuccess(righthis)) {
                                    // findViewById on a view returns that view itself when its id
                                    // matches, so this is the tapped icon v.
                                    ivZan = (ImageView) v.findViewById(R.id.home_detail_love_iv);
                                    ivZan.setImageResource(R.mipmap.btn_zan_pre);
                                    // Concatenating with "" turns a missing zanStr into the text
                                    // null rather than a null reference.
                                    String zanstr = "" + righthis.get("zanStr");
                                    // Two broadcasts go out, one that the post was liked and one
                                    // with the new name string, each keyed by contentid.
                                    Intent intent = new Intent();
                                    intent.putExtra("contentid", contentid);
                                    intent.setAction("zan.class.fragment");
                                    mContext.sendBroadcast(intent);// 发送广播

                                    Intent intent2 = new Intent();
                                    intent2.putExtra("contentid", contentid);
                                    intent2.putExtra("zanString", zanstr);
                                    intent2.setAction("zanStr.class.fragment");
                                    mContext.sendBroadcast(intent2);// 发送广播
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                } else {// 取消赞
                    // Mirrors the like path with the plain icon and the quxiaozan.class.fragment
                    // action, and still sends the updated name string.
                    iszan = "0";
                    new HttpRequestMethod(mContext, new ZanRequest(userid, kidid, schoolid, appType, contentid, contenttype,
                            iszan, appKey, timeSpan, mobileSerialNum), new HttpRequest.onSuccesseListener<String>() {
                        @Override
                        public void isdone(String obj) {
                            Map righthis = JSONUtils.fromJson(obj, Map.class);
                            try {
                                if (Apn.isSuccess(righthis)) {
                                    ivZan = (ImageView) v.findViewById(R.id.home_detail_love_iv);
                                    ivZan.setImageResource(R.mipmap.btn_zan);
                                    String zanstr = "" + righthis.get("zanStr");
                                    Intent intent = new Intent();
                                    intent.putExtra("contentid", contentid);
                                    intent.setAction("quxiaozan.class.fragment");
                                    mContext.sendBroadcast(intent);// 发送广播

                                    Intent intent2 = new Intent();
                                    intent2.putExtra("contentid", contentid);
                                    intent2.putExtra("zanString", zanstr);
                                    intent2.setAction("zanStr.class.fragment");
                                    mContext.sendBroadcast(intent2);// 发送广播
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            }
        });

        // Created for each row but holding no row data of its own. onResult reads contentidShare
        // and contenttypeShare, which the share tap sets.
        UMShareListener umShareListener = new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {
                Tip.tipshort(mContext, "分享成功");
                // After a successful share, the forward is recorded on the server and
                // shuaxin.share.fragment is broadcast with the shared id. The argument order here
                // is user, school, then kid.
                new HttpRequestMethod(mContext, new SendForwardRequest(userid, schoolid, kidid,
                        appType, contentidShare, contenttypeShare, appKey, timeSpan, mobileSerialNum),
                        new HttpRequest.onSuccesseListener<String>() {
                            @Override
                            public void isdone(String obj) {
                                Map righthis = JSONUtils.fromJson(obj, Map.class);
                                try {
                                    if (Apn.isSuccess(righthis)) {
                                        Intent intent = new Intent();
                                        intent.putExtra("contentid", contentidShare);
                                        intent.setAction("shuaxin.share.fragment");
                                        mContext.sendBroadcast(intent);// 发送广播
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                Tip.tipshort(mContext, "分享失败");
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
                Tip.tipshort(mContext, "取消分享");
            }
        };

        // 分享
        final String finalDontaiContent = dontaiContent;
        // Opens the platform chooser for this row's post.
        holder.ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int tag = (Integer) v.getTag();

                // Stored in fields rather than locals because the share result arrives later,
                // through umShareListener.
                contentidShare = MapUtil.getValueStr(datas.get(tag),
                        "ContentID");
                contenttypeShare = MapUtil.getValueStr(datas.get(tag),
                        "FromWhereID");

                // Runs when a platform button in the popup is tapped.
                View.OnClickListener itemsOnClick = new View.OnClickListener() {
                    //为弹出窗口实现监听类
                    public void onClick(View v) {
                        // Closes the popup and restores the window alpha to 1 before the share
                        // starts.
                        popwindowShare.dismiss();
                        popwindowShare.backgroundAlpha((Activity) mContext, 1f);
                        // One UMWeb page, with the htmlurl link, the decoded content as title and
                        // a fixed description, serves every platform except Sina.
                        UMWeb web = new UMWeb(dontaiUri);
                        web.setTitle(finalDontaiContent);
                        web.setDescription("贝关怀班级圈");
                        // Dispatches on the tapped button id. Any other id closes the popup
                        // without sharing.
                        switch (v.getId()) {

                            case R.id.share_sina:
                                // Sina gets its own page object with a thumbnail and different
                                // accompanying text; the other platforms share web, which has no
                                // thumbnail.
                                UMWeb web2 = new UMWeb(dontaiUri);
                                web2.setTitle(finalDontaiContent);
                                web2.setThumb(new UMImage(mContext, R.mipmap.kid_icon));
                                web2.setDescription("贝关怀班级圈");
                                new ShareAction((Activity) mContext).setPlatform(SHARE_MEDIA.SINA)
                                        .withText("想对宝宝说什么...")
                                        .withMedia(web2).setCallback(umShareListener).share();
                                break;
                            case R.id.share_qq:
                                new ShareAction((Activity) mContext).setPlatform(SHARE_MEDIA.QQ)
                                        .withText("贝关怀")
                                        .withMedia(web).setCallback(umShareListener).share();
                                break;
                            case R.id.share_qqzone:
                                new ShareAction((Activity) mContext).setPlatform(SHARE_MEDIA.QZONE)
                                        .withText("贝关怀")
                                        .withMedia(web).setCallback(umShareListener).share();
                                break;
                            case R.id.share_wechat:
                                new ShareAction((Activity) mContext).setPlatform(SHARE_MEDIA.WEIXIN)
                                        .withText("贝关怀")
                                        .withMedia(web).setCallback(umShareListener).share();
                                break;
                            case R.id.share_wechat_circle:
                                new ShareAction((Activity) mContext).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                                        .withText("贝关怀")
                                        .withMedia(web).setCallback(umShareListener).share();
                                break;
                            default:
                                break;
                        }
                    }
                };

                // A new popup is built on every tap and stored in popwindowShare, which the item
                // listener above dismisses.
                popwindowShare = new PopwindowShare(mContext, itemsOnClick, from,
                        isSelf);

                // Shown at the bottom centre of the window that holds the tapped icon.
                popwindowShare.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });

        // 如果已经有赞了,设置赞的颜色
        if (!("0".equals(isZan))) {
            // Any isZan other than "0" highlights the like icon and count. Because the view is
            // freshly inflated, the "0" case needs no reset.
            holder.ivZan.setImageResource(R.mipmap.btn_zan_pre);
            holder.tvZan.setTextColor(mContext.getResources().getColor(R.color.main_color));
        }
        // 如果已经有评论了，设置评论颜色
        if (!("0".equals(isComment))) {
            // Any isComment other than "0" highlights the comment icon and count in the same way.
            holder.ivComment.setImageResource(R.mipmap.btn_pinglun_pre);
            holder.tvComment.setTextColor(mContext.getResources().getColor(R.color.main_color));
        }
        // 点赞list
        if (zanStr != null && !"".equals(zanStr) && !"null".equals(zanStr)) {
            holder.viewPressZan.setVisibility(View.VISIBLE);
            // The name list is split on commas to count the likers. For example, the string A,B,C
            // gives a count of 3 after the names.
            String[] strings = zanStr.split(",");
            holder.tvParentList.setText(zanStr + "等" + strings.length + "位家长觉得很赞");
        }
        // The comment area is shown whenever the key exists. The list view inside it is filled
        // only for a non-empty list.
        if (datas.get(position).containsKey("commentList")) {
            holder.viewComment.setVisibility(View.VISIBLE);
            List<Map> list = (List<Map>) datas.get(position).get("commentList");
            commentlistsingle = list;
            if (list != null && list.size() > 0) {
                holder.commentListView.setVisibility(View.VISIBLE);
                // Each row gets its own CommentAdapter fed with that row's commentList.
                commentadapter = new CommentAdapter(mContext);
                commentadapter.setData(list);
                holder.commentListView.setAdapter(commentadapter);
            }
        }
        // Opens CommentActivity to write a new top-level comment on the post.
        holder.ivComment.setOnClickListener(new View.OnClickListener() {// 点击评论

            @Override
            public void onClick(View v) {
                final int tag = (Integer) v.getTag();
                final String contentid = MapUtil.getValueStr(datas.get(tag),
                        "ContentID");
                final String contenttype = MapUtil.getValueStr(datas.get(tag),
                        "FromWhereID");
                // This local shadows the field of the same name; the activity receives this fixed
                // value.
                String from = "classCricle";
                Intent intent = new Intent(mContext, CommentActivity.class);
                intent.putExtra("userid", userid);
                intent.putExtra("kidid", kidid);
                intent.putExtra("schoolid", schoolid);
                intent.putExtra("appType", appType);
                intent.putExtra("contentid", contentid);
                intent.putExtra("contenttype", contenttype);
                // All three receiver values are "0", which marks a comment on the post rather than
                // a reply to someone.
                intent.putExtra("receiverID", "0");// 评论的receiverID
                intent.putExtra("receiverType", "0");// 评论的receiverType
                intent.putExtra("receiverKidID", "0");// 评论的receiverKidID
                intent.putExtra("appKey", appKey);
                intent.putExtra("timeSpan", timeSpan);
                intent.putExtra("from", from);
                intent.putExtra("isHuifu", "noHuifu");
                // Passes the post's poster as the Name extra.
                intent.putExtra("Name", Poster);
                mContext.startActivity(intent);
            }
        });

        // 长按评论--------------------------------------------------------------------
        holder.commentListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            // Long-pressing a comment offers deletion, but only for the current user's own
            // comments.
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position2, long id) {
                // Uses getView's position captured in the closure rather than a tag. Since each
                // bind builds a new view and listener, this is the row the view was built for.
                String contentid = MapUtil.getValueStr(datas.get(position),
                        "ContentID");
                String contenttype = MapUtil.getValueStr(datas.get(position),
                        "FromWhereID");
                @SuppressWarnings("unchecked")
                List<Map> commentList = (List<Map>) datas.get(position).get("commentList");

                // position2 indexes the row's commentList, the same list handed to CommentAdapter.
                String CID = StringUtil.hasPoint(MapUtil.getValueStr(commentList.get(position2), "CID"));
                final String commentid = CID;

                String UserID = StringUtil.hasPoint(MapUtil.getValueStr(commentList.get(position2), "UserID"));
                StringUtil.hasPoint(MapUtil.getValueStr(commentList.get(position2), "Name"));
                String UserType = StringUtil.hasPoint(MapUtil.getValueStr(commentList.get(position2), "UserType"));
                StringUtil.hasPoint(MapUtil.getValueStr(commentList.get(position2), "KidID"));
                // Own comment means UserID equals the stored userid and UserType is "1". Other
                // comments get no dialog.
                if (UserID.equals(userid) && "1".equals(UserType)) {
                    MyDialog dia = new MyDialog(mContext);
                    dia.setTitle("确定删除该条评论");
                    dia.dialog.show();
                    dia.setMyDialogOnClick(new MyDialog.MyDialogOnClick() {
                        @Override
                        public void ok() {
                            // The request carries the comment id together with the post's
                            // ContentID and FromWhereID.
                            new HttpRequestMethod(mContext, new DeleteCommentRequest(userid, schoolid, kidid,
                                    appType, commentid, contentid, contenttype, appKey, timeSpan, mobileSerialNum),
                                    new HttpRequest.onSuccesseListener<String>() {
                                        @Override
                                        public void isdone(String obj) {
                                            Map righthis = JSONUtils.fromJson(obj, Map.class);
                                            try {
                                                if (Apn.isSuccess(righthis)) {
                                                    Tip.tipshort(mContext, "删除评论成功");
                                                    // The empty list is replaced at once by the server's
                                                    // commentList from the reply.
                                                    List<Map> mapList = new ArrayList<Map>();
                                                    mapList = (ArrayList<Map>) righthis.get("commentList");
                                                    String isComment = StringUtil.hasPoint(MapUtil
                                                            .getValueStr(righthis, "isComment"));

                                                    // The broadcast carries the post id, the server's
                                                    // isComment flag and its updated comment list.
                                                    Intent intent = new Intent();
                                                    intent.putExtra("contentid", contentid);
                                                    intent.putExtra("isComment", isComment);
                                                    intent.putExtra("mapList", (Serializable) mapList);
                                                    intent.setAction("deletecomment.class.fragment");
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
                // Always returns true, consuming the long press even when no dialog is shown, so
                // the item click is not delivered too.
                return true;
            }
        });
        // 点击评论列表item到评论页面-----------------------------------
        holder.commentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Tapping a comment opens CommentActivity as a reply to that comment's author.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position2, long id) {
                String contentid = MapUtil.getValueStr(datas.get(position),
                        "ContentID");
                String contenttype = MapUtil.getValueStr(datas.get(position),
                        "FromWhereID");
                @SuppressWarnings("unchecked")
                List<Map> commentList = (List<Map>) datas.get(position).get("commentList");
                StringUtil.hasPoint(MapUtil.getValueStr(commentList.get(position2), "CID"));
                String UserID = StringUtil.hasPoint(MapUtil.getValueStr(commentList.get(position2), "UserID"));
                String Name = StringUtil.hasPoint(MapUtil.getValueStr(commentList.get(position2), "Name"));
                String UserType = StringUtil.hasPoint(MapUtil.getValueStr(commentList.get(position2), "UserType"));
                String KidID = StringUtil.hasPoint(MapUtil.getValueStr(commentList.get(position2), "KidID"));
                String from = "classCricle";
                // Only comments written by someone else open the reply screen; a tap on the user's
                // own comment does nothing.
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
                    // A kid id is sent as the receiver only when the author's UserType is "1";
                    // other authors get "0".
                    if ("1".equals(UserType)) {
                        intent.putExtra("receiverKidID", KidID);
                    } else {
                        intent.putExtra("receiverKidID", "0");
                    }
                    intent.putExtra("appKey", appKey);
                    intent.putExtra("timeSpan", timeSpan);
                    intent.putExtra("from", from);
                    // yesHuifu marks a reply, and Name is the author being replied to rather than
                    // the poster.
                    intent.putExtra("isHuifu", "yesHuifu");
                    intent.putExtra("Name", Name);
                    mContext.startActivity(intent);
                }
            }
        });
        return view;
    }

    /**
     * Draws one line per comment with the author name, and for replies also the receiver name, in
     * a single fixed colour. Its datas come from setData with a row's commentList.
     */
    class CommentAdapter extends ItemAdapter {

        public CommentAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Like the outer adapter, it inflates a fresh view on every call and ignores
            // convertView.
            ViewHolder holder = new ViewHolder();
            View view = inflater.inflate(R.layout.view_comment_list_item,
                    null);
            holder.content = (TextView) view
                    .findViewById(R.id.comment_listitem_content);
            view.setTag(holder);
            ViewHolder vholder = (ViewHolder) view.getTag();

            String receiverID = MapUtil.getValueStr(datas.get(position),
                    "ReceiverID");
            // ReceiverID goes through StringUtil.hasPoint before it is compared with "0".
            receiverID = StringUtil.hasPoint(receiverID);

            String Content = MapUtil.getValueStr(datas.get(position),
                    "Content");
            // The same lone-percent escape as the outer adapter, so stray % signs survive
            // decoding.
            try {
                Content = URLDecoder.decode(
                        Content.replaceAll("%(?![0-9a-fA-F]{2})", "%25"),
                        "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            if ("0".equals(receiverID)) {// 展示为: 评论人 : 内容
                // A ReceiverID of "0" marks a top-level comment, shown as the author name, a
                // colon, then the text.
                String resourName = MapUtil.getValueStr(datas.get(position),
                        "Name");// 评论人的名字
                String cttree = resourName + " : " + Content;
                // The author name opens the string, so fstart is 0. For a name A and text hi, the
                // line is A : hi and the span covers index 0 to 1.
                int fstart = cttree.indexOf(resourName);
                int fend = fstart + resourName.length();

                SpannableString ss = new SpannableString(cttree);
                ForegroundColorSpan mSpanAng = new ForegroundColorSpan(
                        Color.parseColor("#21D04B"));
                // The span flags only affect text inserted at the span edges; both branches colour
                // the same character ranges.
                ss.setSpan(mSpanAng, fstart, fend, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                vholder.content.setText(ss);
            } else {// 展示为: 回复人 回复 被回复者 : 内容
                // Any other ReceiverID is shown as a reply: author, the reply word, receiver, a
                // colon, then the text.
                String resourName = MapUtil.getValueStr(datas.get(position),
                        "Name");// 回复人的名字
                String recName = MapUtil.getValueStr(datas.get(position),
                        "ReceiverName");// 被回复者的名字
                // For author A, receiver B and text hi, this builds A 回复 B : hi. The author span
                // is 0 to 1 and the receiver span is 5 to 6.
                String cttree = resourName + " 回复 " + recName + " : " + Content;
                int fstart = cttree.indexOf(resourName);
                int fend = fstart + resourName.length();
                // The search starts after the author name and the four-character separator. If
                // both names are A, the second A at index 5 is found, not the author's at index 0.
                int bstart = cttree.indexOf(recName, fend + " 回复 ".length());
                int bend = bstart + recName.length();

                SpannableString ss = new SpannableString(cttree);
                ForegroundColorSpan mSpanAng = new ForegroundColorSpan(
                        Color.parseColor("#21D04B"));
                ss.setSpan(mSpanAng, fstart, fend, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                ForegroundColorSpan mSpanAng2 = new ForegroundColorSpan(
                        Color.parseColor("#21D04B"));
                ss.setSpan(mSpanAng2, bstart, bend, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                vholder.content.setText(ss);
            }

            return view;
        }

        /**
         * Holds the single text view of one comment line.
         */
        class ViewHolder {
            TextView content;
        }

    }

    /**
     * Field holder for one feed row, filled fresh in each getView.
     */
    public final class ViewHolder {
        public CircleImageView ivParentPhoto;
        public ImageView ivDelete;
        public ImageView ivTongbu;
        public TextView tvParentName;
        public TextView tvTime;
        public TextView tvContent;
        public LinearLayout viewGallary;
        JZVideoPlayerStandard jzVideoPlayerStandard;
        public RelativeLayout viewGallaryFull;
        public ImageView viewGallaryIv1, viewGallaryIv2, viewGallaryIv3, viewGallaryIv4,
                viewGallaryIv5, viewGallaryIv6, viewGallaryIv7;
        public ImageView viewGallaryIv8;
        public ImageView viewGallaryIv9;
        public Button viewGallaryBtn;
        public LinearLayout llClassDongtaiItem;
        public TextView tvLiulan, tvParentList, tvZan, tvComment, tvShare;
        public LinearLayout viewPressZan;
        public ListView commentListView;
        public ImageView ivZan;//点赞
        /**
         * ivZanPress, comment_send and comment_content are never looked up in getView, so they
         * stay null.
         */
        public ImageView ivZanPress;//点了赞
        public ImageView ivComment;//评论图片
        public LinearLayout viewComment;//评论布局
        public ImageView ivShare;//分享
        public Button comment_send;
        public EditText comment_content;
    }
}

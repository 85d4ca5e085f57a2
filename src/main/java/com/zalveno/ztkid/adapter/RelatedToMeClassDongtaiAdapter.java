/*
 * Binds each entry of a feed of activity involving the current user, such as someone liking or
 * commenting on a post, to a row. The row shows the actor and action, the original post with its
 * author, its images or video, like/comment/share counts and an embedded comment list. Rows are
 * read from the inherited datas list of maps by string keys through MapUtil, and URL-encoded text
 * is decoded before display. Click handlers find their row from a position stored in the clicked
 * view's tag, then open gallery, like-list or comment screens, or send like, forward and
 * delete-comment requests whose results are announced by broadcasts rather than written back into
 * datas. The nested CommentAdapter draws each comment line with colored names.
 */
package com.zalveno.ztkid.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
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
import com.zalveno.ztkid.dialog.MyDialog.MyDialogOnClick;
import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.HttpRequest.onSuccesseListener;
import com.zalveno.ztkid.net.HttpRequestMethod;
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
import java.util.List;
import java.util.Map;

/**
 * ItemAdapter supplies the datas list of maps and the inflater used by both getView methods. The
 * fields below are shared by all rows, so values written by one row's click handler stay visible
 * to callbacks that run later.
 */
public class RelatedToMeClassDongtaiAdapter extends ItemAdapter {

	private static final String TAG = "RelatedToMeClassDongtaiAdapter";
	ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Static, so every new adapter rebuilds these options and replaces them for all instances;
	 * used for avatars, with head_man as the placeholder, empty-URI and failure image.
	 */
	private static DisplayImageOptions options;
	/**
	 * Options for gallery thumbnails, with default_img standing in while loading, for empty URIs
	 * and on failure; replaced on each construction like the avatar options.
	 */
	private static DisplayImageOptions optionsGallary;
	private PopwindowShare popwindowShare;
	/**
	 * Set only inside a like response callback, to the icon that was tapped; each row's holder
	 * keeps its own reference, and this field is not read elsewhere.
	 */
	private ImageView ivZan;
	private RelativeLayout rl_comment;
	/**
	 * Overwritten with the comment list of whichever row was bound most recently with a
	 * commentList key.
	 */
	private List<Map> commentlistsingle;
	/**
	 * Replaced by a new CommentAdapter for each bound row whose comment list is non-empty.
	 */
	private CommentAdapter commentadapter;
	private ListView commentList;
	/**
	 * Null and false here and not changed by the shown code; both are handed as they stand to
	 * PopwindowShare. The listeners below declare their own local from, which shadows this field.
	 */
	String from = null;
	private boolean isSelf = false;
	int pager = -1;
	/**
	 * Reused buffer of full-size attachment URLs; every gallery click clears and refills it from
	 * its row before launching ImageDetailGalleryActivity, so it reflects only the last click.
	 */
	ArrayList<String> imgurl = new ArrayList<String>();
	/**
	 * The post ID and content type last chosen by a share click; the share listener's onResult
	 * reads them when the SDK reports success, not when the button was pressed.
	 */
	private String contentidShare;
	private String contenttypeShare;
	protected Context mContext;
	protected SpUtil sp;
	private String userid;
	private String kidid;
	private String schoolid;
	/**
	 * Sent with every like, forward and delete-comment request; the empty string is stored when
	 * the preference is missing.
	 */
	private String mobileSerialNum;
	private String appType;
	private String appKey;
	private String timeSpan;

	public RelatedToMeClassDongtaiAdapter(Context context) {
		super(context);
		mContext = context;
		sp = new SpUtil(mContext);
		options = new DisplayImageOptions.Builder().cacheInMemory(true).showStubImage(R.mipmap.head_man) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.mipmap.head_man) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.mipmap.head_man) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
				.build();
		optionsGallary = new DisplayImageOptions.Builder().cacheInMemory(true).showStubImage(R.mipmap.default_img) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.mipmap.default_img) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.mipmap.default_img) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
				.build();

		// The active kid slot is VAULE_KID if stored, else VALUE_TAG, else 0. The slot is appended
		// to the per-kid keys, so slot 2 reads VAULE_FAMILYID + 2, VAULE_KIDID + 2 and
		// VALUE_SCHOOLID + 2.
		int value_tag = sp.readInt(Constants.VALUE_TAG, 0);
		int tag = sp.readInt(Constants.VAULE_KID, value_tag);
		userid = sp.readString(Constants.VAULE_FAMILYID + tag, "");
		kidid = sp.readString(Constants.VAULE_KIDID + tag, "");
		schoolid = sp.readString(Constants.VALUE_SCHOOLID + tag, "");
		mobileSerialNum = sp.readString(Constants.MOBILESERIALNUMBER, "");

		// Captured once per adapter and reused by the share, comment-screen and delete-comment
		// requests; the like handler fetches its own fresh values on every tap instead.
		DataRequestManager dataRequest = new DataRequestManager();
		appType = dataRequest.getAppType();
		appKey = dataRequest.getAppKey();
		timeSpan = dataRequest.getTimeSpan();
	}

	@SuppressLint("LongLogTag")
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		final ViewHolder holder = new ViewHolder();
		convertView = inflater.inflate(R.layout.class_dongtai_related_item, null);
		holder.llClassDongtaiItem = (LinearLayout) convertView.findViewById(R.id.ll_class_dongtai_item);
		
		holder.ivParentPhoto = (CircleImageView) convertView.findViewById(R.id.iv_parent_touxiang);
		holder.tvParentName = (TextView) convertView.findViewById(R.id.tv_parent_name);
		holder.tvTime = (TextView) convertView.findViewById(R.id.minutes);
		holder.ivTongbu = (ImageView) convertView.findViewById(R.id.iv_tongbu);
		holder.ivDelete = (ImageView) convertView.findViewById(R.id.iv_delete);
		// 相关内容
		holder.ivParentPhoto_related = (CircleImageView) convertView.findViewById(R.id.iv_related_touxiang);
		holder.tv_related_name = (TextView) convertView.findViewById(R.id.tv_related_name);
		holder.tv_content_related = (TextView) convertView.findViewById(R.id.tv_class_dontai_content_related);
		holder.tv_minutes = (TextView) convertView.findViewById(R.id.tv_minutes);
		
		
		holder.tvContent = (TextView) convertView.findViewById(R.id.tv_class_dontai_content);
		holder.viewGallary = (LinearLayout) convertView.findViewById(R.id.class_dongtai_item_gallery);
		// Tagging each child with position lets a single listener class serve every row; listeners
		// cast the tag back to Integer.
		holder.viewGallary.setTag(position);
		
		holder.jzVideoPlayerStandard = (JZVideoPlayerStandard) convertView.findViewById(R.id.videoplayer);
		holder.jzVideoPlayerStandard.setTag(position);
		holder.viewGallaryFull = (RelativeLayout) convertView.findViewById(R.id.class_dongtai_item_gallery_full);
		holder.viewGallaryFull.setTag(position);
		holder.viewGallaryIv1 = (ImageView) convertView.findViewById(R.id.class_dongtai_item_g1);
		holder.viewGallaryIv1.setTag(position);
		holder.viewGallaryIv2 = (ImageView) convertView.findViewById(R.id.class_dongtai_item_g2);
		holder.viewGallaryIv2.setTag(position);
		holder.viewGallaryIv3 = (ImageView) convertView.findViewById(R.id.class_dongtai_item_g3);
		holder.viewGallaryIv3.setTag(position);
		holder.viewGallaryIv4 = (ImageView) convertView.findViewById(R.id.class_dongtai_item_g4);
		holder.viewGallaryIv4.setTag(position);
		holder.viewGallaryIv5 = (ImageView) convertView.findViewById(R.id.class_dongtai_item_g5);
		holder.viewGallaryIv5.setTag(position);
		holder.viewGallaryIv6 = (ImageView) convertView.findViewById(R.id.class_dongtai_item_g6);
		holder.viewGallaryIv6.setTag(position);
		holder.viewGallaryIv7 = (ImageView) convertView.findViewById(R.id.class_dongtai_item_g7);
		holder.viewGallaryIv7.setTag(position);
		holder.viewGallaryIv8 = (ImageView) convertView.findViewById(R.id.class_dongtai_item_g8);
		holder.viewGallaryIv8.setTag(position);
		holder.viewGallaryIv9 = (ImageView) convertView.findViewById(R.id.class_dongtai_item_g9);
		holder.viewGallaryIv9.setTag(position);
		holder.viewGallaryBtn = (Button) convertView.findViewById(R.id.class_dongtai_item_btn);
		holder.viewGallaryBtn.setTag(position);
		holder.tvLiulan = (TextView) convertView.findViewById(R.id.tv_liulan);
		holder.ivZan = (ImageView) convertView.findViewById(R.id.home_detail_love_iv);
		holder.ivZan.setTag(position);
		holder.tvZan = (TextView) convertView.findViewById(R.id.home_detail_love_tv);
		holder.viewPressZan = (LinearLayout) convertView.findViewById(R.id.ll_yizan_parent);
		holder.viewPressZan.setTag(position);
		holder.tvParentList = (TextView) convertView.findViewById(R.id.tv_yizan_parent);
		holder.ivComment = (ImageView) convertView.findViewById(R.id.home_detail_comment_iv);
		holder.ivComment.setTag(position);
		holder.tvComment = (TextView) convertView.findViewById(R.id.home_detail_comment_tv);
		holder.viewComment = (LinearLayout) convertView.findViewById(R.id.ll_comment);
		holder.commentListView = (NoScrollListView) convertView.findViewById(R.id.comment_list);
		holder.commentListView.setTag(position);
		holder.ivShare = (ImageView) convertView.findViewById(R.id.home_detail_share_iv);
		holder.ivShare.setTag(position);
		holder.tvShare = (TextView) convertView.findViewById(R.id.home_detail_share_tv);
		holder.tvShare.setTag(position);
		// 设置控件的标示符
		convertView.setTag(holder);
		// Reads back the holder just stored, so holder1 and holder are the same object.
		final ViewHolder holder1 = (ViewHolder) convertView.getTag();
		// List order matters: index i shows attachment i and opens the gallery at index i.
		final List<ImageView> galleryView = new ArrayList<ImageView>();
		galleryView.add(holder1.viewGallaryIv1);
		galleryView.add(holder1.viewGallaryIv2);
		galleryView.add(holder1.viewGallaryIv3);
		galleryView.add(holder1.viewGallaryIv4);
		galleryView.add(holder1.viewGallaryIv5);
		galleryView.add(holder1.viewGallaryIv6);
		galleryView.add(holder1.viewGallaryIv7);
		galleryView.add(holder1.viewGallaryIv8);
		galleryView.add(holder1.viewGallaryIv9);
		String actionName = MapUtil.getValueStr(datas.get(position), "actionName");
		String actionPhotoUrl =  MapUtil.getValueStr(datas.get(position), "actionPhotoUrl");
		String actionContent = MapUtil.getValueStr(datas.get(position), "actionContent");
		String actionCreatetime = MapUtil.getValueStr(datas.get(position), "actionCreatetime");
		String type = MapUtil.getValueStr(datas.get(position), "type");
		final String authorName = MapUtil.getValueStr(datas.get(position), "authorName");
		String dontaiContent = MapUtil.getValueStr(datas.get(position), "authorContent");
		String authorPhotoUrl =  MapUtil.getValueStr(datas.get(position), "authorPhotoUrl");
		String authorCreatetime = MapUtil.getValueStr(datas.get(position), "authorCreatetime");
		String ZanCo = MapUtil.getValueStr(datas.get(position), "ZanCo");
		String comCo = MapUtil.getValueStr(datas.get(position), "comCo");
		String forward = MapUtil.getValueStr(datas.get(position), "forward");
		String isZan = MapUtil.getValueStr(datas.get(position), "isZan");
		String isComment = MapUtil.getValueStr(datas.get(position), "isComment");
		String zanStr = MapUtil.getValueStr(datas.get(position), "zanStr");
		// Used as the link of the shared web page for every share target.
		final String dontaiUri = MapUtil.getValueStr(datas.get(position), "htmlURL");
		try {
			// A percent sign not followed by two hex digits is escaped to %25 first, so URLDecoder
			// does not throw on it. For example 50%off%20now becomes 50%25off%20now and decodes to
			// 50%off now. URLDecoder also turns a plus sign into a space.
			actionContent = URLDecoder.decode(actionContent.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// Type "1" shows the like message in red; every other type is treated as a comment and
		// appends the decoded actionContent in the main color.
		if ("1".equals(type)) {
			holder1.tv_content_related.setText(actionName + "赞了我!");// 赞了我
			holder1.tv_content_related.setTextColor(holder1.tv_content_related.getResources().getColor(R.color.red));
		} else {
			holder1.tv_content_related.setText(actionName + "评论了我:  " + actionContent);
			holder1.tv_content_related.setTextColor(holder1.tv_content_related.getResources().getColor(R.color.main_color));
		}
		
		holder1.tv_minutes.setText(actionCreatetime);
		
		try {
			dontaiContent = URLDecoder.decode(dontaiContent.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// Empty post text hides the text view; setText still runs but shows nothing.
		if ("".equals(dontaiContent)) {
			holder1.tvContent.setVisibility(View.GONE);
		}
		holder1.tvContent.setText(dontaiContent);
		holder1.tvTime.setText(authorCreatetime);

		// The avatar is loaded only when the URL is neither the literal string "null" nor empty;
		// otherwise the layout's default image stays.
		if (!actionPhotoUrl.equals("null") && actionPhotoUrl != null && !actionPhotoUrl.equals("")) {
			imageLoader.displayImage(actionPhotoUrl + "", holder1.ivParentPhoto_related, options);
		}
		holder1.tv_related_name.setText(actionName);
		
		if (!authorPhotoUrl.equals("null") && authorPhotoUrl != null && !authorPhotoUrl.equals("")) {
			imageLoader.displayImage(authorPhotoUrl + "", holder1.ivParentPhoto, options);
		}
		holder1.tvParentName.setText(authorName);

		// Like, comment and forward counts are shown as the raw strings from the map, with no
		// number formatting.
		holder1.tvZan.setText(ZanCo);
		holder1.tvComment.setText(comCo);
		holder1.tvShare.setText(forward);
		holder1.viewGallary.setVisibility(View.VISIBLE);
		// Rows without an AuthorAttachment key, or with a null value, skip media setup and keep
		// the layout defaults.
		if (datas.get(position).containsKey("AuthorAttachment")) {
			@SuppressWarnings("unchecked")
			List<Map> gallery = (List<Map>) datas.get(position).get("AuthorAttachment");
			if (gallery != null) {
				if (gallery.size() > 0) {
					// The first attachment's sType decides the whole row: "2" plays a video built
					// from the first attachment only, any other value shows the image grid for all
					// attachments.
					String sType = StringUtil.hasPoint(MapUtil.getValueStr(gallery.get(0), "sType"));
					if ("2".equals(sType)) {
						holder1.jzVideoPlayerStandard.setVisibility(View.VISIBLE);
						String attachmentUrl = MapUtil.getValueStr(gallery.get(0), "attachmentUrl");
						holder1.jzVideoPlayerStandard.setUp(attachmentUrl,1,"");
						holder1.jzVideoPlayerStandard.setTag(position);
						String attachmentcoverUrl = MapUtil.getValueStr(gallery.get(0), "attachmentcoverUrl");
						Uri.parse(attachmentcoverUrl);
						// An empty cover URL falls back to default_img; otherwise Glide loads the
						// cover into the player's thumbnail view.
						if("".equals(attachmentcoverUrl)){
							Glide.with(mContext).load(R.mipmap.default_img).into(holder1.jzVideoPlayerStandard.thumbImageView);
						}else{
							Glide.with(mContext).load(attachmentcoverUrl).into(holder1.jzVideoPlayerStandard.thumbImageView);
						}
						
					} else {
						holder1.viewGallaryFull.setVisibility(View.VISIBLE);
						// One or two images are left-aligned in the grid container.
						if (gallery.size() == 1 || gallery.size() == 2) {
							holder1.viewGallaryFull.setGravity(Gravity.LEFT);
						}
						// At most nine thumbnails are drawn. Fewer than ten attachments get one
						// slot each; ten or more fill all nine slots and show the button with the
						// total, so twelve attachments give nine thumbnails and a button reading
						// 12.
						if (gallery.size() < 10) {
							for (int i = 0; i < gallery.size(); i++) {
								// The grid loads a thumbnail URL derived by GetThumbnail, while
								// clicks open the original attachmentUrl values.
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
							holder1.viewGallaryBtn.setVisibility(View.VISIBLE);
							holder1.viewGallaryBtn.setText(gallery.size() + "");
						}

						// Each of the eight listeners rebuilds the full URL list for the tapped
						// row and opens the gallery at its own slot index, 0 through 7.
						holder1.viewGallaryIv1.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								int index = (Integer) v.getTag();
								@SuppressWarnings("unchecked")
								List<Map> gallery = (List<Map>) datas.get(index).get("AuthorAttachment");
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
						holder1.viewGallaryIv2.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								int index = (Integer) v.getTag();
								@SuppressWarnings("unchecked")
								List<Map> gallery = (List<Map>) datas.get(index).get("AuthorAttachment");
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
						holder1.viewGallaryIv3.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								int index = (Integer) v.getTag();
								@SuppressWarnings("unchecked")
								List<Map> gallery = (List<Map>) datas.get(index).get("AuthorAttachment");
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
						holder1.viewGallaryIv4.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								int index = (Integer) v.getTag();
								@SuppressWarnings("unchecked")
								List<Map> gallery = (List<Map>) datas.get(index).get("AuthorAttachment");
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
						holder1.viewGallaryIv5.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								int index = (Integer) v.getTag();
								@SuppressWarnings("unchecked")
								List<Map> gallery = (List<Map>) datas.get(index).get("AuthorAttachment");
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
						holder1.viewGallaryIv6.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								int index = (Integer) v.getTag();
								@SuppressWarnings("unchecked")
								List<Map> gallery = (List<Map>) datas.get(index).get("AuthorAttachment");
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
						holder1.viewGallaryIv7.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								int index = (Integer) v.getTag();
								@SuppressWarnings("unchecked")
								List<Map> gallery = (List<Map>) datas.get(index).get("AuthorAttachment");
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
						holder1.viewGallaryIv8.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								int index = (Integer) v.getTag();
								@SuppressWarnings("unchecked")
								List<Map> gallery = (List<Map>) datas.get(index).get("AuthorAttachment");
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
						// The ninth slot: when the count button is visible, meaning ten or more
						// images, the button opens index 8; otherwise the ninth thumbnail does.
						if (holder1.viewGallaryBtn.getVisibility() == View.VISIBLE) {
							holder1.viewGallaryBtn.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									int index = (Integer) v.getTag();
									@SuppressWarnings("unchecked")
									List<Map> gallery = (List<Map>) datas.get(index).get("AuthorAttachment");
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
							holder1.viewGallaryIv9.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									int index = (Integer) v.getTag();
									@SuppressWarnings("unchecked")
									List<Map> gallery = (List<Map>) datas.get(index).get("AuthorAttachment");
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
					// An empty attachment list hides the grid container.
					holder1.viewGallaryFull.setVisibility(View.GONE);
				}
			}
		}
		// Passes the row's zanList to ZanListActivity; the Serializable cast throws
		// ClassCastException if the stored list type is not serializable.
		holder1.viewPressZan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int index = (Integer) v.getTag();
				List<Map> zanList = (List<Map>) datas.get(index).get("zanList");
				Intent intent = new Intent(mContext, ZanListActivity.class);
				intent.putExtra("zanList", (Serializable) zanList);
				mContext.startActivity(intent);
			}
		});
		// 赞
		holder1.ivZan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Account identifiers are reread from preferences on every tap, so a kid slot
				// switched after construction is honored here, unlike in the share, comment and
				// delete handlers.
				int index = (Integer) v.getTag();
				final String contentid = MapUtil.getValueStr(datas.get(index), "ShowID");// 内容的id
				final String contenttype = "4";// 内容标识为4
				int value_tag = sp.readInt(Constants.VALUE_TAG, 0);
				int tag = sp.readInt(Constants.VAULE_KID, value_tag);
				String userid = sp.readString(Constants.VAULE_FAMILYID + tag, "");
				String kidid = sp.readString(Constants.VAULE_KIDID + tag, "");
				String schoolid = sp.readString(Constants.VALUE_SCHOOLID + tag, "");

				DataRequestManager dataRequest = new DataRequestManager();
				String appType = dataRequest.getAppType();
				String appKey = dataRequest.getAppKey();
				String timeSpan = dataRequest.getTimeSpan();
				String iszan = MapUtil.getValueStr(datas.get(index), "isZan");
				// Toggle by the row's stored isZan: "0" sends iszan "1" to like, any other value
				// sends "0" to unlike. The isZan value in datas is left as is here.
				if ("0".equals(iszan)) {
					iszan = "1";
					new HttpRequestMethod(mContext, new ZanRequest(userid, kidid, schoolid, appType, contentid, contenttype, iszan, appKey, timeSpan,
							mobileSerialNum), new onSuccesseListener<String>() {

						@Override
						public void isdone(String obj) {
							// The response JSON is parsed into a Map, and Apn.isSuccess decides
							// whether the icon and broadcasts change.
							Map resultMap = JSONUtils.fromJson(obj, Map.class);
							try {
								if (Apn.isSuccess(resultMap)) {
									// v is the tapped icon, and View.findViewById returns the view
									// itself when its id matches, so this finds the same
									// ImageView.
									ivZan = (ImageView) v.findViewById(R.id.home_detail_love_iv);
									ivZan.setImageResource(R.mipmap.btn_zan_pre);
									// Concatenating with an empty string yields the text null when
									// the response has no zanStr.
									String zanString = resultMap.get("zanStr") + "";
									Intent intent = new Intent();
									intent.putExtra("contentid", contentid);
									// Announces the like with the content ID, then sends the
									// server's new zanStr on a second action so receivers can
									// update the name list.
									intent.setAction("zan.class.fragment");
									mContext.sendBroadcast(intent);
									Intent intent11 = new Intent();
									intent11.putExtra("contentid", contentid);
									intent11.putExtra("zanString", zanString);
									intent11.setAction("zanStr.class.fragment");
									mContext.sendBroadcast(intent11);
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
				} else {
					iszan = "0";
					new HttpRequestMethod(mContext, new ZanRequest(userid, kidid, schoolid, appType, contentid, contenttype, iszan, appKey, timeSpan,
							mobileSerialNum), new onSuccesseListener<String>() {

						@Override
						public void isdone(String obj) {
							Map resultMap = JSONUtils.fromJson(obj, Map.class);
							try {
								if (Apn.isSuccess(resultMap)) {
									ivZan = (ImageView) v.findViewById(R.id.home_detail_love_iv);
									// Unliking resets the icon and sends quxiaozan.class.fragment
									// in place of zan.class.fragment, followed by the same zanStr
									// broadcast.
									ivZan.setImageResource(R.mipmap.btn_zan);
									String zanString = resultMap.get("zanStr") + "";
									Intent intent = new Intent();
									intent.putExtra("contentid", contentid);
									intent.setAction("quxiaozan.class.fragment");
									mContext.sendBroadcast(intent);
									Intent intent11 = new Intent();
									intent11.putExtra("contentid", contentid);
									intent11.putExtra("zanString", zanString);
									intent11.setAction("zanStr.class.fragment");
									mContext.sendBroadcast(intent11);
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
				}
			}
		});

		// 分享
		UMShareListener umShareListener = new UMShareListener() {

			@Override
			public void onStart(SHARE_MEDIA platform) {
			}

			@Override
			public void onResult(SHARE_MEDIA platform) {
				// On a reported share success the app records a forward for contentidShare, and on
				// success broadcasts shuaxin.share.fragment with that ID.
				Tip.tipshort(mContext, "分享成功");
				new HttpRequestMethod(mContext, new SendForwardRequest(userid, schoolid, kidid, appType, contentidShare, contenttypeShare, appKey, timeSpan,
						mobileSerialNum), new onSuccesseListener<String>() {

					@Override
					public void isdone(String obj) {
						Map resultMap = JSONUtils.fromJson(obj, Map.class);
						try {
							if (Apn.isSuccess(resultMap)) {
								Intent intent = new Intent();
								intent.putExtra("contentid", contentidShare);
								intent.setAction("shuaxin.share.fragment");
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
				// Errors and cancels only show a toast; no forward is recorded.
				Tip.tipshort(mContext, "分享失败");
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {
				Tip.tipshort(mContext, "取消分享");
			}
		};
		// The decoded post text is captured as an effectively final copy so it can be the shared
		// page title inside the listener.
		final String finalDontaiContent = dontaiContent;
		holder1.ivShare.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v1) {
				// Stores the post ID and type in fields before showing the popup so the share
				// listener can read them later.
				int index = (Integer) v1.getTag();
				contentidShare = MapUtil.getValueStr(datas.get(index), "ShowID");// 内容的id
				contenttypeShare = "4";// 内容标识为4
				// 友盟分享
				
				// 点击事件
				OnClickListener itemsOnClick = new OnClickListener() {

					@Override
					public void onClick(View v) {
						// dismiss popupwindow
						popwindowShare.dismiss();
						// Casting mContext to Activity requires the adapter to have been built
						// with an Activity context; any other Context throws ClassCastException.
						popwindowShare.backgroundAlpha((Activity) mContext, 1f);
						// QQ, QZone, WeChat and WeChat moments share this page with the same text;
						// the Sina case builds its own page with a kid_icon thumbnail and
						// different text.
						UMWeb web = new UMWeb(dontaiUri);
						web.setTitle(finalDontaiContent);
						web.setDescription("贝关怀班级圈");
						// Dispatches on the id of the popup button that was tapped; unknown ids
						// share nothing.
						switch (v.getId()) {
						case R.id.share_qq:
							new ShareAction((Activity) mContext).setPlatform(SHARE_MEDIA.QQ).withText("贝关怀").withMedia(web).setCallback(umShareListener).share();
							break;
						case R.id.share_qqzone:
							new ShareAction((Activity) mContext).setPlatform(SHARE_MEDIA.QZONE).withText("贝关怀").withMedia(web).setCallback(umShareListener)
									.share();
							break;
						case R.id.share_wechat:
							new ShareAction((Activity) mContext).setPlatform(SHARE_MEDIA.WEIXIN).withText("贝关怀").withMedia(web).setCallback(umShareListener)
									.share();
							break;
						case R.id.share_wechat_circle:
							new ShareAction((Activity) mContext).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).withText("贝关怀").withMedia(web)
									.setCallback(umShareListener).share();
							break;
						case R.id.share_sina:
							UMWeb web5 = new UMWeb(dontaiUri);
							web5.setTitle(finalDontaiContent);
							web5.setThumb(new UMImage(mContext, R.mipmap.kid_icon));
							web5.setDescription("贝关怀班级圈");

							new ShareAction((Activity) mContext).setPlatform(SHARE_MEDIA.SINA).withText("想对宝宝说什么...").withMedia(web5)
									.setCallback(umShareListener).share();
							break;
						default:
							break;
						}
					}
				};

				// 实例化PopwindowShare
				popwindowShare = new PopwindowShare(mContext, itemsOnClick, from, isSelf);
				// 显示窗口
				popwindowShare.showAtLocation(v1,android.view.Gravity.BOTTOM | android.view.Gravity.CENTER_HORIZONTAL, 0, 0);  
			}
		});
		
		//是否赞过
		if(!"0".equals(isZan)){
			// Any isZan other than "0", including an empty value, shows the liked icon and
			// main-color count.
			holder1.ivZan.setImageResource(R.mipmap.btn_zan_pre);
			holder1.tvZan.setTextColor(mContext.getResources().getColor(R.color.main_color));
		}
		//是否评论过
		if(!"0".equals(isComment)){
			holder1.ivComment.setImageResource(R.mipmap.btn_pinglun_pre);
			holder1.tvComment.setTextColor(mContext.getResources().getColor(R.color.main_color));
		}
		
		// The label shows the whole name string followed by the number of comma-separated names;
		// for a,b,c the count is 3. String.split drops trailing empty parts, so a,b, counts 2.
		if(zanStr!= null && !"".equals(zanStr) &&!"null".equals(zanStr)){
			holder1.viewPressZan.setVisibility(View.VISIBLE);
			String[] str = zanStr.split(",");
			holder1.tvParentList.setText(zanStr+"等"+str.length+"位家长觉得很赞");
		}
		// The comment area becomes visible whenever the key exists, but the list itself only when
		// it has at least one entry.
		if (datas.get(position).containsKey("commentList")) {
			
			holder1.viewComment.setVisibility(View.VISIBLE);
			List<Map> list = (List<Map>) datas.get(position).get("commentList");
			commentlistsingle = list;
			if (list != null && list.size() > 0) {
				holder1.commentListView.setVisibility(View.VISIBLE);

				commentadapter = new CommentAdapter(mContext);
				commentadapter.setData(list);
				holder1.commentListView.setAdapter(commentadapter);
				
			}
			
			
		}
		// Opens CommentActivity for a new top-level comment: the receiver fields are all "0",
		// isHuifu is noHuifu and Name is the post author.
		holder1.ivComment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int index = (Integer) v.getTag();
				final String contentid = MapUtil.getValueStr(datas.get(index), "ShowID");// 内容的id
				final String contenttype = "4";// 内容标识为4
				String from = "releatedToMe";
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
				intent.putExtra("Name", authorName);
				mContext.startActivity(intent);
			}
		});

		// Uses the getView position captured in the closure for the row and position1 for the
		// comment inside it. The delete dialog appears only for the user's own comments, where
		// UserID matches and UserType is "1". Returning true consumes the long press, so the item
		// click listener does not also fire.
		holder1.commentListView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position1, long id) {
				final String contentid = MapUtil.getValueStr(datas.get(position), "ShowID");
				@SuppressWarnings("unchecked")
				List<Map> commentList = (List<Map>) datas.get(position).get("commentList");
				final String commentid = StringUtil.hasPoint(MapUtil.getValueStr(commentList.get(position1), "CID"));
				String UserID = StringUtil.hasPoint(MapUtil.getValueStr(commentList.get(position1), "UserID"));
				String Name = StringUtil.hasPoint(MapUtil.getValueStr(commentList.get(position1), "Name"));
				String UserType = StringUtil.hasPoint(MapUtil.getValueStr(commentList.get(position1), "UserType"));
				String KidID = StringUtil.hasPoint(MapUtil.getValueStr(commentList.get(position1), "KidID"));

				if (UserID.equals(userid) && "1".equals(UserType)) {
					MyDialog dia = new MyDialog(mContext);// 创建MyDialog对象
					dia.setTitle("确定删除该条评论");
					dia.dialog.show();// 显示dialog对话框
					dia.setMyDialogOnClick(new MyDialogOnClick() {

						@Override
						public void ok() {
							// Deletes by comment ID and post ID with content type "4"; the
							// dialog's ok callback is the only path that sends it.
							new HttpRequestMethod(mContext, new DeleteCommentRequest(userid, schoolid, kidid, appType, commentid, contentid, "4", appKey,
									timeSpan, mobileSerialNum), new onSuccesseListener<String>() {

								@Override
								public void isdone(String obj) {
									Map resultMap = JSONUtils.fromJson(obj, Map.class);
									try {
										// On success the server's updated commentList and
										// isComment are broadcast for the post, and a failure
										// reply shows a toast.
										if (Apn.isSuccess(resultMap)) {
											Tip.tipshort(mContext, "删除评论成功");
											ArrayList<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
											@SuppressWarnings("unchecked")
											List<Map> commentList = (ArrayList<Map>) resultMap.get("commentList");
											String isComment = StringUtil.hasPoint(MapUtil.getValueStr(resultMap, "isComment"));
											Intent intent = new Intent();
											intent.putExtra("contentid", contentid);
											intent.putExtra("isComment", isComment);
											intent.putExtra("mapList", (Serializable) commentList);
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

				return true;
			}
		});
		// Tapping someone else's comment opens CommentActivity as a reply to that commenter;
		// tapping one's own comment, same UserID with UserType "1", does nothing.
		holder1.commentListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, final int position1, long arg3) {
				final String contentid = MapUtil.getValueStr(datas.get(position), "ShowID");
				@SuppressWarnings("unchecked")
				List<Map> commentList = (List<Map>) datas.get(position).get("commentList");
				String commentid = StringUtil.hasPoint(MapUtil.getValueStr(commentList.get(position1), "CID"));
				String UserID = StringUtil.hasPoint(MapUtil.getValueStr(commentList.get(position1), "UserID"));
				String Name = StringUtil.hasPoint(MapUtil.getValueStr(commentList.get(position1), "Name"));
				String UserType = StringUtil.hasPoint(MapUtil.getValueStr(commentList.get(position1), "UserType"));
				String KidID = StringUtil.hasPoint(MapUtil.getValueStr(commentList.get(position1), "KidID"));
				String from = "releatedToMe";
				if (!UserID.equals(userid) || !"1".equals(UserType)) {
					Intent intent = new Intent(mContext, CommentActivity.class);
					intent.putExtra("userid", userid);
					intent.putExtra("schoolid", schoolid);
					intent.putExtra("kidid", kidid);
					intent.putExtra("appType", appType);
					intent.putExtra("contentid", contentid);
					intent.putExtra("contenttype", "4");// 内容标识为4
					intent.putExtra("receiverID", UserID);
					intent.putExtra("receiverType", UserType);
					// The receiver's kid ID is sent only for UserType "1"; other user types send
					// "0".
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

		return convertView;
	}

	/**
	 * Holds every view looked up in getView; since rows are inflated afresh, each holder lives
	 * exactly as long as its row view.
	 */
	public final class ViewHolder {
		public LinearLayout llClassDongtaiItem;
		public CircleImageView ivParentPhoto;
		public TextView tvParentName;
		public TextView tvTime;
		public ImageView ivTongbu;
		public ImageView ivDelete;
		public CircleImageView ivParentPhoto_related;
		public TextView tv_related_name;
		public TextView tv_content_related;
		public TextView tv_minutes;
		public TextView tvContent;
		public LinearLayout viewGallary;
		JZVideoPlayerStandard jzVideoPlayerStandard;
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
		public ImageView ivComment;
		public TextView tvComment;
		public LinearLayout viewComment;
		public ImageView ivShare;
		public TextView tvShare;
		public ListView commentListView;

	}

	/**
	 * Renders one comment map per row; its datas is the list set by the outer getView, and it
	 * inflates a new view on every call.
	 */
	class CommentAdapter extends ItemAdapter {

		public CommentAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.view_comment_list_item, null);

			holder.content = (TextView) convertView.findViewById(R.id.comment_listitem_content);

			// 设置控件的标示符
			convertView.setTag(holder);
			ViewHolder holder1 = (ViewHolder) convertView.getTag();
			String ReceiverID = MapUtil.getValueStr(datas.get(position), "ReceiverID");
			// A ReceiverID of "0", after StringUtil.hasPoint, marks a top-level comment; any other
			// value is drawn as a reply.
			ReceiverID = StringUtil.hasPoint(ReceiverID);
			String content = MapUtil.getValueStr(datas.get(position), "Content");
			try {
				// Same escaping as the outer adapter: a percent sign without two hex digits is
				// turned into %25 so decoding cannot fail on it.
				content = URLDecoder.decode(content.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if ("0".equals(ReceiverID)) {
				String name = MapUtil.getValueStr(datas.get(position), "Name");
				String msg = name + " : " + content;
				// The message starts with the name, so indexOf returns 0; for name ab the colored
				// span covers 0 to 2.
				int fstart = msg.indexOf(name);
				int fend = fstart + name.length();
				SpannableString spannableString = new SpannableString(msg);
				spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#21D04B")), fstart, fend, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

				holder1.content.setText(spannableString);
			} else {
				String name = MapUtil.getValueStr(datas.get(position), "Name");
				String resourName = MapUtil.getValueStr(datas.get(position), "ReceiverName");
				String msg = name + " 回复 " + resourName + " : " + content;
				int fstart = msg.indexOf(name);
				int fend = fstart + name.length();
				// The search for the receiver starts after the separator so an identical name is
				// not matched in the first slot. For name ab and receiver ab, fend is 2, the
				// search starts at 6 and bstart is 6.
				int bstart = msg.indexOf(resourName, fend + " 回复 ".length());
				int bend = bstart + resourName.length();

				SpannableString spannableString = new SpannableString(msg);
				// Span flags only matter for later edits at a span's edges; the text is not edited
				// after setText, so both branches color exactly the name ranges.
				spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#21D04B")), fstart, fend, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#21D04B")), bstart, bend, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

				holder1.content.setText(spannableString);

			}

			return convertView;
		}

		/**
		 * Only the single content view is needed per comment row.
		 */
		class ViewHolder {
			TextView content;
		}
	}
}

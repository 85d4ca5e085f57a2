/*
 * Shows a kid's photo albums as a paged pull-to-refresh list, where each row has a title, a
 * birthday text and up to eight thumbnails, fetched from the server five rows per page. Lifecycle
 * calls drive loading: onCreate reads the family, kid and school ids from SpUtil, onViewCreated
 * wires the list and adapter, and onResume, onRefresh and onLoadMore set pagenum and call getData.
 * The getData callback replaces or appends rows in listItem and switches between the list and an
 * empty view, while failed loads go through stopLoading, which rolls pagenum back. Tapping a row
 * refills the shared imgurl and imgid lists and opens either the full-screen viewer or the album
 * detail screen.
 */
package com.zalveno.ztkid.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.zalveno.ztkid.Constants;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.activity.ImageDetailGalleryActivity;
import com.zalveno.ztkid.activity.KidGalleryDetailActivity;
import com.zalveno.ztkid.adapter.ItemAdapter;
import com.zalveno.ztkid.bean.DataRequestManager;
import com.zalveno.ztkid.bean.GetThumbnail;
import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.HttpRequest;
import com.zalveno.ztkid.net.HttpRequestMethod;
import com.zalveno.ztkid.net.request.GetKidGalleryPhotoRequest;
import com.zalveno.ztkid.util.DateUtil;
import com.zalveno.ztkid.util.JSONUtils;
import com.zalveno.ztkid.util.MapUtil;
import com.zalveno.ztkid.util.SpUtil;
import com.zalveno.ztkid.util.StringUtil;
import com.zalveno.ztkid.util.Tip;
import com.zalveno.ztkid.util.UIManger;
import com.zalveno.ztkid.view.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 宝宝相册
 */
@SuppressLint("NewApi")
public class KidGalleryPhotoFragment extends Fragment implements
		XListView.IXListViewListener {
	public static final String TAG = "KidGalleryPhotoFragment";
	protected SpUtil sp;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private ViewStub stubView;
	private XListView xlistView;
	protected Activity mActivity;
	private View emptyView;
	/**
	 * Rows from every page loaded so far; a page 1 response replaces its content, later pages
	 * append to it, and it is handed to the adapter after each non-empty response.
	 */
	private ArrayList<Map> listItem = new ArrayList<Map>();
	/**
	 * Rows asked for per request, sent along with pagenum.
	 */
	private int pagesize = 5;
	/**
	 * Page for the next request: starts at 1, is reset to 1 by onResume and onRefresh, raised by
	 * onLoadMore, and lowered again by stopLoading when that later page fails.
	 */
	private int pagenum = 1;
	private String timeSpan;
	private String appType;
	private String appKey;
	KidGalleryAdapter myAdapter;
	private String userid;
	private String kidid;
	private String schoolid;
	/**
	 * Full image addresses of the tapped album, cleared and refilled on each thumbnail tap before
	 * the viewer starts; the same list object is reused across taps and rows.
	 */
	ArrayList<String> imgurl = new ArrayList<String>();
	/**
	 * Ids paired one for one with imgurl, followed by the from value, so it holds one more entry
	 * than imgurl when passed to the viewer.
	 */
	ArrayList<String> imgid=new ArrayList<String>();
	private String mobileSerialNum;
	/**
	 * galleryType and picType are both sent unchanged with every page request.
	 */
	private int galleryType=1;
	private int picType=1;
	/**
	 * Shared instance, created in setFragment and cleared in onDestroy, both under the class lock.
	 */
	private static KidGalleryPhotoFragment kidGalleryPhotoFragment;
	/**
	 * Passed to both screens that rows open: appended last to the viewer's id array and put in the
	 * detail intent's from extra.
	 */
	private String from="kid";
	/**
	 * Stores the host activity; onAttach runs before onCreate, which needs mActivity to build
	 * SpUtil.
	 */
	@Override
	@SuppressLint("NewApi")
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	/**
	 * This lazily creates one shared instance, with a second null check inside the class lock.
	 * Until it is destroyed, every caller gets the same fragment, together with its list, page
	 * number and loaded rows.
	 */
	public static Fragment setFragment() {
		if(kidGalleryPhotoFragment==null){
			synchronized (KidGalleryPhotoFragment.class) {
				if(kidGalleryPhotoFragment==null){
					kidGalleryPhotoFragment = new KidGalleryPhotoFragment();
				}
			}
		}
		return kidGalleryPhotoFragment;
	}

	/**
	 * Inflates without attaching to the container; the list and the empty stub are looked up in
	 * onViewCreated.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_kid_gallery_photo,
				container, false);
		return view;
	}

	/**
	 * Picks the active kid through a numeric tag and reads that kid's ids from per-tag keys.
	 * VAULE_KID falls back to the VALUE_TAG value, which falls back to 0; e.g. with no VAULE_KID
	 * stored and VALUE_TAG 2, the three ids come from the keys ending in 2. Missing ids become
	 * empty strings and are still sent.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sp = new SpUtil(mActivity);
		int value_tag = sp.readInt(Constants.VALUE_TAG, 0);
		int tag = sp.readInt(Constants.VAULE_KID, value_tag);
		userid = sp.readString(Constants.VAULE_FAMILYID+tag, "");
		kidid = sp.readString(Constants.VAULE_KIDID+tag, "");
		schoolid = sp.readString(Constants.VALUE_SCHOOLID+tag, "");
		mobileSerialNum = sp.readString(Constants.MOBILESERIALNUMBER, "");
		DataRequestManager dataRequest = new DataRequestManager();
		appType = dataRequest.getAppType();
		appKey = dataRequest.getAppKey();
		timeSpan = dataRequest.getTimeSpan();
		// All three load states use one default image, RGB_565 decodes at two bytes per pixel
		// instead of four, and a corner radius of 0 leaves corners square.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.default_img) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.mipmap.default_img)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.mipmap.default_img) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).displayer(new RoundedBitmapDisplayer(0))
				.build();// 构建完成
	}

	/**
	 * The shared field is cleared only when it still points at this instance, so destroying an
	 * older fragment cannot drop a newer one; the next setFragment call then builds a fresh
	 * fragment.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		synchronized (KidGalleryPhotoFragment.class) {
			if (kidGalleryPhotoFragment == this) {
				kidGalleryPhotoFragment = null;
			}
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mActivity.setProgressBarVisibility(true);
		xlistView = (XListView) view.findViewById(R.id.lv_kid_gallery_photo);
		xlistView.setPullRefreshEnable(true);// 允许拉刷新
		xlistView.setXListViewListener(this);
		// Load-more stays off until getData receives a non-empty page.
		xlistView.setPullLoadEnable(false);
		myAdapter = new KidGalleryAdapter(mActivity);
		xlistView.setAdapter(myAdapter);
		stubView = (ViewStub) view.findViewById(R.id.emptyView);
		// A new view hierarchy has a new, uninflated stub, so the view inflated from the old stub
		// must be dropped here.
		emptyView = null;

	}

	@Override
	public void onResume() {
		super.onResume();
		// Data is fetched on every resume from page 1, which replaces the list.
		pagenum = 1;
		getData();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Pull-down refresh restarts from page 1, so its response replaces listItem instead of
	 * appending.
	 */
	@Override
	public void onRefresh() {
		pagenum = 1;
		getData();
	}

	/**
	 * pagenum is raised before the request, so getData captures the new page; if that page fails,
	 * stopLoading lowers it again.
	 */
	@Override
	public void onLoadMore() {
		pagenum++;
		getData();
	}

	/**
	 * Sends one page request and handles the reply on success: page 1 replaces the rows, later
	 * pages append, and the list footer or header indicator is stopped in every handled branch.
	 */
	private void getData() {
		// The page is captured now because pagenum can change while the request is running.
		final int page = pagenum;
		new HttpRequestMethod(mActivity,
				new GetKidGalleryPhotoRequest(userid,kidid,schoolid,appType,galleryType,picType,pagenum,
						pagesize, appKey, timeSpan, mobileSerialNum),
				new HttpRequest.onSuccesseListener<String>() {

					@Override
					public void isdone(String obj) {
						// Drops replies to load-more requests that are no longer current. E.g.
						// pagenum goes 2 to 3, then to 4 before page 3 returns; the page 3 reply
						// sees pagenum 4 and only stops the footer. Page 1 replies are never
						// dropped.
						if (page > 1 && page != pagenum) {
							xlistView.stopLoadMore();
							return;
						}

						// The status string is read before Apn.isSuccess so the failure branches
						// can test it.
						Map resultMap = (Map) JSONUtils.fromJson(obj,
								Map.class);
						String status = MapUtil.getValueStr(resultMap,
								"status");
						try {
							if (Apn.isSuccess(resultMap)) {
								
								List<Map> list = MapUtil
										.getSafeMapWhenInteger((List) resultMap
												.get("data"));
								if (list.size() > 0) {
									// Only the first page clears listItem, so a refresh with
									// results replaces the rows while load-more adds to them.
									if (page == 1) {

										listItem.clear();
										listItem.addAll(list);
										hintErrorView();
									} else {
										listItem.addAll(list);
									}
									// Pull-up loading is enabled only after a non-empty page, so
									// an empty page ends paging until the next non-empty one.
									xlistView.setPullLoadEnable(true);
									xlistView.setPullRefreshEnable(true);
									myAdapter.setData(listItem);
									
								} else {
									// An empty page 1 leaves the empty view shown; for an empty
									// later page the branch below calls hintErrorView right after
									// this, so the list stays visible and only load-more is turned
									// off. pagenum is not lowered in that case.
									showErrorView();
									xlistView.setPullLoadEnable(false);
								}
								if (page == 1) {
									// Page 1 invalidates the whole list, while later pages only
									// notify a data change.
									myAdapter.notifyDataSetInvalidated();
									xlistView.stopRefresh();
								} else {

									myAdapter.notifyDataSetChanged();
									xlistView.stopLoadMore();
									hintErrorView();
								}
								String refreshTime = DateUtil.getCurrentDateTime();
								xlistView.setRefreshTime(refreshTime);
							} else if ("-11".equals(status)) {
								UIManger.signDialog(mActivity,
										resultMap);
								stopLoading(page);
							} else {
								Tip.tipshort(mActivity, "获取宝贝相册列表失败");
								stopLoading(page);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}, true).start();

	}

	/**
	 * Stops the indicator that started the request and undoes the page step of a failed load-more.
	 * E.g. pagenum 3 fails and goes back to 2, so the next load-more asks for page 3 again; if
	 * pagenum has already moved past 3, it is left alone.
	 */
	private void stopLoading(int page) {
		if (page > 1) {
			if (page == pagenum) {
				pagenum--;
			}
			xlistView.stopLoadMore();
		} else {
			xlistView.stopRefresh();
		}
	}

	/**
	 * ViewStub.inflate may be called only once, so the inflated view is kept in emptyView and
	 * reused. The text is set on every call, as hintErrorView inflates without it.
	 */
	private void showErrorView() {
		if (emptyView == null) {
			emptyView = stubView.inflate();
		}
		TextView errorText = (TextView) emptyView
				.findViewById(R.id.empty_text);
		errorText.setText("当前宝贝相册没有照片，快去上传吧！");

		emptyView.setVisibility(View.VISIBLE);
		xlistView.setVisibility(View.GONE);
	}

	/**
	 * Inflates the stub if needed so that emptyView is non-null, then hides it and shows the list.
	 */
	private void hintErrorView() {
		if (emptyView == null) {
			emptyView = stubView.inflate();
		}
		emptyView.setVisibility(View.GONE);
		xlistView.setVisibility(View.VISIBLE);
	}

	/**
	 * Builds each row from the datas list and the inflater it inherits from ItemAdapter, and wires
	 * taps to the photo viewer or the album detail screen.
	 */
	class KidGalleryAdapter extends ItemAdapter<Map> {

		public KidGalleryAdapter(Context context) {
			super(context);

		}

		/**
		 * Each thumbnail tap reads the row from datas again by the position stored in the view's
		 * tag, so it uses whatever datas holds at tap time.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new row is inflated on every call, so visibility and listeners set for one
			// position never carry over to another.
			convertView = inflater.inflate(R.layout.kid_gallery_list_item, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.time = (TextView) convertView
					.findViewById(R.id.kid_gallery_time);
			// Every tappable view gets its row position as its tag; the click handlers read it
			// back as an Integer to find the row in datas.
			viewHolder.time.setTag(position);
			viewHolder.kidAge = (TextView) convertView
					.findViewById(R.id.kid_gallery_kid_age);
			viewHolder.kidAge.setTag(position);
			viewHolder.rlKidGallery = (RelativeLayout) convertView
					.findViewById(R.id.rl_kid_gallery);
			viewHolder.kidGalleryOne = (ImageView) convertView
					.findViewById(R.id.kid_gallery_item_g1);
			viewHolder.kidGalleryOne.setTag(position);
			viewHolder.kidGalleryTwo = (ImageView) convertView
					.findViewById(R.id.kid_gallery_item_g2);
			viewHolder.kidGalleryTwo.setTag(position);
			viewHolder.kidGalleryThree = (ImageView) convertView
					.findViewById(R.id.kid_gallery_item_g3);
			viewHolder.kidGalleryThree.setTag(position);
			viewHolder.kidGalleryFour = (ImageView) convertView
					.findViewById(R.id.kid_gallery_item_g4);
			viewHolder.kidGalleryFour.setTag(position);
			viewHolder.kidGalleryFive = (ImageView) convertView
					.findViewById(R.id.kid_gallery_item_g5);
			viewHolder.kidGalleryFive.setTag(position);
			viewHolder.kidGallerySix = (ImageView) convertView
					.findViewById(R.id.kid_gallery_item_g6);
			viewHolder.kidGallerySix.setTag(position);
			viewHolder.kidGallerySeven = (ImageView) convertView
					.findViewById(R.id.kid_gallery_item_g7);
			viewHolder.kidGallerySeven.setTag(position);
			viewHolder.kidGalleryEight = (ImageView) convertView
					.findViewById(R.id.kid_gallery_item_g8);
			viewHolder.kidGalleryEight.setTag(position);
			viewHolder.kidGalleryMore = (Button) convertView
					.findViewById(R.id.kid_gallery_item_btn);
			viewHolder.kidGalleryMore.setTag(position);
			convertView.setTag(viewHolder);
			final ViewHolder holder = (ViewHolder) convertView.getTag();
			// Slot order matches picture order, so picture i goes to galleryView.get(i).
			final List<ImageView> galleryView = new ArrayList<ImageView>();
			galleryView.add(holder.kidGalleryOne);
			galleryView.add(holder.kidGalleryTwo);
			galleryView.add(holder.kidGalleryThree);
			galleryView.add(holder.kidGalleryFour);
			galleryView.add(holder.kidGalleryFive);
			galleryView.add(holder.kidGallerySix);
			galleryView.add(holder.kidGallerySeven);
			galleryView.add(holder.kidGalleryEight);
			holder.time.setText(MapUtil.getValueStr(datas.get(position),
					"Title"));
			holder.kidAge.setText(MapUtil.getValueStr(datas.get(position),
					"birthday"));
			// If the row has no GallerypicList key, the picture area keeps the visibility it has
			// in the inflated layout.
			if (datas.get(position).containsKey("GallerypicList")) {
				List<Map> gallery = (List<Map>) datas.get(position).get(
						"GallerypicList");
				if (gallery.size() > 0) {
					holder.rlKidGallery.setVisibility(View.VISIBLE);
					// Up to eight pictures fill that many slots; nine or more fill all eight and
					// show the more button with the total count, e.g. 12 pictures give eight
					// thumbnails and a button reading 12.
					if (gallery.size() < 9) {
						for (int i = 0; i < gallery.size(); i++) {
							String url=MapUtil.getValueStr(gallery.get(i),
									"attachmentcoverUrl");
							// Thumbnails load the address from GetThumbnail.getQiNiuThumbnail,
							// while taps pass the unconverted attachmentcoverUrl to the viewer.
							url=GetThumbnail.getQiNiuThumbnail(url);
							imageLoader.displayImage("" + url,
									galleryView.get(i), options);
							galleryView.get(i).setVisibility(View.VISIBLE);
						}
					} else {
						for (int i = 0; i < 8; i++) {
							String url=MapUtil.getValueStr(gallery.get(i),
									"attachmentcoverUrl");
							url=GetThumbnail.getQiNiuThumbnail(url);
							imageLoader.displayImage("" + url,
									galleryView.get(i), options);
							galleryView.get(i).setVisibility(View.VISIBLE);
						}
						holder.kidGalleryMore.setVisibility(View.VISIBLE);
						holder.kidGalleryMore.setText("" + gallery.size());

					}

					// Slots one to seven get listeners whatever the picture count, so a tap on a
					// slot left hidden in the layout is not reached; each opens the viewer on the
					// whole album.
					holder.kidGalleryOne
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									int index = (Integer) v.getTag();
									List<Map> gallery = (List<Map>) datas.get(
											index).get("GallerypicList");
									// Both shared lists are cleared first, so earlier taps leave
									// no entries behind.
									imgurl.clear();
									imgid.clear();
									for (int i = 0; i < gallery.size(); i++) {
										String attachmentUrl = MapUtil
												.getValueStr(gallery.get(i),
														"attachmentcoverUrl");
										imgurl.add(attachmentUrl);
										String id=MapUtil.getValueStr(gallery.get(i), "ID");
										id=StringUtil.hasPoint(id);
										imgid.add(id);
									}
									 // from is appended after the loop, making it the final
									 // element of the array passed to the viewer.
									 imgid.add(from);
									// The second argument is the start index in the album,
									// matching the tapped slot.
									ImageDetailGalleryActivity.lanuch(
											mActivity, 0, imgurl,imgid.toArray());
								}
							});
					// Same as the first slot, but the viewer starts at picture 1.
					holder.kidGalleryTwo
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									int index = (Integer) v.getTag();
									List<Map> gallery = (List<Map>) datas.get(
											index).get("GallerypicList");
									imgurl.clear();
									imgid.clear();
									for (int i = 0; i < gallery.size(); i++) {
										String attachmentUrl = MapUtil
												.getValueStr(gallery.get(i),
														"attachmentcoverUrl");
										imgurl.add(attachmentUrl);
										String id=MapUtil.getValueStr(gallery.get(i), "ID");
										id=StringUtil.hasPoint(id);
										imgid.add(id);
									}
									 imgid.add(from);
									ImageDetailGalleryActivity.lanuch(
											mActivity, 1, imgurl,imgid.toArray());
								}
							});
					// Same as the first slot, starting at picture 2; the listeners that follow
					// start at 3 to 6.
					holder.kidGalleryThree
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									int index = (Integer) v.getTag();
									List<Map> gallery = (List<Map>) datas.get(
											index).get("GallerypicList");
									imgurl.clear();
									imgid.clear();
									for (int i = 0; i < gallery.size(); i++) {
										String attachmentUrl = MapUtil
												.getValueStr(gallery.get(i),
														"attachmentcoverUrl");
										imgurl.add(attachmentUrl);
										String id=MapUtil.getValueStr(gallery.get(i), "ID");
										id=StringUtil.hasPoint(id);
										imgid.add(id);
									}
									 imgid.add(from);
									ImageDetailGalleryActivity.lanuch(
											mActivity, 2, imgurl,imgid.toArray());
								}
							});
					holder.kidGalleryFour
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									int index = (Integer) v.getTag();
									List<Map> gallery = (List<Map>) datas.get(
											index).get("GallerypicList");
									imgurl.clear();
									imgid.clear();
									for (int i = 0; i < gallery.size(); i++) {
										String attachmentUrl = MapUtil
												.getValueStr(gallery.get(i),
														"attachmentcoverUrl");
										imgurl.add(attachmentUrl);
										String id=MapUtil.getValueStr(gallery.get(i), "ID");
										id=StringUtil.hasPoint(id);
										imgid.add(id);
									}
									 imgid.add(from);
									ImageDetailGalleryActivity.lanuch(
											mActivity, 3, imgurl,imgid.toArray());
								}
							});
					holder.kidGalleryFive
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									int index = (Integer) v.getTag();
									List<Map> gallery = (List<Map>) datas.get(
											index).get("GallerypicList");
									imgurl.clear();
									imgid.clear();
									for (int i = 0; i < gallery.size(); i++) {
										String attachmentUrl = MapUtil
												.getValueStr(gallery.get(i),
														"attachmentcoverUrl");
										imgurl.add(attachmentUrl);
										String id=MapUtil.getValueStr(gallery.get(i), "ID");
										id=StringUtil.hasPoint(id);
										imgid.add(id);
									}
									 imgid.add(from);
									ImageDetailGalleryActivity.lanuch(
											mActivity, 4, imgurl,imgid.toArray());
								}
							});
					holder.kidGallerySix
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									int index = (Integer) v.getTag();
									List<Map> gallery = (List<Map>) datas.get(
											index).get("GallerypicList");
									imgurl.clear();
									imgid.clear();
									for (int i = 0; i < gallery.size(); i++) {
										String attachmentUrl = MapUtil
												.getValueStr(gallery.get(i),
														"attachmentcoverUrl");
										imgurl.add(attachmentUrl);
										String id=MapUtil.getValueStr(gallery.get(i), "ID");
										id=StringUtil.hasPoint(id);
										imgid.add(id);
									}
									 imgid.add(from);
									ImageDetailGalleryActivity.lanuch(
											mActivity, 5, imgurl,imgid.toArray());
								}
							});
					holder.kidGallerySeven
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									int index = (Integer) v.getTag();
									List<Map> gallery = (List<Map>) datas.get(
											index).get("GallerypicList");
									imgurl.clear();
									imgid.clear();
									for (int i = 0; i < gallery.size(); i++) {
										String attachmentUrl = MapUtil
												.getValueStr(gallery.get(i),
														"attachmentcoverUrl");
										imgurl.add(attachmentUrl);
										String id=MapUtil.getValueStr(gallery.get(i), "ID");
										id=StringUtil.hasPoint(id);
										imgid.add(id);
									}
									 imgid.add(from);
									ImageDetailGalleryActivity.lanuch(
											mActivity, 6, imgurl,imgid.toArray());
								}
							});
					// With nine or more pictures, the more button, the title and the birthday all
					// open the album detail screen, and the eighth slot gets no listener.
					if (holder.kidGalleryMore.getVisibility() == View.VISIBLE) {
						holder.kidGalleryMore
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										int index = (Integer) v.getTag();
										// The album ID passes through StringUtil.hasPoint before
										// Integer.parseInt, which throws NumberFormatException if
										// the result is not a whole number.
										String IDStr=StringUtil.hasPoint(MapUtil.getValueStr(datas.get(index), "ID"));
										int ID=Integer.parseInt(IDStr);
										Intent intent=new Intent(mActivity,KidGalleryDetailActivity.class);
										intent.putExtra("from",from);
										intent.putExtra("galleryid",ID);
										// The detail screen always gets picType 1 as a literal,
										// not the field.
										intent.putExtra("picType",1);
										startActivity(intent);
									}
								});
						// The title and birthday texts open the same detail screen only in this
						// branch.
						holder.time.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								int index = (Integer) v.getTag();
								String IDStr=StringUtil.hasPoint(MapUtil.getValueStr(datas.get(index), "ID"));
								int ID=Integer.parseInt(IDStr);
								Intent intent=new Intent(mActivity,KidGalleryDetailActivity.class);
								intent.putExtra("from",from);
								intent.putExtra("galleryid",ID);
								intent.putExtra("picType",1);
								startActivity(intent);
							}
						});
						holder.kidAge.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								int index = (Integer) v.getTag();
								String IDStr=StringUtil.hasPoint(MapUtil.getValueStr(datas.get(index), "ID"));
								int ID=Integer.parseInt(IDStr);
								Intent intent=new Intent(mActivity,KidGalleryDetailActivity.class);
								intent.putExtra("from",from);
								intent.putExtra("galleryid",ID);
								intent.putExtra("picType",1);
								startActivity(intent);
							}
						});
					} else {
						// With eight or fewer pictures, the eighth slot opens the viewer at
						// picture 7 instead.
						holder.kidGalleryEight
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										int index = (Integer) v.getTag();
										List<Map> gallery = (List<Map>) datas
												.get(index).get("GallerypicList");
										imgurl.clear();
										imgid.clear();
										for (int i = 0; i < gallery.size(); i++) {
											String attachmentUrl = MapUtil
													.getValueStr(gallery.get(i),
															"attachmentcoverUrl");
											imgurl.add(attachmentUrl);
											String id=MapUtil.getValueStr(gallery.get(i), "ID");
											id=StringUtil.hasPoint(id);
											imgid.add(id);
										}
										 imgid.add(from);
										ImageDetailGalleryActivity.lanuch(
												mActivity, 7, imgurl,imgid.toArray());
									}
								});
					}

				} else {
					// A present but empty picture list hides the whole picture area.
					holder.rlKidGallery.setVisibility(View.GONE);
				}
			}
			return convertView;
		}

	}

	/**
	 * Holds the views found in getView; it is stored as the row's tag and read back at once in the
	 * same call.
	 */
	class ViewHolder {
		TextView time;
		TextView kidAge;
		RelativeLayout rlKidGallery;
		ImageView kidGalleryOne;
		ImageView kidGalleryTwo;
		ImageView kidGalleryThree;
		ImageView kidGalleryFour;
		ImageView kidGalleryFive;
		ImageView kidGallerySix;
		ImageView kidGallerySeven;
		ImageView kidGalleryEight;
		Button kidGalleryMore;

	}

}

/*
 * Shows a kid's video gallery as a paged, pull-to-refresh list. onCreate reads the family, kid and
 * school ids from SpUtil and builds the image options, and onViewCreated wires up the XListView,
 * its adapter and the empty-view stub. onResume, onRefresh and onLoadMore set pagenum and then
 * call getData. getData posts the request, and its callback merges each page into listItem, hands
 * the list to the adapter and switches between the list and the empty view. Each row shows up to
 * eight cover thumbnails that open VideoPlayActivity, and rows with nine or more items open
 * KidGalleryDetailActivity through a "+N" button. setFragment hands out one shared instance, which
 * onDestroy clears.
 */
package com.zalveno.ztkid.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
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
import com.zalveno.ztkid.activity.KidGalleryDetailActivity;
import com.zalveno.ztkid.activity.VideoPlayActivity;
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
 * 宝贝相册-视频
 */
@SuppressLint("NewApi")
public class KidGalleryVideoFragment extends Fragment implements XListView.IXListViewListener {
	public static final String TAG = "KidGalleryVideoFragment";
	protected Activity mActivity;
	
	/**
	 * A single shared loader whose memory and disk caches, as configured by options, are reused
	 * across rows.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	protected SpUtil sp;
	/**
	 * userid is filled from the VAULE_FAMILYID preference entry, and it is sent to the server as
	 * the first request argument.
	 */
	private String userid, kidid;
	private String schoolid;
	private String mobileSerialNum;
	private String appType;
	private String appKey;
	private String timeSpan;
	
	private View emptyView;
	private XListView xlistView;
	
	KidGalleryAdapter myAdapter;
	private ViewStub stubView;
	
	/**
	 * Rows accumulated across pages, each a map from the response's data array; it is cleared only
	 * when page 1 succeeds with at least one row.
	 */
	private ArrayList<Map> listItem = new ArrayList<Map>();
	/**
	 * Rows requested per page; with 5 per page, page 3 asks for rows 11 to 15.
	 */
	private int pagesize = 5;
	private int pagenum = 1;
	/**
	 * Incremented by every getData call so that a callback can tell whether a newer request has
	 * been sent since its own.
	 */
	private int requestSeq = 0;	//最近一次请求的序号
	private int galleryType = 1;	//类别：宝贝相册
	private int picType = 2;	//类型：视频
	private String from = "kid";	//来自哪里
	
	/**
	 * Holds the instance returned by setFragment, and it is reset to null in onDestroy.
	 */
	private static KidGalleryVideoFragment kidGalleryVideoFragment;	// 单例
	
	@Override
	@SuppressLint("NewApi")
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = activity;
	}
	
	/**
	 * Creates the instance lazily, checking twice under the class lock so that concurrent first
	 * calls still store just one object. Once onDestroy has cleared it, the next call builds a new
	 * fragment.
	 */
	public static Fragment setFragment() {
		if (kidGalleryVideoFragment == null) {
			synchronized (KidGalleryVideoFragment.class) {
				if (kidGalleryVideoFragment == null) {
					kidGalleryVideoFragment = new KidGalleryVideoFragment();
				}
			}
		}
		return kidGalleryVideoFragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_kid_gallery_photo, container, false);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sp = new SpUtil(mActivity);
		// The kid slot index comes from VAULE_KID and falls back to VALUE_TAG, then to 0. It is
		// appended to each key, so slot 2 reads VAULE_FAMILYID + "2".
		int value_tag = sp.readInt(Constants.VALUE_TAG, 0);
		int tag = sp.readInt(Constants.VAULE_KID, value_tag);
		this.userid = sp.readString(Constants.VAULE_FAMILYID + tag, "");
		this.kidid = sp.readString(Constants.VAULE_KIDID + tag, "");
		this.schoolid = sp.readString(Constants.VALUE_SCHOOLID + tag, "");
    	this.mobileSerialNum = sp.readString(Constants.MOBILESERIALNUMBER, "");
		DataRequestManager dataRequest = new DataRequestManager();
    	this.appType = dataRequest.getAppType();
    	this.appKey = dataRequest.getAppKey();
    	this.timeSpan = dataRequest.getTimeSpan();
		
		// Every loading, empty-URI and failure state shows default_img. RGB_565 uses two bytes per
		// pixel, and a corner radius of 0 leaves the corners square.
		options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.mipmap.default_img)
					.showImageForEmptyUri(R.mipmap.default_img)
					.showImageOnFail(R.mipmap.default_img)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.displayer(new RoundedBitmapDisplayer(0))
					.build();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the shared reference only if it still points at this fragment, so destroying an
		// older instance cannot drop a newer one.
		if (kidGalleryVideoFragment == this) {
			kidGalleryVideoFragment = null;
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mActivity.setProgressBarVisibility(true);
		xlistView = (XListView) view.findViewById(R.id.lv_kid_gallery_photo);
		xlistView.setPullRefreshEnable(true);	//设置上下拉刷新
		xlistView.setXListViewListener(this);
		// Loading more stays off until a request returns a non-empty page.
		xlistView.setPullLoadEnable(false);
		myAdapter = new KidGalleryAdapter(mActivity);
		xlistView.setAdapter(myAdapter);
		// The empty view is inflated from the stub on first use. A ViewStub can be inflated only
		// once, so the result is kept in emptyView.
		stubView = (ViewStub) view.findViewById(R.id.emptyView);
		emptyView = null;
	
	}

	@Override
	public void onResume() {
		super.onResume();
		// A request is sent on every resume, from page 1.
		pagenum = 1;
		getData();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// Restarting at page 1 makes the callback replace listItem instead of appending to it.
		pagenum = 1;
		getData();
	}

	/**
	 * 上拉加载更多
	 */
	@Override
	public void onLoadMore() {
		// Advances before the request. If the request fails, the callback rolls pagenum back so
		// the same page is asked for again.
		pagenum++;
		getData();
	}

	/**
	 *用回调侦听方式发请求，返回宝贝相册列表
	 */
	private void getData() {
		// The page is captured here because pagenum can change while the request is in flight, and
		// the callback must act on the page this request was built for.
		final int page = pagenum;
		// Example: a refresh sends seq 4 and a load-more then sends seq 5. When the reply to 4
		// arrives, requestSeq is already 5, so it is dropped.
		final int seq = ++requestSeq;
		new HttpRequestMethod(mActivity, new GetKidGalleryPhotoRequest(userid, kidid, schoolid, appType, galleryType, picType, pagenum, pagesize, appKey, timeSpan,mobileSerialNum),
			new HttpRequest.onSuccesseListener<String>() {
				@Override
				public void isdone(String obj) {
					// The response arrives in this callback; everything below depends on the page
					// this request was built for, and responses to superseded requests are ignored.
					if (seq != requestSeq) {
						return;
					}
					Map resultMap = JSONUtils.fromJson(obj, Map.class);
					String status = MapUtil.getValueStr(resultMap, "status");
					try {
						if (Apn.isSuccess(resultMap)) {
							List<Map> list = MapUtil.getSafeMapWhenInteger((List) resultMap.get("data"));
							if (list.size() > 0) {
								// Page 1 replaces the whole list and brings the list back from the
								// empty view. Later pages append to what is already loaded.
								if (page == 1) {
									listItem.clear();
									listItem.addAll(list);
									hintErrorView();
								} else {
									listItem.addAll(list);
								}
								// A non-empty page turns both refresh and load-more on. An empty
								// page turns load-more off, which ends paging until the next
								// refresh.
								xlistView.setPullLoadEnable(true);
								xlistView.setPullRefreshEnable(true);
								myAdapter.setData(listItem);
							} else {
								xlistView.setPullLoadEnable(false);
								showErrorView();
							}
							// Page 1 invalidates the adapter and stops the refresh header, while
							// later pages notify a change and stop the load-more footer.
							if (page == 1) {
								myAdapter.notifyDataSetInvalidated();
								xlistView.stopRefresh(); // 停止刷新
							} else {
								myAdapter.notifyDataSetChanged();
								xlistView.stopLoadMore(); // 停止加载;
								// After any later page the list is shown again, even if that page
								// was empty. Example: page 3 returns nothing, the empty view is
								// briefly shown and then hidden here, so the rows from pages 1 and
								// 2 stay visible with only load-more disabled.
								hintErrorView();
							}
							String refreshTime = DateUtil.getCurrentDateTime();
							xlistView.setRefreshTime(refreshTime);

						} else {
							// Status "-11" is passed to UIManger.signDialog together with the
							// whole result map, and every other failure shows a short toast.
							if("-11".equals(status)){
								UIManger.signDialog(mActivity, resultMap);
							}else{
								Tip.tipshort(mActivity, "获取宝贝相册列表失败");
							}
							if (page == 1) {
								xlistView.stopRefresh();
							} else {
								xlistView.stopLoadMore();
								// Undoes the increment from onLoadMore. Example: page 3 fails,
								// pagenum goes back to 2, and the next load-more requests page 3
								// again.
								pagenum = page - 1;
							}
							
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
		}, true).start();
	}
	
	/**
	 * Shown when a successful response carries no rows. It hides the list and shows the stub's
	 * text in its place.
	 */
	private void showErrorView(){
		if (emptyView == null) {
			emptyView = stubView.inflate();
		}
		TextView emptyText = (TextView) emptyView.findViewById(R.id.empty_text);
		emptyText.setText("当前宝贝相册没有视频，快去上传吧！");
		emptyView.setVisibility(View.VISIBLE);
		xlistView.setVisibility(View.GONE);
	}
	
	/**
	 * Makes sure the stub has been inflated, then hides it and shows the list. It is safe to call
	 * before any empty state has ever been shown.
	 */
	private void hintErrorView(){
		if (emptyView == null) {
			emptyView = stubView.inflate();
		}
		emptyView.setVisibility(View.GONE);
		xlistView.setVisibility(View.VISIBLE);
	}

	/**
	 * Builds one row per entry in the adapter's datas list, which getData fills through setData
	 * with listItem.
	 */
	class KidGalleryAdapter extends ItemAdapter {

		public KidGalleryAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call and convertView is not used, so each row
			// starts from the layout's own visibility and listener state.
			View view = inflater.inflate(R.layout.kid_gallery_list_item, null); 
			ViewHolder viewHolder = new ViewHolder(); 
			viewHolder.time = (TextView) view.findViewById(R.id.kid_gallery_time); //时间
			// Every clickable view is tagged with its row position. The click listeners read the
			// tag back to find the row's map in datas.
			viewHolder.time.setTag(position); 
			
			viewHolder.kidAge = (TextView) view.findViewById(R.id.kid_gallery_kid_age); //年龄
			viewHolder.kidAge.setTag(position); 
			
			viewHolder.rlKidGallery = (RelativeLayout) view.findViewById(R.id.rl_kid_gallery); 
			viewHolder.kidGalleryOne = (ImageView) view.findViewById(R.id.kid_gallery_item_g1);
			viewHolder.kidGalleryOne.setTag(position);
			viewHolder.kidGalleryTwo = (ImageView) view.findViewById(R.id.kid_gallery_item_g2);
			viewHolder.kidGalleryTwo.setTag(position);
			viewHolder.kidGalleryThree = (ImageView) view.findViewById(R.id.kid_gallery_item_g3);
			viewHolder.kidGalleryThree.setTag(position);
			viewHolder.kidGalleryFour = (ImageView) view.findViewById(R.id.kid_gallery_item_g4);
			viewHolder.kidGalleryFour.setTag(position);
			viewHolder.kidGalleryFive = (ImageView) view.findViewById(R.id.kid_gallery_item_g5);
			viewHolder.kidGalleryFive.setTag(position);
			viewHolder.kidGallerySix = (ImageView) view.findViewById(R.id.kid_gallery_item_g6);
			viewHolder.kidGallerySix.setTag(position);
			viewHolder.kidGallerySeven = (ImageView) view.findViewById(R.id.kid_gallery_item_g7);
			viewHolder.kidGallerySeven.setTag(position);
			viewHolder.kidGalleryEight = (ImageView) view.findViewById(R.id.kid_gallery_item_g8);
			viewHolder.kidGalleryEight.setTag(position);
			viewHolder.kidGalleryMore = (Button) view.findViewById(R.id.kid_gallery_item_btn); //更多
			viewHolder.kidGalleryMore.setTag(position);
			
			view.setTag(viewHolder);
			
			// Reads back the holder that was just stored on the view, which is the same object as
			// viewHolder.
			final ViewHolder viewHolder1 = (ViewHolder) view.getTag();
			// 将八个图片控件分别put进List<ImageView>集合里面
			final List<ImageView> galleryView = new ArrayList<ImageView>();
			// The order matters because gallery item i is drawn into galleryView.get(i), and the
			// listeners below use fixed indexes 0 to 7.
			galleryView.add(viewHolder1.kidGalleryOne);
			galleryView.add(viewHolder1.kidGalleryTwo);
			galleryView.add(viewHolder1.kidGalleryThree);
			galleryView.add(viewHolder1.kidGalleryFour);
			galleryView.add(viewHolder1.kidGalleryFive);
			galleryView.add(viewHolder1.kidGallerySix);
			galleryView.add(viewHolder1.kidGallerySeven);
			galleryView.add(viewHolder1.kidGalleryEight);
			
			// The row's title key fills the time label, and birthday fills the age label.
			String time = MapUtil.getValueStr(datas.get(position), "Title");
			
			viewHolder1.time.setText(time); 
			
			String age = MapUtil.getValueStr(datas.get(position), "birthday"); //年龄
			viewHolder1.kidAge.setText(age);
			
			// Rows without a GallerypicList key skip all thumbnail and click setup, and
			// rlKidGallery keeps its layout visibility.
			if (datas.get(position).containsKey("GallerypicList")) {
				List<Map> gallery = (List<Map>) datas.get(position).get("GallerypicList");
				if (gallery.size() > 0) {
					viewHolder1.rlKidGallery.setVisibility(View.VISIBLE);
					// 实现对相应数量的图片进行异步加载展示
					if (gallery.size() < 9) {
						for (int i = 0; i < (gallery.size()); i++) {
							String url = MapUtil.getValueStr(gallery.get(i), "attachmentcoverUrl"); 
							url = GetThumbnail.getQiNiuThumbnail(url); //获取七牛缩略图
							// The cover URL is converted by GetThumbnail.getQiNiuThumbnail first.
							// The empty-string prefix makes the argument a String even if url is
							// null, in which case it becomes the text "null".
							imageLoader.displayImage(""+url, galleryView.get(i), options);
							galleryView.get(i).setVisibility(View.VISIBLE);
						}
					} else {
						for (int i = 0; i < 8; i++) {
							String url = MapUtil.getValueStr(gallery.get(i), "attachmentcoverUrl"); 
							url = GetThumbnail.getQiNiuThumbnail(url);
							imageLoader.displayImage(""+url, galleryView.get(i), options);
							galleryView.get(i).setVisibility(View.VISIBLE);
						}
						viewHolder1.kidGalleryMore.setVisibility(View.VISIBLE);
						// The label shows the total count, not the hidden remainder, so 12 items
						// read "+12".
						viewHolder1.kidGalleryMore.setText("+"+gallery.size());
					}
						
					// Each thumbnail listener reads a fixed position k from the row's list, sends
					// its attachmentUrl as the intent data and sends its ID, with
					// StringUtil.hasPoint applied, as the "id" extra.
					viewHolder1.kidGalleryOne.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							int index = (Integer) v.getTag();
							List<Map> gallery = (List<Map>) ((Map) datas.get(index)).get("GallerypicList");
							String url = MapUtil.getValueStr(gallery.get(0), "attachmentUrl");
							String id = MapUtil.getValueStr(gallery.get(0), "ID");
							id = StringUtil.hasPoint(id);	//去掉小数点
							Intent intent = new Intent(mActivity, VideoPlayActivity.class);
							intent.putExtra("from", from);
							intent.putExtra("id", id); //视频ID
							Uri uri = Uri.parse(url);
							intent.setData(uri);
							startActivity(intent);
						}
					});

					viewHolder1.kidGalleryTwo.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							int index = (Integer) v.getTag();
							List<Map> gallery = (List<Map>) ((Map) datas.get(index)).get("GallerypicList");
							String url = MapUtil.getValueStr(gallery.get(1), "attachmentUrl");
							String id = MapUtil.getValueStr(gallery.get(1), "ID");
							id = StringUtil.hasPoint(id);	//去掉小数点
							Intent intent = new Intent(mActivity, VideoPlayActivity.class);
							intent.putExtra("from", from);
							intent.putExtra("id", id); //视频ID
							Uri uri = Uri.parse(url);
							intent.setData(uri);
							startActivity(intent);
						}
					});

					viewHolder1.kidGalleryThree.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							int index = (Integer) v.getTag();
							List<Map> gallery = (List<Map>) ((Map) datas.get(index)).get("GallerypicList");
							String url = MapUtil.getValueStr(gallery.get(2), "attachmentUrl");
							String id = MapUtil.getValueStr(gallery.get(2), "ID");
							id = StringUtil.hasPoint(id);	//去掉小数点
							Intent intent = new Intent(mActivity, VideoPlayActivity.class);
							intent.putExtra("from", from);
							intent.putExtra("id", id); //视频ID
							Uri uri = Uri.parse(url);
							intent.setData(uri);
							startActivity(intent);
						}
					});

					viewHolder1.kidGalleryFour.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							int index = (Integer) v.getTag();
							List<Map> gallery = (List<Map>) ((Map) datas.get(index)).get("GallerypicList");
							String url = MapUtil.getValueStr(gallery.get(3), "attachmentUrl");
							String id = MapUtil.getValueStr(gallery.get(3), "ID");
							id = StringUtil.hasPoint(id);	//去掉小数点
							Intent intent = new Intent(mActivity, VideoPlayActivity.class);
							intent.putExtra("from", from);
							intent.putExtra("id", id); //视频ID
							Uri uri = Uri.parse(url);
							intent.setData(uri);
							startActivity(intent);
						}
					});

					viewHolder1.kidGalleryFive.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							int index = (Integer) v.getTag();
							List<Map> gallery = (List<Map>) ((Map) datas.get(index)).get("GallerypicList");
							String url = MapUtil.getValueStr(gallery.get(4), "attachmentUrl");
							String id = MapUtil.getValueStr(gallery.get(4), "ID");
							id = StringUtil.hasPoint(id);	//去掉小数点
							Intent intent = new Intent(mActivity, VideoPlayActivity.class);
							intent.putExtra("from", from);
							intent.putExtra("id", id); //视频ID
							Uri uri = Uri.parse(url);
							intent.setData(uri);
							startActivity(intent);
						}
					});

					viewHolder1.kidGallerySix.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							int index = (Integer) v.getTag();
							List<Map> gallery = (List<Map>) ((Map) datas.get(index)).get("GallerypicList");
							String url = MapUtil.getValueStr(gallery.get(5), "attachmentUrl");
							String id = MapUtil.getValueStr(gallery.get(5), "ID");
							id = StringUtil.hasPoint(id);	//去掉小数点
							Intent intent = new Intent(mActivity, VideoPlayActivity.class);
							intent.putExtra("id", id); //视频ID
							Uri uri = Uri.parse(url);
							intent.setData(uri);
							startActivity(intent);
						}
					});

					viewHolder1.kidGallerySeven.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							int index = (Integer) v.getTag();
							List<Map> gallery = (List<Map>) ((Map) datas.get(index)).get("GallerypicList");
							String url = MapUtil.getValueStr(gallery.get(6), "attachmentUrl");
							String id = MapUtil.getValueStr(gallery.get(6), "ID");
							id = StringUtil.hasPoint(id);	//去掉小数点
							Intent intent = new Intent(mActivity, VideoPlayActivity.class);
							intent.putExtra("from", from);
							intent.putExtra("id", id); //视频ID
							Uri uri = Uri.parse(url);
							intent.setData(uri);
							startActivity(intent);
						}
					});
					
					// The button is made visible above only in the nine-or-more branch. In that
					// case the eighth thumbnail gets no listener, and the button, title and age
					// all open the detail screen for the whole gallery.
					if(viewHolder1.kidGalleryMore.getVisibility() == View.VISIBLE){
						viewHolder1.kidGalleryMore.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								int index = (Integer) v.getTag();
								String IDStr = MapUtil.getValueStr(datas.get(index), "ID");
								IDStr = StringUtil.hasPoint(IDStr);	//去掉小数点
								// The row ID is parsed as an int after hasPoint. A value that
								// still isn't an integer throws NumberFormatException, which
								// nothing in this listener catches.
								int ID = Integer.parseInt(IDStr);
								Intent intent = new Intent(mActivity, KidGalleryDetailActivity.class);
								intent.putExtra("from", from);
								intent.putExtra("galleryid", ID);
								// picType 2 matches this fragment's picType field, so the detail
								// screen is asked for videos.
								intent.putExtra("picType", 2);
								startActivity(intent);
							}
						});
						//当右侧出现更多按钮时，时间控件也可以点击跳转图片详情页
						viewHolder1.time.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								int index = (Integer) v.getTag();
								String IDStr = MapUtil.getValueStr(datas.get(index), "ID");
								IDStr = StringUtil.hasPoint(IDStr);	//去掉小数点
								int ID = Integer.parseInt(IDStr);
								Intent intent = new Intent(mActivity, KidGalleryDetailActivity.class);
								intent.putExtra("from", from);
								intent.putExtra("galleryid", ID);
								intent.putExtra("picType", 2);
								startActivity(intent);
							}
						});
						//当右侧出现更多按钮时，年龄控件也可以点击跳转图片详情页
						viewHolder1.kidAge.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								int index = (Integer) v.getTag();
								String IDStr = MapUtil.getValueStr(datas.get(index), "ID");
								IDStr = StringUtil.hasPoint(IDStr);	//去掉小数点
								int ID = Integer.parseInt(IDStr);
								Intent intent = new Intent(mActivity, KidGalleryDetailActivity.class);
								intent.putExtra("from", from);
								intent.putExtra("galleryid", ID);
								intent.putExtra("picType", 2);
								startActivity(intent);
							}
						});
					} else {
						// With eight or fewer items the eighth thumbnail opens its own video, just
						// like the first seven.
						viewHolder1.kidGalleryEight.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								int index = (Integer) v.getTag();
								List<Map> gallery = (List<Map>) ((Map) datas.get(index)).get("GallerypicList");
								String url = MapUtil.getValueStr(gallery.get(7), "attachmentUrl");
								String id = MapUtil.getValueStr(gallery.get(7), "ID");
								id = StringUtil.hasPoint(id);	//去掉小数点
								Intent intent = new Intent(mActivity, VideoPlayActivity.class);
								intent.putExtra("from", from);
								intent.putExtra("id", id); //视频ID
								Uri uri = Uri.parse(url);
								intent.setData(uri);
								startActivity(intent);
							}
						});
					}
					
				}else{
					// An empty GallerypicList hides the whole thumbnail area, leaving only the
					// title and age.
					viewHolder1.rlKidGallery.setVisibility(View.GONE);
				}
			}

			return view;
		}
	}

	/**
	 * Holds the row's views. A new holder is built on every getView call and attached to the row
	 * as its tag.
	 */
	class ViewHolder {
		TextView time; //时间
		TextView kidAge; //年龄
		RelativeLayout rlKidGallery; //如果有图片才布局，否则不显示布局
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

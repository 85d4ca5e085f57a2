/*
 * Lists campus news for the selected child, page by page, in an XListView. initData builds the
 * request ids from preferences keyed by the chosen child index. onResume, pull-to-refresh and
 * load-more each set pagenum before calling getData. The getData callback replaces or extends
 * listItem, which SchoolNewsAdapter renders and the item click reads from. When the first page is
 * empty, an inflated ViewStub message takes the list's place.
 */
package com.zalveno.ztkid.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.zalveno.ztkid.Constants;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.adapter.ItemAdapter;
import com.zalveno.ztkid.bean.DataRequestManager;
import com.zalveno.ztkid.bean.GetThumbnail;
import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.HttpRequest;
import com.zalveno.ztkid.net.HttpRequestMethod;
import com.zalveno.ztkid.net.request.GetSchoolNewsRequest;
import com.zalveno.ztkid.net.request.SendReadRequest;
import com.zalveno.ztkid.util.DateUtil;
import com.zalveno.ztkid.util.JSONUtils;
import com.zalveno.ztkid.util.MapUtil;
import com.zalveno.ztkid.util.Tip;
import com.zalveno.ztkid.util.UIManger;
import com.zalveno.ztkid.view.XListView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 校园新闻
 */
public class SchoolNewsActivity extends CommonActivity implements XListView.IXListViewListener{
	private static final String TAG="SchoolNewsActivity";
	
	/**
	 * Filled once in initData and passed with every news list and read-mark request.
	 */
	private String userid,kidid,schoolid,appType,mobileSerialNum,appKey,timeSpan;
	private ViewStub stubView;
	private View emptyView;
	private XListView xlistView;
	/**
	 * Pages hold 10 rows each. pagenum is reset to 1 by refresh and resume, incremented by
	 * load-more, and decremented when the current load-more fails.
	 */
	private int pagesize = 10, pagenum = 1;
	SchoolNewsAdapter myAdapter;
	
	//图片显示
	private DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	/**新闻数据*/
	private ArrayList<Map> listItem = new ArrayList<Map>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_news);
		initData();
		// The image options are built after initActivity. Rows are bound only after the first
		// getData reply, which follows onResume, so options is ready when getView first runs.
		initActivity();
		//图片显示参数
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.mipmap.default_img)
				.showImageOnLoading(R.mipmap.default_img)
				.showImageOnFail(R.mipmap.default_img).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(10))
				.build();
	}
	
	@Override
	public void initData() {
		super.initData();
		int value_tag = sp.readInt(Constants.VALUE_TAG, 0);
		// VAULE_KID picks the child index, defaulting to VALUE_TAG and then to 0. That index is
		// appended to each id key, for example Constants.VALUE_SCHOOLID + 1 for index 1, and
		// absent ids become empty strings.
		int tag = sp.readInt(Constants.VAULE_KID, value_tag);
		userid= sp.readString(Constants.VAULE_FAMILYID+tag, "");
		kidid = sp.readString(Constants.VAULE_KIDID+tag, "");
		schoolid = sp.readString(Constants.VALUE_SCHOOLID+tag, "");
		mobileSerialNum = sp.readString(Constants.MOBILESERIALNUMBER, "");
		
		DataRequestManager dataRequest = new DataRequestManager();
		appType = dataRequest.getAppType();
		appKey = dataRequest.getAppKey();
		timeSpan= dataRequest.getTimeSpan();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// This fetches on every resume, including the first one after onCreate, from page 1.
		pagenum = 1;
		getData();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void initActivity() {
		super.initActivity();
		setBackTitleBarNoRight(getResources().getString(R.string.home_CampusNews));
		
		xlistView = (XListView) findViewById(R.id.lv_school_news);
		xlistView.setPullRefreshEnable(true);
		xlistView.setXListViewListener(this);
		// Kept off until a page returns rows, so the user cannot page past an empty list.
		xlistView.setPullLoadEnable(false);
		myAdapter = new SchoolNewsAdapter(getApplicationContext());
		xlistView.setAdapter(myAdapter);
		
		xlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				String from="news";
				// The list position is one past the listItem index: position 0 is ignored and
				// position 2 opens listItem entry 1.
				if (position>=1) {
					NewsDetailForNewActivity.lanuch(SchoolNewsActivity.this, listItem.get(position-1), from);
				}
			}
		});
		
		stubView = (ViewStub) findViewById(R.id.emptyView);
	}

	@Override
	public void initView() {
		super.initView();
	}
	
	/** 获取新闻列表数据 */
	private void getData(){
		// Records which page this call requested, so the callback can compare it with pagenum
		// after the reply arrives.
		final int page = pagenum;
		new HttpRequestMethod(mContext,new GetSchoolNewsRequest(userid,kidid,appType, pagenum,pagesize,appKey, timeSpan, mobileSerialNum),new HttpRequest.onSuccesseListener<String>() {
			@Override
			public void isdone(String obj) {
				// Stale load-more replies are discarded; for example, page 2 arriving after a
				// refresh set pagenum to 1 is not appended. A page 1 reply is never discarded.
				if (page > 1 && page != pagenum) {
					xlistView.stopLoadMore();
					return;
				}
				Map resultMap = JSONUtils.fromJson(obj, Map.class);
				String status = MapUtil.getValueStr(resultMap, "status");
				// Status -11 opens the sign dialog, and handling of the reply continues
				// afterwards.
				if ("-11".equals(status)) {
					UIManger.signDialog(mContext, resultMap);
				}
				try {
					if(Apn.isSuccess(resultMap)){
						List<Map> list = MapUtil.getSafeMapWhenInteger((List)resultMap.get("data"));
						if (list.size() > 0) {
							// 如果是首页（下拉刷新）
							if (page == 1) {
								// The first page clears and refills listItem, while later pages
								// add to its end; setData always receives this same list.
								listItem.clear();
								listItem.addAll(list);
								hintErrorView();
							} else {
								listItem.addAll(list);
							}
							xlistView.setPullLoadEnable(true);
							xlistView.setPullRefreshEnable(true);
							// adapter展示listItem集合中的Map
							myAdapter.setData(listItem);
						}else {
							// For a later page, hintErrorView below hides this view again, so only
							// load-more is disabled and the existing rows remain shown.
							xlistView.setPullLoadEnable(false);
							// 显示无数据提示界面
							showErrorView();
						}
						// Replaced rows on page 1 call for invalidation; appended rows on later
						// pages only need a change notification.
						if (page == 1) { // 如果是第一页，清除adapter的数据，更改xListView的refreashTime
							myAdapter.notifyDataSetInvalidated();
							xlistView.stopRefresh();
						} else {
							myAdapter.notifyDataSetChanged();
							xlistView.stopLoadMore();
							// 隐藏无数据提示界面
							hintErrorView();
						}
						String refreashTime = DateUtil.getCurrentDateTime();
						xlistView.setRefreshTime(refreashTime);
					}else{
						Tip.tipshort(mContext, "获取校园新闻列表失败");
						if (page == 1) {
							xlistView.stopRefresh();
						} else {
							// Steps back only if no newer page was requested meanwhile, so a
							// failed page 4 is requested again on the next load-more.
							if (page == pagenum) {
								pagenum--;
							}
							xlistView.stopLoadMore();
						}
					}
				} catch (Exception e) {
					// Errors from parsing or Apn.isSuccess are printed and not otherwise handled.
					e.printStackTrace();
				}
			}
		},true).start();
	}

	@Override
	public void onRefresh() {
		pagenum = 1;
		getData();
	}

	@Override
	public void onLoadMore() {
		pagenum++;
		getData();
	}
	
	private void sendRead(String contentid) {
		// Content type 2 goes with the entry id in the read-mark request. The callback calls
		// Apn.isSuccess and ignores its result.
		String contenttype="2";
		new HttpRequestMethod(mContext,new SendReadRequest(userid,kidid,schoolid,contentid,contenttype,appType,appKey, timeSpan, mobileSerialNum),new HttpRequest.onSuccesseListener<String>() {
			@Override
			public void isdone(String obj) {
				Map resultMap = JSONUtils.fromJson(obj, Map.class);
				try {
					Apn.isSuccess(resultMap);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	//显示无任何数据
	private void showErrorView() {
		// The stub can be inflated only once, so later calls reuse the saved emptyView.
		if (emptyView == null) {
			emptyView = stubView.inflate();
		}
		((TextView) findViewById(R.id.empty_text)).setText("还没有新闻内容！");
		emptyView.setVisibility(View.VISIBLE);
		xlistView.setVisibility(View.GONE);
	}
	private void hintErrorView() {
		if (emptyView == null) {
			// Inflating here too guarantees emptyView exists before its visibility is set.
			emptyView = stubView.inflate();
		}
		emptyView.setVisibility(View.GONE);
		xlistView.setVisibility(View.VISIBLE);
	}
	
	class SchoolNewsAdapter extends ItemAdapter {

		public SchoolNewsAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {
			// Reuses convertView and the ViewHolder stored in its tag, so child views are found
			// only once per inflated row.
			View view = convertView;
			final ViewHolder viewHolder;
			if (view == null) {
				view = inflater.inflate(R.layout.school_news_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.top=(ImageView) view.findViewById(R.id.iv_top);
				viewHolder.iv_new=(ImageView) view.findViewById(R.id.iv_new);
				viewHolder.title = (TextView) view.findViewById(R.id.tv_school_news_list_item_title);
				viewHolder.garden=(TextView)view.findViewById(R.id.tv_school_news_list_item_garten);
				viewHolder.date = (TextView) view.findViewById(R.id.tv_school_news_list_item_time);
				viewHolder.photo = (ImageView) view.findViewById(R.id.iv_school_news_list_item_photo);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}	
			
			//是否阅读
			String isread=MapUtil.getValueStr(datas.get(position),"isread");
			//状态，如果是新的就显示为new，0为new
			if("0".equals(isread)){
				viewHolder.iv_new.setVisibility(View.VISIBLE);
			}else{
				viewHolder.iv_new.setVisibility(View.GONE);
			}
			
			String TopFlag=MapUtil.getValueStr(datas.get(position), "TopFlag");
			/** 新闻标题进行URL解码 */
			String title=MapUtil.getValueStr(datas.get(position), "Title");
			try {
				// Lone % signs are escaped to %25 so decoding does not fail. For example, 100%
				// becomes 100%25, which decodes to 100%, while valid sequences such as %20 decode
				// normally.
				title=URLDecoder.decode(title.replaceAll("%(?![0-9a-fA-F]{2})", "%25"),"utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			//把置顶的图片标示放在标题后面
			Drawable drawable= getResources().getDrawable(R.mipmap.icon_top);
			// With a left bound of 5, the icon is drawn 5 pixels from the start of its span.
			drawable.setBounds(5, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			ImageSpan is = new ImageSpan(drawable);
			String space=" ";
			title=title+space;
			// The trailing space is what the ImageSpan covers, from strLength - 1 to strLength.
			// Pinned entries with TopFlag 1 show that span as an icon after the title; others show
			// the plain title with the space.
			int strLength=title.length();
			SpannableString ss =new SpannableString(title);
	        ss.setSpan(is,strLength - 1, strLength, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
	        if("1".equals(TopFlag)){
	        	viewHolder.title.setText(ss.subSequence(0, strLength));
	        }else{
	        	viewHolder.title.setText(title);
	        }
			viewHolder.date.setText(""+MapUtil.getValueStr(datas.get(position), "AddTime"));
			
			viewHolder.garden.setText(""+MapUtil.getValueStr(datas.get(position), "SchoolName"));
			
			String url = MapUtil.getValueStr(datas.get(position), "coverPhoto");
			//采用七牛缩略图
			url = GetThumbnail.getQiNiuThumbnail(url);
			imageLoader.displayImage("" + url,viewHolder.photo, options);

			return view;
		}

	}

	/**
	 * Caches a row's child views in the row tag for reuse in getView.
	 */
	class ViewHolder {
		ImageView top;
		TextView title;
		TextView garden;
		TextView date;
		ImageView photo;
		ImageView iv_new;
	}
}

/*
 * Shows the paged daily homework list for the currently selected child. initData reads the family,
 * child and school ids from preferences, using keys that end in the selected child index. Each
 * onResume, pull-to-refresh or load-more sets pagenum and calls getData, whose callback merges the
 * returned rows into listItem and hands that same list to SchoolNotifyAdapter. The adapter draws
 * each row from listItem, and a tap opens NewsDetailForNewActivity with the tapped row's map. A
 * view inflated from a ViewStub replaces the list when a first page comes back empty.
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
import com.zalveno.ztkid.net.request.GetSchoolHomeWorkRequest;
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
 * 每日作业
 */
public class SchoolHomeWorkActivity extends CommonActivity implements XListView.IXListViewListener{
	
	
	/**
	 * Ids read in initData plus request parameters from DataRequestManager; every list and
	 * read-mark request sends them unchanged.
	 */
	private String userid, kidid, schoolid, appType, mobileSerialNum, appKey, timeSpan;
	private ViewStub stubView;
	private View emptyView;
	private XListView xlistView;
	/**
	 * pagenum is the page the next getData call asks for, at 10 rows each. onRefresh and onResume
	 * set it to 1, onLoadMore advances it, and a failed load-more may step it back.
	 */
	private int pagesize = 10, pagenum = 1;
	SchoolNotifyAdapter myAdapter;
	
	private DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/** 作业数据 */
	private ArrayList<Map> listItem = new ArrayList<Map>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_news);
		// initActivity runs before the image options exist. The adapter draws nothing until the
		// first getData reply, which comes after onResume, so options is set by then.
		initData();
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
		// The child index comes from VAULE_KID, falling back to VALUE_TAG and then 0. With index 2
		// the ids are read from Constants.VAULE_FAMILYID + 2 and the like, and a missing id reads
		// as an empty string.
		int value_tag = sp.readInt(Constants.VALUE_TAG, 0);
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
		// This loads on every resume, including the first one after onCreate, from page 1.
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
		setBackTitleBarNoRight(getResources().getString(R.string.home_DailyHomework));
		
		xlistView = (XListView) findViewById(R.id.lv_school_news);
		xlistView.setPullRefreshEnable(true);
		xlistView.setXListViewListener(this);
		// Load-more stays off until a reply returns at least one row, so an empty list cannot ask
		// for page 2.
		xlistView.setPullLoadEnable(false);
		myAdapter = new SchoolNotifyAdapter(getApplicationContext());
		xlistView.setAdapter(myAdapter);
		
		xlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				String from="homework";
				// Positions are shifted down by one to index listItem, so position 0 opens nothing
				// and position 1 opens the first homework entry.
				if (position>=1) {
					NewsDetailForNewActivity.lanuch(SchoolHomeWorkActivity.this, listItem.get(position-1), from);
				}
			}
		});
		
		stubView = (ViewStub) findViewById(R.id.emptyView);
	}

	@Override
	public void initView() {
		super.initView();
	}
	
	/** 获取学校每日作业列表数据 */
	private void getData(){
		// Captures the page this request was made for, because pagenum may change before the
		// asynchronous callback runs.
		final int page = pagenum;
		new HttpRequestMethod(mContext,new GetSchoolHomeWorkRequest(userid,kidid,appType, pagenum,pagesize,appKey, timeSpan, mobileSerialNum),new HttpRequest.onSuccesseListener<String>() {
			@Override
			public void isdone(String obj) {
				// A load-more reply whose page is no longer current is dropped. For example, if a
				// refresh reset pagenum to 1 while page 3 was loading, the page 3 rows are not
				// appended. Page 1 replies are always applied.
				if (page > 1 && page != pagenum) {
					xlistView.stopLoadMore();
					return;
				}
				Map resultMap = JSONUtils.fromJson(obj, Map.class);
				String status = MapUtil.getValueStr(resultMap, "status");
				// Status -11 opens the sign dialog, but the same reply is still processed below.
				if ("-11".equals(status)) {
					UIManger.signDialog(mContext, resultMap);
				}
				try {
					if(Apn.isSuccess(resultMap)){
						List<Map> list = MapUtil.getSafeMapWhenInteger((List)resultMap.get("data"));	
						if (list.size() > 0) {
							// 如果是首页（下拉刷新）
							if (page == 1) {
								// Page 1 replaces the whole list and later pages append to it;
								// either way the adapter is given the same listItem instance.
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
							// On an empty later page, hintErrorView below hides this empty view
							// again. The rows already shown stay visible and only load-more is
							// turned off.
							xlistView.setPullLoadEnable(false);
							// 显示无数据提示界面
							showErrorView();
						}
						if (page == 1) { // 如果是第一页，清除adapter的数据，更改xListView的refreashTime
							// Page 1 invalidates because its rows were replaced; later pages only
							// notify a change because rows were appended.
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
						Tip.tipshort(mContext, "获取每日作业列表失败");
						if (page == 1) {
							xlistView.stopRefresh();
						} else {
							xlistView.stopLoadMore();
							// Only the current page is rolled back, so after page 3 fails the next
							// load-more asks for page 3 again.
							if (page == pagenum) {
								pagenum--;
							}
						}
					}
				} catch (Exception e) {
					// Exceptions from Apn.isSuccess or the parsing above are printed and otherwise
					// ignored.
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
		// Sends content type 3 with the entry id to mark it read. The reply is checked with
		// Apn.isSuccess, and that result is not used.
		String contenttype="3";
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
		// A ViewStub can be inflated only once, so the inflated view is kept in emptyView and
		// reused.
		if (emptyView == null) {
			emptyView = stubView.inflate();
		}
		((TextView) findViewById(R.id.empty_text)).setText("还没有作业内容！");
		emptyView.setVisibility(View.VISIBLE);
		xlistView.setVisibility(View.GONE);
	}
	//显示请求错误
	private void showRequestError() {
		// The failure text is set only when this call does the inflating. If another method
		// inflated the stub first, the text that method set stays.
		if (emptyView == null) {
			emptyView = stubView.inflate();
			((TextView) emptyView.findViewById(R.id.empty_text)).setText("获取每日作业列表失败");
		}
		emptyView.setVisibility(View.VISIBLE);
		xlistView.setVisibility(View.GONE);
	}
	private void hintErrorView() {
		// Inflates the stub even when only hiding it, so every later call finds emptyView set.
		if (emptyView == null) {
			emptyView = stubView.inflate();
		}
		emptyView.setVisibility(View.GONE);
		xlistView.setVisibility(View.VISIBLE);
	}
	
	class SchoolNotifyAdapter extends ItemAdapter {

		public SchoolNotifyAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {
			// Reuses a recycled row and its ViewHolder when the list passes one in, so views are
			// looked up only when a row is first inflated.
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
			
			//是否阅读,如果是新的就显示为new，0为new
			String isread=MapUtil.getValueStr(datas.get(position),"isread");
			// An isread value of 0 shows the new badge. Any other value, including a missing one,
			// hides it, which also clears a badge left on a recycled row.
			if("0".equals(isread)){
				viewHolder.iv_new.setVisibility(View.VISIBLE);
			}else{
				viewHolder.iv_new.setVisibility(View.GONE);
			}
			String TopFlag=MapUtil.getValueStr(datas.get(position), "TopFlag");
			/** 标题进行URL解码 */
			String title=MapUtil.getValueStr(datas.get(position), "Title");
			try {
				// A % not followed by two hex digits is first escaped as %25 so URLDecoder does
				// not throw on it. For example, 50%off becomes 50%25off and decodes back to
				// 50%off.
				title=URLDecoder.decode(title.replaceAll("%(?![0-9a-fA-F]{2})", "%25"),"utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			//把置顶的图片标示放在标题后面
			Drawable drawable= getResources().getDrawable(R.mipmap.icon_top);
			// The left bound of 5 starts the icon 5 pixels into its span, leaving a gap after the
			// title text.
			drawable.setBounds(5, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			ImageSpan is = new ImageSpan(drawable);
			String space=" ";
			title=title+space;
			// The appended space is the character the icon span covers, from strLength - 1 to
			// strLength. Only entries with TopFlag 1 get the spanned text; others get the title
			// with a plain trailing space.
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
	 * Kept in each row's tag so getView can rebind a recycled row without repeating the
	 * findViewById calls.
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

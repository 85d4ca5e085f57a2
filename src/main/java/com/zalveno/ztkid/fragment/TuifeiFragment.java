/*
 * Shows a pull-to-refresh, paged list of charge records for the child selected in shared
 * preferences, requested with charge type 3 and status 2; the row labels and the no-data text
 * describe them as refunds not yet made. onCreate reads the family, child and school ids plus
 * request credentials, onViewCreated wires the XListView, notes link and empty-state views, and
 * onResume and the two list callbacks reset or advance pagenum before calling getTuifeiData. That
 * request's callback merges each page into listItem, refreshes paytypeList and drives the spinners
 * and empty views. Tapping a row opens the detail screen with that row's map and the latest
 * paytypeList.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.zalveno.ztkid.Constants;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.activity.TuitionAssistantDetailActivity;
import com.zalveno.ztkid.activity.TuitionAssistantNotesActivity;
import com.zalveno.ztkid.adapter.ItemAdapter;
import com.zalveno.ztkid.bean.DataRequestManager;
import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.HttpRequest;
import com.zalveno.ztkid.net.HttpRequestMethod;
import com.zalveno.ztkid.net.request.GetTuitionRequest;
import com.zalveno.ztkid.util.DateUtil;
import com.zalveno.ztkid.util.JSONUtils;
import com.zalveno.ztkid.util.MapUtil;
import com.zalveno.ztkid.util.SpUtil;
import com.zalveno.ztkid.util.Tip;
import com.zalveno.ztkid.view.CircleImageView;
import com.zalveno.ztkid.view.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 退费的list界面
 */
@SuppressLint("NewApi")
public class TuifeiFragment extends Fragment implements XListView.IXListViewListener {

	public static final String TAG = TuifeiFragment.class.getSimpleName();

	/**
	 * Shared Universal Image Loader instance, used by TuifeiAdapter to load each row's photo with
	 * the options built in onCreate.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Set in onAttach, which runs before onCreate, so onCreate can build SpUtil from it.
	 */
	protected Activity mActivity;
	private XListView xlistView;
	TuifeiAdapter myAdapter;

	/** 从网络中获取分页List */
	private ArrayList<Map> listItem = new ArrayList<>();
	/** 当前家庭的userId */
	private String userid;
	/** kid的id */
	private String kidid;
	/** 学校id */
	private String schoolid;

	protected SpUtil sp;
	/** 每页中的条目数量 */
	private int pagesize = 5;
	/** 页码 */
	private int pagenum = 1;
	/** 收费类型*/
	private int chargeType = 3;
	/** 收费状态*/
	private int chargeStatus = 2;
	private LinearLayout llNotes;
	private TextView tvNotes;
	private String appType;
	private String appKey;
	private String timeSpan;
	/** mobileSerialNumber */
	private String mobileSerialNum;
	private ImageView ivNoData;
	private TextView tvNoData;
	/**
	 * Cached instance handed out by setFragment and cleared in onDestroy.
	 */
	private static TuifeiFragment tuifeiFragment;
	private DisplayImageOptions options;
	//支付类型
	private List<Map> paytypeList;

	@SuppressWarnings("deprecation")
	@Override
	@SuppressLint("NewApi")
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	/**
	 * Lazily creates the cached instance under a class lock and returns it; the same instance is
	 * returned on later calls until onDestroy clears the field.
	 */
	public static Fragment setFragment() {
		if (tuifeiFragment == null) {
			synchronized (TuifeiFragment.class) {
				if (tuifeiFragment == null)
					tuifeiFragment = new TuifeiFragment();
			}
		}
		return tuifeiFragment;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		final View view = inflater
				.inflate(R.layout.fragment_jiaofei, container, false);
		return view;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sp = new SpUtil(mActivity);
		final int value_tag = sp.readInt(Constants.VALUE_TAG, 0);
		// The child index comes from VAULE_KID, falling back to the VALUE_TAG value; e.g. with
		// neither key stored, tag is 0 and the ids below are read from their keys with "0"
		// appended, so each child has its own stored ids.
		final int tag = sp.readInt(Constants.VAULE_KID, value_tag);
		userid = sp.readString(Constants.VAULE_FAMILYID + tag, "");
		kidid = sp.readString(Constants.VAULE_KIDID + tag, "");
		schoolid = sp.readString(Constants.VALUE_SCHOOLID + tag, "");
		mobileSerialNum = sp.readString(Constants.MOBILESERIALNUMBER, "");
		DataRequestManager dataRequest = new DataRequestManager();
		appType = dataRequest.getAppType();
		appKey = dataRequest.getAppKey();
		timeSpan = dataRequest.getTimeSpan();

		// The same head_man image stands in while loading, for an empty URI and on failure;
		// RGB_565 stores no alpha and uses two bytes per pixel.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.head_man)
				// 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.mipmap.head_man)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.mipmap.head_man)
				// 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)
				// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)
				// 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true)
				// 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.bitmapConfig(Bitmap.Config.RGB_565)
				// 设置图片的解码类型
				.displayer(new RoundedBitmapDisplayer(0))
				// 是否设置为圆角，弧度为多少
				.build();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the cache only when it still points at this instance, so a newer instance created
		// by setFragment is kept.
		if (tuifeiFragment == this) {
			tuifeiFragment = null;
		}
	}

	@Override
	public void onViewCreated(final View view,
			final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mActivity.setProgressBarVisibility(true);
		xlistView = (XListView) view.findViewById(R.id.lv_jiaofei);
		xlistView.setPullRefreshEnable(true);
		xlistView.setXListViewListener(this);
		// Load-more stays off until a request returns a non-empty page.
		xlistView.setPullLoadEnable(false);
		myAdapter = new TuifeiAdapter(mActivity);
		xlistView.setAdapter(myAdapter);
		xlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String from = "weituifei";
				// 第0项是列表头
				if (position >= 1) {
					// The list header occupies position 0, so a tap at position 3 opens
					// listItem.get(2).
					TuitionAssistantDetailActivity.lanuch(mActivity, listItem.get(position-1), from,paytypeList);
				}
			}
		});
		llNotes = (LinearLayout) view.findViewById(R.id.ll_look_tuiton_notes);
		tvNotes = (TextView) view.findViewById(R.id.tv_look_tuiton_notes);
		tvNotes.setText("查看退费记录");
		// Opens the records screen, telling it through the "from" extra which list it came from.
		llNotes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mActivity,TuitionAssistantNotesActivity.class);
				intent.putExtra("from", "tuifei");
				startActivity(intent);
			}
		});
		
		ivNoData = (ImageView) view.findViewById(R.id.iv_tuition_nodata);
		ivNoData.setBackgroundResource(R.mipmap.tuition_assistant_icon_tuifei);
		tvNoData = (TextView) view.findViewById(R.id.tv_tuition_nodata);
		tvNoData.setText("当前没有需要退的学费");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads from page 1, whose response replaces listItem.
		pagenum = 1;
		getTuifeiData();
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/** 下拉刷新 */
	@Override
	public void onRefresh() {
		pagenum = 1;
		getTuifeiData();
	}

	/** 上滑加载更多 */
	@Override
	public void onLoadMore() {
		// pagenum is advanced before the request; if the server reports failure, the callback
		// steps it back.
		pagenum++;
		getTuifeiData();
	}

	/**
	 * 获取退费数据
	 */
	private void getTuifeiData() {
		// Captures the page this request asks for, so the callback can act on it even if a refresh
		// or another load-more has changed pagenum in the meantime.
		final int requestPage = pagenum;
		new HttpRequestMethod(mActivity, new GetTuitionRequest(userid, // 用户Id
				kidid, // 学生Id
				schoolid, // 学校Id
				appType,
				chargeType,
				chargeStatus,
				pagenum,// 页码 从1开始
				pagesize,// 每页条数
				appKey,
				timeSpan,
				mobileSerialNum), new HttpRequest.onSuccesseListener<String>() {

			@Override
			public void isdone(final String obj) {
				// Drops a load-more response that is no longer current: e.g. page 2 was requested,
				// then a pull-down reset pagenum to 1, so 2 != 1 and only the load-more spinner is
				// stopped.
				if (requestPage > 1 && requestPage != pagenum) {
					xlistView.stopLoadMore();
					return;
				}
				// 解析返回的json
				final Map resultMap = JSONUtils.fromJson(obj, Map.class);
				try {
					// 返回成功
					if (Apn.isSuccess(resultMap)) {
						// paytypeList is replaced on every successful response and is what row
						// taps pass to the detail screen.
						paytypeList = MapUtil.getSafeMapWhenInteger((List<Map>) resultMap.get("paytypeList"));
						final List<Map> list = MapUtil.getSafeMapWhenInteger((List<Map>) resultMap
								.get("tui"));
						// An empty page turns load-more off. On page 1 it clears listItem and shows
						// the no-data views, which page 1 with rows hides; later pages show a toast.
						if (list.size() > 0) {
							// Page 1 replaces listItem's contents, while later pages append to it.
							if (requestPage == 1) {
								listItem.clear();
								listItem.addAll(list);
								ivNoData.setVisibility(View.GONE);
								tvNoData.setVisibility(View.GONE);
							} else {
								listItem.addAll(list);
							}
							xlistView.setPullLoadEnable(true);
							xlistView.setPullRefreshEnable(true);
							myAdapter.setData(listItem);
						} else {
							if (requestPage == 1) {
								listItem.clear();
								ivNoData.setVisibility(View.VISIBLE);
								tvNoData.setVisibility(View.VISIBLE);
							} else {
								Tip.tipshort(mActivity, "暂无更多内容");
							}
							xlistView.setPullLoadEnable(false);
						}
						// The spinner to stop is chosen by the page number used for this
						// request.
						if (requestPage == 1) {
							// Page 1 may have replaced all rows, so the adapter is invalidated; an
							// appended page only needs a change notification.
							myAdapter.notifyDataSetInvalidated();
							xlistView.stopRefresh();
						} else {
							myAdapter.notifyDataSetChanged();
							xlistView.stopLoadMore();
						}
						// The refresh time shown in the header is updated only after a successful
						// response.
						final String refreshTime = DateUtil
								.getCurrentDateTime();
						xlistView.setRefreshTime(refreshTime);
					} else {
						Tip.tipshort(mActivity, "获取退费列表失败");
						if (requestPage == 1) {
							xlistView.stopRefresh();
						} else {
							xlistView.stopLoadMore();
							// Rolls back only if no newer request has moved pagenum; e.g. a failed
							// page 3 sets pagenum to 2, so the next load-more asks for page 3
							// again.
							if (pagenum == requestPage) {
								pagenum--;
							}
						}
					}
				} catch (final Exception e) {
					e.printStackTrace();
				}
			}
		}, true).start();
	}

	/**
	 * Holds one row's child views so a recycled row does not repeat the findViewById lookups.
	 */
	class ViewHolder {
		CircleImageView kidPhoto;
		TextView kidName;
		TextView money;
		TextView type;
	}

	/**
	 * Binds rows from the inherited datas list, filled through setData in getTuifeiData, using the
	 * inherited inflater.
	 */
	class TuifeiAdapter extends ItemAdapter {

		public TuifeiAdapter(final Context context) {
			super(context);
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			final View view;
			ViewHolder viewHolder;
			// Inflates and tags a new row only when there is no recycled view to reuse.
			if (convertView == null) {
				view = inflater.inflate(R.layout.jiaofei_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.kidPhoto = (CircleImageView) view
						.findViewById(R.id.iv_jiaofei_list_item_photo);
				viewHolder.kidName = (TextView) view
						.findViewById(R.id.tv_jiaofei_list_item_name);
				viewHolder.money = (TextView) view
						.findViewById(R.id.tv_jiaofei_list_item_money);
				viewHolder.type = (TextView) view
						.findViewById(R.id.tv_jiaofei_list_item_type);
				view.setTag(viewHolder);
			} else {
				view = convertView;
				viewHolder = (ViewHolder) view.getTag();
			}
			// Each row shows the record's Photo, KidName with "账单" appended and Charge with "元"
			// appended.
			String url = MapUtil.getValueStr(datas.get(position), "Photo");
			imageLoader.displayImage("" + url,
					viewHolder.kidPhoto, options);
			viewHolder.kidName.setText(MapUtil.getValueStr(datas.get(position),
					"KidName") + "账单");
			viewHolder.money.setText(MapUtil.getValueStr(datas.get(position),
					"Charge")
					+ "元");
			//退费的颜色
			viewHolder.money.setTextColor(getResources().getColor(R.color.tuition_assistant_done));
			// Every row gets the same "未退费" label and colour, whatever the record holds.
			viewHolder.type.setText("未退费");
			viewHolder.type.setTextColor(getResources().getColor(R.color.tuition_assistant_done));
			return view;
		}
	}
}

/*
 * Shows a paged, pull-to-refresh list of feed items related to the current user, fetched with
 * RelatedToMeRequest. onCreate reads the stored ids, builds the list view and requests page 1.
 * onRefresh and onLoadMore change pagenum and call getData, whose callback merges each response
 * into listItem, the list the adapter displays. Six broadcast receivers are registered in onCreate
 * and unregistered in onDestroy. Each finds a matching item in listItem and patches its like,
 * comment or forward fields in place, then notifies the adapter, so the screen updates without a
 * reload.
 */
package com.zalveno.ztkid.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zalveno.ztkid.Constants;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.adapter.RelatedToMeClassDongtaiAdapter;
import com.zalveno.ztkid.bean.DataRequestManager;
import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.HttpRequest;
import com.zalveno.ztkid.net.HttpRequestMethod;
import com.zalveno.ztkid.net.request.RelatedToMeRequest;
import com.zalveno.ztkid.util.DateUtil;
import com.zalveno.ztkid.util.JSONUtils;
import com.zalveno.ztkid.util.MapUtil;
import com.zalveno.ztkid.util.Tip;
import com.zalveno.ztkid.util.UIManger;
import com.zalveno.ztkid.view.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RelatedToMeActivity extends CommonActivity implements
		XListView.IXListViewListener {
	private static final String TAG = "RelatedToMeActivity";
	private ImageView ivBack;
	private XListView xlistView;
	private RelatedToMeClassDongtaiAdapter myAdapter;
	private String appKey;
	private String appType;
	private String timeSpan;
	private String userid;
	private String schoolid;
	private String kidid;
	private String mobileSerialNum;
	/**
	 * pagesize is sent with every request. pagenum is the 1-based page of the latest request:
	 * onRefresh resets it and onLoadMore raises it.
	 */
	private int pagesize = 10;
	private int pagenum = 1;
	/**
	 * Holds every loaded item as a map of string keys; the receivers below look items up here and
	 * edit them by index.
	 */
	private ArrayList<Map> listItem = new ArrayList<Map>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_related_to_me);
		initData();
		initView();
		initActivity();
		
		// Each action has its own filter and receiver. Any receiver added here also needs a
		// matching unregisterReceiver call in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("zan.class.fragment");
		registerAppReceiver(msgReceiver, filter);

		IntentFilter filter1 = new IntentFilter();
		filter1.addAction("quxiaozan.class.fragment");
		registerAppReceiver(msgReceiver1, filter1);

		IntentFilter filter3 = new IntentFilter();
		filter3.addAction("zanStr.class.fragment");
		registerAppReceiver(msgReceiver3, filter3);

		IntentFilter filter4 = new IntentFilter();
		filter4.addAction("comment.releated.activity");
		registerAppReceiver(msgReceiver4, filter4);

		IntentFilter filter5 = new IntentFilter();
		filter5.addAction("deletecomment.class.fragment");
		registerAppReceiver(msgReceiver5, filter5);

		IntentFilter filter6 = new IntentFilter();
		filter6.addAction("shuaxin.share.fragment");
		registerAppReceiver(msgReceiver6, filter6);
	}

	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// From API 33 a receiver registered at runtime must state whether it is exported;
		// RECEIVER_NOT_EXPORTED accepts only broadcasts sent by this app.
		if (Build.VERSION.SDK_INT >= 33) {
			mContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mContext.registerReceiver(receiver, filter);
		}
	}
	
	@Override
	public void initData() {
		super.initData();
		// The VAULE_KID value, falling back to VALUE_TAG and then 0, is appended to each
		// preference key, so it picks which stored set of ids is read. For example, tag 2 reads
		// VAULE_FAMILYID + 2.
		int value_tag = sp.readInt(Constants.VALUE_TAG, 0);
		int tag = sp.readInt(Constants.VAULE_KID, value_tag);
		userid = sp.readString(Constants.VAULE_FAMILYID + tag, "");
		kidid = sp.readString(Constants.VAULE_KIDID + tag, "");
		schoolid = sp.readString(Constants.VALUE_SCHOOLID + tag, "");
		mobileSerialNum = sp.readString(Constants.MOBILESERIALNUMBER, "");

		// appType, appKey and timeSpan are read once here and reused for every page request made
		// later by this screen.
		DataRequestManager dataRequest = new DataRequestManager();
		appType = dataRequest.getAppType();
		appKey = dataRequest.getAppKey();
		timeSpan = dataRequest.getTimeSpan();
	}
	
	@Override
	public void initView() {
		super.initView();
		xlistView = (XListView) findViewById(R.id.xv_class);
		xlistView.setPullRefreshEnable(true);
		xlistView.setXListViewListener(this);
		// Load-more starts hidden; getData shows it only after a page returns at least one item.
		xlistView.setPullLoadEnable(false);
		myAdapter = new RelatedToMeClassDongtaiAdapter(mContext);
		xlistView.setAdapter(myAdapter);
	}
	
	@Override
	public void initActivity() {
		super.initActivity();
		setBackTitleBarNoRight(getResources().getString(R.string.home_RelatedToMe));
		ivBack = (ImageView) findViewById(R.id.title_bar_back);
		ivBack.setOnClickListener(this);
		// The first request goes out with pagenum still 1, so its response replaces the list.
		getData();
	}
	
	/**
	 * The request's page decides the outcome: page 1 replaces listItem and stops the pull-refresh
	 * header, while later pages append and stop the load-more footer.
	 */
	private void getData() {
		// Captures the page number at send time so the callback can tell whether a later refresh
		// or load-more has since changed pagenum.
		final int page = pagenum;
		new HttpRequestMethod(mContext, new RelatedToMeRequest(userid,kidid,schoolid,appType,pagesize,pagenum, appKey, timeSpan, mobileSerialNum), new HttpRequest.onSuccesseListener<String>() {
			@SuppressWarnings("unchecked")
			@Override
			public void isdone(String obj) {
				// Drops a stale later-page response and only stops the footer. For example, page 2
				// may arrive after a refresh has reset pagenum to 1. Page 1 responses are never
				// dropped here.
				if (page > 1 && page != pagenum) {
					xlistView.stopLoadMore();
					return;
				}
				Map resultMap = JSONUtils.fromJson(obj, Map.class);
				// status is read before the try block and checked for "-11" only when the request
				// is not successful.
				String status = MapUtil.getValueStr(resultMap, "status");
				try {
					if (Apn.isSuccess(resultMap)) {
						List<Map> list = MapUtil.getSafeMapWhenInteger((List<Map>) resultMap.get("data"));
						// An empty page leaves listItem as it was, even when page is 1, and
						// only hides the load-more footer.
						if(list.size() > 0){
							if (page == 1) {
								listItem.clear();
								listItem.addAll(list);
							}else {
								listItem.addAll(list);
							}
							// Once rows exist, both pull directions are enabled.
							xlistView.setPullLoadEnable(true);
							xlistView.setPullRefreshEnable(true);
							myAdapter.setData(listItem);
						}else {
							xlistView.setPullLoadEnable(false); // 不显示加载更多的footview
						}
						if (page == 1) {
							// Page 1 may have replaced the whole list, so the adapter is
							// invalidated and the header stopped. Later pages only append, so a
							// change notice and stopping the footer are enough.
							myAdapter.notifyDataSetInvalidated();
							xlistView.stopRefresh(); 
						} else {
							myAdapter.notifyDataSetChanged();
							xlistView.stopLoadMore(); 
						}
						// Shows the time of this successful load in the pull-to-refresh header.
						String refreshTime = DateUtil.getCurrentDateTime();
						xlistView.setRefreshTime(refreshTime); //刷新时间
					} else {
						// On failure only the matching indicator stops. For a later page, pagenum
						// is stepped back so the next load-more asks for the same page again: if
						// page 3 fails, pagenum becomes 2 and the next onLoadMore requests 3.
						if (page == 1) {
							xlistView.stopRefresh();
						} else {
							xlistView.stopLoadMore();
							if (page == pagenum) {
								pagenum--;
							}
						}
						// Status "-11" passes the whole result map to UIManger.signDialog; any
						// other failure shows a short toast.
						if ("-11".equals(status)) {
							UIManger.signDialog(mContext, resultMap);
						} else {
							Tip.tipshort(mContext, "获取与我相关失败");
						}
					}
				} catch (Exception e) {
					// An exception here, such as a failed cast of data to a list, is only printed;
					// no message is shown.
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.title_bar_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onRefresh() { // 刷新
		// Going back to page 1 makes the response replace listItem instead of appending to it.
		pagenum =1;
		getData();
	}

	@Override
	public void onLoadMore() { // 加载更多
		// pagenum is raised before the request; the failure branch of getData lowers it again.
		pagenum++;
		getData();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receivers were registered on mContext, so they are unregistered from the same
		// context.
		mContext.unregisterReceiver(msgReceiver);
		mContext.unregisterReceiver(msgReceiver1);
		mContext.unregisterReceiver(msgReceiver3);
		mContext.unregisterReceiver(msgReceiver4);
		mContext.unregisterReceiver(msgReceiver5);
		mContext.unregisterReceiver(msgReceiver6);
	}

	/**
	 * Like: finds the first item whose ShowID equals the broadcast contentid and adds 1 to both
	 * isZan and ZanCo, which are stored as strings ("3" becomes "4").
	 */
	private BroadcastReceiver msgReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String tempcontentid = intent.getExtras().getString("contentid");
				for (int i = 0; i < listItem.size(); i++) {
					Map temp = listItem.get(i);
					// Matching calls equals on the item's ShowID. An item without ShowID throws a
					// NullPointerException, which the catch below prints, and the scan stops.
					if (temp.get("ShowID").equals(tempcontentid)) {
						String isZan = MapUtil.getValueStr(temp, "isZan");
						int iszan = Integer.parseInt(isZan);
						String Zan = MapUtil.getValueStr(temp, "ZanCo");
						int zan = Integer.parseInt(Zan);
						// The map is edited in place and put back at the same index i, so the item
						// keeps its position.
						listItem.remove(i);
						temp.put("isZan", iszan + 1 + "");
						temp.put("ZanCo", zan + 1 + "");
						listItem.add(i, temp);
						myAdapter.notifyDataSetChanged();
						// Only the first item with this ShowID is updated.
						break;
					} else {
						continue;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Unlike: sets isZan to "0" whatever its value was, and subtracts 1 from ZanCo.
	 */
	private BroadcastReceiver msgReceiver1 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String tempcontentid = intent.getExtras().getString("contentid");
				for (int i = 0; i < listItem.size(); i++) {
					Map temp = listItem.get(i);
					if (temp.get("ShowID").equals(tempcontentid)) {
						String Zan = MapUtil.getValueStr(temp, "ZanCo");
						int zan = Integer.parseInt(Zan);
						listItem.remove(i);
						temp.put("isZan", "0");
						// For example, ZanCo "4" becomes "3".
						temp.put("ZanCo", zan - 1 + "");
						listItem.add(i, temp);
						myAdapter.notifyDataSetChanged();
						break;
					} else {
						continue;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Like text: finds the first item whose ShowID matches and replaces its zanStr with the
	 * broadcast's zanString; the counts are left alone.
	 */
	private BroadcastReceiver msgReceiver3 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String tempcontentid = intent.getExtras().getString("contentid");
				String zanString = intent.getExtras().getString("zanString");
				for (int i = 0; i < listItem.size(); i++) {
					Map temp = listItem.get(i);
					if (temp.get("ShowID").equals(tempcontentid)) {
						listItem.remove(i);
						temp.put("zanStr", zanString);
						listItem.add(i, temp);
						myAdapter.notifyDataSetChanged();
						break;
					} else {
						continue;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Comment added: matched by ContentID, not ShowID. isComment and comCo each go up by 1, and
	 * commentList is replaced by the broadcast's mapList.
	 */
	private BroadcastReceiver msgReceiver4 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String tempcontentid = intent.getExtras().getString("contentid");
				// The mapList extra is cast without a check. If it is absent, null is stored as
				// the item's commentList.
				List<Map> commentList = (List<Map>) intent
						.getSerializableExtra("mapList");
				for (int i = 0; i < listItem.size(); i++) {
					Map temp = listItem.get(i);
					if (temp.get("ContentID").equals(tempcontentid)) {
						String isComment = MapUtil.getValueStr(temp, "isComment");
						int iscomment = Integer.parseInt(isComment);
						String Comment = MapUtil.getValueStr(temp, "comCo");
						int comment = Integer.parseInt(Comment);
						listItem.remove(i);
						// For example, comCo "2" becomes "3", and isComment "0" becomes "1".
						temp.put("isComment", iscomment + 1 + "");
						temp.put("comCo", comment + 1 + "");
						temp.put("commentList", commentList);
						listItem.add(i, temp);
						myAdapter.notifyDataSetChanged();
						break;
					} else {
						continue;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Comment deleted: isComment is taken from the broadcast as given, while comCo goes down by
	 * 1.
	 */
	private BroadcastReceiver msgReceiver5 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String tempcontentid = intent.getExtras().getString("contentid");
				// If the isComment extra is missing, the concatenation below stores the text
				// "null".
				String isComment = intent.getExtras().getString("isComment");
				List<Map> commentList = (List<Map>) intent
						.getSerializableExtra("mapList");
				for (int i = 0; i < listItem.size(); i++) {
					Map temp = listItem.get(i);
					if (temp.get("ContentID").equals(tempcontentid)) {
						String Comment = MapUtil.getValueStr(temp, "comCo");
						int comment = Integer.parseInt(Comment);
						listItem.remove(i);
						temp.put("isComment", isComment + "");
						// For example, comCo "3" becomes "2".
						temp.put("comCo", comment - 1 + "");
						temp.put("commentList", commentList);
						listItem.add(i, temp);
						myAdapter.notifyDataSetChanged();
						break;
					} else {
						continue;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Forward: finds the first item whose ContentID matches and adds 1 to its forward count,
	 * stored as a string, so "7" becomes "8".
	 */
	private BroadcastReceiver msgReceiver6= new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String tempcontentid = intent.getExtras().getString("contentid");
				for (int i = 0; i < listItem.size(); i++) {
					Map temp = listItem.get(i);
					if (temp.get("ContentID").equals(tempcontentid)) {
						String forward = MapUtil.getValueStr(temp, "forward");
						int forwardInt = Integer.parseInt(forward);
						listItem.remove(i);
						temp.put("forward", forwardInt + 1 + "");
						listItem.add(i, temp);
						myAdapter.notifyDataSetChanged();
						break;
					} else {
						continue;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}

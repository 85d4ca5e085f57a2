/*
 * Lets the user pick a relationship from a three-column grid and returns the choice to the screen
 * that opened it. initData reads the stored ids and the relationshipid extra from the launching
 * intent. initActivity builds the grid with a NewRecyclerAdapter over listItem. Each time the
 * screen resumes, getData fetches the relationship list with GetIMyRelationShipRequest and refills
 * listItem. Tapping an item returns its relationshipID and relationshipName with result code 10
 * and closes the screen.
 */
package com.zalveno.ztkid.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.zalveno.ztkid.Constants;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.bean.DataRequestManager;
import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.HttpRequest;
import com.zalveno.ztkid.net.HttpRequestMethod;
import com.zalveno.ztkid.net.request.GetIMyRelationShipRequest;
import com.zalveno.ztkid.recyclerviewhelp.NewRecyclerAdapter;
import com.zalveno.ztkid.recyclerviewhelp.RecycleItemClickListener;
import com.zalveno.ztkid.recyclerviewhelp.SpacesItemDecoration;
import com.zalveno.ztkid.util.JSONUtils;
import com.zalveno.ztkid.util.MapUtil;
import com.zalveno.ztkid.util.Tip;
import com.zalveno.ztkid.util.UIManger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RelationShipActivity extends CommonActivity {
	private static final String TAG = "RelationShipActivity";
	private ImageView ivBack;
	
	private String userid;
	private String kidid;
	private String schoolid;
	private String mobileSerialNum;
	private String appType;
	private String appKey;
	private String timeSpan;
	private String froms;
	private String toCallName;
	// 构造一个RecyclerView
	private RecyclerView recyclerView;
	private List<Map> listAll;
	/**
	 * getData clears and refills this list in place, and the click listener indexes it by
	 * position.
	 */
	private ArrayList<Map> listItem = new ArrayList<Map>();
	// 构造一个RecyclerView的适配器
	private NewRecyclerAdapter myAdapter;
	private String relationshipId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_relation_ship);
		initData();
		initActivity();
	}
	
	@Override
	public void initData() {
		super.initData();
		int value_tag = sp.readInt(Constants.VALUE_TAG, 0);
		// The VAULE_KID value, falling back to VALUE_TAG and then 0, is the suffix that picks
		// which stored ids are read.
		int tag = sp.readInt(Constants.VAULE_KID, value_tag);
		userid = sp.readString(Constants.VAULE_FAMILYID + tag, "");
		kidid = sp.readString(Constants.VAULE_KIDID + tag, "");
		schoolid = sp.readString(Constants.VALUE_SCHOOLID + tag, "");
		mobileSerialNum = sp.readString(Constants.MOBILESERIALNUMBER, "");
		DataRequestManager dataRequest = new DataRequestManager();
		appType = dataRequest.getAppType();
		appKey = dataRequest.getAppKey();
		timeSpan = dataRequest.getTimeSpan();
		// Null when the launching intent has no such extra. It is passed to both the request and
		// the adapter.
		relationshipId = getIntent().getStringExtra("relationshipid");
	}
	
	@Override
	public void initActivity() {
		super.initActivity();
		setBackTitleBarNoRight("选择关系");
		ivBack = (ImageView) findViewById(R.id.title_bar_back);
		ivBack.setOnClickListener(this);

		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		//设置为表格布局 每行三列
		RecyclerView.LayoutManager mgr = new GridLayoutManager(mContext, 3);
		recyclerView.setLayoutManager(mgr);
		//添加间距装饰
		SpacesItemDecoration decoration = new SpacesItemDecoration(5);
		recyclerView.addItemDecoration(decoration);
		// 设置固定大小
		recyclerView.setHasFixedSize(true);
		//设置动画效果
		DefaultItemAnimator animator = new DefaultItemAnimator();
		recyclerView.setItemAnimator(animator);
		myAdapter = new NewRecyclerAdapter(mContext, listItem, itemClickListener, relationshipId);
		// 为recyclerView设置适配器
		recyclerView.setAdapter(myAdapter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Fetching in onResume reloads the list every time the screen comes back to the
		// foreground, not only on first creation.
		getData();
	}
	
	private void getData() {
		new HttpRequestMethod(mContext, new GetIMyRelationShipRequest(userid,schoolid, appType, kidid, relationshipId, appKey, timeSpan, mobileSerialNum), new HttpRequest.onSuccesseListener<String>() {
			@SuppressWarnings("unchecked")
			@Override
			public void isdone(String obj) {
				Map resultMap = JSONUtils.fromJson(obj, Map.class);
				String status = MapUtil.getValueStr(resultMap, "status");
				try {
					if (Apn.isSuccess(resultMap)) {
						List<Map> allData = MapUtil.getSafeMapWhenInteger((List<Map>)resultMap.get("data"));
						// An empty data list keeps the items already shown, but the adapter is
						// still notified.
						if(allData.size() > 0){
							listItem.clear();
							listItem.addAll(allData);
						}
						myAdapter.notifyDataSetChanged();
					} else {
						// Status "-11" passes the result map to UIManger.signDialog; other
						// failures show a short toast.
						if ("-11".equals(status)) {
							UIManger.signDialog(mContext, resultMap);
						} else {
							Tip.tipshort(mContext, "获取关系字典失败");
						}
					}
				} catch (Exception e) {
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
	protected void onDestroy() {
		super.onDestroy();
		// Empties the list when the screen is destroyed.
		listItem.clear();
	}
	
	RecycleItemClickListener itemClickListener = new RecycleItemClickListener() {
		@Override
		public void onItemClick(View view, int postion) {
			// The clicked position is used directly as an index into listItem.
			String relationshipID = MapUtil.getValueStr(listItem.get(postion), "relationshipID");
			String relationshipName = MapUtil.getValueStr(listItem.get(postion), "relationshipName");
			Intent intent = new Intent();
			intent.putExtra("relationshipID", relationshipID);
			intent.putExtra("relationshipName", relationshipName);
			// The caller gets result code 10, not RESULT_OK, with both values as string extras.
			setResult(10, intent);
			finish();
		}
	};
}

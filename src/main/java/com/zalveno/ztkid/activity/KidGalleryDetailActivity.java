/*
 * Fetches and lists the items of one kid-gallery entry, photos or videos, from the server.
 * initData reads the family, kid and school ids for the selected kid from preferences, plus
 * picType, galleryid and from from the intent. getData runs on every onResume and binds the
 * returned list to the ListView. A "-11" status opens a sign dialog instead of the list.
 */
package com.zalveno.ztkid.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.zalveno.ztkid.Constants;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.adapter.KidGalleryDetailAdapter;
import com.zalveno.ztkid.bean.DataRequestManager;
import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.HttpRequest;
import com.zalveno.ztkid.net.HttpRequestMethod;
import com.zalveno.ztkid.net.request.GetKidGalleryDetailRequest;
import com.zalveno.ztkid.util.JSONUtils;
import com.zalveno.ztkid.util.MapUtil;
import com.zalveno.ztkid.util.Tip;
import com.zalveno.ztkid.util.UIManger;

import java.util.List;
import java.util.Map;

public class KidGalleryDetailActivity  extends CommonActivity {
	private ListView xlistView;
	private KidGalleryDetailAdapter myAdapter;
	private int picType,galleryid;
	private String userid,kidid,schoolid,from,appType,appKey,timeSpan,mobileSerialNum;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kid_gallery_detail);
		initData();
		initActivity();
	}
	@Override
	public void initData() {
		super.initData();
		int value_tag = sp.readInt(Constants.VALUE_TAG, 0);
		// The selected-kid index defaults to the VALUE_TAG value and is appended to each key; for
		// index 2, userid is read from Constants.VAULE_FAMILYID followed by "2".
		int tag = sp.readInt(Constants.VAULE_KID, value_tag);
		userid = sp.readString(Constants.VAULE_FAMILYID + tag, "");
		kidid = sp.readString(Constants.VAULE_KIDID + tag, "");
		schoolid = sp.readString(Constants.VALUE_SCHOOLID + tag, "");
		mobileSerialNum = sp.readString(Constants.MOBILESERIALNUMBER, "");

		DataRequestManager dataRequest = new DataRequestManager();
		appType = dataRequest.getAppType();
		appKey = dataRequest.getAppKey();
		timeSpan = dataRequest.getTimeSpan();

		// picType 1 titles the screen as photos and 2 as videos; the default 0 leaves the title
		// unset but is still sent in the request.
		picType= getIntent().getIntExtra("picType",0);
		galleryid = getIntent().getIntExtra("galleryid",0);
		from = getIntent().getStringExtra("from");
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Fetched in onResume rather than onCreate, so the list reloads each time the screen comes
		// back to the front.
		getData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void initActivity() {
		super.initActivity();
		if(picType==1){
			setBackTitleBarNoRight("宝贝相册 照片");
		}else if(picType==2){
			setBackTitleBarNoRight("宝贝相册 视频");
		}
		xlistView = (ListView) findViewById(R.id.lv_kid_gallery_detail);
		// The adapter is attached to the list only after a successful response, so the list stays
		// empty until data arrives.
		myAdapter = new KidGalleryDetailAdapter(mContext,from);
	}
	@Override
	public void initView() {
		super.initView();
	}
	private void getData() {
		new HttpRequestMethod(mContext,new GetKidGalleryDetailRequest(userid,kidid,schoolid,appType,picType,galleryid,appKey,timeSpan,mobileSerialNum), new HttpRequest.onSuccesseListener<String>() {

			@Override
			public void isdone(String json) {
				Map resultMap = JSONUtils.fromJson(json, Map.class);
				
				String status = MapUtil.getValueStr(resultMap,"status");
				try {
					// Success binds the "data" list. Status "-11" goes to UIManger.signDialog, and
					// any other status shows a failure tip. Exceptions while parsing are only
					// logged.
					if (Apn.isSuccess(resultMap)) {

						List<Map> list = MapUtil.getSafeMapWhenInteger((List) resultMap.get("data"));
						myAdapter.setData(list);
						xlistView.setAdapter(myAdapter);

					} else if("-11".equals(status)){
	                	UIManger.signDialog(mContext,resultMap);
	                }else {
						Tip.tipshort(mContext, "获取宝贝相册详情列表失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		},true).start();
	}
}

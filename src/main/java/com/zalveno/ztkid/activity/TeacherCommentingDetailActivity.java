/*
 * Shows the full text of one teacher comment and who has read it. lanuch passes the tapped list
 * row's map as the "data" extra. initData reads the stored ids and credentials, takes ID and
 * PosterType from that map, and starts the detail request before initActivity looks up the views
 * that the response callback writes to. On success, the callback fills in the title, source and
 * URL-decoded content, and shows a grid of readers when readList is non-empty.
 */
package com.zalveno.ztkid.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalveno.ztkid.Constants;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.adapter.GridPeopleAdapter;
import com.zalveno.ztkid.bean.DataRequestManager;
import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.HttpRequest;
import com.zalveno.ztkid.net.HttpRequestMethod;
import com.zalveno.ztkid.net.request.GetTeacherCommentingDetailRequest;
import com.zalveno.ztkid.util.JSONUtils;
import com.zalveno.ztkid.util.MapUtil;
import com.zalveno.ztkid.util.Tip;
import com.zalveno.ztkid.util.UIManger;
import com.zalveno.ztkid.view.ParentGridView;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TeacherCommentingDetailActivity extends CommonActivity{
    
    private TextView tvTtitle;
    private TextView tvFrom;
    private TextView tvContent;
    /**
     * The "data" map from the detail response.
     */
    private Map listAll;
    /**
     * The readers of this comment, shown through GridPeopleAdapter.
     */
    private List<Map> readList = new ArrayList<Map>();
    /**
     * The row map received from the list screen. Only ID and PosterType are read from it.
     */
    private Map dataMap;
    private String userid;
    private String kidid;
    private LinearLayout llParentGridview;
    private TextView tvIsread;
    private GridView gridview;
    private GridPeopleAdapter gridPeopleAdapter;
    private String contentid;
    private String posterType;
    private String appType;
    private String appKey;
    private String mobileSerialNum;
    private String timeSpan;
    private String schoolid;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_commenting_detail);
        initData();
        initActivity();
    }

    @Override
    public void initData() {
        super.initData();
        int value_tag = sp.readInt(Constants.VALUE_TAG, 0);
        int tag = sp.readInt(Constants.VAULE_KID, value_tag);
        userid = sp.readString(Constants.VAULE_FAMILYID + tag, "");
        kidid = sp.readString(Constants.VAULE_KIDID + tag, "");
        schoolid = sp.readString(Constants.VALUE_SCHOOLID + tag, "");
        mobileSerialNum = sp.readString(Constants.MOBILESERIALNUMBER, "");
        DataRequestManager dataRequest = new DataRequestManager();
        appType = dataRequest.getAppType();
        appKey = dataRequest.getAppKey();
        timeSpan = dataRequest.getTimeSpan();
        // Expects the map that lanuch stored under "data".
        dataMap = (Map) getIntent().getSerializableExtra("data");
        // ID and PosterType identify the comment to the detail request.
        contentid=MapUtil.getValueStr(dataMap, "ID");
        posterType=MapUtil.getValueStr(dataMap, "PosterType");
        getData();
        
    }
    
    public static void lanuch(Context c,Map map){
        Intent intent = new Intent(c, TeacherCommentingDetailActivity.class);
        // The cast throws ClassCastException if the given Map is not Serializable.
        intent.putExtra("data", (Serializable) map);
        c.startActivity(intent);
    }
    
    @Override
    public void initActivity() {
        super.initActivity();
        setBackTitleBarNoRight(getResources().getString(R.string.home_ReviewsDetails));
        tvTtitle = (TextView) findViewById(R.id.tv_teacher_commenting_title);
        tvFrom= (TextView) findViewById(R.id.tv_teacher_commenting_from);
        tvContent=(TextView) findViewById(R.id.tv_teacher_commenting_content);
        llParentGridview= (LinearLayout) findViewById(R.id.ll_parent_gridview);
        tvIsread = (TextView) findViewById(R.id.tv_isread);
        // The view is found as a ParentGridView but kept through the plain GridView type.
        gridview = (ParentGridView) findViewById(R.id.paret_gridview);
        initView();
    }

    @Override
    public void initView() {
        super.initView();
    }
    private void getData() {
        new HttpRequestMethod(mContext, new GetTeacherCommentingDetailRequest(userid, kidid, schoolid,
                appType, contentid,posterType, appKey, timeSpan, mobileSerialNum), new HttpRequest.onSuccesseListener<String>() {
            @SuppressWarnings("unchecked")
            @Override
            public void isdone(String obj) {
                Map resultMap = JSONUtils.fromJson(obj, Map.class);
                final String status = MapUtil.getValueStr(resultMap, "status");

                try {
                    if (Apn.isSuccess(resultMap)) {
                        // The response's "data" field is used as a single map here, whereas the
                        // list screen reads it as a list.
                        listAll = MapUtil.getSafeMapWhenInteger((Map) resultMap.get("data"));
                        tvTtitle.setText(MapUtil.getValueStr(listAll, "AddTime")+"点评内容");
                        tvFrom.setText("来源："+MapUtil.getValueStr(listAll, "Poster"));
                        String content=MapUtil.getValueStr(listAll, "Content");
                        try {
                            // The regex turns any % not followed by two hex digits into %25, so
                            // URLDecoder does not throw on stray percent signs. For example, "50%
                            // off" decodes back to "50% off", while "%41" still decodes to "A". A
                            // '+' in the text decodes to a space.
                            content = URLDecoder.decode(content.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        tvContent.setText(content);
                        readList = MapUtil.getSafeMapWhenInteger((List<Map>)listAll.get("readList"));
                        // When nobody has read the comment, the grid and its label keep whatever
                        // visibility the layout gives them.
                        if (readList.size() > 0) {
                            llParentGridview.setVisibility(View.VISIBLE);
                            tvIsread.setVisibility(View.VISIBLE);
                            gridPeopleAdapter = new GridPeopleAdapter(mContext, readList);
                            gridview.setAdapter(gridPeopleAdapter);
                        }
                    } else if ("-11".equals(status)) {
                        // Status "-11" hands the response to UIManger.signDialog, as the list
                        // screen does.
                        UIManger.signDialog(mContext, resultMap);
                    } else {
                        Tip.tipshort(mContext, "获取教师点评详情失败");
                    }
                } catch (Exception e) {
                    // Any exception inside the callback is printed, and the views after the
                    // failing step are left unchanged.
                    e.printStackTrace();
                }

            }
        }, true).start();
    }
    
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}

/*
 * Shows the detail of one notice item passed in through lanuch as a serializable Map, fetches its
 * full content from the server and lets the user send the poster a reminder. initData reads
 * per-child account keys from shared preferences, takes ID, PosterType and isread from the Map and
 * starts the detail request. initActivity then binds the views and adds the remind button only
 * when isread is "0". The detail callback fills the header and content, then either lists the
 * readteacheryesList entries through ListTeacherAdapter or shows the last reminder time. A
 * successful reminder closes the screen.
 */
package com.zalveno.ztkid.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.zalveno.ztkid.Constants;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.adapter.ItemAdapter;
import com.zalveno.ztkid.bean.DataRequestManager;
import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.HttpRequest;
import com.zalveno.ztkid.net.HttpRequestMethod;
import com.zalveno.ztkid.net.request.GetTeacherToldDetailRequest;
import com.zalveno.ztkid.net.request.SendTeacherToldTipRequest;
import com.zalveno.ztkid.util.JSONUtils;
import com.zalveno.ztkid.util.MapUtil;
import com.zalveno.ztkid.util.Tip;
import com.zalveno.ztkid.util.UIManger;
import com.zalveno.ztkid.view.CircleImageView;
import com.zalveno.ztkid.view.ParentListView;

import java.io.Serializable;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TeacherToldDetailActivity extends CommonActivity {
    private ImageButton iv_back;
    private LinearLayout llTeacherListView,llTip;
    private TextView sendText,tvKidName,tvParentName,tvTime,tvContent,tvTipTime;
    private CircleImageView icKidPhoto;
    private ListTeacherAdapter listTeacherAdapter;
    private ParentListView listview;
    /**
     * Request parameters shared by getData and sendTeacherToldTip; initData fills all of them
     * before either request is built.
     */
    private String userid,kidid,schoolid,mobileSerialNum,appType,appKey,timeSpan,contentid,posterType,isread;
    private List<Map> readList = new ArrayList<>();
    /**
     * dataMap is the Map received in the Intent; listAll is the data object of the detail response
     * and is read only inside the getData callback.
     */
    private Map dataMap, listAll;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_told_detail);
        initData();
        initActivity();

        // options is assigned only here, after initData has already started the detail request;
        // both the callback and the row adapter pass it to displayImage.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.head_man)
                .showImageForEmptyUri(R.mipmap.head_man)
                .showImageOnFail(R.mipmap.head_man).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(0)) // 圆角
                .build();// 构建完成
    }

    @Override
    public void initData() {
        super.initData();
        // The child index falls back to VALUE_TAG, or 0, when VAULE_KID is absent. It is appended
        // to each per-child key, so with tag 2 the family id is read from VAULE_FAMILYID + 2.
        int value_tag = sp.readInt(Constants.VALUE_TAG, 0);
        int tag = sp.readInt(Constants.VAULE_KID, value_tag);

        userid = sp.readString(Constants.VAULE_FAMILYID+ tag , "");
        kidid = sp.readString(Constants.VAULE_KIDID+ tag , "");
        schoolid = sp.readString(Constants.VALUE_SCHOOLID+ tag , "");
        mobileSerialNum = sp.readString(Constants.MOBILESERIALNUMBER, "");

        DataRequestManager dataRequest = new DataRequestManager();
        appType =  dataRequest.getAppType();
        appKey = dataRequest.getAppKey();
        timeSpan = dataRequest.getTimeSpan();

        // The notice id, poster type and read flag taken here feed both requests, and isread also
        // picks the title bar in initActivity.
        dataMap = (Map) getIntent().getSerializableExtra("data");
        contentid = MapUtil.getValueStr(dataMap, "ID");
        posterType = MapUtil.getValueStr(dataMap, "PosterType");
        isread = MapUtil.getValueStr(dataMap, "isread");
        // The request is started here, before initActivity assigns the views and adapter that its
        // callback writes to.
        getData();

    }

    /**
     * The map must be a Serializable implementation; otherwise the cast fails with a
     * ClassCastException before the activity starts.
     */
    public static void lanuch(Context context, Map map) {
        Intent intent = new Intent(context, TeacherToldDetailActivity.class);
        intent.putExtra("data", (Serializable) map);
        context.startActivity(intent);
    }

    @Override
    public void initActivity() {
        super.initActivity();
        // Only an unread item ("0") gets a right-hand "remind teacher" button; any other value,
        // including an empty one, gets a title bar without it.
        if("0".equals(isread)){
            setBackTitleBar(getResources().getString(R.string.home_TellingTheContent));
            iv_back = (ImageButton) findViewById(R.id.title_bar_back);
            iv_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            sendText= (TextView) findViewById(R.id.title_bar_right_send);
            sendText.setText("提醒老师");
            sendText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendTeacherToldTip();
                }
            });
        }else {
            setBackTitleBarNoRight(getResources().getString(R.string.home_TellingTheContent));
        }
        icKidPhoto = (CircleImageView) findViewById(R.id.iv_kid_touxiang);
        tvKidName= (TextView) findViewById(R.id.tv_kid_name);
        tvParentName= (TextView) findViewById(R.id.tv_parent_name);
        tvTime= (TextView) findViewById(R.id.tv_time);
        llTip=(LinearLayout)findViewById(R.id.ll_tip_time);
        // The tip row routes through onClick below, so tapping it also sends the reminder.
        llTip.setOnClickListener(this);
        tvTipTime= (TextView) findViewById(R.id.tv_tip_time);
        tvContent= (TextView) findViewById(R.id.tv_teacher_told_content);
        llTeacherListView=(LinearLayout) findViewById(R.id.ll_teacher_listview);
        listview=(ParentListView) findViewById(R.id.lv_teacher_isread);
        listTeacherAdapter = new ListTeacherAdapter(mContext);
    }

    @Override
    public void onClick(View v) {
        // Both the tip row and the title-bar send text end up in sendTeacherToldTip; unlisted ids
        // are ignored.
        switch (v.getId()) {
            case R.id.title_bar_back:
                finish();
                break;
            case R.id.ll_tip_time:
                sendTeacherToldTip();
                break;
            default:
                break;
        }
    }

    @Override
    public void initView() {
        super.initView();
    }

    private void getData() {
        GetTeacherToldDetailRequest request = new GetTeacherToldDetailRequest(userid,kidid, schoolid,appType,contentid,
                posterType,appKey, timeSpan, mobileSerialNum);
        HttpRequestMethod method = new HttpRequestMethod(mContext, request, new HttpRequest.onSuccesseListener<String>() {

            @Override
            public void isdone(String obj) {
                // The whole body runs inside the try below, so any cast, decode or substring
                // failure is printed and can leave the views partly filled.
                Map map = JSONUtils.fromJson(obj, Map.class);
                String status = MapUtil.getValueStr(map, "status");
                try {
                    if (Apn.isSuccess(map)) {
                        listAll = MapUtil.getSafeMapWhenInteger((Map) map.get("data"));
                        String url = MapUtil.getValueStr(listAll, "PosterPhoto");
                        imageLoader.displayImage("" + url, icKidPhoto, options);
                        int value_tag  = sp.readInt(Constants.VALUE_TAG, 0);
                        int tag = sp.readInt(Constants.VAULE_KID, value_tag);
                        // The child name comes from local preferences under the same per-child tag
                        // as in initData, not from the response.
                        tvKidName.setText(sp.readString(Constants.VAULE_NAME+ tag , ""));
                        tvParentName.setText("来源："+MapUtil.getValueStr(listAll, "Poster"));
                        tvTime.setText(MapUtil.getValueStr(listAll, "AddTime"));

                        // A '%' not followed by two hex digits is first rewritten to %25 so
                        // URLDecoder does not reject it: "50% off%20now" becomes "50%25 off%20now"
                        // and decodes to "50% off now".
                        String content = URLDecoder.decode(MapUtil.getValueStr(listAll, "Content").replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
                        tvContent.setText(content);

                        readList = MapUtil.getSafeMapWhenInteger((List<Map>) listAll.get("readteacheryesList"));
                        // With at least one read entry the read list is shown; with none, the tip
                        // row is hidden and only the last reminder time, if any, is shown.
                        if(readList.size()>0){
                            llTeacherListView.setVisibility(View.VISIBLE);
                            listTeacherAdapter.setData(readList);
                            listview.setAdapter(listTeacherAdapter);
                        }else {
                            llTip.setVisibility(View.GONE);
                            String remindTime = MapUtil.getValueStr(listAll, "remindTime");
                            if(!remindTime.equals("")&&!remindTime.equals(null)){
                                tvTipTime.setVisibility(View.VISIBLE);
                                // The first 16 characters are kept, so a value like yyyy-MM-dd
                                // HH:mm:ss shows as yyyy-MM-dd HH:mm. A shorter value throws and
                                // lands in the catch.
                                tvTipTime.setText("上次提醒时间："+MapUtil.getValueStr(listAll, "remindTime").substring(0,16));
                            }else {
                                tvTipTime.setVisibility(View.GONE);
                            }
                        }
                    } else if ("-11".equals(status)) {
                        UIManger.signDialog(mContext, map);
                    } else {
                        Tip.tipshort(mContext, "获取教师叮嘱详情失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, true);
        method.start();
    }
    @SuppressWarnings("rawtypes")
    private void sendTeacherToldTip() {
        // The reminder uses the same account fields and content id as the detail request but
        // carries no poster type.
        SendTeacherToldTipRequest request = new SendTeacherToldTipRequest(userid,kidid, schoolid,appType,
                contentid,appKey, timeSpan, mobileSerialNum);
        HttpRequestMethod method = new HttpRequestMethod(mContext, request, new HttpRequest.onSuccesseListener<String>() {

            @Override
            public void isdone(String obj) {
                Map map = JSONUtils.fromJson(obj, Map.class);
                if (Apn.isSuccess(map)) {
                    Tip.tipshort(mContext,"提醒成功！" );
                    // The screen closes only on success; on failure it stays open so the reminder
                    // can be retried.
                    finish();
                } else {
                    Tip.tipshort(mContext, "提醒失败！");
                }
            }
        });
        method.start();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Renders one readteacheryesList entry per row, reading datas and inflater from ItemAdapter
     * and sharing the activity's imageLoader and options.
     */
    class ListTeacherAdapter extends ItemAdapter {
        public ListTeacherAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            ViewHolder holder;
            if (v == null) {
                // 第一次加载
                v = inflater.inflate(R.layout.teacher_told_detail_list_item, null);
                holder = new ViewHolder();
                holder.ivTeacherPhoto = (CircleImageView) v.findViewById(R.id.iv_teacher_touxiang);
                holder.tvTeacherName = (TextView) v.findViewById(R.id.tv_teacher_name);
                holder.tvTeacherTime = (TextView) v.findViewById(R.id.tv_teacher_time);
                // 保存首次加载结果
                v.setTag(holder);
            } else {
                // 重用
                holder = (ViewHolder) v.getTag();
            }
            // Each row shows PhotoUrl as the avatar, readName as the name and the Mobile value in
            // the field named tvTeacherTime.
            String url = MapUtil.getValueStr(datas.get(position), "PhotoUrl");
            imageLoader.displayImage("" + url, holder.ivTeacherPhoto, options);
            holder.tvTeacherName.setText(""+ MapUtil.getValueStr(datas.get(position), "readName"));
            holder.tvTeacherTime.setText(""+ MapUtil.getValueStr(datas.get(position), "Mobile"));
            return v;
        }

    }

    /**
     * Caches the three row views in the row's tag so a recycled convertView skips findViewById.
     */
    class ViewHolder {
        CircleImageView ivTeacherPhoto;
        TextView tvTeacherName;
        TextView tvTeacherTime;
    }
}

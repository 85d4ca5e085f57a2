/*
 * Shows the list of devices logged in to the current account and lets the user remove one. Setup
 * runs in a fixed order: initData loads ids and request parameters from preferences, initView
 * wires the list and its click handler, and initActivity sets the title and starts getData.
 * getData refills the shared listItem, which both the adapter and the click handler index by
 * position. An empty reply swaps the list for a lazily inflated empty-state view. A confirmed
 * removal sends deleteDevice and, once the server accepts it, closes the screen.
 */
package com.zalveno.ztkid.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalveno.ztkid.Constants;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.adapter.ItemAdapter;
import com.zalveno.ztkid.bean.DataRequestManager;
import com.zalveno.ztkid.dialog.AlertDialog;
import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.HttpRequest;
import com.zalveno.ztkid.net.HttpRequestMethod;
import com.zalveno.ztkid.net.request.GetDeviceListRequest;
import com.zalveno.ztkid.net.request.RemoveUserDeviceRequest;
import com.zalveno.ztkid.util.JSONUtils;
import com.zalveno.ztkid.util.MapUtil;
import com.zalveno.ztkid.util.Tip;
import com.zalveno.ztkid.util.UIManger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 设备列表页
 */

public class DeviceLisActivity extends CommonActivity {

    private static final String TAG = "DeviceLisActivity";

    /**
     * Filled once by initData and passed unchanged to both the list request and the removal
     * request; each holds "" when its preference is absent.
     */
    private String userid,kidid,schoolid,appType,appKey,timeSpan;
    private String mobileSerialNum;//手机序列号

    private ListView xlistView;
    private DeviceListAdapter deviceListAdapter;
    /**
     * Backing list shared with the adapter and the click listener; getData refills it in place so
     * both read the same rows.
     */
    private ArrayList<Map> listItem = new ArrayList<Map>();

    private ViewStub stubView;
    /**
     * Null until the stub is first inflated by showErrorView or hintErrorView; after that the same
     * view is only shown or hidden.
     */
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_lis);

        // initData must run first because getData, started from initActivity, builds its request
        // from the fields it sets. initView must come before initActivity so the list and adapter
        // exist when the reply arrives.
        initData();
        initView();
        initActivity();

    }

    @Override
    public void initView() {
        super.initView();
        xlistView = (ListView) findViewById(R.id.lv_device_list);
        stubView = (ViewStub) findViewById(R.id.emptyView);

        deviceListAdapter = new DeviceListAdapter(getApplicationContext());

        xlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            //删除设备
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                // Both values are read from the tapped row before the dialog opens, so the confirm
                // handler works on that row.
                final String deviceid = MapUtil.getValueStr(listItem.get(position),"id");
                final String loginStatus = MapUtil.getValueStr(listItem.get(position),"loginStatus");

                new AlertDialog(mContext).builder()
                        .setMsg(" 确定删除该设备？")
                        .setPositiveButton("确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A loginStatus of "1" makes the confirm button show a tip and
                                // send nothing; any other value, empty included, goes on to the
                                // removal request.
                                if("1".equals(loginStatus)){
                                    Tip.tipshort(mContext, "不能删除本机设备");
                                }else{
                                    deleteDevice(deviceid);//执行删除设备网络请求
                                }

                            }
                        }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();

            }
        });
    }

    @Override
    public void initData() {
        super.initData();

        // The stored kid index decides which child's ids are read: VAULE_KID is used if set, else
        // the VALUE_TAG value, else 0. For index 2, userid is read from the key VAULE_FAMILYID
        // with "2" appended.
        int vaule_tag = sp.readInt(Constants.VALUE_TAG,0);
        int kid = sp.readInt(Constants.VAULE_KID,vaule_tag);

        userid = sp.readString(Constants.VAULE_FAMILYID+kid,"");
        kidid = sp.readString(Constants.VAULE_KIDID+kid,"");
        schoolid = sp.readString(Constants.VALUE_SCHOOLID+kid,"") ;
        mobileSerialNum = sp.readString(Constants.MOBILESERIALNUMBER,"");

        // appType, appKey and timeSpan come from DataRequestManager, not preferences; timeSpan is
        // taken once here and reused by deleteDevice.
        DataRequestManager dataRequest = new DataRequestManager();
        appType = dataRequest.getAppType();
        appKey = dataRequest.getAppKey();
        timeSpan = dataRequest.getTimeSpan();
    }

    @Override
    public void initActivity() {
        super.initActivity();
        setBackTitleBarNoRight(getResources().getString(R.string.mine_deviceList));//标题
        /**
         * 网络请求
         */
        getData();

    }

    /**
     * 获取设备列表
     *
     */
    private void getData(){

        new HttpRequestMethod(mContext, new GetDeviceListRequest(schoolid, userid,kidid, appType,appKey,timeSpan,mobileSerialNum), new HttpRequest.onSuccesseListener<String>() {
            @Override
            public void isdone(String obj) {

                Map resultMap = JSONUtils.fromJson(obj, Map.class);
                // status is read up front so a "-11" reply can be handed to UIManger.signDialog;
                // any other non-success shows a failure tip.
                String status = MapUtil.getValueStr(resultMap, "status");
                try {
                    if (Apn.isSuccess(resultMap)) {

                        List<Map> userAccountDevices = MapUtil.getSafeMapWhenInteger((List<Map>)resultMap.get("userAccountDevices"));
                        // An empty result shows the empty-state view in place of the list.
                        if (userAccountDevices.size()>0) {
                            // The stub is inflated here if needed so later calls can toggle it.
                            // The list is then cleared and refilled in place, and the adapter is
                            // set again on each success.
                            hintErrorView();
                            listItem.clear();
                            listItem.addAll(userAccountDevices);
                            deviceListAdapter.setData(listItem);
                            xlistView.setAdapter(deviceListAdapter);
                        } else {
                            showErrorView();
                        }


                    } else if ("-11".equals(status)){
                        UIManger.signDialog(mContext, resultMap);
                    }else {
                        Tip.tipshort(mContext,"获取管理设备列表失败！");
                    }
                } catch (Exception e) {
                    // Any exception while reading the reply is only printed; no tip is shown.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 删除设备
     *
     */
    private void deleteDevice(String deviceid){

        new HttpRequestMethod(mContext, new RemoveUserDeviceRequest(schoolid, userid,kidid,deviceid, appType,appKey,timeSpan,mobileSerialNum), new HttpRequest.onSuccesseListener<String>() {
            @Override
            public void isdone(String obj) {

                Map resultMap = JSONUtils.fromJson(obj, Map.class);
                try {
                    if (Apn.isSuccess(resultMap)) {
                        Tip.tipshort(mContext, "删除设备成功！");
                        // A successful removal closes the screen instead of reloading the list; on
                        // failure the list stays as it is.
                        finish();
                    } else  {
                        Tip.tipshort(mContext,"删除设备失败！");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    class DeviceListAdapter extends ItemAdapter {

        public DeviceListAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder = null;
            if (convertView == null) {
                // A row view is inflated only when there is none to recycle. Its TextViews are
                // cached in a ViewHolder tag so recycled rows skip the findViewById lookups.
                convertView = inflater.inflate(R.layout.device_list_item,null);
                viewHolder = new ViewHolder();

                viewHolder.tv_device_name = (TextView) convertView.findViewById(R.id.tv_device_name);
                viewHolder.tv_device_time = (TextView) convertView.findViewById(R.id.tv_device_time);
                viewHolder.tv_device_info = (TextView) convertView.findViewById(R.id.tv_device_info);
                viewHolder.tv_mobileState = (TextView) convertView.findViewById(R.id.tv_mobileState);

                convertView.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            String mobileType = MapUtil.getValueStr(datas.get(position), "mobileType");
            // This local appType is the row's own value from the server and hides the activity
            // field of the same name.
            String appType = MapUtil.getValueStr(datas.get(position),"appType");
            String updateTime = MapUtil.getValueStr(datas.get(position),"updateTime");
            String mobileState = MapUtil.getValueStr(datas.get(position),"mobileState");

            // Only "0" shows the normal state; any other value, an empty one included, shows the
            // frozen label.
            if("0".equals(mobileState)){
                viewHolder.tv_mobileState.setText("正常");
            }else {
                viewHolder.tv_mobileState.setText("已冻结");
            }
            // Only "1" is labelled Android; every other value, empty included, is labelled iOS.
            if("1".equals(appType)){
                viewHolder.tv_device_name.setText("设备名称: "+ mobileType +" (Android设备)");
            }else {
                viewHolder.tv_device_name.setText("设备名称: "+ mobileType +" (iOS设备)");
            }

            viewHolder.tv_device_time.setText("最后一次登录时间: "+ updateTime);


            return convertView;
        }

    }

    class ViewHolder {

        TextView tv_device_name;
        TextView tv_device_time;
        TextView tv_device_info;
        TextView tv_mobileState;
    }



    /**
     * The first call inflates the stub, which puts its views into the activity's hierarchy so
     * empty_text can be found through findViewById, and sets the message. Later calls only switch
     * visibility.
     */
    private void showErrorView() {
        if (emptyView == null){
            emptyView = stubView.inflate();
            TextView emptyTxt = (TextView) findViewById(R.id.empty_text);
            emptyTxt.setText("当前暂无登录设备！");
        }
        emptyView.setVisibility(View.VISIBLE);
        xlistView.setVisibility(View.GONE);
    }

    /**
     * Inflates the stub too if needed so emptyView is non-null, then hides it and shows the list.
     */
    private void hintErrorView() {
        if (emptyView == null){
            emptyView = stubView.inflate();
        }
        emptyView.setVisibility(View.GONE);
        xlistView.setVisibility(View.VISIBLE);
    }

}

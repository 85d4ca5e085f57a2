/*
 * Shows one health-check record for the currently selected child. onCreate calls init first. init
 * binds the views, builds the image options, and fills the request fields from shared preferences,
 * a DataRequestManager and the "map" intent extra. getData then sends GetHealthDetailRequest built
 * from those fields, and its success callback parses the JSON reply into a Map and writes weight,
 * height, temperature, date, a computed BMI, a hand photo and a symptom grid into the views. A
 * "-11" status opens the sign dialog, and any other failed status shows a short tip.
 */
package com.zalveno.ztkid.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.zalveno.ztkid.Constants;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.adapter.HealthSymAdapter;
import com.zalveno.ztkid.bean.DataRequestManager;
import com.zalveno.ztkid.bean.HealthSym;
import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.HttpRequest;
import com.zalveno.ztkid.net.HttpRequestMethod;
import com.zalveno.ztkid.net.request.GetHealthDetailRequest;
import com.zalveno.ztkid.util.JSONUtils;
import com.zalveno.ztkid.util.MapUtil;
import com.zalveno.ztkid.util.Tip;
import com.zalveno.ztkid.util.UIManger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class HealthDetailActivity extends CommonActivity {

    /**
     * Request parameters, all filled by init before getData reads them; each preference read
     * passes "" as its default.
     */
    private String userid;
    private String kidid;
    private String schoolid;
    private String appKey;
    private String appType;
    private String timeSpan;
    private String mobileSerialNum;
    /**
     * Taken from the "AID" entry of the "map" intent extra and sent in the detail request.
     */
    private String healthId;

    TextView tv_bmi;
    TextView tv_date;
    TextView tv_height;
    TextView tv_weight;
    TextView tv_temperature;
    TextView tv_sj;
    GridView grid;
    ImageView iv;
    RelativeLayout re;
    /**
     * Built in init and used only for the hand photo, which is cached in memory and on disk.
     */
    private DisplayImageOptions options;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * init must run before getData, because the request is built from the fields that init fills.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_detail);
        init();
        getData();
    }

    /**
     * Any exception thrown while filling the views is caught and printed, so the views after the
     * failing step keep their layout defaults. One example is a NumberFormatException from
     * Double.parseDouble on a non-numeric weight or height.
     */
    private void getData() {
        new HttpRequestMethod(mContext,
                new GetHealthDetailRequest(userid, kidid, schoolid, healthId, appType, appKey, timeSpan, mobileSerialNum),
                new HttpRequest.onSuccesseListener<String>() {
                    public void isdone(String obj) {
                        // status is consulted only in the failure branch, where "-11" is singled
                        // out.
                        Map resultMap = JSONUtils.fromJson(obj, Map.class);
                        String status = MapUtil.getValueStr(resultMap, "status");
                        try {
                            if (Apn.isSuccess(resultMap)) {
                                String weight = MapUtil.getValueStr(resultMap, "weight");
                                String height = MapUtil.getValueStr(resultMap, "height");
                                String temperature = MapUtil.getValueStr(resultMap, "temperature");
                                String date = MapUtil.getValueStr(resultMap, "date");
                                String handDetection = MapUtil.getValueStr(resultMap, "handDetection");
                                String handDetectionTitle = MapUtil.getValueStr(resultMap, "handDetectionTitle");
                                tv_sj.setText(handDetectionTitle);
                                // An empty value shows "无" in place of a number with its unit;
                                // height and temperature below follow the same rule.
                                if("".equals(weight)){
                                    tv_weight.setText("无");
                                }else {
                                    tv_weight.setText(weight+"kg");
                                }
                                if("".equals(height)){
                                    tv_height.setText("无");
                                }else {
                                    tv_height.setText(height+"cm");
                                }
                                tv_date.setText(date);
                                if("".equals(temperature)){
                                    tv_temperature.setText("无");
                                }else {
                                    tv_temperature.setText(temperature + "℃");
                                }
                                // If either value equals "0" or "1" or is empty, "--" is shown. The single |
                                // evaluates both tests. Otherwise BMI is weight in kg divided by
                                // the square of height in metres.
                                if("1".equals(weight)|"1".equals(height)){
                                    tv_bmi.setText("--");
                                }else if("0".equals(weight)|"0".equals(height)|"".equals(weight)|"".equals(height)){
                                    tv_bmi.setText("--");
                                }else {
                                    // Height arrives in centimetres and is divided by 100 to get
                                    // metres. Example: weight "20" and height "110" give 20 / (1.1
                                    // × 1.1), about 16.528925.
                                    Double bmi = Double.parseDouble(weight)/(Double.parseDouble(height)/100*(Double.parseDouble(height)/100));
                                    // A result string longer than six characters is cut to its
                                    // first five, so the example above shows "16.52". A short
                                    // result such as "16.0" (weight 16, height 100) is shown
                                    // whole.
                                    if(bmi.toString().length()>6){
                                        tv_bmi.setText(bmi.toString().substring(0,5));
                                    }else {
                                        tv_bmi.setText(bmi.toString());
                                    }
                                }
                                // Prepending "" makes handUrl a non-null String; a null lookup
                                // would become the text "null".
                                String handUrl = "" + MapUtil.getValueStr(resultMap, "handUrl");
                                imageLoader.displayImage("" + handUrl, iv, options);
                                String meal = MapUtil.getValueStr(resultMap, "symptoms");
                                // symptoms holds JSON text of a HealthSym array. stringToArray
                                // returns an empty list when that text is empty or missing, so the
                                // adapter is not handed null from this path.
                                final List<HealthSym> list= stringToArray(meal,HealthSym[].class);
                                HealthSymAdapter healthSymAdapter = new HealthSymAdapter(HealthDetailActivity.this,list);
                                grid.setAdapter(healthSymAdapter);
                                // re is shown only when there are no symptom entries, and the grid
                                // is then hidden in its place.
                                if(list!=null&&list.size()!=0){
                                    re.setVisibility(View.GONE);
                                }else {
                                    re.setVisibility(View.VISIBLE);
                                    grid.setVisibility(View.GONE);
                                }

                                iv.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Only a non-empty URL opens the gallery, with this single
                                        // image at index 0.
                                        if(!TextUtils.isEmpty(handUrl)){
                                            ArrayList<String> imgurl=new ArrayList<String>();
                                            imgurl.add(handUrl);
                                            ImageDetailGalleryActivity.lanuch(HealthDetailActivity.this, 0, imgurl);
                                        }
                                    }
                                });
                            } else {
                                // "-11" passes the whole reply to UIManger.signDialog; every other
                                // failure status gets the generic tip.
                                if ("-11".equals(status)) {
                                    UIManger.signDialog(mContext, resultMap);
                                } else {
                                    Tip.tipshort(mContext, "获取健康数据失败");

                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }, true).start();
    }

    /**
     * s must be JSON text of an array of T. The returned list is fixed-size and backed by the
     * parsed array, so add and remove throw. Empty or missing text gives an empty list.
     */
    public static <T> List<T> stringToArray(String s, Class<T[]> clazz) {
        T[] arr = new Gson().fromJson(s, clazz);
        if (arr == null) {
            return Collections.emptyList();
        }
        return Arrays.asList(arr);
    }

    private void init() {
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(10))  //设置成圆角图片(圆角弧度10)
                .build();
        setBackTitleBarNoRight(HealthDetailActivity.this.getResources().getString(R.string.home_BabyHealthDetail));
        re = (RelativeLayout) findViewById(R.id.re);
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_height = (TextView) findViewById(R.id.tv_height);
        tv_weight = (TextView) findViewById(R.id.tv_weight);
        tv_temperature = (TextView) findViewById(R.id.tv_temperature);
        tv_bmi = (TextView) findViewById(R.id.tv_bmi);
        tv_sj = (TextView) findViewById(R.id.tv_sj);
        iv = (ImageView) findViewById(R.id.iv);
        grid = (GridView) findViewById(R.id.grid);

        // tag selects the active child: it is read from VAULE_KID, with VALUE_TAG's value as the
        // default. It is then appended to each per-child key, so tag 2 reads the family, kid and
        // school keys ending in "2".
        int value_tag = sp.readInt(Constants.VALUE_TAG, 0);
        int tag = sp.readInt(Constants.VAULE_KID, value_tag);
        userid = sp.readString(Constants.VAULE_FAMILYID + tag, "");
        kidid = sp.readString(Constants.VAULE_KIDID + tag, "");
        schoolid = sp.readString(Constants.VALUE_SCHOOLID + tag, "");
        // The serial number sits under one shared key, not a per-child one.
        mobileSerialNum = sp.readString(Constants.MOBILESERIALNUMBER, "");

        // appType, appKey and timeSpan come from a new DataRequestManager each time the screen is
        // created.
        DataRequestManager dataRequest = new DataRequestManager();
        appType = dataRequest.getAppType();
        appKey = dataRequest.getAppKey();
        timeSpan = dataRequest.getTimeSpan();
        Intent intent = getIntent();
        // The caller must put a Map under "map"; its "AID" entry becomes healthId.
        Map healthData =  (Map) intent.getSerializableExtra("map");
        String healthAid =MapUtil.getValueStr(healthData,"AID");
        healthId=healthAid;
    }

}

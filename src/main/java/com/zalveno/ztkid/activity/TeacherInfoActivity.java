/*
 * Shows the teachers of the selected child's class as a list, each row with photo, name and mobile
 * number, plus buttons to call or text that teacher. onCreate reads the child's ids from stored
 * preferences in initData. initActivity then creates the adapter and fires a single request. On
 * success, the response's data rows go into listItem and the adapter is attached to the list.
 * Calling needs CALL_PHONE: a row's call button requests it with code 111, and
 * onRequestPermissionsResult places the call once it is granted.
 */
package com.zalveno.ztkid.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.zalveno.ztkid.Constants;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.adapter.ItemAdapter;
import com.zalveno.ztkid.bean.DataRequestManager;
import com.zalveno.ztkid.dialog.MyDialog;
import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.HttpRequest;
import com.zalveno.ztkid.net.HttpRequestMethod;
import com.zalveno.ztkid.net.request.GetTeacherInfosRequest;
import com.zalveno.ztkid.util.JSONUtils;
import com.zalveno.ztkid.util.MapUtil;
import com.zalveno.ztkid.util.Tip;
import com.zalveno.ztkid.util.UIManger;
import com.zalveno.ztkid.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 班级老师页面
 */
public class TeacherInfoActivity extends CommonActivity {

    private ListView xlistView;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    /**
     * Rows of the response's data array, one map per teacher, read by the adapter through the
     * PhotoUrl, Name and Mobile keys.
     */
    private ArrayList<Map> listItem = new ArrayList<Map>();
    TeacherInfosAdapter myAdapter;


    /**
     * The first four request parameters are read per child in initData; appType, appKey and
     * timeSpan come from DataRequestManager.
     */
    private String userid;
    private String kidid;
    private String mobileSerialNum;
    private String schoolid;//学校id
    private String appType;
    private String appKey;
    private String timeSpan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_info);
        initData();
        initActivity();

        //头像设置
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.head_man) // 加载中显示的资源图片
                .showImageOnFail(R.mipmap.head_man) // 加载失败时显示的资源图片
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(0)).build();

    }

    @Override
    public void initData() {
        super.initData();
        int value_tag = sp.readInt(Constants.VALUE_TAG, 0);//值0位第一个小孩,值1为第二个
        // VAULE_KID is read first, falling back to VALUE_TAG and then to 0; for example, with only
        // VALUE_TAG stored as 1, tag is 1.
        int tag = sp.readInt(Constants.VAULE_KID, value_tag);//提取存值时，同一个孩子相同id

        // Per-child values sit under the constant key with the tag appended, so tag 1 reads
        // VAULE_FAMILYID followed by "1"; a missing entry gives an empty string.
        userid = sp.readString(Constants.VAULE_FAMILYID + tag, "");
        kidid = sp.readString(Constants.VAULE_KIDID + tag, "");
        schoolid = sp.readString(Constants.VALUE_SCHOOLID + tag, "");
        mobileSerialNum = sp.readString(Constants.MOBILESERIALNUMBER, "");//设备唯一码

        DataRequestManager dataRequest = new DataRequestManager();
        appType = dataRequest.getAppType();
        appKey = dataRequest.getAppKey();
        timeSpan = dataRequest.getTimeSpan();


    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void initActivity() {
        super.initActivity();
        setBackTitleBarNoRight(getResources().getString(R.string.home_TeacherInformation));

        xlistView = (ListView) findViewById(R.id.lv_teacher_info);
        // The adapter is created here but only set on the list once getData succeeds, so the list
        // shows no rows until then.
        myAdapter = new TeacherInfosAdapter(getApplicationContext());

        // The teacher list is fetched once per creation; onResume does not reload it.
        getData();
    }

    @Override
    public void initView() {
        super.initView();

    }

    /**
     * 获取幼儿园班级老师信息
     */
    private void getData() {
        // The listener runs when a response arrives, parses it as a JSON map and branches on its
        // status.
        new HttpRequestMethod(mContext, new GetTeacherInfosRequest(userid, kidid, schoolid, appType, appKey, timeSpan, mobileSerialNum),
                new HttpRequest.onSuccesseListener<String>() {

                    @Override
                    public void isdone(String obj) {
                        Map resultMap = JSONUtils.fromJson(obj, Map.class);

                        String status = MapUtil.getValueStr(resultMap, "status");
                        try {
                            if (Apn.isSuccess(resultMap)) {

                                List<Map> list = MapUtil.getSafeMapWhenInteger((List) resultMap.get("data"));

                                // Rows are appended to listItem rather than replacing it, then the
                                // adapter is attached.
                                listItem.addAll(list);
                                myAdapter.setData(listItem);
                                xlistView.setAdapter(myAdapter);

                            } else if ("-11".equals(status)) {
                                // Status "-11" passes the whole result to UIManger.signDialog; any
                                // other non-success status only shows a short toast.
                                UIManger.signDialog(mContext, resultMap);
                            } else {
                                Tip.tipshort(mContext, "获取教师列表失败");
                            }
                        } catch (Exception e) {
                            // An exception while reading the result, for example a data value that
                            // is not a list, is printed and the list stays empty.
                            e.printStackTrace();
                        }

                    }
                }, true).start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 111 matches the request from a row's call button; only grantResults[0], the
        // CALL_PHONE result, is checked, and a denial dials nothing.
        if (requestCode == 111) {
            // 请求权限时电话号码放在 permissions[1]
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.CALL");
                intent.setData(Uri.parse("tel:" + permissions[1]));
                startActivity(intent);
            }
        }
    }

    /**
     * 老师列表适配器
     */
    class TeacherInfosAdapter extends ItemAdapter {

        public TeacherInfosAdapter(Context context) {
            super(context);
        }

        /**
         * Inflates a fresh row for each position, fills it from datas.get(position), and stores
         * the position in both buttons' tags so their click handlers act on that row's teacher.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = inflater.inflate(R.layout.teacher_infos_list_item, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.teacherPhoto = (CircleImageView) view.findViewById(R.id.iv_teacher_touxiang);
            viewHolder.teacherName = (TextView) view.findViewById(R.id.tv_teacher_name);
            viewHolder.teacherTel = (TextView) view.findViewById(R.id.tv_teacher_tel);
            viewHolder.tel = (ImageView) view.findViewById(R.id.iv_tel);
            viewHolder.tel.setTag(position);
            viewHolder.message = (ImageView) view.findViewById(R.id.iv_message);
            viewHolder.message.setTag(position);

            view.setTag(viewHolder);

            // viewHolder1 is the same object that was just stored as the tag.
            ViewHolder viewHolder1 = (ViewHolder) view.getTag();


            String url = MapUtil.getValueStr(datas.get(position), "PhotoUrl");
            // 设置头像
            imageLoader.displayImage("" + url, viewHolder1.teacherPhoto, options);

            // Concatenating with "" shows a missing Name or Mobile as the text "null".
            viewHolder1.teacherName.setText("" + datas.get(position).get("Name"));
            viewHolder1.teacherTel.setText("" + datas.get(position).get("Mobile"));
            viewHolder1.tel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unboxes the Integer position set as the tag in getView.
                    int index = (int) v.getTag();
                    final String tel = "" + datas.get(index).get("Mobile");
                    // Nothing is dialed until the dialog's ok callback runs.
                    MyDialog dia = new MyDialog(mContext);
                    dia.setTitle("确定拨打" + datas.get(index).get("Name") + "老师的电话?");
                    dia.dialog.show();
                    dia.setMyDialogOnClick(new MyDialog.MyDialogOnClick() {
                        @Override
                        public void ok() {
                            // Without CALL_PHONE, API 23 and above request it with code 111,
                            // appending the number so onRequestPermissionsResult can dial after
                            // the grant; below 23 the tap returns without calling.
                            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                if (Build.VERSION.SDK_INT >= 23) {
                                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE, tel}, 111);
                                }
                                return;
                            } else {
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.CALL");
                                intent.setData(Uri.parse("tel:" + tel));
                                startActivity(intent);
                            }
                        }
                    });
                }
            });

            viewHolder1.message.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int index = (int) v.getTag();
                    MyDialog dia = new MyDialog(mContext);
                    dia.setTitle("确定给" + datas.get(index).get("Name") + "老师发送短信?");
                    dia.dialog.show();
                    dia.setMyDialogOnClick(new MyDialog.MyDialogOnClick() {
                        @Override
                        public void ok() {
                            // ACTION_SENDTO with an smsto: URI opens a messaging app addressed to
                            // the teacher's mobile rather than sending anything itself.
                            Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + datas.get(index).get("Mobile")));
                            startActivity(i);
                        }
                    });
                }
            });

            return view;
        }

    }

    /**
     * Rows are never reused, so this holder only gathers one row's view lookups.
     */
    class ViewHolder {
        CircleImageView teacherPhoto;//老师头像
        TextView teacherName;//老师名字
        TextView teacherTel;//老师电话
        ImageView tel;//拨打电话
        ImageView message;//发送短信
    }
}

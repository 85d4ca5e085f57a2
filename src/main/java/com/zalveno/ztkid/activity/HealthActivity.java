/*
 * Shows a child's latest health measurement (height, weight, temperature and a BMI with a weight
 * category) above a paged list of past records, all from one response. initData reads the account
 * ids and request parameters, and initActivity wires the views and makes the first request.
 * getData is then re-run from onResume, pull-to-refresh and load-more, which share the pagenum
 * field. Each response fills the summary and either replaces or extends listItem, which is handed
 * to the adapter. Rows open a detail screen, and rows of type "4" can be deleted by long press
 * after a confirmation dialog.
 */
package com.zalveno.ztkid.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalveno.ztkid.Constants;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.adapter.ItemAdapter;
import com.zalveno.ztkid.bean.DataRequestManager;
import com.zalveno.ztkid.dialog.MyDialog;
import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.HttpRequest;
import com.zalveno.ztkid.net.HttpRequestMethod;
import com.zalveno.ztkid.net.request.DeleteHealthRequest;
import com.zalveno.ztkid.net.request.GetHealthRequest;
import com.zalveno.ztkid.util.DateUtil;
import com.zalveno.ztkid.util.JSONUtils;
import com.zalveno.ztkid.util.MapUtil;
import com.zalveno.ztkid.util.Tip;
import com.zalveno.ztkid.util.UIManger;
import com.zalveno.ztkid.view.XListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Registered as the XListView listener, so pull gestures call onRefresh and onLoadMore here; both
 * change pagenum before calling getData.
 */
public class HealthActivity extends CommonActivity implements XListView.IXListViewListener{

    /*顶部*/
    private ImageView ivSend;

    private TextView tvTestTime;
    private TextView tvTestHigh;
    private TextView tvTestWeight;
    private TextView tvTestTemperature;
    private TextView tvBMI;

    private Button ivMedicineNote;

    private String appType;
    private String appKey;
    private String timeSpan;

    private String userid;
    private String kidid;
    private String schoolid;
    private String mobileSerialNum;

    /**
     * Rows asked for per request, sent along with pagenum in every GetHealthRequest.
     */
    private int pagesize = 20;
    /**
     * One-based page being fetched; getData copies it when sending so that late responses can be
     * checked against it.
     */
    private int pagenum = 1;

    private XListView xlistView;
    /**
     * Rows gathered over all loaded pages: replaced when page 1 returns rows, appended for later
     * pages; the row click listener reads its detail map from here by position.
     */
    private ArrayList<Map> listItem = new ArrayList<Map>();
    HealthAdapter myAdapter;

    private ViewStub stubView;
    /**
     * Null until showErrorView or hintErrorView first inflates the stub; kept afterwards because a
     * ViewStub can be inflated only once.
     */
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health);

        initData();
        initActivity();
    }

    @Override
    public void initData() {
        super.initData();

        int value_tag = sp.readInt(Constants.VALUE_TAG,0);
        // The selected-child index defaults to the VALUE_TAG value when VAULE_KID is absent; it is
        // appended to each key below so each child's ids sit under separate keys.
        int tag = sp.readInt(Constants.VAULE_KID,value_tag) ;

        userid = sp.readString(Constants.VAULE_FAMILYID + tag, "");
        kidid = sp.readString(Constants.VAULE_KIDID + tag, "");
        schoolid =  sp.readString(Constants.VALUE_SCHOOLID+tag,"");

        mobileSerialNum = sp.readString(Constants.MOBILESERIALNUMBER, "");

        // These three values are read once here and reused in every list and delete request of
        // this screen.
        DataRequestManager dataRequest = new DataRequestManager();
        appType = dataRequest.getAppType();
        appKey = dataRequest.getAppKey();
        timeSpan = dataRequest.getTimeSpan();
    }

    @Override
    protected void onResume(){
        super.onResume();

        // Runs each time the screen returns, for example after SendHealthActivity, from page 1.
        // On first start, initActivity has already requested once before this call.
        pagenum = 1;
        getData();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
    }

    @Override
    public void initActivity() {
        super.initActivity();

        setBackTitleRightBar(getResources().getString(R.string.home_BabyHealth));
        ivSend = (ImageView) findViewById(R.id.title_bar_right);
        // Opens the form for a new record; when it closes, onResume reloads page 1 so the new
        // entry shows.
        ivSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, SendHealthActivity.class);
                startActivity(intent);
            }
        });

        ivMedicineNote = (Button)findViewById(R.id.bt_medicine_note);
        ivMedicineNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, GetMedicineActivity.class);
                startActivity(intent);
            }
        });

        tvTestTime = (TextView)findViewById(R.id.tv_test_time);
        tvTestHigh = (TextView)findViewById(R.id.tv_test_high);
        tvTestWeight = (TextView)findViewById(R.id.tv_test_weight);
        tvTestTemperature = (TextView)findViewById(R.id.tv_test_temperature);
        tvBMI = (TextView)findViewById(R.id.tv_test_bmi);

        xlistView = (XListView) findViewById(R.id.lv_health);
        // Both gestures are on from the start; load-more is switched off once a page comes back
        // empty and on again when any page returns rows.
        xlistView.setPullRefreshEnable(true);
        xlistView.setXListViewListener(this);
        xlistView.setPullLoadEnable(true);

        // Built with the application context; the row click builds its Intent with
        // HealthActivity.this instead.
        myAdapter = new HealthAdapter(getApplicationContext());
        xlistView.setAdapter(myAdapter);

        // Only looked up here; inflation waits until the empty view is first needed.
        stubView = (ViewStub)findViewById(R.id.emptyView);

        getData();
    }

    @Override
    public void initView() {
        super.initView();
    }

    private void getData() {
        // Snapshot of the page this request is for, compared with the live pagenum when the
        // response arrives.
        final int page = pagenum;

        new HttpRequestMethod(mContext, new GetHealthRequest(userid, kidid, schoolid, pagenum, pagesize,
                appType, appKey, timeSpan, mobileSerialNum),
                new HttpRequest.onSuccesseListener<String>() {
                    @Override
                    public void isdone(String obj) {
                        // Drops a load-more response that is no longer current. Example: page 2 is
                        // requested, then a refresh sets pagenum to 1; when page 2 arrives, 2 > 1
                        // and 2 != 1, so only the load-more spinner is stopped. A page 1 response
                        // is never dropped here.
                        if (page > 1 && page != pagenum) {
                            xlistView.stopLoadMore();
                            return;
                        }
                        Map resultMap = JSONUtils.fromJson(obj, Map.class);
                        // Read before the success check because the failure branch needs it for
                        // the "-11" case.
                        String status = MapUtil.getValueStr(resultMap, "status");
                        try {
                            if (Apn.isSuccess(resultMap)) {
                                String weight = MapUtil.getValueStr(resultMap,"weight");
                                String height = MapUtil.getValueStr(resultMap,"height");
                                String temperature = MapUtil.getValueStr(resultMap,"temperature");
                                String date = MapUtil.getValueStr(resultMap,"date");
                                // The summary comes from top-level fields of the response,
                                // separate from the healthdataList rows.
                                tvTestTime.setText(date);

                                if("".equals(weight)) {
                                    tvTestWeight.setText("--");
                                }else{
                                    tvTestWeight.setText(weight + "Kg");
                                }

                                if("".equals(height)) {
                                    tvTestHigh.setText("--");
                                }else {
                                    tvTestHigh.setText(height + "CM");
                                }

                                if("".equals(temperature)) {
                                    tvTestTemperature.setText("--");
                                }else{
                                    tvTestTemperature.setText(temperature + "℃");
                                }

                                // BMI needs both values: weight in kg divided by the square of
                                // height in metres. Example: weight "20", height "110" gives 20 /
                                // (1.1 × 1.1) ≈ 16.5289, shown as "16.52(体重过轻)". A height of "0"
                                // gives Infinity, which reaches the last branch.
                                if("".equals(weight) || "".equals(height)) {
                                    tvBMI.setText("--");
                                }else{
                                    Double bmi = Double.parseDouble(weight)/(Double.parseDouble(height)/100*(Double.parseDouble(height)/100));
                                    // bmi = 体重/（身高*身高）  | bmi<18.5(体重过轻)，18.5≤bmi<24(体重正常)，24≤bmi<27(体重过重)，27≤bmi<30（轻度肥胖）
                                    //30≤bmi <35（中度肥胖），bmi≥35（重度肥胖）
                                    if(bmi < 18.5) {
                                        // Strings longer than six characters are cut to their
                                        // first five, which truncates rather than rounds:
                                        // "16.528925…" becomes "16.52", while a six-character
                                        // value such as "22.125" is kept whole.
                                        if(bmi.toString().length() > 6) {
                                            tvBMI.setText(bmi.toString().substring(0,5) + "(体重过轻)");
                                        }else {
                                            tvBMI.setText(bmi.toString() + "(体重过轻)");
                                        }
                                    }else if(18.5 <= bmi && bmi < 24){
                                        if(bmi.toString().length() > 6) {
                                            tvBMI.setText(bmi.toString().substring(0,5) + "(体重正常)");
                                        }else {
                                            tvBMI.setText(bmi.toString() + "(体重正常)");
                                        }
                                    }else if(24 <= bmi && bmi < 27) {
                                        if(bmi.toString().length() > 6) {
                                            tvBMI.setText(bmi.toString().substring(0,5) + "(体重过重)");
                                        }else {
                                            tvBMI.setText(bmi.toString() + "(体重过重)");
                                        }
                                    }else if(27 <=  bmi && bmi < 30) {
                                        if(bmi.toString().length() > 6) {
                                            tvBMI.setText(bmi.toString().substring(0,5) + "(轻度肥胖)");
                                        }else {
                                            tvBMI.setText(bmi.toString() + "(轻度肥胖)");
                                        }
                                    }else if(30 <= bmi && bmi < 35) {
                                        if(bmi.toString().length() > 6) {
                                            tvBMI.setText(bmi.toString().substring(0,5) + "(中度肥胖)");
                                        }else {
                                            tvBMI.setText(bmi.toString() + "(中度肥胖)");
                                        }
                                    }else{
                                        if(bmi.toString().length() > 6) {
                                            tvBMI.setText(bmi.toString().substring(0,5) + "(重度肥胖)");
                                        }else {
                                            tvBMI.setText(bmi.toString() + "(重度肥胖)");
                                        }
                                    }
                                }
                                List<Map> list = MapUtil.getSafeMapWhenInteger((List)resultMap.get("healthdataList"));


                                // A non-empty page 1 replaces all rows; any later page is
                                // appended, so rows grow by up to pagesize per load-more.
                                if (list.size() > 0) {
                                    if (page == 1) {
                                        listItem.clear();
                                        listItem.addAll(list);
                                        hintErrorView();
                                    } else {
                                        listItem.addAll(list);
                                    }

                                    // Turned back on here because an earlier empty page may have
                                    // switched load-more off.
                                    xlistView.setPullLoadEnable(true);
                                    xlistView.setPullRefreshEnable(true);

                                    myAdapter.setData(listItem);

                                }else {
                                    // For an empty later page the empty view shown here is hidden
                                    // again below, so the list stays visible with only load-more
                                    // turned off; for an empty page 1 the empty view stays up.
                                    xlistView.setPullLoadEnable(false);
                                    showErrorView();
                                }

                                // The stop call must match the gesture that started the request:
                                // stopRefresh for page 1, stopLoadMore otherwise.
                                if (page == 1) {
                                    // Page 1 invalidates the adapter, as its data was replaced;
                                    // later pages only notify a change.
                                    myAdapter.notifyDataSetInvalidated();
                                    xlistView.stopRefresh();
                                } else {
                                    myAdapter.notifyDataSetChanged();
                                    xlistView.stopLoadMore();

                                    hintErrorView();
                                }

                                String refreshTime = DateUtil.getCurrentDateTime();
                                // The header shows the time of the last successful load.
                                xlistView.setRefreshTime(refreshTime);

                            }else {
                                // Status "-11" is passed to UIManger.signDialog with the whole
                                // response; any other failure only shows a toast.
                                if ("-11".equals(status)) {
                                    UIManger.signDialog(mContext, resultMap);
                                } else {
                                    Tip.tipshort(mContext, "获取健康列表失败");
                                }
                                // Both are stopped because the failed request may have come from
                                // either gesture.
                                xlistView.stopRefresh();
                                xlistView.stopLoadMore();
                                // Gives back the increment made by onLoadMore, so the next
                                // load-more asks for the same page again. Example: page 3 fails,
                                // pagenum goes to 2, the next pull sends 3 again.
                                if (page > 1 && page == pagenum) {
                                    pagenum--;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }, true).start();
    }

    @Override
    public void onRefresh() {
        pagenum = 1;
        getData();
    }

    @Override
    public void onLoadMore() {
        // Incremented before the request, so pagenum already names the page being fetched.
        pagenum++;
        getData();
    }

    //表空显示

    private void showErrorView() {
        // Inflates on first use only; calling inflate on the same stub a second time would throw.
        if (emptyView == null) {
            emptyView = stubView.inflate();
        }
        // The text view lives in the inflated layout and is found through the activity once
        // inflated.
        TextView tvEmpty = (TextView)findViewById(R.id.empty_text);
        tvEmpty.setText("还未测量宝贝健康内容，快去测量吧！");
        emptyView.setVisibility(View.VISIBLE);
        xlistView.setVisibility(View.GONE);
    }
    private void hintErrorView() {
        // Inflates too if needed, so that later calls to showErrorView find emptyView already set.
        if (emptyView == null) {
            emptyView = stubView.inflate();
        }
        emptyView.setVisibility(View.GONE);
        xlistView.setVisibility(View.VISIBLE);
    }

    /**
     * Row views found once per inflated row and kept as the row's tag for reuse.
     */
    class ViewHolder{
        LinearLayout item_left;
        TextView date;
        TextView high;
        TextView weight;
        TextView temperature;
        TextView bmi;

        Button btZaiyuan;
    }

    class HealthAdapter extends ItemAdapter{

        public HealthAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            // A recycled convertView keeps its holder; only a new row is inflated and looked up.
            View v = convertView;
            final ViewHolder viewHolder;
            if(v == null) {
                v = inflater.inflate(R.layout.health_list_item,null);
                viewHolder = new ViewHolder();

                viewHolder.item_left = (LinearLayout)v.findViewById(R.id.item_left);
                // Set at inflation; for type "4" rows it is reset to the current position below,
                // and the long-press handler reads it.
                viewHolder.item_left.setTag(position);

                viewHolder.date = (TextView)v.findViewById(R.id.health_item_date);
                viewHolder.high = (TextView)v.findViewById(R.id.health_item_high);
                viewHolder.weight = (TextView)v.findViewById(R.id.health_item_weight);
                viewHolder.temperature = (TextView)v.findViewById(R.id.health_item_temperature);
                viewHolder.bmi = (TextView)v.findViewById(R.id.health_item_bmi);
                viewHolder.btZaiyuan =(Button)v.findViewById(R.id.bt_zaiyuan);

                v.setTag(viewHolder);

            }else{
                viewHolder = (ViewHolder)v.getTag();
            }

            // Even positions are white and odd ones light grey.
            if(position%2 == 0) {
                v.setBackgroundColor(Color.parseColor("#FFFFFF"));
            }else {
                v.setBackgroundColor(Color.parseColor("#EEEEEE"));
            }
            // Rows use the "AttendanceDate" key while the summary uses "date"; adding "" turns a
            // missing value into the text "null".
            viewHolder.date.setText(datas.get(position).get("AttendanceDate")+"");
            viewHolder.high.setText(datas.get(position).get("height") + ""); //cm
            viewHolder.weight.setText(datas.get(position).get("weight") + ""); //kg
            viewHolder.temperature.setText(datas.get(position).get("temperature") + ""); //℃

            String weight = datas.get(position).get("weight") + "";
            String height = datas.get(position).get("height") + "";
            // A value of "1", "0", "" or "null" in either field shows "--" instead of a BMI. The
            // non-short-circuit | still gives the same boolean result. Any other value is parsed
            // as a number.
            if("1".equals(weight)|"1".equals(height)) {
                viewHolder.bmi.setText("--");
            }else if("0".equals(weight)|"0".equals(height)){
                viewHolder.bmi.setText("--");
            }else if("".equals(weight)|"".equals(height)|"null".equals(weight)|"null".equals(height)){
                viewHolder.bmi.setText("--");
            }else {
                // Same formula as the summary, truncated the same way but with no category label.
                Double bmi = Double.parseDouble(weight)/(Double.parseDouble(height)/100*(Double.parseDouble(height)/100));
                if(bmi.toString().length() > 6) {
                    viewHolder.bmi.setText(bmi.toString().substring(0,5));
                }else {
                    viewHolder.bmi.setText(bmi.toString());
                }

            }
            String AttendanceType = datas.get(position).get("AttendanceType") + "";

            // Set again on each bind so the click uses this bind's position, not one from an
            // earlier use of a recycled row.
            viewHolder.item_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(HealthActivity.this,HealthDetailActivity.class);
                    intent.putExtra("map", (Serializable) (listItem.get(position)));
                    startActivity(intent);
                }
            });

            // Only AttendanceType "4" rows get the home label and long-press delete; other rows
            // get the school label and no long-press, as a recycled row may carry a home row's.
            if ("4".equals(AttendanceType) || AttendanceType == "4") {
                viewHolder.btZaiyuan.setText("家");
                viewHolder.btZaiyuan.setBackgroundResource(R.mipmap.icon_bg_home);

                viewHolder.item_left.setTag(position);
                viewHolder.item_left.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // Position taken from the tag set at this bind, rather than the position
                        // captured by the listener.
                        final int index = (Integer)view.getTag();

                        // The AID is taken when the press happens; removal later searches by it,
                        // not by index.
                        final String AID = MapUtil.getValueStr(datas.get(index), "AID");

                        // The dialog is shown before its callback is set; only ok() sends the
                        // delete.
                        final MyDialog dia = new MyDialog(mContext);
                        dia.setTitle("是否删除本条数据?");
                        dia.dialog.show();
                        dia.setMyDialogOnClick(new MyDialog.MyDialogOnClick() {
                            @Override
                            public void ok() {
                                // Sends the same ids and app parameters as the list request, plus
                                // the AID.
                                new HttpRequestMethod(mContext, new DeleteHealthRequest(userid, kidid, schoolid, appType, AID, appKey, timeSpan, mobileSerialNum),
                                        new HttpRequest.onSuccesseListener<String>() {
                                            @Override
                                            public void isdone(String obj) {
                                                Map resultMap = JSONUtils.fromJson(obj, Map.class);
                                                try {
                                                    if (Apn.isSuccess(resultMap)) {
                                                        Tip.tipshort(mContext, "删除成功！");
                                                        // Removes only the first entry whose AID matches the
                                                        // one captured at the press, then stops. String.valueOf
                                                        // turns a missing AID into "null".
                                                        for (Iterator<Map> iterator = datas.iterator(); iterator.hasNext(); ) {

                                                            if (String.valueOf(iterator.next().get("AID")).equals(AID)) {
                                                                iterator.remove();
                                                                break;
                                                            }
                                                        }
                                                        // Redraws the list without the removed row; nothing
                                                        // is reloaded from the server.
                                                        notifyDataSetChanged();
                                                    }else{
                                                        Tip.tipshort(mContext, "删除失败！");
                                                    }
                                                }catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }).start();
                            }
                        });
                        // Returning true consumes the long press, so releasing does not also fire
                        // the click and open the detail screen.
                        return true;
                    }
                });

            } else {
                viewHolder.btZaiyuan.setText("园");
                viewHolder.btZaiyuan.setBackgroundResource(R.drawable.bg_gray_border_circle);
                // Clears a listener a recycled row may carry from an earlier type "4" binding.
                viewHolder.item_left.setOnLongClickListener(null);
            }

            return v;
        }
    }

}

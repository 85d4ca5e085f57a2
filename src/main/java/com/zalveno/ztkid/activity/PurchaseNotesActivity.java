/*
 * Shows the current child's purchase records as a paged list, 10 per page, with pull-to-refresh
 * reloading page 1 and load-more fetching later pages. pagenum is shared state: onRefresh and
 * onLoadMore set it, getData snapshots it as page, and the response handler compares the two to
 * drop stale load-more replies. Successful pages replace or extend listItem and feed the nested
 * adapter, while empty results swap in an inflated empty view; failures go through stopOnFailure,
 * which also rolls pagenum back. Tapping a row opens its detail screen by id, and each row shows a
 * photo, name, time, two-decimal price and payment status.
 */
package com.zalveno.ztkid.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalveno.ztkid.Constants;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.adapter.ItemAdapter;
import com.zalveno.ztkid.bean.DataRequestManager;
import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.HttpRequest;
import com.zalveno.ztkid.net.HttpRequestMethod;
import com.zalveno.ztkid.net.request.GetPurchaseNotesRequest;
import com.zalveno.ztkid.util.DateUtil;
import com.zalveno.ztkid.util.JSONUtils;
import com.zalveno.ztkid.util.MapUtil;
import com.zalveno.ztkid.util.StringUtil;
import com.zalveno.ztkid.util.Tip;
import com.zalveno.ztkid.util.UIManger;
import com.zalveno.ztkid.view.CircleImageView;
import com.zalveno.ztkid.view.XListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PurchaseNotesActivity extends CommonActivity implements XListView.IXListViewListener {

    private XListView lvPurchaseNote;
    private ViewStub stubView;
    private View emptyView;

    private PurchaseNotesAdapter myAdapter;
    /**
     * Accumulates every loaded page: page 1 replaces the contents and later pages append, then the
     * list is handed to the adapter.
     */
    private ArrayList<Map> listItem = new ArrayList<Map>();
    private String userid, kidid, schoolid, appType, mobileSerialNum, appKey, timeSpan;

    /**
     * Two fixed decimals, e.g. price "12.5" shows as 12.50.
     */
    DecimalFormat df = new DecimalFormat("0.00");

    private int pagesize = 10;
    /**
     * Number of the page requested next; it starts at 1 and only onRefresh, onLoadMore and
     * stopOnFailure change it.
     */
    private int pagenum = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_notes);
        initData();
        initActivity();
        // The first page is loaded only here; after that, data changes only through
        // pull-to-refresh or load-more.
        getData();
    }

    @Override
    public void initData() {
        super.initData();
        int value_tag = sp.readInt(Constants.VALUE_TAG, 0);
        int kid = sp.readInt(Constants.VAULE_KID, value_tag);
        userid = sp.readString((Constants.VAULE_FAMILYID + kid), "");
        kidid = sp.readString((Constants.VAULE_KIDID + kid), "");
        schoolid = sp.readString((Constants.VALUE_SCHOOLID + kid), "");
        mobileSerialNum = sp.readString(Constants.MOBILESERIALNUMBER, "");

        DataRequestManager dataRequest = new DataRequestManager();
        appType = dataRequest.getAppType();
        appKey = dataRequest.getAppKey();
        timeSpan = dataRequest.getTimeSpan();
    }

    @Override
    public void initActivity() {
        super.initActivity();
        setBackTitleBarNoRight(mContext.getResources().getString(R.string.home_PurchaseNotes));

        lvPurchaseNote = (XListView) findViewById(R.id.lv_purchase_notes);
        lvPurchaseNote.setPullRefreshEnable(true);
        lvPurchaseNote.setXListViewListener(this);
        // Load-more stays off until a page returns rows.
        lvPurchaseNote.setPullLoadEnable(false);
        myAdapter = new PurchaseNotesAdapter(mContext);
        lvPurchaseNote.setAdapter(myAdapter);
        lvPurchaseNote.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the pull-to-refresh header
                if (position >= 1) {
                    // Tapping list position 3 opens the record at listItem index 2.
                    Map map = listItem.get(position - 1);
                    String ids = MapUtil.getValueStr(map, "id");
                    UIManger.startPurchaseNotesDetail(mContext, ids);
                }
            }
        });

        // The stub is not inflated here; the first show or hide call inflates it.
        stubView = (ViewStub) findViewById(R.id.emptyView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_back:
                finish();
                break;
            default:
                break;
        }
    }

    private void getData() {
        // Snapshot of the page this request is for, since pagenum may change before the reply
        // arrives.
        final int page = pagenum;
        HttpRequestMethod request = new HttpRequestMethod(mContext, new GetPurchaseNotesRequest(userid,
                kidid, schoolid, appType, pagenum, pagesize, appKey, timeSpan, mobileSerialNum), new HttpRequest.onSuccesseListener<String>() {
            @Override
            public void isdone(String obj) {
                // Example: load-more for page 3 is pending when a refresh sets pagenum to 1; page
                // 3's reply sees 3 != 1 and only stops the footer. Page 1 replies are never
                // dropped.
                if (page > 1 && page != pagenum) {
                    lvPurchaseNote.stopLoadMore();
                    return;
                }
                Map map = JSONUtils.fromJson(obj, Map.class);
                String status = MapUtil.getValueStr(map, "status");
                try {
                    if (Apn.isSuccess(map)) {
                        map = MapUtil.getSafeMapWhenInteger((Map) map.get("data"));
                        List<Map> list = MapUtil.getSafeMapWhenInteger((List) map.get("list"));
                        if (list.size() > 0) {
                            if (page == 1) {
                                listItem.clear();
                                listItem.addAll(list);
                            } else {
                                listItem.addAll(list);
                            }
                            lvPurchaseNote.setPullLoadEnable(true);
                            lvPurchaseNote.setPullRefreshEnable(true);
                            myAdapter.setData(listItem);
                        } else {
                            lvPurchaseNote.setPullLoadEnable(false);
                            showErrorView();
                        }

                        // Page 1 invalidates the adapter and ends the refresh; later pages notify
                        // a change, end load-more and make sure the list is visible again.
                        if (page == 1) {
                            myAdapter.notifyDataSetInvalidated();
                            lvPurchaseNote.stopRefresh();
                        } else {
                            myAdapter.notifyDataSetChanged();
                            lvPurchaseNote.stopLoadMore();
                            hintErrorView();
                        }
                        String currentDateTime = DateUtil.getCurrentDateTime();
                        lvPurchaseNote.setRefreshTime(currentDateTime);
                    } else if ("-11".equals(status)) {
                        UIManger.signDialog(mContext, map);
                        // Both failure branches end whichever indicator this page started through
                        // stopOnFailure.
                        stopOnFailure(page);
                    } else {
                        Tip.tipshort(mContext, mContext.getResources().getString(R.string.kid_online_purchase_notes_fail));
                        stopOnFailure(page);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, true);
        request.start();
    }

    @Override
    public void onRefresh() {
        // Refresh always restarts from page 1, whose reply replaces listItem.
        pagenum = 1;
        getData();
    }

    @Override
    public void onLoadMore() {
        // The page advances before the request; the response handler then reads the request's page
        // to choose between append and replace.
        pagenum++;
        getData();
    }

    /**
     * If page 3 fails while pagenum is still 3, pagenum drops to 2, so the next load-more asks for
     * page 3 again. If a refresh has already moved pagenum, it is left alone.
     */
    private void stopOnFailure(int page) {
        if (page == 1) {
            lvPurchaseNote.stopRefresh();
        } else {
            lvPurchaseNote.stopLoadMore();
            if (pagenum == page) {
                pagenum = page - 1;
            }
        }
    }

    private void showErrorView() {
        // ViewStub.inflate can run only once, so the inflated view is cached in emptyView. The
        // empty text is set on every call.
        if (emptyView == null) {
            emptyView = stubView.inflate();
        }
        // The empty text is looked up in the activity, which works only after the stub has been
        // inflated above.
        TextView emptyText = (TextView) findViewById(R.id.empty_text);
        emptyText.setText("你还没有开通记录哦！");
        emptyView.setVisibility(View.VISIBLE);
        lvPurchaseNote.setVisibility(View.GONE);
    }

    private void hintErrorView() {
        // Inflates the stub here too, so that emptyView is never null before its visibility is
        // set.
        if (emptyView == null) {
            emptyView = stubView.inflate();
        }
        emptyView.setVisibility(View.GONE);
        lvPurchaseNote.setVisibility(View.VISIBLE);
    }

    /**
     * Caches a row's child views on the row via setTag, so recycled rows skip the findViewById
     * lookups.
     */
    class ViewHolder {
        CircleImageView ivPhoto;
        TextView tvName;
        TextView tvTime;
        TextView tvMoney;
        TextView tvStatus;
    }

    /**
     * Binds rows from the inherited datas, filled through setData with listItem.
     */
    class PurchaseNotesAdapter extends ItemAdapter {

        public PurchaseNotesAdapter(Context context) {
            super(context);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder viewHolder;
            if (view == null) {
                // A row layout is inflated only when no recycled view is offered.
                view = inflater.inflate(R.layout.purchase_notes_list_item, null);
                viewHolder = new ViewHolder();

                viewHolder.ivPhoto = (CircleImageView) view.findViewById(R.id.iv_photo);
                viewHolder.tvName = (TextView) view.findViewById(R.id.tv_name);
                viewHolder.tvTime = (TextView) view.findViewById(R.id.tv_time);
                viewHolder.tvMoney = (TextView) view.findViewById(R.id.tv_money);
                viewHolder.tvStatus = (TextView) view.findViewById(R.id.tv_status);

                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            // The photo is requested through Glide on every bind, recycled rows included.
            Glide.with(PurchaseNotesActivity.this.mContext).load(MapUtil.getValueStr(datas.get(position), "PhotoUrl"))
                    .into(viewHolder.ivPhoto);
            viewHolder.tvName.setText(MapUtil.getValueStr(datas.get(position), "Name"));
            viewHolder.tvTime.setText(MapUtil.getValueStr(datas.get(position), "create_time"));
            String priceStr = MapUtil.getValueStr(datas.get(position), "price");
            // The money text is set only for a non-empty price, e.g. "8" shows as ￥8.00元.
            if (!StringUtil.isEmpty(priceStr)) {
                Double price = Double.parseDouble(priceStr);
                viewHolder.tvMoney.setText("￥" + df.format(price) + "元");
            }
            String payment = MapUtil.getValueStr(datas.get(position), "payment");
            // Payment "0", "1" and "2" each select their own status text and colour; any other
            // value sets neither.
            if ("0".equals(payment)) {
                viewHolder.tvStatus.setText(PurchaseNotesActivity.this.mContext.getResources().getString(R.string.kid_online_purchase_notes_no_pay));
                viewHolder.tvStatus.setTextColor(PurchaseNotesActivity.this.mContext.getResources().getColor(R.color.purchase_notes_no_pay));
            } else if ("1".equals(payment)) {
                viewHolder.tvStatus.setText(PurchaseNotesActivity.this.mContext.getResources().getString(R.string.kid_online_purchase_notes_pay));
                viewHolder.tvStatus.setTextColor(PurchaseNotesActivity.this.mContext.getResources().getColor(R.color.content_hint_text));
            } else if ("2".equals(payment)) {
                viewHolder.tvStatus.setText(PurchaseNotesActivity.this.mContext.getResources().getString(R.string.kid_online_purchase_notes_over_pay));
                viewHolder.tvStatus.setTextColor(PurchaseNotesActivity.this.mContext.getResources().getColor(R.color.content_hint_text));
            }
            return view;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

/*
 * Shows the principal mailbox messages for the child selected in preferences, fetched by an HTTP
 * request ten at a time. onResume and pull-to-refresh set pagenum to 1, and load-more increments
 * it, before getData sends a GetPrincipalMailRequest. The response handler merges the returned
 * rows into listItem and hands that list to the inner adapter. pagenum is shared between the
 * gestures and that handler, which compares it with the page captured at send time to discard
 * overtaken load-more replies and to undo a failed one. An empty view from a ViewStub takes the
 * list's place when page 1 comes back empty, and tapping a row opens its detail.
 */
package com.zalveno.ztkid.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.zalveno.ztkid.net.request.GetPrincipalMailRequest;
import com.zalveno.ztkid.util.DateUtil;
import com.zalveno.ztkid.util.JSONUtils;
import com.zalveno.ztkid.util.MapUtil;
import com.zalveno.ztkid.util.Tip;
import com.zalveno.ztkid.util.UIManger;
import com.zalveno.ztkid.view.CircleImageView;
import com.zalveno.ztkid.view.XListView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PrincipalMailActivity extends CommonActivity implements
        XListView.IXListViewListener {

    private String userid;
    private String kidid;
    private String schoolid;
    private String appType;
    private String appKey;
    private String timeSpan;
    private String mobileSerialNum;
    /**
     * Only the value "0" keeps the compose button visible in initActivity.
     */
    private String isGraduation;

    /**
     * Each request asks for ten items. pagenum starts at 1; onRefresh and onResume reset it.
     */
    private int pagesize = 10;
    private int pagenum = 1; // 第一页
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    private ImageButton imageButton;

    private DisplayImageOptions options;

    private ViewStub stubView;
    private View emptyView;
    private XListView xlistView;
    /**
     * Accumulates every page loaded since the last page-1 response; item clicks and the adapter
     * both read it.
     */
    private ArrayList<Map> listItem = new ArrayList<>();
    PrincipalMailAdapter myAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_news);
        initData();
        initActivity();
        // Built after initActivity but still before onResume issues the first request, so rows are
        // never drawn without it.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.head_man)
                .showImageOnFail(R.mipmap.head_man).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(0)).build();
    }

    @Override
    public void initData() {
        super.initData();
        // The child slot comes from VAULE_KID, falling back to the VALUE_TAG value. Each later key
        // is suffixed with that slot number, so slot 2 reads the keys ending in 2.
        int tagKid = sp.readInt(Constants.VALUE_TAG, 0);// 当前的家长孩子
        int tag = sp.readInt(Constants.VAULE_KID, tagKid);
        userid = sp.readString(Constants.VAULE_FAMILYID + tag, "");
        kidid = sp.readString(Constants.VAULE_KIDID + tag, "");
        schoolid = sp.readString(Constants.VALUE_SCHOOLID + tag, "");
        mobileSerialNum = sp.readString(Constants.MOBILESERIALNUMBER, "");
        isGraduation = sp.readString(Constants.VAULE_ISGRADUATION + tag, "");
        DataRequestManager dataRequest = new DataRequestManager();
        appType = dataRequest.getAppType();
        appKey = dataRequest.getAppKey();
        timeSpan = dataRequest.getTimeSpan();

    }

    /**
     * Requests data on every resume, the first included, from page 1.
     */
    @Override
    protected void onResume() {
        super.onResume();
        pagenum = 1;
        getData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void initActivity() {
        super.initActivity();
        setBackTitleRightBar(getResources().getString(R.string.home_DirectorLetter));

        imageButton = (ImageButton) findViewById(R.id.title_bar_right);
        imageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SendEmailActivity.class);
                startActivity(intent);
            }

        });
        if (!"0".equals(isGraduation)) {
            imageButton.setVisibility(View.GONE);
        }
        xlistView = (XListView) findViewById(R.id.lv_school_news);
        /**
         * 刷新，加载更多
         */
        xlistView.setPullRefreshEnable(true);
        xlistView.setXListViewListener(this);
        // Load-more stays off until a response returns a non-empty page.
        xlistView.setPullLoadEnable(false);
        myAdapter = new PrincipalMailAdapter(getApplicationContext());
        xlistView.setAdapter(myAdapter);


        xlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // 列表头占第 0 位
                if (position >= 1) {
                    EmailDetailActivity.lanuch(PrincipalMailActivity.this, listItem.get(position - 1));
                }
            }

        });

        stubView = (ViewStub) findViewById(R.id.emptyView);


    }

    @Override
    public void initView() {
        super.initView();
    }

    private void getData() {
        // Captures the page this request asks for, since pagenum may change before the response
        // arrives.
        final int page = pagenum;
        new HttpRequestMethod(mContext, new GetPrincipalMailRequest(userid,
                kidid, schoolid, appType, pagenum, pagesize, appKey,
                timeSpan, mobileSerialNum), new HttpRequest.onSuccesseListener<String>() {

            @Override
            public void isdone(String obj) {
                // A load-more response whose page is no longer pagenum has been overtaken by
                // another request and is discarded; page-1 responses are always handled. Example:
                // pagenum goes to 3, then a refresh sets it to 1, so the page-3 response only
                // stops the footer.
                if (page > 1 && page != pagenum) {
                    xlistView.stopLoadMore();
                    return;
                }
                Map resultMap = JSONUtils.fromJson(obj, Map.class);
                String status = MapUtil.getValueStr(resultMap, "status");
                try {
                    boolean success = Apn.isSuccess(resultMap);
                    if (success) {
                        List<Map> list = MapUtil.getSafeMapWhenInteger((List<Map>) resultMap.get("data"));
                        if (list.size() > 0) {
                            // Page 1 replaces the list; later pages append to it.
                            if (page == 1) {
                                listItem.clear();
                                listItem.addAll(list);
                                hintErrorView();
                            } else {
                                listItem.addAll(list);
                            }
                            // Both gestures are re-enabled once data exists.
                            xlistView.setPullLoadEnable(true);
                            xlistView.setPullRefreshEnable(true);
                            myAdapter.setData(listItem);
                        } else {
                            // An empty page disables load-more. For page 1 the empty view replaces
                            // the list, while for later pages the hintErrorView call below shows
                            // the list again.
                            xlistView.setPullLoadEnable(false);
                            showErrorView();
                        }

                        if (page == 1) {
                            // After a replacement the adapter is invalidated and the pull header
                            // reset; after an append the adapter is told of the change and the
                            // footer reset.
                            myAdapter.notifyDataSetInvalidated();
                            xlistView.stopRefresh();
                        } else {
                            myAdapter.notifyDataSetChanged();
                            xlistView.stopLoadMore();
                            hintErrorView();
                        }
                        String refreshTime = DateUtil.getCurrentDateTime();
                        xlistView.setRefreshTime(refreshTime);

                    } else {
                        xlistView.stopRefresh();
                        xlistView.stopLoadMore();
                        // A failed load-more rolls pagenum back so the next pull asks for the same
                        // page. If pagenum 3 fails it returns to 2, and the next onLoadMore
                        // requests 3 again.
                        if (page > 1 && page == pagenum) {
                            pagenum -= 1;
                        }
                        // Status "-11" goes to UIManger.signDialog with the whole result; other
                        // failures show a short toast.
                        if ("-11".equals(status)) {
                            UIManger.signDialog(mContext, resultMap);
                        } else {
                            Tip.tipshort(mContext, "获取园长信箱列表失败");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }, true).start();

    }

    class PrincipalMailAdapter extends ItemAdapter {

        public PrincipalMailAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.email_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.photo = (CircleImageView) convertView.findViewById(R.id.iv_photo);// 家长头像
                viewHolder.name = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
                viewHolder.date = (TextView) convertView.findViewById(R.id.tv_time);
                viewHolder.clock = (ImageView) convertView.findViewById(R.id.iv_kid_work_clock);// 家长回复信箱的提示
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Rows marked "1" show a fixed anonymous name and the default head image instead of
            // the sender's.
            String isAnonymity = MapUtil.getValueStr(datas.get(position), "isAnonymity");
            int tag_value = sp.readInt(Constants.VALUE_TAG, 0);
            int tag = sp.readInt(Constants.VAULE_KID, tag_value);

            // The avatar URL comes from the preference for the current child slot, not from the
            // row, so every non-anonymous row loads the same image.
            String url = sp.readString(Constants.VALUE_FAMILYPHOTOURL + tag, "");
            if ("1".equals(isAnonymity)) {
                viewHolder.name.setText("匿名");
                viewHolder.photo.setImageResource(R.mipmap.head_man);
            } else {
                viewHolder.name.setText(MapUtil.getValueStr(datas.get(position), "senderName"));
                imageLoader.displayImage(url + "", viewHolder.photo,
                        options);
            }
            String content = MapUtil.getValueStr(datas.get(position), "contents");
            try {
                // URLDecoder rejects a "%" not followed by two hex digits, so such signs are first
                // escaped to "%25". Example: "100% ok" becomes "100%25 ok" and decodes back to
                // "100% ok". "%41" is left alone and decodes to "A", and a "+" becomes a space.
                content = URLDecoder.decode(content.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            viewHolder.title.setText(content);
            viewHolder.date.setText(MapUtil.getValueStr(datas.get(position), "CreateTime"));
            String isread = MapUtil.getValueStr(datas.get(position), "isreadreply");
            // The value "1" in isreadreply shows the reply marker; anything else hides it.
            if ("1".equals(isread)) {
                viewHolder.clock.setVisibility(View.VISIBLE);
            } else {
                viewHolder.clock.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    class ViewHolder {
        CircleImageView photo;
        TextView name;
        TextView title;
        TextView date;
        ImageView clock;

    }

    @Override
    public void onRefresh() {
        // Starts over from page 1; the response then replaces listItem.
        pagenum = 1;
        getData();
    }

    @Override
    public void onLoadMore() {
        // Moves to the next page before requesting it; getData rolls this back if the request
        // fails.
        pagenum += 1;
        getData();
    }

    private void showErrorView() {
        if (emptyView == null) {
            emptyView = stubView.inflate();
        }
        ((TextView) findViewById(R.id.empty_text)).setText("还没有信箱内容，快去发布吧！");
        emptyView.setVisibility(View.VISIBLE);
        xlistView.setVisibility(View.GONE);
    }

    private void hintErrorView() {
        if (emptyView == null) {
            emptyView = stubView.inflate();
        }
        emptyView.setVisibility(View.GONE);
        xlistView.setVisibility(View.VISIBLE);
    }
}

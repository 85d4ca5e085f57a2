/*
 * Shows a list of entries for the current child's school, each with a round photo, a name and a
 * bound or unbound mark, and opens a detail screen for the tapped row. initData reads the ids and
 * credentials, and onResume calls getData every time the screen becomes visible, so the list
 * reloads after returning from the detail screen. getData replaces list with the response's "data"
 * and gives it to the adapter. Row clicks index that same list, so it has to match what the
 * adapter shows. onDestroy clears Glide's memory cache.
 */
package com.zalveno.ztkid.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.zalveno.ztkid.Constants;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.adapter.ItemAdapter;
import com.zalveno.ztkid.bean.DataRequestManager;
import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.HttpRequest;
import com.zalveno.ztkid.net.HttpRequestMethod;
import com.zalveno.ztkid.net.request.GetSignCardRequest;
import com.zalveno.ztkid.util.JSONUtils;
import com.zalveno.ztkid.util.MapUtil;
import com.zalveno.ztkid.util.Tip;
import com.zalveno.ztkid.util.UIManger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @description : 圈存卡设置
 */

public class SignCardActivity extends CommonActivity {

    private String userid, appType, appKey, timeSpan, schoolid, mobileSerialNum;
    /**
     * Replaced as a whole by each successful getData; starts empty, so no row can be clicked
     * before the first response.
     */
    private List<Map> list = new ArrayList<>();
    SignCardAdapter myAdapter;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_card);
        initData();
        initActivity();
    }

    @Override
    public void initData() {
        super.initData();
        int value_tag = sp.readInt(Constants.VALUE_TAG, 0);
        // Same tag chain as elsewhere: the VAULE_KID entry, then the VALUE_TAG entry, then 0; ids
        // are read from keys ending in that tag.
        int tag = sp.readInt(Constants.VAULE_KID, value_tag);
        userid = sp.readString(Constants.VAULE_FAMILYID + tag, "");
        schoolid = sp.readString(Constants.VALUE_SCHOOLID + tag, "");
        mobileSerialNum = sp.readString(Constants.MOBILESERIALNUMBER, "");
        DataRequestManager manager = new DataRequestManager();
        appType = manager.getAppType();
        appKey = manager.getAppKey();
        timeSpan = manager.getTimeSpan();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate, so the ids and adapter exist; it sends a new request on each
        // resume.
        getData();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the bitmaps Glide cached in memory for the row photos.
        Glide.get(mContext).clearMemory();
    }

    @Override
    public void initActivity() {
        super.initActivity();
        setBackTitleBarNoRight(getResources().getString(R.string.mine_transferCardSettings));
        listView = (ListView) findViewById(R.id.lv_sign_card);
        // Empty until getData supplies rows.
        myAdapter = new SignCardAdapter(mContext);
        listView.setAdapter(myAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // i is the row position; the row's map from list is passed to the detail screen.
                SignCardDetailActivity.lanuch(SignCardActivity.this, list.get(i));
            }
        });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Finishes when a click with the back button's id reaches this handler.
            case R.id.title_bar_back:
                finish();
                break;
        }
    }

    @Override
    public void initView() {
        super.initView();
    }


    private void getData() {
        new HttpRequestMethod(mContext, new GetSignCardRequest(userid, schoolid, appType, appKey, timeSpan, mobileSerialNum),
                new HttpRequest.onSuccesseListener<String>() {
                    @Override
                    public void isdone(String obj) {

                        Map resultMap = JSONUtils.fromJson(obj, Map.class);
                        String status = MapUtil.getValueStr(resultMap, "status");
                        // An exception while handling the data is printed, and the adapter keeps
                        // its previous rows.
                        try {
                            if (Apn.isSuccess(resultMap)) {
                                // The converted "data" list replaces list, so row clicks see the
                                // same rows the adapter now shows.
                                list = MapUtil.getSafeMapWhenInteger((List) resultMap.get("data"));
                                myAdapter.setData(list);
                                // Setting the adapter again makes the ListView rebuild its rows
                                // from the new data.
                                listView.setAdapter(myAdapter);
                            } else if ("-11".equals(status)) {
                                UIManger.signDialog(mContext, resultMap);
                            } else {
                                Tip.tipshort(mContext, "获取签到卡列表失败");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },true).start();
    }


    /**
     * Caches a row's child views so recycled rows skip findViewById.
     */
    class ViewHolder {
        ImageView photo;
        TextView name;
        TextView mark;
    }

    /**
     * inflater and datas come from ItemAdapter; datas is the list given in setData.
     */
    class SignCardAdapter extends ItemAdapter {

        public SignCardAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            final ViewHolder viewHolder;
            // A null view means no recycled row is available, so a new one is inflated and tagged
            // with its holder.
            if (view == null) {
                view = inflater.inflate(R.layout.sign_card_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.photo = (ImageView) view.findViewById(R.id.sign_card_item_photo);
                viewHolder.name =  (TextView) view.findViewById(R.id.sign_card_item_name);
                viewHolder.mark = (TextView) view.findViewById(R.id.sign_card_item_mark);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            // An empty or failed photo URL leaves the head_man placeholder.
            final String url = MapUtil.getValueStr(datas.get(i), "photoUrl");
            Glide.with(mContext)
                    .load(url)
                    .asBitmap()
                    .centerCrop()
                    .placeholder(R.mipmap.head_man)
                    .error(R.mipmap.head_man)
                    .into(new BitmapImageViewTarget(viewHolder.photo) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            viewHolder.photo.setImageDrawable(circularBitmapDrawable);
                        }
                    });
            viewHolder.name.setText(MapUtil.getValueStr(datas.get(i), "name"));

            // An empty cardNo string marks the entry as unbound, shown in time_text color; any
            // other value means bound, shown in main_color.
            final String cardstatus = MapUtil.getValueStr(datas.get(i), "cardNo");
            if ("".equals(cardstatus)) {
                viewHolder.mark.setText("未绑定");
                viewHolder.mark.setTextColor(getResources().getColor(R.color.time_text));
            } else {
                viewHolder.mark.setText("已绑定");
                viewHolder.mark.setTextColor(getResources().getColor(R.color.main_color));
            }
            return view;
        }
    }
}

/*
 * Lists the people who gave a like, taken from the serializable "zanList" extra of the launching
 * Intent. initData must run before initActivity, because the adapter is given zanList when it is
 * built. getView shows each entry's photo thumbnail, name and creation time, reusing row views
 * through a ViewHolder.
 */
package com.zalveno.ztkid.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.adapter.ItemAdapter;
import com.zalveno.ztkid.bean.GetThumbnail;
import com.zalveno.ztkid.util.MapUtil;
import com.zalveno.ztkid.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ZanListActivity extends CommonActivity {
    private ListView listview;
    private List<Map> zanList = new ArrayList<Map>();
    private DisplayImageOptions options;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private ImageView iv_back;
    private ZanListAdapter myAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_list);
        initData();
        initActivity();
        // Built after the adapter is set, but rows are drawn only after onCreate returns, so
        // options is ready when getView first uses it. head_man is shown while loading, for an
        // empty URI and on failure, and the radius of 0 adds no corner rounding.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.head_man).showImageForEmptyUri(R.mipmap.head_man)
                .showImageOnFail(R.mipmap.head_man).cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(0)).build();
    }

    @Override
    public void initData() {
        super.initData();
        // Replaces the field's initial empty list with the list carried in the Intent; the cast is
        // unchecked.
        zanList = (List<Map>) getIntent().getSerializableExtra("zanList");
    }

    @Override
    public void initActivity() {
        super.initActivity();
        setBackTitleBarNoRight(getResources().getString(R.string.home_ZanList));
        iv_back = (ImageButton) findViewById(R.id.title_bar_back);
        iv_back.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listview = (ListView) findViewById(R.id.lv_class_list);
        myAdapter = new ZanListAdapter(mContext);
        myAdapter.setData(zanList);
        listview.setAdapter(myAdapter);
    }

    @Override
    public void initView() {
        super.initView();
    }

    /**
     * Receives its rows through setData and reads them from datas by position.
     */
    class ZanListAdapter extends ItemAdapter {
        public ZanListAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder viewHolder;
            // A row is inflated only when no recycled view is offered; otherwise its ViewHolder
            // comes back from the tag set when it was created.
            if (view == null) {
                view = inflater.inflate(R.layout.zan_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.iv_zan_head = (CircleImageView) view.findViewById(R.id.iv_zan_head);
                viewHolder.tv_zan_name = (TextView) view.findViewById(R.id.tv_zan_name);
                viewHolder.tv_zan_time = (TextView) view.findViewById(R.id.tv_zan_time);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            String url = MapUtil.getValueStr(datas.get(position), "Photo");
            // The "Photo" value goes through the thumbnail helper, and appending "" below makes
            // the argument a String even if the helper returns null.
            url = GetThumbnail.getQiNiuThumbnail(url);
            imageLoader.displayImage(url + "", viewHolder.iv_zan_head, options);
            viewHolder.tv_zan_name.setText(MapUtil.getValueStr(datas.get(position), "Name"));
            viewHolder.tv_zan_time.setText(MapUtil.getValueStr(datas.get(position), "CreateTime"));
            return view;
        }
    }

    /**
     * Holds the three child views of one row, so findViewById runs once per inflated row instead
     * of on every bind.
     */
    class ViewHolder {
        CircleImageView iv_zan_head;
        TextView tv_zan_name;
        TextView tv_zan_time;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

/*
 * Shows the image buckets returned by AlbumHelper in a grid. When one is tapped, it opens
 * ImageGridActivity with that bucket's image list under the "imagelist" extra, then closes itself.
 * onCreate initialises the helper with the application context before initData asks it for the
 * bucket list, which the adapter then displays. When Bimp.isShare is true, the launching intent's
 * "model" value is passed on if it is "showclass" or "showmy"; otherwise no model is sent.
 */
package com.zalveno.ztkid.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zalveno.ztkid.R;
import com.zalveno.ztkid.adapter.ImageBucketAdapter;
import com.zalveno.ztkid.util.Bimp;
import com.zalveno.ztkid.view.AlbumHelper;
import com.zalveno.ztkid.view.ImageBucket;

import java.io.Serializable;
import java.util.List;

public class PhotoListActivity extends CommonActivity {
    /**
     * Static, so the decoded bitmap outlives this activity and is replaced each time initData
     * runs.
     */
    public static Bitmap bimap;
    AlbumHelper helper;
    public static final String EXTRA_IMAGE_LIST = "imagelist";
    ImageBucketAdapter adapter;// 自定义的适配器
    List<ImageBucket> dataList;
    GridView gridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_bucket);
        setBackTitleBarNoRight(getResources().getString(R.string.pop_album));
        helper = AlbumHelper.getHelper();
        helper.init(getApplicationContext());
        initData();
        initView();
    }

    @Override
    public void initData() {
        dataList = helper.getImagesBucketList(false);
        bimap = BitmapFactory.decodeResource(
                getResources(),
                R.mipmap.btn_paizhao);
    }


    @Override
    public void initView() {
        gridView = (GridView) findViewById(R.id.gridview);
        adapter = new ImageBucketAdapter(PhotoListActivity.this, dataList);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Read on every tap from the intent that started this screen.
                String shows = getIntent().getStringExtra("model");
                if (Bimp.isShare == true) {
                    // With sharing on, a model other than these two leaves the tap with no effect
                    // and the screen still open.
                    if (shows.equals("showclass")) {
                        Intent intent = new Intent(PhotoListActivity.this, ImageGridActivity.class);
                        intent.putExtra("model", "showclass");
                        // The cast only selects the Serializable overload of putExtra; the list's
                        // runtime class must implement Serializable or a ClassCastException is
                        // thrown here.
                        intent.putExtra(EXTRA_IMAGE_LIST,
                                (Serializable) dataList.get(position).imageList);
                        startActivity(intent);
                        finish();
                    } else if (shows.equals("showmy")) {
                        Intent intent = new Intent(PhotoListActivity.this, ImageGridActivity.class);
                        intent.putExtra("model", "showmy");
                        intent.putExtra(EXTRA_IMAGE_LIST,
                                (Serializable) dataList.get(position).imageList);

                        startActivity(intent);
                        finish();
                    }
                } else {
                    Intent intent = new Intent(PhotoListActivity.this, ImageGridActivity.class);
                    intent.putExtra(EXTRA_IMAGE_LIST,
                            (Serializable) dataList.get(position).imageList);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }
}

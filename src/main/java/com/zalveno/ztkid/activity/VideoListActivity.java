/*
 * Lists local MP4 videos in a grid and opens the tapped one in VideoItemActivity. initData starts
 * a SearchVideo thread that queries MediaStore for external videos and fills dataList away from
 * the main thread. When the cursor is done it posts message 1 to mHandler, which builds the
 * adapter on the main thread and attaches the click handler. dataList is written by the thread and
 * read by the handler after that message.
 */
package com.zalveno.ztkid.activity;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zalveno.ztkid.R;
import com.zalveno.ztkid.adapter.VideoDetailAdapter;
import com.zalveno.ztkid.util.VideoEntity;

import java.util.ArrayList;
import java.util.List;

/*
 * 类名    ：VideoListActivity
 * 功能说明 ：本地视频列表
 */

@SuppressLint("HandlerLeak")
public class VideoListActivity extends CommonActivity {
    public static final String EXTRA_VIDEO_LIST = "videolist";

    VideoDetailAdapter adapter;

    GridView gridView;
    /**
     * Filled by SearchVideo and handed to the adapter and click handler as the same list object.
     */
    private List<VideoEntity> dataList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_bucket);

        setBackTitleBarNoRight("视频");
        gridView = (GridView) findViewById(R.id.gridview);

        initData();
    }

    @Override
    public void initData() {
        // Querying the media provider can be slow, so it runs on a background thread rather than
        // in onCreate.
        new SearchVideo().start();
    }

    class SearchVideo extends Thread {
        public void run() {
            // When external storage is not mounted, nothing is queried and no message is sent, so
            // the grid gets no adapter.
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                Uri originalUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                ContentResolver cr = mContext.getContentResolver();
                Cursor cursor = cr.query(originalUri, null, null, null, null);
                if (cursor != null) {
                    // On an empty cursor moveToFirst leaves it after the last row, so the loop is
                    // skipped and an empty list is still posted.
                    cursor.moveToFirst();
                    while (cursor.isAfterLast() == false) {
                        String title = cursor.getString(cursor
                                .getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                        String data = cursor.getString(cursor
                                .getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                        long size = cursor.getLong(cursor
                                .getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                        long duration = cursor.getInt(cursor
                                .getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                        // The file path in data is passed in two argument positions of the entity.
                        VideoEntity bitmapEntity = new VideoEntity(title, data, size, data, duration);
                        // A substring test on the whole path: /sdcard/DCIM/a.mp4 is kept and
                        // /sdcard/b.3gp is skipped, but a mixed-case path such as a.Mp4 matches
                        // neither test.
                        if (data.contains("mp4") || data.contains("MP4")) {
                            dataList.add(bitmapEntity);
                        }
                        cursor.moveToNext();
                    }
                    if (cursor != null) {
                        cursor.close();
                        // Message 1 hands control to mHandler on the main thread, where view
                        // changes are allowed.
                        mHandler.sendEmptyMessage(1);
                    }
                }
            }

        }
    }

    private Handler mHandler = new Handler() {
        @SuppressLint("ShowToast")
        public void handleMessage(Message msg) {
            if (msg.what != 1)
                return;
            if (dataList == null)
                return;
            adapter = new VideoDetailAdapter(mContext, dataList);
            gridView.setAdapter(adapter);

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0,
                                        View arg1, int arg2, long arg3) {
                    if (dataList.size() != 0) {
                        Intent intent = new Intent(VideoListActivity.this,
                                VideoItemActivity.class);
                        String type = "video/*";
                        Uri uri = Uri.parse("file://" + dataList.get(arg2).getUri());
                        intent.setDataAndType(uri, type);
                        startActivity(intent);
                        finish();
                    }
                }

            });
        }
    };


}

/*
 * Pages through live camera streams, one per map, with each page holding its own LeChange play
 * window. Each window starts real-time RTSP playback using the shared token and the map's
 * monitorid, channel number and picture quality. A window is created in instantiateItem and
 * recorded in two lists. When the pager destroys a page, its window is torn down with stopAudio,
 * stopRecord, stopRtspReal and uninitPlayWindow, and des() runs the same teardown over the windows
 * still recorded. Touch gestures on a window are passed to it as scale and translate calls.
 */
package com.zalveno.ztkid.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lechange.opensdk.listener.LCOpenSDK_EventListener;
import com.lechange.opensdk.media.LCOpenSDK_PlayWindow;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.activity.KidOnlineLeChange2Activity;
import com.zalveno.ztkid.util.MapUtil;
import com.zalveno.ztkid.util.Mlog;
import com.zalveno.ztkid.view.LeChangeProgressDialog;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class KidOnlineAdapter extends PagerAdapter {

    private Context mContext;
    /**
     * Every live window is kept here for des(). destroyItem stops its page's window and
     * removes it.
     */
    List<LCOpenSDK_PlayWindow> list = new ArrayList<>();
    /**
     * Indexed by page position and filled with one null per page in the constructor, so
     * destroyItem can find a page's window by position; null means that position has no live
     * window.
     */
    List<LCOpenSDK_PlayWindow> list2 = new ArrayList<>();
    private List<Map> mData;
    /**
     * Access token passed to every playRtspReal call.
     */
    String token;

    public KidOnlineAdapter(Context context, List<Map> mlist, String tokens) {
        mContext = context;
        mData = mlist;
        token = tokens;
        for (Map s : mlist) {
            list2.add(null);
        }
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final View view = View.inflate(mContext, R.layout.kid_online_item, null);
        ViewGroup vgLiveWindowContent = (ViewGroup) view.findViewById(R.id.live_window_content);
        final LCOpenSDK_PlayWindow mPlayWin = new LCOpenSDK_PlayWindow();
        mPlayWin.initPlayWindow(mContext, vgLiveWindowContent, 0);
        final LeChangeProgressDialog mProgressDialog = (LeChangeProgressDialog) view.findViewById(R.id.live_play_load);
        // The loading indicator runs until onPlayBegan stops it.
        mProgressDialog.setStart(mContext.getString(R.string.common_loading));
        String monitorid = MapUtil.getValueStr(mData.get(position), "monitorid");
        String channelnumbers = MapUtil.getValueStr(mData.get(position), "channelnumber");
        // Both values go through Integer.parseInt, so an empty or non-numeric channelnumber or
        // picquality throws NumberFormatException and the page is not created.
        int channelnumber = Integer.parseInt(channelnumbers);
        String picqualitys = MapUtil.getValueStr(mData.get(position), "picquality");
        int picquality = Integer.parseInt(picqualitys);
        String name = MapUtil.getValueStr(mData.get(position), "name");
        TextView tvTitle = (TextView) view.findViewById(R.id.title_bar_title);
        // An empty name falls back to the default live title resource.
        if ("".equals(name)) {
            tvTitle.setText(mContext.getResources().getString(R.string.home_GardenLive));
        } else {
            tvTitle.setText(name);
        }
        ImageButton ivBack = (ImageButton) view.findViewById(R.id.title_bar_back);
        ivBack.setImageResource(R.mipmap.nav_btn_back);
        // The back button finishes the hosting activity, so the context must be a
        // KidOnlineLeChange2Activity or the cast throws when the button is tapped.
        ivBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ((KidOnlineLeChange2Activity) mContext).finish();
            }
        });
        mPlayWin.playRtspReal(token, monitorid, channelnumber, picquality);
        mPlayWin.setWindowListener(new LCOpenSDK_EventListener() {
            @Override
            public void onStreamCallback(int windowid, byte[] bytes, int i) {
                try {
                    // Each stream chunk is appended to streamCallback.ts in the app's files
                    // directory. Append mode makes the file keep growing across chunks and pages,
                    // and the finally block closes the stream even when the write fails.
                    String streampath = mContext.getFilesDir().getPath() + "/streamCallback.ts";
                    FileOutputStream fout = new FileOutputStream(streampath, true);
                    try {
                        fout.write(bytes);
                    } finally {
                        fout.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPlayBegan(int windowid) {
                // Playback has started, so the loading indicator is stopped.
                mProgressDialog.setStop();
            }

            @Override
            public void onZooming(int windowid, float dScale) {
                // The pinch scale is applied directly to the window.
                mPlayWin.doScale(dScale);
            }

            @Override
            public void onZoomBegin(int windowid) {
                super.onZoomBegin(windowid);
            }

            @Override
            public void onZoomEnd(int windowid, ZoomType eType) {
                super.onZoomEnd(windowid, eType);
            }

            @Override
            public boolean onSlipBegin(int windowid, Direction enDir, float dx, float dy) {
                // Slip gestures pan the picture by translating the window.
                mPlayWin.doTranslate(dx, dy);
                return false;
            }

            @Override
            public void onSlipping(int windowid, Direction enDir, float prex, float prey, float dx, float dy) {
                mPlayWin.doTranslate(prex, prey);
            }

            @Override
            public void onSlipEnd(int windowid, Direction enDir, float dx, float dy) {
                mPlayWin.doTranslate(dx, dy);
            }
        });
        // Turns on the gesture callbacks above for this window.
        mPlayWin.openTouchListener();
        list.add(mPlayWin);
        // The null slot at this position is replaced in place, which keeps list2 aligned with the
        // pages: with 4 pages, creating page 2 removes index 2 and inserts at 2, so the size stays
        // 4.
        list2.remove(position);
        list2.add(position,mPlayWin);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view is detached and its play window is stopped and released.
        container.removeView((View) object);
        // A page with no recorded window is skipped.
        LCOpenSDK_PlayWindow win = list2.get(position);
        if (win != null) {
            // The four teardown calls share one try, so if one throws, the rest are skipped but
            // the window is still removed from both lists below.
            try {
                win.stopAudio();
                win.stopRecord();
                win.stopRtspReal();
                win.uninitPlayWindow();
            } catch (Exception e) {
                e.printStackTrace();
                Mlog.d(e.toString());
            }
            // Removing the window from list keeps des() from stopping it again, and the null slot
            // lets a later instantiateItem at this position record a new window.
            list.remove(win);
            list2.set(position, null);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Tears down every window still in list, each in its own try so one failure does not stop the
     * rest; list itself is not emptied.
     */
    public void des(){
        for (LCOpenSDK_PlayWindow s:list){
            try{
                s.stopAudio();//停止音频播放
                s.stopRecord();//停止录像
                s.stopRtspReal();//关闭视频播放
                s.uninitPlayWindow();//释放播放窗口
            }catch (Exception e){
                e.printStackTrace();
                Mlog.d(e.toString());
            }
        }
    }
}

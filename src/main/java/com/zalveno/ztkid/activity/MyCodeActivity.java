/*
 * Shows a QR code fetched from the server for the selected kid, with a 60-second expiry countdown
 * on the button below it. onCreate builds the views and starts the first fetch. getCode reads the
 * stored ids, makes the request on a worker thread and hands the raw response to the main-thread
 * handler, which parses it and draws the code. The worker also starts a Timer whose ticks run on
 * the UI thread and share recLen, clickable, timer and task with the click listener. onDestroy
 * stops any running timer.
 */
package com.zalveno.ztkid.activity;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.zalveno.ztkid.Constants;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.bean.DataRequestManager;
import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.request.MyCodeRequest;
import com.zalveno.ztkid.util.Mlog;
import com.zalveno.ztkid.util.SpUtil;

import io.github.xudaojie.qrcodelib.zxing.encoding.EncodingHandler;

import java.util.Timer;
import java.util.TimerTask;

import mabeijianxi.camera.util.Log;

import org.json.JSONObject;

public class MyCodeActivity extends CommonActivity {
    ImageView iv;
    ProgressDialog pro;
    Button login_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_code_activity);

        initView2();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops the per-second ticks, which would otherwise keep updating the button
        // after the screen is gone.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    private void initView2() {
        iv = (ImageView) findViewById(R.id.iv_code);
        login_btn = (Button) findViewById(R.id.login_btn);
        setBackTitleRightBar("我的二维码");
        // The title bar is set up with a right button, but this screen has no use for it, so it is
        // hidden.
        findViewById(R.id.title_bar_right).setVisibility(View.GONE);
        findViewById(R.id.title_bar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The first fetch runs at once; clickable is still false, so button taps do nothing until
        // this fetch either counts down or fails.
        getCode();
        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clickable starts false and turns true only when a countdown ends or a request
                // fails, so taps during a request or countdown, or before the first one, do nothing.
                if (clickable) {
                    clickable = false;
                    getCode();
                }
            }
        });
    }

    private void getCode() {
        final SpUtil sp = new SpUtil(this);
        // The selected kid's index comes from VAULE_KID, falling back to VALUE_TAG and then 0. It
        // is appended to each key, so with tag 2 the family id is read from VAULE_FAMILYID + 2.
        // Missing entries become empty strings and are sent as they are.
        int value_tag = sp.readInt(Constants.VALUE_TAG, 0);
        int tag = sp.readInt(Constants.VAULE_KID, value_tag);
        final String userid = sp.readString(Constants.VAULE_FAMILYID + tag, "");
        final String kidid = sp.readString(Constants.VAULE_KIDID + tag, "");
        final String schoolid = sp.readString(Constants.VALUE_SCHOOLID + tag, "");
        sp.readString(Constants.MOBILESERIALNUMBER, "");

        final DataRequestManager dataRequest = new DataRequestManager();
        final String appType = dataRequest.getAppType();
        final String appKey = dataRequest.getAppKey();
        final String timeSpan = dataRequest.getTimeSpan();
        dataRequest.getMobileType();
        // A new dialog is made for each fetch and kept in pro, so the handler or the failure path
        // can dismiss the one currently showing.
        pro = new ProgressDialog(this);
        pro.setMessage("加载中...");
        pro.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // This blocking network call runs off the main thread. If it throws, no
                    // countdown starts, the dialog is dismissed and refreshing becomes possible.
                    String res = Apn.httpConnection(new MyCodeRequest(appType, appKey, timeSpan, userid, schoolid, kidid));
                    Mlog.d("--->res", res);
                    Message message = new Message();
                    message.what = 1;
                    message.obj = res;
                    // The response goes through handler so JSON parsing and the ImageView update
                    // happen on the main thread.
                    handler.sendMessage(message);
                    clickable = false;
                    // Counts down once per second; when expired, refreshing becomes possible again
                    task =
                            new TimerTask() {
                                @Override
                                public void run() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            recLen--;
                                            login_btn.setText(recLen + "s后二维码过期");
                                            // recLen starts at 60, so the ticks show 59 down to 0.
                                            // The 61st tick takes it to -1, which turns refreshing
                                            // back on, stops the timer, replaces the text and
                                            // resets recLen to 60 for the next fetch.
                                            if (recLen < 0) {
                                                clickable = true;
                                                timer.cancel();
                                                task.cancel();
                                                login_btn.setText("点击刷新二维码");
                                                recLen = 60;
                                            }
                                        }
                                    });
                                }
                            };

                    // The countdown starts after any response, whatever its status. The first tick
                    // comes one second after scheduling and then once every second.
                    timer = new Timer();
                    timer.schedule(task, 1000, 1000);
                } catch (Exception e) {
                    Mlog.d("---e", e.toString());
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (pro != null) {
                                pro.dismiss();
                            }
                            clickable = true;
                        }
                    });
                }
            }
        }).start();

    }

    /**
     * Seconds left before the shown code is treated as expired. It is changed only on the UI
     * thread by the timer ticks.
     */
    int recLen = 60;
    Timer timer;
    TimerTask task;
    boolean clickable = false;

    /**
     * The handler is created while the activity is constructed, so it is bound to the main looper
     * and handleMessage runs on the UI thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // On success the dialog is dismissed here, when a what == 1 message arrives.
                if (pro != null) {
                    pro.dismiss();
                }

                String strGson = (String) msg.obj;
                try {
                    JSONObject jsonObject = new JSONObject(strGson);
                    String[] status = {jsonObject.getString("status")};
                    // Only status "0" draws a code. Any other status, or JSON that fails to parse,
                    // leaves the previous image in place while the countdown still runs.
                    if (("0").equals(status[0])) {
                        String data = jsonObject.getString("data");
                        JSONObject jsonObject2 = new JSONObject(data);
                        String url = jsonObject2.getString("url");
                        // The url from the nested data object is encoded as a 400-pixel QR bitmap.
                        Bitmap qrCodeBitmap = EncodingHandler.createQRCode(url, 400);
                        iv.setImageBitmap(qrCodeBitmap);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("---e", e.toString());
                }
            }
        }
    };

}

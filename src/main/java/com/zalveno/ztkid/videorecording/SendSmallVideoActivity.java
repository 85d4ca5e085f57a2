/*
 * Lets the user write text for a recorded video, choose whether to also sync it to a second
 * target, and publish it. The module extra picks the target: "showclass" posts a ShareRequest and
 * "showmy" posts a ShareGrowthRequest; it also sets the labels and the sync code. Sending runs
 * UpHead, which shows a progress dialog, uploads the file in the background, and waits on a latch
 * for the upload callback before it posts the share request. On success it deletes the temp files,
 * clears the static Bimp state, and broadcasts close and refresh actions.
 */
package com.zalveno.ztkid.videorecording;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zalveno.ztkid.Constants;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.bean.DataRequestManager;
import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.request.ShareGrowthRequest;
import com.zalveno.ztkid.net.request.ShareRequest;
import com.zalveno.ztkid.util.Bimp;
import com.zalveno.ztkid.util.FileUtils;
import com.zalveno.ztkid.util.JSONUtils;
import com.zalveno.ztkid.util.QiNiuUploadUtil;
import com.zalveno.ztkid.util.SpUtil;
import com.zalveno.ztkid.util.Tip;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class SendSmallVideoActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView tv_cancel;
    private TextView tv_send;
    private EditText et_send_content;
    private ImageView iv_video_screenshot;
    private LinearLayout ll_tongbu;
    private ImageView iv_tongbu;
    private TextView tv_tongbu;
    private TextView tv_send_class;

    private Context mContext;
    private String videoScreenshot;
    private String videoUri;
    private String module;
    private String appType;
    private String appKey;
    private String timeSpan;
    private String mobileSerialNum;
    private ProgressDialog progressDialog;
    /**
     * Sync code sent with the request: "0" when sync is off, "5" when it is on in the class
     * module, and "4" when it is on in the growth module. It always changes together with
     * isTongbu.
     */
    private String toWhereType = "0";
    private boolean isTongbu = false;//默认不同步
    private String userid;
    private String kidid;
    private String schoolid;
    /**
     * Must exist before initData runs, because initData reads the user, kid and school ids through
     * it.
     */
    protected SpUtil sp ;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 23) {
            getWindow().getDecorView().setSystemUiVisibility(9216);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        mContext = this;
        sp = new SpUtil(mContext);
        // Order matters: initEvent calls module.equals, and module is set only in initData, so
        // swapping the two calls would throw a NullPointerException.
        initView();
        initData();
        initEvent();
    }

    private void initEvent() {
        tv_cancel.setOnClickListener(this);
        tv_send.setOnClickListener(this);
        et_send_content.setOnClickListener(this);
        iv_video_screenshot.setOnClickListener(this);
        ll_tongbu = (LinearLayout) findViewById(R.id.ll_tongbu);
        ll_tongbu.setOnClickListener(this);
        iv_tongbu = (ImageView) findViewById(R.id.iv_tongbu);
        tv_tongbu = (TextView) findViewById(R.id.tongbu_txt);
        tv_send_class = (TextView)findViewById(R.id.tv_send_class);
        // Any other module value keeps the layout's default texts. Sync taps then do nothing, and
        // sending ends with a null result and the failure toast.
        if (module.equals("showclass")) {
            tv_tongbu.setText(getResources().getString(R.string.home_SynchronizedToGrowthDiary));
            tv_send_class.setText(getResources().getString(R.string.home_ReleaseClassCircle));
        } else if (module.equals("showmy")) {
            tv_tongbu.setText(getResources().getString(R.string.home_SynchronizedToTheClassCircle));
            tv_send_class.setText(getResources().getString(R.string.home_ReleaseGrowthDiary));
        }
    }

    private void initData() {
        // The selected kid index comes from VAULE_KID, which falls back to VALUE_TAG and then to
        // 0. The index is appended to each id key, so kid 2 reads VAULE_FAMILYID + "2".
        int valueTag = sp.readInt(Constants.VALUE_TAG, 0);
        int kid = sp.readInt(Constants.VAULE_KID, valueTag);
        //获取userid--->(VAULE_FAMILYID+kid)
        //获取kidid--->(VAULE_KIDID+kid)
        userid = sp.readString(Constants.VAULE_FAMILYID + kid, "");
        kidid = sp.readString(Constants.VAULE_KIDID + kid, "");
        //获取schoolid--->(VALUE_SCHOOLID+kid)
        schoolid =  sp.readString(Constants.VALUE_SCHOOLID + kid, "");
        mobileSerialNum = sp.readString(Constants.MOBILESERIALNUMBER, "");

        // appType, appKey and timeSpan are read once here, so every send from this screen reuses
        // the same timeSpan.
        DataRequestManager dataRequest = new DataRequestManager();
        appType = dataRequest.getAppType();
        appKey = dataRequest.getAppKey();
        timeSpan = dataRequest.getTimeSpan();

        Intent intent = getIntent();
        videoUri = intent.getStringExtra("video_uri");
        videoScreenshot = intent.getStringExtra("video_screenshot");
        module = intent.getStringExtra("module"); //发成长日记的模块--》模块\小视频时带过来
        Bitmap bitmap = BitmapFactory.decodeFile(videoScreenshot);
        iv_video_screenshot.setImageBitmap(bitmap);
        et_send_content.setHint(getResources().getString(R.string.home_RecordTheGrowthOfEachBabysMoment));
        // Resets the shared list to hold only this video and drops entries left by earlier
        // screens.
        Bimp.drr.clear();
        Bimp.drr.add(videoUri);
    }

    private void initView() {
        setContentView(R.layout.smallvideo_text_edit_activity);
        tv_cancel = (TextView)findViewById(R.id.tv_cancel);
        tv_send = (TextView)findViewById(R.id.tv_send);
        et_send_content = (EditText)findViewById(R.id.et_send_content);
        iv_video_screenshot = (ImageView)findViewById(R.id.iv_video_screenshot);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_tongbu: //同步到成长日记||班级圈
                // Each tap flips isTongbu, the code and the radio icon. In "showclass" the first
                // tap sets "5" with the checked icon, and a second tap restores "0".
                if (module.equals("showclass")) {
                    if(!isTongbu){
                        isTongbu = true;
                        toWhereType = "5";
                        iv_tongbu.setImageResource(R.mipmap.redio_pre);
                    }else{
                        isTongbu = false;
                        toWhereType = "0";
                        iv_tongbu.setImageResource(R.mipmap.redio);
                    }

                } else if (module.equals("showmy")) {

                    if(!isTongbu){
                        isTongbu = true;
                        toWhereType = "4";
                        iv_tongbu.setImageResource(R.mipmap.redio_pre);
                    }else{
                        isTongbu = false;
                        toWhereType = "0";
                        iv_tongbu.setImageResource(R.mipmap.redio);
                    }
                }

                break;
            case R.id.tv_cancel:
                hesitate();
                break;
            case R.id.tv_send:
                // A new task instance is made per tap, because an AsyncTask can execute only once.
                new UpHead().execute();
                break;
            case R.id.iv_video_screenshot:
                startActivity(new Intent(this, VideoPlayerActivity.class).putExtra("path",videoUri));
                break;
            default:
                break;
        }
    }
    @Override
    public void onBackPressed() {
        hesitate();
    }
    private AlertDialog dialog;
    private void hesitate() {
        if (dialog==null) {
            dialog = new AlertDialog.Builder(this).setTitle(R.string.hint).setMessage(R.string.record_camera_exit_dialog_message).
                    setNegativeButton(R.string.record_camera_cancel_dialog_yes, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming discards the draft: temp files are deleted and the shared
                            // Bimp lists and max counter are reset before finishing.
                            FileUtils.deleteDir();
                            Bimp.bmp.clear();
                            Bimp.drr.clear();
                            Bimp.max = 0;
                            finish();
                        }
                    }).
                    setPositiveButton(R.string.record_camera_cancel_dialog_no, null).setCancelable(false).show();
        }else{
            dialog.show();
        }
    }

    /**
     * 上传视频Async
     */
    class UpHead extends AsyncTask<Void, Void, String> {
        /**
         * 请求返回结果
         */
        private String result;

        @Override
        protected String doInBackground(final Void... params) {
            // One-element arrays let the anonymous callback pass values back, since it can capture
            // only effectively final locals.
            final String[] fileUrl = {null};
            try {
                QiNiuUploadUtil mQiNiuUploadUtil = new QiNiuUploadUtil(mContext);
                final Boolean[] aBoolean = new Boolean[1];
                // The latch makes the callback-based upload blocking: await below parks this
                // background thread until complete counts down.
                final CountDownLatch cdl = new CountDownLatch(1);
                final int[] fileId = new int[1];
                mQiNiuUploadUtil.uploadFile(new File(videoUri), module, "2", new QiNiuUploadUtil.UpKeyHandler() {
                    @Override
                    public void complete(String key, Boolean ok, int fileid) {
                        aBoolean[0] = ok;
                        fileUrl[0] = key;
                        fileId[0] = fileid;
                        cdl.countDown();
                    }
                });
                cdl.await();
                List<Map> maps = new ArrayList<Map>();

                // A failed upload returns null before any share request is made, and onPostExecute
                // reports it as a failed upload.
                if (!aBoolean[0]) {
                    return null;
                }

                // The single attachment map carries sType "2", the same "2" given to uploadFile,
                // plus the id and key returned by the upload.
                Map<String, String> temp = new HashMap<String, String>();
                temp.put("sType", "2");
                temp.put("attachmentID", fileId[0] + "");
                temp.put("attachmentUrl", fileUrl[0]);
                maps.add(temp);

                /**
                 * 分享到班级圈ShareRequest、分享到成长日记ShareGrowthRequest http请求
                 */
                try {
                    // The text is trimmed, so input made only of spaces is sent as an empty
                    // string.
                    String content = et_send_content.getText().toString().trim();

                    if (module.equals("showclass")) { //发布到班级
                        result = Apn.httpConnection(new ShareRequest(
                                userid, kidid, appType, toWhereType, content, appKey, timeSpan, maps,mobileSerialNum));
                    } else if (module.equals("showmy")) {//发布到成长日记
                        result = Apn.httpConnection(new ShareGrowthRequest(
                                userid, kidid, appType, toWhereType, content, appKey, timeSpan,maps,mobileSerialNum));
                    }
                } catch (Exception e) {
                    // Errors in the share request are only logged. result then stays null and is
                    // reported as a failure.
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground. The dialog is not cancelable, so the
            // user cannot leave during the upload.
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage("正在上传视频...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // There are three outcomes: null for any upload or request failure, the literal
            // "timeout" for the timeout toast, and otherwise a JSON body checked by Apn.isSuccess.
            if (result == null) {
                Tip.tipshort(mContext, "上传视频失败!");
            } else if (result.equals("timeout")) {
                Tip.tipshort(mContext, "上传视频超时!");
            } else{
                Map resultMap = JSONUtils.fromJson(result, Map.class);
                try {
                    if (Apn.isSuccess(resultMap)) {
                        Tip.tipshort(mContext, "上传视频成功");
                        // Cleanup mirrors the cancel path, so the next compose screen starts with
                        // empty shared lists.
                        FileUtils.deleteDir();
                        Bimp.bmp.clear();
                        Bimp.drr.clear();
                        Bimp.max = 0;
                        //通知关闭分享页面
                        Intent intentClose = new Intent();
                        // The close action is sent for either module. The refresh action is chosen
                        // by module and carries share=refresh.
                        intentClose.setAction("close.class.shareactivity");
                        mContext.sendBroadcast(intentClose);

                        if (module.equals("showclass")) {
                            Intent intent = new Intent();
                            intent.setAction("refresh.class.fragment");
                            intent.putExtra("share","refresh");
                            mContext.sendBroadcast(intent);
                        } else if (module.equals("showmy")) {
                            Intent intent = new Intent();
                            intent.setAction("refresh.growth.fragment");
                            intent.putExtra("share","refresh");
                            mContext.sendBroadcast(intent);
                        }
                        finish();
                    } else {
                        // On a server-side failure the response's "data" field is shown as the
                        // message. Parsing exceptions are only logged, leaving the dialog
                        // dismissed and the screen open.
                        Tip.tipshort(mContext, resultMap.get("data").toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }



    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause so the analytics agent records the time spent on this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}

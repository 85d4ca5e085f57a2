/*
 * Shows a screenshot of a recorded video and lets the user play it, discard it, or add its Uri to
 * the static Bimp.drr list that other screens read. onCreate builds the views, reads the intent
 * extras, and then attaches listeners, in that order. Sending writes to the shared Bimp fields
 * drr, editList, index and onlyOne, then closes the activity. The cancel button and the back key
 * both go through one confirm dialog before anything is discarded.
 */
package com.zalveno.ztkid.videorecording;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.util.Bimp;

import java.util.Iterator;

public class KidWorksVideoActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView textView_cancle;
    private ImageView iv_video_screenshot;
    private TextView textView_send;

    private Context mContext;
    private String videoScreenshot;
    private String videoUri;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 23) {
            getWindow().getDecorView().setSystemUiVisibility(9216);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        initView();
        initData();
        initEvent();
    }

    private void initEvent() {
        textView_cancle.setOnClickListener(this);
        iv_video_screenshot.setOnClickListener(this);
        textView_send.setOnClickListener(this);
    }

    private void initData() {
        Intent intent = getIntent();
        videoUri = intent.getStringExtra("video_uri");
        videoScreenshot = intent.getStringExtra("video_screenshot");
        // The screenshot extra is a file path; decodeFile returns null for an unreadable file, and
        // the ImageView then shows nothing.
        Bitmap bitmap = BitmapFactory.decodeFile(videoScreenshot);
        iv_video_screenshot.setImageBitmap(bitmap);
    }

    private void initView() {
        setContentView(R.layout.activity_kid_works_video);
        textView_cancle = (TextView)findViewById(R.id.textview_cancel);
        iv_video_screenshot = (ImageView)findViewById(R.id.imageview_video_screenshot);
        textView_send = (TextView) findViewById(R.id.textview_send);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.textview_cancel:
                hesitate();
                break;
            case R.id.textview_send:
                // The video is added only while the list holds fewer than 30 entries; at 30 or
                // more nothing is added, but the activity still finishes.
                if (Bimp.drr.size() < 30) {
                    // With onlyOne set, the entry at Bimp.index is replaced: the first element
                    // that is the same String object as drr.get(index) is removed, videoUri goes
                    // in at index, and the flag is cleared. For example, drr [a, b, c] with index
                    // 1 becomes [a, video, c], and editList keeps its size.
                    if (Bimp.onlyOne) {
                        for (Iterator iterator = Bimp.drr.iterator(); iterator.hasNext(); ) {
                            String string = (String) iterator.next();
                            if (string == Bimp.drr.get(Bimp.index)) {
                                iterator.remove();
                                break;
                            }
                        }
                        Bimp.drr.add(Bimp.index, videoUri);
                        Bimp.onlyOne = false;
                    }else{
                        // A plain insert shifts later entries, so an empty string goes into
                        // editList at the same index to shift it alike. For example, drr [a, b]
                        // with index 1 becomes [a, video, b], and editList gains "" at position 1.
                        Bimp.drr.add(Bimp.index, videoUri);
                        Bimp.editList.add(Bimp.index,"");
                    }
                }
                finish();
                break;
            case R.id.imageview_video_screenshot:
                // Tapping the screenshot plays the video, passing its Uri under the "path" extra.
                startActivity(new Intent(this, VideoPlayerActivity.class).putExtra("path",videoUri));
                break;
            default:
                break;
        }
    }
    @Override
    public void onBackPressed() {
        // Back does not close the screen directly; it shows the same confirm dialog as the cancel
        // button.
        hesitate();
    }
    private AlertDialog dialog;
    private void hesitate() {
        // The dialog is built once and reused on later calls. Its negative button finishes without
        // sending. The positive button has no listener, so it only dismisses. setCancelable(false)
        // stops back or outside taps from dismissing it.
        if (dialog==null) {
            dialog = new AlertDialog.Builder(this).setTitle(R.string.hint).setMessage(R.string.record_camera_exit_dialog_message).
                    setNegativeButton(R.string.record_camera_cancel_dialog_yes, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).
                    setPositiveButton(R.string.record_camera_cancel_dialog_no, null).setCancelable(false).show();
        }else{
            dialog.show();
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

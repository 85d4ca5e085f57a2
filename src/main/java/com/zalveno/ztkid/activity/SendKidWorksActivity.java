/*
 * Builds and publishes a child's work: a title, a content text capped at 180 characters with a
 * live counter, a list of photos and videos, and switches that choose where the post is also
 * shared. The media list lives in the static Bimp lists, which the adapter, the cover screen and
 * the picker also use. Other screens steer this one through four broadcasts that set Bimp.index,
 * the cover index or the replace flag before the add menu opens. Camera results insert or replace
 * a path at Bimp.index, and sending uploads every path, waits for the upload callback, then posts
 * the request. Bimp is reset on a successful send and in onDestroy.
 */
package com.zalveno.ztkid.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zalveno.ztkid.Constants;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.adapter.KidWorksAdapter;
import com.zalveno.ztkid.bean.DataRequestManager;
import com.zalveno.ztkid.bean.QiNiuReturnManager;
import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.request.SendKidWorksRequest;
import com.zalveno.ztkid.popwindow.PopItemAction;
import com.zalveno.ztkid.popwindow.PopWindow;
import com.zalveno.ztkid.util.Bimp;
import com.zalveno.ztkid.util.FileUtils;
import com.zalveno.ztkid.util.ImageUtil;
import com.zalveno.ztkid.util.JSONUtils;
import com.zalveno.ztkid.util.MapUtil;
import com.zalveno.ztkid.util.QiNiuUploadUtil;
import com.zalveno.ztkid.util.SwitchView;
import com.zalveno.ztkid.util.Tip;
import com.zalveno.ztkid.videorecording.KidWorksVideoActivity;
import com.zalveno.ztkid.view.ParentListView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import mabeijianxi.camera.MediaRecorderActivity;
import mabeijianxi.camera.model.AutoVBRMode;
import mabeijianxi.camera.model.MediaRecorderConfig;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 发送作品
 */
public class SendKidWorksActivity extends CommonActivity implements EasyPermissions.PermissionCallbacks {
    private static final String TAG = "SendKidWorksActivity";
    private ImageButton iv_back;
    private TextView sendText;
    private EditText kidWorksTitle, kidWorksContent;
    private TextView kidWorksContentNum;
    //最大显示字数
    private int maxNum = 180;
    //标题最大字数
    private int maxTitleNum = 100;
    private KidWorksAdapter kidWorksAdapter;
    private ParentListView kidWorksGallaryList;
    private Button addGallary;
    private Button addGallarySecond;
    private Button updateCover;
    private InputMethodManager manager;
    private ProgressDialog progressDialog;
    private SwitchView switch_tuji;
    private Button submit;
    private SwitchView tongbu_groth;
    private SwitchView tongbu_circle;
    private Integer atlasFlag = 2; //相册标记 1：生成相册；0：不生成相册
    private Integer tongbuGrowthFlag = 0; //同步成长记录标记 1：同步；0：不同步
    private Integer tongbuCircleFlag = 0; //同步班级圈标记 1：同步；0：不同步
    private String toWhereTypestr = "0"; //同步到哪里 0：不同步 4：班级圈 5：成长记录
    private String userid;
    private String kidid;
    private String schoolid;
    private String timeSpan;
    private String appKey;
    private String appType;
    /**
     * Set during publishing from the attachment at coverIndex: the image URL for a photo, or the
     * frame-grab URL for a video.
     */
    private String coverPhoto;
    /**
     * Content URI of the file the camera writes to, built by photo() and passed to the camera app
     * as its output.
     */
    private Uri contentUri;
    private String mobileSerialNum;
    /**
     * Raw image bytes from the album or picker result branches of onActivityResult; myBitmap holds
     * the matching decoded, rounded bitmap.
     */
    private byte[] mContent;
    private Bitmap myBitmap;
    private final int NEED_CAMERA = 200;
    private final int NEED_ALBUM = 100;
    private static final int TAKE_PICTURE = 2;     //拍照
    private static final int REQUEST_CAMERA = 1;          //选择相机
    private static final int TAKE_VIDEO = 4; //摄像头
    private static final int VEDIO_KU = 3; //视频库
    /**
     * File path of the last camera capture. photo() sets it before launching the camera, and the
     * TAKE_PICTURE result reads it back, so it is saved and restored across recreation.
     */
    private String path = "";
    private boolean afterVideo = true;
    /**
     * Position of the cover within the uploaded attachment list; msgReceiver2 sets it and publish
     * reads maps.get(coverIndex).
     */
    private int coverIndex = 0;
    private static final int RC_CAMERA_WRITE_PERM = 124;
    /**
     * Menu action that was waiting on a permission request; runPendingPermAction replays it once
     * and clears it.
     */
    private PopItemAction.OnClickListener pendingPermAction;

    //字数限制
    TextWatcher mTextWatcher = new TextWatcher() {
        // Holds the text passed to onTextChanged. It is the same Editable that afterTextChanged
        // receives, so its length is the current length.
        private CharSequence wordNum;
        private int selectionStart;
        private int selectionEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            wordNum = s;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // number is the count of characters left, so the label shows the length used. For
            // example, 50 typed characters give number 130 and the label "50/180".
            int number = maxNum - s.length();
            kidWorksContentNum.setText((180 - number) + "/180");
            selectionStart = kidWorksContent.getSelectionStart();
            selectionEnd = kidWorksContent.getSelectionEnd();

            // Over the limit, the character just before the cursor is dropped. Typing a 181st
            // character at the end, with the cursor at 181, deletes the range 180 to 181.
            if (wordNum.length() > maxNum) {
                //删除多余输入的字（不会显示出来）
                s.delete(selectionStart - 1, selectionEnd);
                int tempSelection = selectionStart - 1;
                // setText runs this watcher again, but the length is then within the limit, so the
                // branch is skipped; the cursor is clamped to the new length.
                kidWorksContent.setText(s);
                kidWorksContent.setSelection(Math.min(tempSelection, kidWorksContent.getText().length()));
            }
        }
    };

    //接收传过来的位置和状态
    private BroadcastReceiver msgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // The upper bound is the list size itself, not size minus one, so the add tile
                // after the last item is accepted. With three paths, indexes 0 to 3 pass. A bad
                // index throws and is swallowed below, so no menu opens.
                Bimp.index = readIndex(intent, Bimp.drr.size());
                // Removes the bitmap at Bimp.index (by position, as null thumbnails are not
                // unique). It then opens the picker so a new item can be taken.
                int position = 0;
                for (Iterator<Bitmap> iterator = Bimp.bmp.iterator(); iterator.hasNext(); ) {
                    Bitmap next = iterator.next();
                    if (position++ == Bimp.index) {
                        iterator.remove();
                        break;
                    }
                }
                // The chosen media is inserted at Bimp.index when the camera returns.
                Popwindow(kidWorksGallaryList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    //接收传过来的更换封面的状态
    private BroadcastReceiver msgReceiver1 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Puts the buttons back in the empty-list layout and resets the insert position to
                // the front.
                updateCover.setVisibility(View.GONE);
                addGallary.setVisibility(View.VISIBLE);
                addGallarySecond.setVisibility(View.GONE);
                Bimp.index = 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    //接收传过来的更换封面的index
    private BroadcastReceiver msgReceiver2 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Covers must point at an existing item, so the bound is size minus one. The value
                // is kept both here, for publishing, and in Bimp, for the adapter and the cover
                // screen.
                coverIndex = readIndex(intent, Bimp.drr.size() - 1);
                Bimp.coverIndex = coverIndex;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    //接收传过来的更换图片的状态+index
    private BroadcastReceiver msgReceiver3 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Bimp.index = readIndex(intent, Bimp.drr.size() - 1);
                // Marks the next camera capture as a replacement of the item at Bimp.index rather
                // than an insertion. Cancel paths and the replace itself clear it.
                Bimp.onlyOne = true;
                Popwindow(kidWorksGallaryList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera app can cause this activity to be recreated, and path must survive so the
        // TAKE_PICTURE result can find the captured file.
        if (savedInstanceState != null) {
            path = savedInstanceState.getString("path", "");
        }
        setContentView(R.layout.activity_send_kid_works);
        // Receivers are registered before the views exist. Their handlers touch the buttons and
        // the list, so broadcasts are expected only after setup.
        initReceiver();
        initData();
        initActivity();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("path", path);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the adapter from the static Bimp lists, which other screens may have changed
        // while this one was paused.
        kidWorksAdapter.update();
        kidWorksAdapter.notifyDataSetChanged();
        // With at least one item, the cover button and the second add button are shown; with none,
        // only the first add button is.
        if (Bimp.drr.size() > 0) {
            updateCover.setVisibility(View.VISIBLE);
            addGallary.setVisibility(View.GONE);
            addGallarySecond.setVisibility(View.VISIBLE);
        } else {
            updateCover.setVisibility(View.GONE);
            addGallary.setVisibility(View.VISIBLE);
            addGallarySecond.setVisibility(View.GONE);
        }


    }

    /**
     * All four receivers are registered on mContext and unregistered in onDestroy. Each one
     * listens for a single custom action string.
     */
    public void initReceiver() {
        //接收传过来的位置和状态
        IntentFilter filter = new IntentFilter();
        filter.addAction("onclick.add.sendKidWorksActivity");
        mContext.registerReceiver(msgReceiver, filter);
        //接收传过来的更换封面的状态
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction("update.cover.sendKidWorksActivity");
        mContext.registerReceiver(msgReceiver1, filter1);
        //接收传过来的更换封面的index
        IntentFilter filter2 = new IntentFilter();
        filter2.addAction("cover.index.sendKidWorksActivity");
        mContext.registerReceiver(msgReceiver2, filter2);
        //接收传过来的更换图片的状态+index
        IntentFilter filter4 = new IntentFilter();
        filter4.addAction("photo.update.sendKidWorksActivity");
        mContext.registerReceiver(msgReceiver3, filter4);
    }

    @Override
    public void initData() {
        super.initData();
        // The stored kid number picks which account record to read, falling back to the stored
        // tag. Every key below is suffixed with it, so tag 2 reads VAULE_FAMILYID + 2.
        int value_tag = sp.readInt(Constants.VALUE_TAG, 0);
        int tag = sp.readInt(Constants.VAULE_KID, value_tag);
        userid = sp.readString(Constants.VAULE_FAMILYID + tag, "");
        kidid = sp.readString(Constants.VAULE_KIDID + tag, "");
        schoolid = sp.readString(Constants.VALUE_SCHOOLID + tag, "");
        mobileSerialNum = sp.readString(Constants.MOBILESERIALNUMBER, "");
        DataRequestManager dataRequest = new DataRequestManager();
        // The app type, key and time span come from DataRequestManager and are sent with the
        // publish request.
        appType = dataRequest.getAppType();
        appKey = dataRequest.getAppKey();
        timeSpan = dataRequest.getTimeSpan();
    }

    @Override
    public void initActivity() {
        super.initActivity();
        setBackTitleBar(getResources().getString(R.string.home_UploadBabyWorks));

        iv_back = (ImageButton) findViewById(R.id.title_bar_back);
        iv_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();

            }
        });
        sendText = (TextView) findViewById(R.id.title_bar_right_send);
        sendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                sendKidWorks();
            }
        });

        kidWorksTitle = (EditText) findViewById(R.id.et_kid_works_title);
        kidWorksContent = (EditText) findViewById(R.id.et_kid_works_content);
        kidWorksContentNum = (TextView) findViewById(R.id.tv_kid_works_content_num);
        //显示最大字数
        kidWorksContent.addTextChangedListener(mTextWatcher);
        // Used by hideKeyboard before the add menu opens.
        manager = (InputMethodManager) mContext.getSystemService(INPUT_METHOD_SERVICE);

        kidWorksGallaryList = (ParentListView) findViewById(R.id.kid_works_gallary_list);
        // The adapter reads the Bimp lists itself, so it needs only the context.
        if (kidWorksAdapter == null) {
            kidWorksAdapter = new KidWorksAdapter(mContext);
        }
        kidWorksGallaryList.setAdapter(kidWorksAdapter);
        addGallary = (Button) findViewById(R.id.add);
        addGallary.setOnClickListener(this);
        addGallarySecond = (Button) findViewById(R.id.add_second);
        addGallarySecond.setOnClickListener(this);
        updateCover = (Button) findViewById(R.id.update_cover);
        updateCover.setOnClickListener(this);
        switch_tuji = (SwitchView) findViewById(R.id.switch_tuji);
        // Each switch's listener flips the switch's drawn state and records it as 1 or 0. publish
        // turns the growth and circle flags into the share-target field.
        switch_tuji.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                switch_tuji.toggleSwitch(true);
                atlasFlag = 1;
            }

            @Override
            public void toggleToOff(SwitchView view) {
                switch_tuji.toggleSwitch(false);
                atlasFlag = 0;
            }
        });
        tongbu_groth = (SwitchView) findViewById(R.id.switch_tongbu_growth);
        tongbu_groth.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                tongbu_groth.toggleSwitch(true);
                tongbuGrowthFlag = 1;
            }

            @Override
            public void toggleToOff(SwitchView view) {
                tongbu_groth.toggleSwitch(false);
                tongbuGrowthFlag = 0;
            }
        });
        tongbu_circle = (SwitchView) findViewById(R.id.switch_tongbu_circle);
        tongbu_circle.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                tongbu_circle.toggleSwitch(true);
                tongbuCircleFlag = 1;
            }

            @Override
            public void toggleToOff(SwitchView view) {
                tongbu_circle.toggleSwitch(false);
                tongbuCircleFlag = 0;
            }
        });
        submit = (Button) findViewById(R.id.submit);
        submit.setOnClickListener(this);
    }

    @Override
    @SuppressLint("NewApi")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or album pick ends a 修改 too (the album answers only when its grid,
        // which does the replacing, has closed).
        if (resultCode != RESULT_OK) Bimp.onlyOne = false;
        ContentResolver resolver = mContext.getContentResolver();

        // Request 0 reads the picked image URI into bytes, then decodes, compresses and rounds it.
        // Any failure leaves mContent and myBitmap unchanged.
        if (requestCode == 0) {    //相册
            try {
                Uri originalUri = data.getData();
                mContent = ImageUtil.readStream(resolver.openInputStream(Uri.parse(originalUri.toString())));
                myBitmap = ImageUtil.getPicFromBytes(mContent, null);
                myBitmap = ImageUtil.comp(myBitmap);
                myBitmap = ImageUtil.toRoundCorner(myBitmap, 20);
            } catch (Exception e) {
            }
        } else if (requestCode == REQUEST_CAMERA) {    //相机
            // The picker started from the album menu item answers on this code. Its result carries
            // a bitmap in the "data" extra, and a missing extra throws and is only logged.
            try {
                super.onActivityResult(requestCode, resultCode, data);
                kidWorksAdapter.notifyDataSetChanged();
                Bundle extras = data.getExtras();
                myBitmap = (Bitmap) extras.get("data");
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Quality 100 keeps the JPEG bytes as close as possible to the returned bitmap
                // before the rounded copy replaces it.
                myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                mContent = baos.toByteArray();
                myBitmap = ImageUtil.toRoundCorner(myBitmap, 20);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == TAKE_PICTURE) { //相机
            super.onActivityResult(requestCode, resultCode, data);
            // -1 is Activity.RESULT_OK. A cancelled capture adds nothing, and neither does a
            // new capture when the list already holds 30 paths; a replacement still goes through.
            if ((Bimp.drr.size() < 30 || Bimp.onlyOne) && resultCode == RESULT_OK) {
                // Only an accepted capture reaches here; the 30-item cap applies to insertions,
                // not to replacements.
                kidWorksAdapter.notifyDataSetChanged();
                if (Bimp.onlyOne) {
                    // Finds the entry that is the same String object as the one at Bimp.index and
                    // removes it, so the new path can go into that slot.
                    for (Iterator<String> iterator = Bimp.drr.iterator(); iterator.hasNext(); ) {
                        String next = iterator.next();
                        if (next == Bimp.drr.get(Bimp.index)) {
                            iterator.remove();
                            break;
                        }
                    }
                    // In a replacement, editList keeps its entry at this index, so the item's
                    // remark stays with the new photo.
                    Bimp.drr.add(Bimp.index, path);
                    Bimp.onlyOne = false;
                } else {
                    // On insertion, an empty remark goes in at the same index, because publish
                    // reads editList.get(i) alongside each uploaded file.
                    Bimp.drr.add(Bimp.index, path);
                    Bimp.editList.add(Bimp.index, "");
                }

                // First pass reads only the image bounds, without allocating pixels, so the sample
                // size can be chosen before the real decode.
                BitmapFactory.Options op = new BitmapFactory.Options();
                op.inJustDecodeBounds = true;
                Bitmap bmp = BitmapFactory.decodeFile(path, op);
                op.inJustDecodeBounds = false;
                float ww = 1080;// 这里设置宽度为1080f
                int w = op.outWidth;
                int h = op.outHeight;
                int be = 1;// be=1表示不缩放
                // Sample size is width divided by 1080, rounded down, plus one. A 4000-pixel-wide
                // photo gives 3 + 1 = 4, about 1000 pixels wide; 2160 gives 3; 1080 or less stays
                // at 1.
                if (w > ww) {// 如果宽度大的话根据宽度固定大小缩放
                    be = (int) (op.outWidth / ww);
                    be++;
                }
                if (be <= 0) be = 1;
                op.inSampleSize = be;// 设置缩放比例
                // Second pass decodes the downscaled pixels into memory before the stream below
                // truncates the same file.
                bmp = BitmapFactory.decodeFile(path, op);
                FileOutputStream b = null;
                try {
                    b = new FileOutputStream(path);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                // The smaller JPEG overwrites the captured file at Constants.QUALITY, so the
                // upload sends the reduced image.
                if (bmp != null && b != null) {
                    bmp.compress(Bitmap.CompressFormat.JPEG, Constants.QUALITY, b);// 压缩后写回原文件
                }
                if (b != null) {
                    try {
                        b.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (requestCode == TAKE_VIDEO) {// 摄像回来
            super.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == VEDIO_KU) {// 视频库回来
            try {
                super.onActivityResult(requestCode, resultCode, data);
                // The recorder's outcome is handled elsewhere; here the list is only refreshed so
                // items added meanwhile appear.
                kidWorksAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        } else if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            // Arrives after the user returns from the system settings screen opened by
            // onPermissionsDenied.
            Toast.makeText(this, R.string.returned_from_app_settings_to_activity, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add:
                // Closing the keyboard first stops it from covering the pop-up menu.
                hideKeyboard();
                Popwindow(kidWorksGallaryList);
                break;
            case R.id.update_cover:
                //跳到更换封面
                Intent intent = new Intent(mContext, KidWorksCoverActivity.class);
                // Started without a result; the cover screen reports its choice through the cover
                // broadcasts.
                startActivity(intent);
                break;
            case R.id.add_second:
                hideKeyboard();
                Popwindow(kidWorksGallaryList);
                break;
        }
    }

    public void Popwindow(View view) {
        // Builds a fresh menu on each call. Every item checks its own permissions and, if any are
        // missing, stores itself in pendingPermAction before asking.
        final PopWindow popWindow = new PopWindow.Builder(this)
                .setStyle(PopWindow.PopWindowStyle.PopUp)
                .addItemAction(new PopItemAction(getResources().getString(R.string.pop_takePhoto),
                        PopItemAction.PopItemStyle.Normal, new PopItemAction.OnClickListener() {

                    @AfterPermissionGranted(RC_CAMERA_WRITE_PERM)
                    @Override
                    public void onClick() {
                        String[] perms = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        // CAMERA is needed to take the photo and WRITE_EXTERNAL_STORAGE to create
                        // the file under external storage in photo().
                        if (EasyPermissions.hasPermissions(mContext, perms)) {
                            photo();
                        } else {
                            // Keeps this listener so runPendingPermAction can replay the tap once
                            // the request succeeds.
                            pendingPermAction = this;
                            EasyPermissions.requestPermissions((Activity) mContext, getString(R.string.camera_write), RC_CAMERA_WRITE_PERM, perms);
                        }
                    }
                }))
                .addItemAction(new PopItemAction(getResources().getString(R.string.pop_album),
                        PopItemAction.PopItemStyle.Normal, new PopItemAction.OnClickListener() {

                    @AfterPermissionGranted(RC_CAMERA_WRITE_PERM)
                    @SuppressLint("NewApi")
                    @Override
                    public void onClick() {
                        // The album reads images and writes the picked ones to external storage. The
                        // camera and video options need CAMERA and WRITE_EXTERNAL_STORAGE.
                        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        if (EasyPermissions.hasPermissions(mContext, perms)) {
                            //打开本地图库
                            Intent intent = new Intent(mContext, PhotoListActivity.class);
                            // The picker's result is handled by the REQUEST_CAMERA branch of
                            // onActivityResult.
                            startActivityForResult(intent, REQUEST_CAMERA);
                        } else {
                            // Same replay path as the camera item; the replay checks the
                            // permissions again before opening the picker.
                            pendingPermAction = this;
                            EasyPermissions.requestPermissions((Activity) mContext, getString(R.string.camera_write), RC_CAMERA_WRITE_PERM, perms);
                        }
                    }
                }))
                .addItemAction(new PopItemAction(getResources().getString(R.string.pop_video),
                        PopItemAction.PopItemStyle.Normal, new PopItemAction.OnClickListener() {

                    @AfterPermissionGranted(RC_CAMERA_WRITE_PERM)
                    @Override
                    public void onClick() {
                        String[] perms = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        if (EasyPermissions.hasPermissions(mContext, perms)) {
                            // Recordings are 480 by 360 at 8 to 20 frames, with limits of 3000 and
                            // 10000 passed to the recorder, and are compressed with H.264 through
                            // AutoVBRMode.
                            MediaRecorderConfig config = new MediaRecorderConfig.Buidler()
                                    .doH264Compress(new AutoVBRMode())
                                    .setMediaBitrateConfig(new AutoVBRMode())
                                    .smallVideoWidth(480)
                                    .smallVideoHeight(360)
                                    .recordTimeMax(10000)
                                    .maxFrameRate(20)
                                    .minFrameRate(8)
                                    .captureThumbnailsTime(1)
                                    .recordTimeMin(3000)
                                    .build();
                            // The recorder hands the finished clip to KidWorksVideoActivity, named
                            // here by its class name.
                            MediaRecorderActivity.goSmallVideoRecorder((Activity) mContext, KidWorksVideoActivity.class.getName(), config);
                        } else {
                            pendingPermAction = this;
                            EasyPermissions.requestPermissions((Activity) mContext, getString(R.string.camera_write), RC_CAMERA_WRITE_PERM, perms);
                        }
                    }
                })).addItemAction(new PopItemAction(getResources().getString(R.string.pop_cancle),
                        PopItemAction.PopItemStyle.Cancel)).create();
        // Closing the menu without a choice (its 取消, a tap outside, back) ends a 修改 too.
        popWindow.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Bimp.onlyOne = false;
            }
        });
        // The replace flag is cleared on cancel and in onActivityResult on a failed result, so a
        // later plain add is not treated as a replacement.
        popWindow.show();
    }

    @AfterPermissionGranted(RC_CAMERA_WRITE_PERM)
    private void runPendingPermAction() {
        // The field is cleared before the call. If permissions are still missing, the action can
        // store itself again without this method running twice for one grant.
        PopItemAction.OnClickListener action = pendingPermAction;
        pendingPermAction = null;
        if (action != null) {
            action.onClick();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions routes the outcome to onPermissionsGranted or onPermissionsDenied and
        // runs methods marked for RC_CAMERA_WRITE_PERM when every requested permission is granted.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        Log.d(TAG, "授权成功:" + requestCode + ":" + perms.size());
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Log.d(TAG, "授权失败:" + requestCode + ":" + perms.size());
        // When the user has ticked "don't ask again", only the system settings screen can grant
        // the permission, so that dialog is shown instead of asking again.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @SuppressLint("NewApi")
    public void photo() {// 激活相机
        // Photos go into an "images" folder in external storage, created on first use.
        File file = new File(Environment.getExternalStorageDirectory(), "images");
        if (!file.exists())
            file.mkdirs();
        // The current time in milliseconds gives each capture its own file name, and path records
        // it for the result branch and for state saving.
        File newFile = new File(file, String.valueOf(System.currentTimeMillis()) + ".jpg");
        path = newFile.getPath();
        // The authority string must match the FileProvider declared for the app, or getUriForFile
        // throws.
        contentUri = FileProvider.getUriForFile(mContext, "com.zalveno.ztkid.fileprovider", newFile);
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        // From 21 up only the write flag is added. From 16 to 20 the URI is also wrapped in
        // ClipData so the flag covers it. Below 16 each app that can handle the intent is granted
        // write access directly.
        if (Build.VERSION.SDK_INT >= 21) {
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else if (Build.VERSION.SDK_INT >= 16) {
            ClipData clip = ClipData.newUri(getContentResolver(), "A photo", contentUri);
            intent.setClipData(clip);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                grantUriPermission(packageName, contentUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        }
        // The camera writes the full image to this URI, so the TAKE_PICTURE result reads the file
        // at path rather than the intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
        startActivityForResult(intent, TAKE_PICTURE);
    }

    @Override
    public void initView() {
        super.initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Bimp is static and outlives this activity, so every list, index and flag is reset here.
        // Otherwise the next visit would start with stale items.
        FileUtils.deleteDir();
        Bimp.bmp.clear();
        Bimp.drr.clear();
        Bimp.drrAll.clear();
        Bimp.editList.clear();
        Bimp.max = 0;
        Bimp.index = 0;
        Bimp.coverIndex = 0;
        Bimp.onlyOne = false;
        // Matches the four registrations made in initReceiver.
        unregisterReceiver(msgReceiver);
        unregisterReceiver(msgReceiver1);
        unregisterReceiver(msgReceiver2);
        unregisterReceiver(msgReceiver3);
    }

    /**
     * A new instance runs on each send. It uploads the media, builds one attachment map per
     * uploaded file, picks the cover, and posts the work, returning the server reply or null.
     */
    class publish extends AsyncTask<Void, Void, String> {

        private String result;

        @Override
        protected String doInBackground(Void... params) {
            try {
                List<Map> maps = new ArrayList<Map>();
                // With no media, the upload is skipped and the work is posted with an empty
                // attachment list.
                if (Bimp.drr.size() != 0) {
                    QiNiuUploadUtil qiNiuUploadUtil = new QiNiuUploadUtil(mContext);
                    // The background thread waits here until the upload callback counts down, and
                    // the callback does that whether or not flag is true. maps is filled on the
                    // callback side only when flag is true and read only after await returns.
                    final CountDownLatch latch = new CountDownLatch(1);
                    // Every path in Bimp.drr goes up under the "kidart" prefix, and the callback
                    // reports the results with a success flag.
                    qiNiuUploadUtil.uploadFiles(Bimp.drr, "kidart", new QiNiuUploadUtil.UpKeysHandler() {
                        @Override
                        public void complete(List<QiNiuReturnManager> qiniuReturnManagers, Boolean flag) {
                            if (flag) {
                                String sType = "";
                                for (int i = 0; i < qiniuReturnManagers.size(); i++) {
                                    // A URL containing "jpg" counts as a photo (type 1); anything
                                    // else counts as a video (type 2).
                                    if (qiniuReturnManagers.get(i).getFileUrl().contains("jpg")) {
                                        sType = "1"; //图片
                                    } else {
                                        sType = "2"; //视频
                                    }
                                    Map<String, String> map = new HashMap<String, String>();
                                    map.put("sType", sType);
                                    map.put("attachmentID", qiniuReturnManagers.get(i).getFileId() + "");
                                    map.put("attachmentUrl", qiniuReturnManagers.get(i).getFileUrl());
                                    if (qiniuReturnManagers.get(i).getFileUrl().contains("jpg")) {
                                        map.put("attachmentcoverUrl", "");
                                    } else {
                                        // Videos get a cover URL built from their own URL with a
                                        // frame query appended; photos get an empty one.
                                        map.put("attachmentcoverUrl", qiniuReturnManagers.get(i).getFileUrl() + "?vframe/jpg/offset/0");
                                    }
                                    // The remark comes from editList at the same position, which
                                    // relies on the results arriving in Bimp.drr order.
                                    map.put("remark", Bimp.editList.get(i));
                                    maps.add(map);
                                }
                            }
                            latch.countDown();
                        }
                    });
                    // An interrupted wait is caught by the outer handler and returns null. If the
                    // upload failed or returned nothing, maps stays empty and null is returned
                    // too.
                    latch.await();
                    if (maps.size() == 0) {
                        return null;
                    }
                }
                try {
                    String sTitle = kidWorksTitle.getText().toString();
                    String sContent = kidWorksContent.getText().toString();

                    if (maps.size() > 0) {
                        // The cover entry's type picks its URL: the image URL for a photo, the
                        // frame URL for a video. Any other type leaves coverPhoto as it was.
                        String type = MapUtil.getValueStr(maps.get(coverIndex), "sType");
                        if ("1".equals(type)) {
                            coverPhoto = MapUtil.getValueStr(maps.get(coverIndex), "attachmentUrl");
                        } else if ("2".equals(type)) {
                            coverPhoto = MapUtil.getValueStr(maps.get(coverIndex), "attachmentcoverUrl");
                        }
                    }
                    // Growth only gives "5", circle only "4", and both give "4,5". With neither
                    // switch on, the field is "0".
                    if (tongbuGrowthFlag != 0 && tongbuCircleFlag == 0) {
                        toWhereTypestr = "5";
                    } else if (tongbuGrowthFlag == 0 && tongbuCircleFlag != 0) {
                        toWhereTypestr = "4";
                    } else if (tongbuGrowthFlag != 0 && tongbuCircleFlag != 0) {
                        toWhereTypestr = "4,5";
                    } else {
                        toWhereTypestr = "0";
                    }

                    // Sends the whole post in one request: account ids, text, cover, share targets
                    // and the attachment list.
                    result = Apn.httpConnection(new SendKidWorksRequest(userid, kidid, schoolid, appType, sTitle, sContent, coverPhoto, toWhereTypestr, appKey, timeSpan, maps, mobileSerialNum));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            // null if the request threw, since result starts unset in each new instance.
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage("正在上传...");
            // The dialog blocks the screen until onPostExecute dismisses it.
            progressDialog.setCancelable(false);//不能用“取消”按钮取消

            progressDialog.show();

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // null covers both a failed upload and a failed request; "timeout" is a reply string
            // from Apn.httpConnection.
            if (result == null) {
                Tip.tipshort(mContext, "上传宝贝作品失败!");
            } else if (result.equals("timeout")) {
                Tip.tipshort(mContext, "上传宝贝作品超时!");
            } else {
                // Any other reply is parsed as JSON, and Apn.isSuccess decides between the success
                // and failure tips.
                Map resultMap = JSONUtils.fromJson(result, Map.class);
                try {
                    if (Apn.isSuccess(resultMap)) {
                        Tip.tipshort(mContext, "上传宝贝作品成功");
                        // Same reset as onDestroy, so the next post starts empty, then RESULT_OK
                        // tells the caller a work was published.
                        FileUtils.deleteDir();
                        Bimp.bmp.clear();
                        Bimp.drr.clear();
                        Bimp.drrAll.clear();
                        Bimp.editList.clear();
                        Bimp.max = 0;
                        Bimp.index = 0;
                        Bimp.coverIndex = 0;
                        Bimp.onlyOne = false;
                        SendKidWorksActivity.this.setResult(RESULT_OK, new Intent());
                        finish();
                    } else {
                        Tip.tipshort(mContext, "上传宝贝作品失败!");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void sendKidWorks() {
        try {
            // The title is trimmed first, so one made only of spaces counts as empty. More than
            // 100 characters after trimming is refused.
            String title = kidWorksTitle.getEditableText().toString().trim();
            int len = title.length();
            if (len > maxTitleNum) {
                Tip.tipshort(mContext, "作品标题字数超过100字符!");
            } else {
                if (title.equals("") || title.equals(null)) {
                    Tip.tipshort(mContext, "作品名称不能为空哦");
                } else {
                    String content = kidWorksContent.getEditableText().toString().trim();
                    // Empty content is allowed only when at least one photo or video is in the
                    // list.
                    if (content.equals("") || content.equals(null)) {
                        if (Bimp.drr.size() == 0) {
                            Tip.tipshort(mContext, "请编辑作品内容或者上传作品图片");
                        } else {
                            new publish().execute();
                        }
                    } else {
                        new publish().execute();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static int readIndex(Intent intent, int maxIndex) {
        // The index comes as a string extra. A non-number or missing extras throws, and every
        // caller catches it, so the broadcast is ignored. Bounds are inclusive: maxIndex 2 accepts
        // 0, 1 and 2.
        int index = Integer.parseInt(intent.getExtras().getString("index"));
        if (index < 0 || index > maxIndex) {
            throw new IndexOutOfBoundsException("index " + index + " out of range 0.." + maxIndex);
        }
        return index;
    }

    private void hideKeyboard() {
        // The keyboard is hidden only when the window is not already set to keep it hidden and
        // some view has focus to supply a window token.
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null)
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}

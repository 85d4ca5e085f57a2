/*
 * Shows and edits the signed-in family member's profile for the currently selected child: photo,
 * name, form of address, relationship and account number. On start it reads child-indexed values
 * from sp to fill the views, then fetches the profile from the server for the relationship, photo
 * URL, main-contact flag and mobile. Tapping a field opens an editor activity whose answer returns
 * through onActivityResult, while tapping the photo offers camera or album, followed by a crop
 * into tempFileCrop. The send button checks the fields and runs publish, which uploads a new crop
 * if there is one, posts the update, and on success writes the values back to sp and broadcasts a
 * refresh. A receiver registered in onCreate and removed in onDestroy refreshes the number view.
 */
package com.zalveno.ztkid.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.zalveno.ztkid.Constants;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.bean.DataRequestManager;
import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.HttpRequest;
import com.zalveno.ztkid.net.HttpRequestMethod;
import com.zalveno.ztkid.net.request.GetIMyProfileRequest;
import com.zalveno.ztkid.net.request.UpdateFamilyInfoNewRequest;
import com.zalveno.ztkid.popwindow.PopItemAction;
import com.zalveno.ztkid.popwindow.PopWindow;
import com.zalveno.ztkid.util.Bimp;
import com.zalveno.ztkid.util.FileUtils;
import com.zalveno.ztkid.util.JSONUtils;
import com.zalveno.ztkid.util.MapUtil;
import com.zalveno.ztkid.util.QiNiuUploadUtil;
import com.zalveno.ztkid.util.StringUtil;
import com.zalveno.ztkid.util.Tip;
import com.zalveno.ztkid.util.UIManger;
import com.zalveno.ztkid.view.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements EasyPermissions.PermissionCallbacks so the results forwarded from
 * onRequestPermissionsResult arrive in onPermissionsGranted and onPermissionsDenied.
 */
public class MyProfileActivity extends CommonActivity implements EasyPermissions.PermissionCallbacks {

    private static final String TAG = "MyProfileActivity";
    private ImageButton title_bar_back;
    private TextView title_bar_right_send;
    private TextView tv_name;
    private TextView tv_call;
    private TextView tv_myNumber;
    private TextView tv_relationShip;
    private CircleImageView iv_myhead;
    private Spinner spNation;
    private ArrayAdapter<String> spNationAdapter;
    /**
     * Set by SpinnerSelectedListener to the selected position plus one.
     */
    private int spNationType_no;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    private String userid;
    private String picUrl;
    private String schoolid;
    private String classid;
    private String familyName;
    private String toCallName;
    private String relationshipName;
    private String relationid;
    private String relationshipID;
    private String photoUrl;
    private String myname;
    private String mycall;
    private String mobile;
    private String kidid;
    private String modifyname;
    private String modifyName;
    /**
     * Filled by getData from the profile response and sent back unchanged by publish.
     */
    private String IsMainContact;
    /**
     * The "data" map of the profile response; it stays null until getData succeeds.
     */
    private Map listAll;
    private ProgressDialog progressDialog;
    private String timeSpan;
    private String appKey;
    private String appType;
    private String mobileSerialNum;
    /*选择图片*/
    File tempFile;
    /**
     * Target file for the crop activity and the file publish uploads; it is only assigned when the
     * external files directory exists.
     */
    File tempFileCrop;
    /**
     * Set to the photo URL that was just saved, after a successful update.
     */
    String LUrl = "";
    /**
     * Set true only after a crop has been rewritten and shown; publish uploads only when it is
     * true, and sendDocument accepts a missing server photo when it is true.
     */
    boolean isNewCrop = false;// 本次裁剪了新照片
    /**
     * The popup action that had to ask for permissions; onPhotoPermissionGranted replays it once.
     */
    private PopItemAction.OnClickListener pendingPermAction;
    private final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
    private final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
    private final int PHOTO_REQUEST_CUT = 3;// 结果
    /**
     * Shared by both popup actions; pendingPermAction decides which one runs again after the
     * grant.
     */
    private static final int RC_CAMERA_WRITE_PERM = 124;//权限申请
    private static final int REQUESTCODE_NICKNAME = 102;//修改昵称
    private static final int REQUESTCODE_NAME = 104;//修改名字
    /**
     * Passed as the crop height; the width is 3/4 of it, so 140 gives 105 by 140.
     */
    private static final int CROP = 140;//裁剪尺寸
    /**
     * Request code for the relationship picker; its answer carries relationshipID and
     * relationshipName.
     */
    private static final int RC_CAMERA_RELATIONSHIP = 103;//选择关系

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);
        // initData must run first, because getData, called from initActivity, sends the ids it
        // reads.
        initData();
        initView();
        // Built before initActivity, which passes these options to displayImage for the cached
        // head photo.
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.mipmap.head_man) //若Uri为空
                .showImageOnFail(R.mipmap.head_man) //加载失败
                .cacheInMemory(true) //加载图片时会在内存中加载缓存
                .cacheOnDisk(true) //加载图片时会在磁盘中加载缓存
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(0)) //设置图片的显示方式
                .build();// 构建完成
        initActivity();
        // 注册广播接收者，接收注册号的更新信息
        IntentFilter filter = new IntentFilter();
        // The only action this receiver listens for; it reloads the stored user name into the
        // number view.
        filter.addAction("refresh.username.myInfoFragment");
        registerReceiver(msgReceiver, filter);

    }

    @Override
    public void initData() {
        super.initData();
        // The child index falls back in two steps: VAULE_KID, else VALUE_TAG, else 0. For example,
        // with VAULE_KID unset and VALUE_TAG set to 2, every key below gets the suffix 2.
        int value_tag = sp.readInt(Constants.VALUE_TAG, 0);
        int tag = sp.readInt(Constants.VAULE_KID, value_tag);
        userid = sp.readString(Constants.VAULE_FAMILYID + tag, "");
        kidid = sp.readString(Constants.VAULE_KIDID + tag, "");
        schoolid = sp.readString(Constants.VALUE_SCHOOLID + tag, "");
        classid = sp.readString(Constants.VALUE_CLASSID + tag, "");
        mobileSerialNum = sp.readString(Constants.MOBILESERIALNUMBER, "");
        // appType, appKey and timeSpan are read once here and sent with both the profile request
        // and the update request.
        DataRequestManager dataRequest = new DataRequestManager();
        appType = dataRequest.getAppType();
        appKey = dataRequest.getAppKey();
        timeSpan = dataRequest.getTimeSpan();
    }

    @Override
    public void initView() {
        super.initView();
        // Every clickable view registers the activity itself, and onClick dispatches on the view
        // id.
        title_bar_back = (ImageButton) findViewById(R.id.title_bar_back);
        title_bar_right_send = (TextView) findViewById(R.id.title_bar_right_send);
        iv_myhead = (CircleImageView) findViewById(R.id.iv_head);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_myNumber = (TextView) findViewById(R.id.tv_myNumber);
        tv_call = (TextView) findViewById(R.id.tv_call);
        tv_relationShip = (TextView) findViewById(R.id.tv_relationShips);
        title_bar_back.setOnClickListener(this);
        title_bar_right_send.setOnClickListener(this);
        tv_myNumber.setOnClickListener(this);
        tv_name.setOnClickListener(this);
        tv_call.setOnClickListener(this);
        iv_myhead.setOnClickListener(this);
        tv_relationShip.setOnClickListener(this);
    }

    @Override
    public void initActivity() {
        super.initActivity();
        int value_tag = sp.readInt(Constants.VALUE_TAG, 0);
        int tag = sp.readInt(Constants.VAULE_KID, value_tag);
        // Shows the cached values at once; getData then fills in the relationship and the fields
        // that are sent back on save.
        imageLoader.displayImage(sp.readString(Constants.VALUE_FAMILYPHOTOURL + tag, ""), iv_myhead, options);
        tv_name.setText(sp.readString(Constants.VALUE_FAMILYNAME + tag, ""));
        tv_call.setText(sp.readString(Constants.VALUE_NICKNAME + tag, ""));
        tv_myNumber.setText(sp.readString(Constants.USERNAME, ""));
        getData();
        // getExternalFilesDir can return null when shared storage is unavailable; the capture and
        // crop files are then left unset.
        File externalDir = mContext.getExternalFilesDir(null);
        String tempFilePath = externalDir == null ? null : externalDir.getPath().toString();
        if (tempFilePath != null && !tempFilePath.equals("")) {
            // Fixed file names, so each capture and each crop overwrite the previous one.
            tempFile = new File(tempFilePath, getPhotoFileName());
            tempFileCrop = new File(tempFilePath, getPhotoFileNameCrop());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

//获取我的信息
    private void getData() {
        // The profile request carries the ids read in initData; the reply is handled in isdone.
        new HttpRequestMethod(mContext, new GetIMyProfileRequest(userid, kidid, schoolid,
                appType, appKey, timeSpan, mobileSerialNum), new HttpRequest. onSuccesseListener <String>() {
            @Override
            public void isdone(String obj) {
                // The status is read before the success check so that "-11" can be told apart from
                // other failures.
                Map map = JSONUtils.fromJson(obj, Map.class);
                String status = MapUtil.getValueStr(map, "status");
                try {
                    if (Apn.isSuccess(map)) {
                        // The data map is kept in listAll so onClick can read relationshipID
                        // later.
                        listAll = MapUtil.getSafeMapWhenInteger((Map) map.get("data"));
                        toCallName = MapUtil.getValueStr(listAll, "famliyCall");
                        relationshipName = MapUtil.getValueStr(listAll, "relationshipName");
                        photoUrl = MapUtil.getValueStr(listAll, "familyPhotoUrl");
                        relationshipID = MapUtil.getValueStr(listAll, "relationshipID");
                        // IsMainContact and mobile are not shown on screen but must be kept,
                        // because publish sends them back unchanged.
                        IsMainContact= MapUtil.getValueStr(listAll, "isMainContact");
                        mobile = MapUtil.getValueStr(listAll, "mobile");
                        int value_tag = sp.readInt(Constants.VALUE_TAG, 0);
                        int tag = sp.readInt(Constants.VAULE_KID, value_tag);
                        // Caches the server photo URL under the child-indexed key, so the next
                        // initActivity shows it before the request returns.
                        sp.saveString(Constants.VALUE_FAMILYPHOTOURL + tag, photoUrl);
                        tv_relationShip.setText(relationshipName);
                    } else {
                        // Status "-11" opens UIManger.signDialog with the whole response; any
                        // other failure shows a short tip.
                        if ("-11".equals(status)) {
                            UIManger.signDialog(mContext, map);
                        } else {
                            Tip.tipshort(mContext, "获取我的资料失败");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.title_bar_back:
                finish();
                break;
            case R.id.tv_name:
                modifyname = tv_name.getText().toString();
                // The editor answers under REQUESTCODE_NAME with the new text in the "str" extra.
                UIManger.startModify(this, "修改姓名", modifyname, REQUESTCODE_NAME);
                break;
            case R.id.iv_head:
                Popwindow(iv_myhead);
                break;
            case R.id.title_bar_right_send:
                sendDocument();
                break;
            case R.id.tv_relationShips:
                String relationshipID = MapUtil.getValueStr(listAll, "relationshipID");
                // Starts the relationship picker with an empty argument; its answer comes back
                // under RC_CAMERA_RELATIONSHIP.
                UIManger.startRelation(this, "", RC_CAMERA_RELATIONSHIP);
                break;
            case R.id.tv_call:
                modifyName = tv_call.getText().toString();
                UIManger.startModify(this, "修改称呼", modifyName, REQUESTCODE_NICKNAME);
                break;
            case R.id.tv_myNumber:
                // A changed number is not returned here; it arrives through the
                // "refresh.username.myInfoFragment" broadcast.
                UIManger.startUpdateNumber(mContext);
                break;
            default:
                break;

        }

    }

//弹出框
    public void Popwindow(View view) {
        // Three items: camera, album and cancel. Each of the first two checks its own permissions
        // and asks for them if needed.
        PopWindow popWindow = new PopWindow.Builder(this)
                .setStyle(PopWindow.PopWindowStyle.PopUp)
                .addItemAction(new PopItemAction(getResources().getString(R.string.pop_takePhoto),
                        PopItemAction.PopItemStyle.Normal, new PopItemAction.OnClickListener() {
                    @AfterPermissionGranted(RC_CAMERA_WRITE_PERM)
                    @Override
                    public void onClick() {
                        // The camera needs both camera and storage write access; the photo is
                        // written to tempFile through EXTRA_OUTPUT, so the result intent's data is
                        // not used.
                        String[] perms = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        if (EasyPermissions.hasPermissions(mContext, perms)) {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri());
                            startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
                        } else {
                            // Remembers this listener so it can run again once the permissions are
                            // granted.
                            pendingPermAction = this;
                            EasyPermissions.requestPermissions((Activity) mContext, getString(R.string.rationale_camera),
                                    RC_CAMERA_WRITE_PERM, perms);
                        }
                    }
                }))
                .addItemAction(new PopItemAction(getResources().getString(R.string.pop_album),
                        PopItemAction.PopItemStyle.Normal, new PopItemAction.OnClickListener() {
                    @AfterPermissionGranted(RC_CAMERA_WRITE_PERM)
                    @Override
                    public void onClick() {
                        // The album only needs read access to storage.
                        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE};
                        if (EasyPermissions.hasPermissions(mContext, perms)) {
                            Intent intent = new Intent(Intent.ACTION_PICK);
                            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                            // The picked image comes back as the result intent's data Uri, under
                            // PHOTO_REQUEST_GALLERY.
                            startActivityForResult(Intent.createChooser(intent, "选择图片")
                                    , PHOTO_REQUEST_GALLERY);
                        } else {
                            pendingPermAction = this;
                            EasyPermissions.requestPermissions((Activity) mContext, getString(R.string.rationale_photos),
                                    RC_CAMERA_WRITE_PERM, perms);
                        }
                    }
                }))
                .addItemAction(new PopItemAction(getResources().getString(R.string.pop_cancle),
                        PopItemAction.PopItemStyle.Cancel))
                .create();
        popWindow.show();

    }
    //权限申请返回

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwarding lets EasyPermissions call onPermissionsGranted or onPermissionsDenied and the
        // method annotated for this request code.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        Log.d(TAG, "授权成功:" + requestCode + ":" + perms.size());
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Log.d(TAG, "授权失败:" + requestCode + ":" + perms.size());
        // When the user has chosen never to be asked again, only the system settings can grant
        // access; the return from there arrives under DEFAULT_SETTINGS_REQ_CODE.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    /**
     * EasyPermissions calls this annotated method when all permissions for RC_CAMERA_WRITE_PERM
     * are granted.
     */
    @AfterPermissionGranted(RC_CAMERA_WRITE_PERM)
    private void onPhotoPermissionGranted() {
        PopItemAction.OnClickListener action = pendingPermAction;
        // Cleared before running, so the action runs once; if it has to ask again it stores itself
        // anew.
        pendingPermAction = null;
        if (action != null) {
            action.onClick();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, except for the return from app settings. For example,
        // backing out of the camera gives RESULT_CANCELED and no crop starts.
        if (resultCode != RESULT_CANCELED || requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            switch (requestCode) {
                case PHOTO_REQUEST_TAKEPHOTO:// 当选择拍照时调用
                    // The camera wrote to tempFile, so its Uri is cropped instead of the result
                    // data.
                    startPhotoZoom(getTempUri(), CROP);
                    break;
                case PHOTO_REQUEST_GALLERY:// 当选择从本地获取图片时
                    if (data != null) {
                        startPhotoZoom(data.getData(), CROP);
                    }
                    break;
                case PHOTO_REQUEST_CUT:// 返回的结果
                    // The crop activity writes to tempFileCrop; when no file exists nothing
                    // changes.
                    if (tempFileCrop.exists()) {
                        try {
                            Uri uriFromImg = Uri.fromFile(tempFileCrop);
                            // The cropped file is decoded and compressed to JPEG at
                            // Constants.QUALITY over the same file, which is the file publish
                            // uploads.
                            Bitmap bitmap = Bimp.getBitmapFormUri(this, uriFromImg);
                            FileOutputStream fos = new FileOutputStream(tempFileCrop);
                            try {
                                if (bitmap.compress(Bitmap.CompressFormat.JPEG, Constants.QUALITY, fos)) {
                                    fos.flush();
                                }
                            } finally {
                                // Closed in finally, so the stream is released even if the
                                // compression throws.
                                fos.close();
                            }
                            // Decoded again from the rewritten file, so the view shows the same
                            // image that will be uploaded.
                            iv_myhead.setImageBitmap(Bimp.getBitmapFormUri(this, uriFromImg));
                            iv_myhead.setScaleType(ImageView.ScaleType.FIT_XY);
                            // Reached only if the rewrite succeeded; an exception leaves the flag
                            // as it was.
                            isNewCrop = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE:
                    if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
                        Toast.makeText(this, R.string.returned_from_app_settings_to_activity,
                                Toast.LENGTH_SHORT)
                                .show();
                    }
                    break;
                case REQUESTCODE_NICKNAME:
                    // The editor returns the new text in the "str" extra.
                    modifyName = data.getExtras().getString("str");
                    tv_call.setText(modifyName);
                    break;
                case REQUESTCODE_NAME:
                    modifyname = data.getExtras().getString("str");
                    tv_name.setText(modifyname);
                    break;
                case RC_CAMERA_RELATIONSHIP:
                    if (data != null) {
                        Bundle b2 = data.getExtras();
                        // relationid overrides the server's relationshipID when sendDocument
                        // builds the update.
                        relationid = b2.getString("relationshipID");
                        String relationshipName = b2.getString("relationshipName");
                        tv_relationShip.setText(relationshipName);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    //裁剪相机
    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    private void startPhotoZoom(Uri uri, int size) {
        // The crop action is asked for a 3:4 frame and writes its result to the crop file instead
        // of returning data.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 3);
        intent.putExtra("aspectY", 4);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", size * 3 / 4);
        intent.putExtra("outputY", size);
        intent.putExtra("scale", true);
        // With return-data false the image comes only through EXTRA_OUTPUT, and the
        // PHOTO_REQUEST_CUT branch reads it from there.
        intent.putExtra("return-data", false);
        // 使用另一个Uri来保存裁剪后的图片
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempCropUri());
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }
    //获取相机图片存到本地的路径
    private Uri getTempUri() {
        return Uri.fromFile(tempFile);
    }
    //获取裁剪图片

    private Uri getTempCropUri() {
        return Uri.fromFile(tempFileCrop);
    }
    //获取拍照图片名字

    private String getPhotoFileName() {
        // A constant name, so the camera file is always the same file in the external files
        // directory.
        return "bghkidhead" + ".jpg";
    }
    //获取裁剪照片名字

    private String getPhotoFileNameCrop() {
        return "bghkidheadcrop" + ".jpg";
    }


    // 发送内容到服务器

    private void sendDocument() {
        // Reads the views rather than the fields, so edits returned from the editors are included.
        familyName = tv_name.getText().toString();
        toCallName = tv_call.getText().toString();

        // Without a new choice from the picker, the relationship from the server is sent.
        if (relationid == null) {
            relationid = relationshipID;
        }
        // picUrl starts as the server photo; publish replaces it with the upload key when an
        // upload succeeds.
        if (picUrl == null) {
            picUrl = photoUrl;
        }


        // Checked in order: name, then form of address, then photo; only the first missing one is
        // reported. The photo is the server's (photoUrl) or a new crop.
        if (StringUtil.isEmpty(familyName)) {
            Tip.tipshort(mContext, "请输入姓名");
        } else if (StringUtil.isEmpty(toCallName)) {
            Tip.tipshort(mContext, "请输入称呼");
        } else if (StringUtil.isEmpty(photoUrl) && !isNewCrop) {
            Tip.tipshort(mContext, "请选择照片");
        } else {
            // publish performs the upload and the update request off the UI thread.
            new publish().execute();
        }
    }
    /**
     * Re-reads USERNAME from sp, where the number screen is expected to have stored the new value.
     */
    private BroadcastReceiver msgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                tv_myNumber.setText(sp.readString(Constants.USERNAME, ""));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with registerReceiver in onCreate.
        unregisterReceiver(msgReceiver);
    }
    //修改我的资料请求

    class publish extends AsyncTask<Void, Void, String> {

        /**
         * Stays null when the request throws, and onPostExecute reports null as failure.
         */
        private String result;

        @Override
        protected String doInBackground(Void... params) {

            try {
                /*上传图片*/
                QiNiuUploadUtil qiNiuUploadUtil = new QiNiuUploadUtil(mContext);
                // One-element array and latch let the upload callback hand back its result, which
                // is read after await.
                final Boolean[] aBoolean = new Boolean[1];
                // Count of one: the upload callback counts it down, or the branch without upload
                // does so itself, so await always has a release path.
                final CountDownLatch latch = new CountDownLatch(1);

                // Only a crop made on this screen is uploaded; without one the branch for no
                // upload below sends the server's photo again and keeps it.
                if (isNewCrop) {
                    qiNiuUploadUtil.uploadFile(tempFileCrop, "photo", "1", new QiNiuUploadUtil.UpKeyHandler() {
                        @Override
                        public void complete(String key, Boolean ok, int progress) {
                            aBoolean[0] = ok;
                            // The key returned by the upload becomes the photo sent to the server
                            // and shown afterwards.
                            picUrl = key;
                            latch.countDown();
                        }
                    });
                } else {
                    aBoolean[0] = false;
                    latch.countDown();
                }

                // Blocks the background thread until the upload reports, so picUrl holds the new
                // key before the request is built.
                latch.await();

                // On a successful upload the new key is sent as the photo; otherwise the photo URL
                // from the server is sent again and kept.
                if (aBoolean[0]) {
                    try {
                        result = Apn.httpConnection(new UpdateFamilyInfoNewRequest(userid, schoolid,
                                appType, kidid, relationid, toCallName, familyName,
                                picUrl, mobile, IsMainContact, appKey, timeSpan, mobileSerialNum));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Reset so onPostExecute shows and caches the server URL. For example, a
                    // failed upload of a new crop sends and keeps photoUrl.
                    picUrl = photoUrl;
                    try {
                        result = Apn.httpConnection(new UpdateFamilyInfoNewRequest(userid, schoolid,
                                appType, kidid, relationid, toCallName, familyName,
                                photoUrl, mobile,IsMainContact, appKey, timeSpan, mobileSerialNum));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Holds the raw response, or null if the request threw.
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancelable, so the user cannot act while the update runs; it is dismissed in
            // onPostExecute.
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage("正在上传修改信息....");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            progressDialog.dismiss();
            // Three outcomes: null is failure, the literal "timeout" is a timeout, and anything
            // else is parsed as JSON.
            if (result == null) {
                Tip.tipshort(mContext, "修改我的信息失败!");
            } else if (result.equals("timeout")) {
                Tip.tipshort(mContext, "修改我的信息超时!");
            } else {
                Map map = JSONUtils.fromJson(result, Map.class);

                try {
                    if (Apn.isSuccess(map)) {
                        Tip.tipshort(mContext, "修改我的信息成功");
                        FileUtils.deleteDir();
                        imageLoader.displayImage(picUrl, iv_myhead, options);
                        LUrl = picUrl;
                        // Saves photo, name and form of address under the same child-indexed keys
                        // that initActivity reads.
                        int value_tag = sp.readInt(Constants.VALUE_TAG, 0);
                        int tag = sp.readInt(Constants.VAULE_KID, value_tag);
                        sp.saveString(Constants.VALUE_FAMILYPHOTOURL + tag, LUrl);
                        sp.saveString(Constants.VALUE_FAMILYNAME + tag, familyName);
                        sp.saveString(Constants.VALUE_NICKNAME + tag, toCallName);
                        Intent intent = new Intent();
                        // The action is "refresh.fragment.myInfoFragment", for other screens that
                        // show these values.
                        intent.setAction("refresh.fragment" + "." + "myInfoFragment");
                        mContext.sendBroadcast(intent);
                    } else {
                        Tip.tipshort(mContext, "修改我的信息失败!");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                                   long arg3) {
            // Spinner positions start at 0, so the first item gives 1.
            spNationType_no = arg2 + 1;
        }

        public void onNothingSelected(AdapterView<?> arg0) {

        }
    }
}

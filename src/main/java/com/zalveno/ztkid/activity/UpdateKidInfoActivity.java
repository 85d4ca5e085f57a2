/*
 * Lets a main contact edit a child's profile (name, ethnic group, birth date, halal-food flag and
 * head picture) and save it to the server. The screen is filled from the serialized "dataMap"
 * extra and from per-child shared preferences, and it turns read-only unless the "isMainContact"
 * extra is "1". A new picture passes through a popup, a runtime-permission check, the camera or
 * gallery, and the system crop intent that writes to tempFileCrop; onActivityResult then
 * recompresses that file, shows it and sets isNewCrop. Saving runs sendDocument, which validates
 * and fills `update`, then the publish task, which uploads the crop, waits on a latch, posts
 * UpdateKidInfoRequest and on success stores the result, broadcasts refresh actions and finishes.
 */
package com.zalveno.ztkid.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.TimePickerView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.zalveno.ztkid.Constants;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.bean.DataRequestManager;
import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.request.UpdateKidInfoRequest;
import com.zalveno.ztkid.popwindow.PopItemAction;
import com.zalveno.ztkid.popwindow.PopWindow;
import com.zalveno.ztkid.util.Bimp;
import com.zalveno.ztkid.util.FileUtils;
import com.zalveno.ztkid.util.JSONUtils;
import com.zalveno.ztkid.util.MapUtil;
import com.zalveno.ztkid.util.Mlog;
import com.zalveno.ztkid.util.QiNiuUploadUtil;
import com.zalveno.ztkid.util.StringUtil;
import com.zalveno.ztkid.util.SwitchButton;
import com.zalveno.ztkid.util.SwitchView;
import com.zalveno.ztkid.util.Tip;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements the EasyPermissions callbacks so that a permanently denied permission can lead the
 * user to the app settings screen.
 */
public class UpdateKidInfoActivity extends CommonActivity implements EasyPermissions.PermissionCallbacks {
    private static final String TAG = "UpdateKidInfoActivity";
    private ImageButton iv_back;
    private TextView tv_birth,tv_age,tv_ban_ji,tv_xue_xiao;
    File tempFile,tempFileCrop;
    private SwitchView switch_main;
    private SwitchButton cb_qingzhen;
    /**
     * userid, schoolid and kidid are filled by initData, headicon by the upload callback, and
     * kidname and brithday are read from the views when saving.
     */
    private String brithday,userid,kidid,appType,appKey,timeSpan,schoolid,headicon,kidname,module,mobileSerialNum;
    private String initDateTime = "";
    private String todayDateTime = "";
    private EditText tv_name;
    private ImageView iv_head;
    private TextView sendText;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    private ProgressDialog progressDialog;
    /**
     * Child profile passed in by the caller; initData and initActivity read its keys userId,
     * national, photoUrl, brithday, isHalalFood, className and schoolName.
     */
    private Map dataMap;
    private Spinner spNation;												//民族
    private ArrayAdapter<String> spNationAdapter;							//民族
    /**
     * The order is significant: the server's 1-based "national" code n selects position n-1 here,
     * and SpinnerSelectedListener turns position p back into code p+1.
     */
    private static final String[] nationNames = {"汉族","回族","苗族","彝族","朝鲜族","蒙古族","壮族","满族",
            "维吾尔族","土家族","藏族","布依族","侗族","瑶族","白族","哈尼族","哈萨克族",
            "黎族","布朗族","傣族","畲族","傈僳族","仡佬族","东乡族","高山族","拉祜族",
            "水族","佤族","纳西族","羌族","土族","仫佬族","锡伯族","柯尔克孜族","达斡尔族","景颇族",
            "毛南族","撒拉族","塔吉克族","阿昌族","普米族","鄂温克族","怒族","京族","基诺族",
            "德昂族","保安族","俄罗斯族","裕固族","乌兹别克族","门巴族","鄂伦春族","独龙族","塔塔尔族","赫哲族","珞巴族"};
    /**
     * 1-based code of the selected ethnic group; it stays 0 until the spinner reports a selection.
     */
    private int spNationType_no;
    /**
     * Height in pixels of the cropped picture; startPhotoZoom derives the width as 140*3/4 = 105
     * for the 3:4 aspect.
     */
    private static final int CROP = 140;
    private final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
    private final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
    private final int PHOTO_REQUEST_CUT = 3;// 结果
    /**
     * 1 when halal food is chosen, otherwise 0; it is sent as "isHalalFood".
     */
    private int isHalalFood=0;
    /**
     * Set only after a crop was recompressed and shown; it gates the upload in publish and the
     * stored head URL in onPostExecute.
     */
    private boolean isNewCrop=false;// 本次裁剪了新头像
    /**
     * Request payload. It is never cleared, so a "headicon" put after one successful upload
     * remains in later saves made from the same screen.
     */
    Map update = new HashMap();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_kidinfo);
        // initData has to run first because initActivity reads dataMap and the ids it loads.
        initData();
        // Falls back to head_man when the URL is empty or loading fails; RGB_565 keeps decoded
        // bitmaps small and a corner radius of 0 draws them unrounded. It must be built before
        // initActivity, which uses it.
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.mipmap.head_man)
                .showImageOnFail(R.mipmap.head_man).cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(0))
                .build();
        initActivity();

    }

    @Override
    public void initData() {
        super.initData();
        // The current child's index comes from VAULE_KID, which falls back to VALUE_TAG and then
        // to 0; it suffixes per-child keys, so index 2 reads VAULE_FAMILYID + "2".
        int value_tag = sp.readInt(Constants.VALUE_TAG, 0);
        int tag = sp.readInt(Constants.VAULE_KID,value_tag);
        userid = sp.readString(Constants.VAULE_FAMILYID + tag, "");
        schoolid = sp.readString(Constants.VALUE_SCHOOLID + tag, "");
        mobileSerialNum = sp.readString(Constants.MOBILESERIALNUMBER,"");
        // appType, appKey and timeSpan are taken once here, so every save from this screen sends
        // the same timeSpan.
        DataRequestManager dataRequest = new DataRequestManager();
        appType = dataRequest.getAppType();
        appKey = dataRequest.getAppKey();
        timeSpan = dataRequest.getTimeSpan();
        dataMap = (Map) getIntent().getSerializableExtra("dataMap");
        kidid = StringUtil.hasPoint(MapUtil.getValueStr(dataMap, "userId"));
        module = getIntent().getStringExtra("module");
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied and, once every permission is granted, the @AfterPermissionGranted
        // method for the request code, here runPendingPermAction.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        Log.d(TAG, "授权成功:"+requestCode+":"+perms.size());
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Log.d(TAG, "授权失败:"+requestCode+":"+perms.size());
        // After "don't ask again" only the settings screen can grant the permission; returning
        // from it arrives in onActivityResult with DEFAULT_SETTINGS_REQ_CODE.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }
    @Override
    public void initActivity() {
        super.initActivity();
        iv_back = (ImageButton) findViewById(R.id.title_bar_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        sendText=(TextView) findViewById(R.id.title_bar_right_send);
        sendText.setText(getResources().getString(R.string.home_save));
        sendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendDocument();
            }
        });

        tv_name=(EditText) findViewById(R.id.tv_name);
        tv_name.requestFocus();
        iv_head = (ImageView) findViewById(R.id.iv_heads);
        iv_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Popwindow(iv_head);
            }
        });
        tv_birth=(TextView) findViewById(R.id.tv_birth);
        tv_birth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimerPicker();
            }
        });
        tv_age=(TextView) findViewById(R.id.tv_age);
        spNation = (Spinner) findViewById(R.id.sp_min_zu);
        spNationAdapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item, nationNames);
        spNationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spNation.setAdapter(spNationAdapter);
        spNation.setOnItemSelectedListener(new SpinnerSelectedListener());
        spNation.setVisibility(View.VISIBLE);
        // A non-numeric value leaves national at 0, and 0 or any code above 56 leaves the spinner
        // on its first entry; for example, "3" selects position 2.
        String National = StringUtil.hasPoint(MapUtil.getValueStr(dataMap, "national"));//民族
        int national = 0;
        try {
            national = Integer.parseInt(National);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (national >= 1 && national <= nationNames.length) {
            spNation.setSelection(national-1);
        }

        switch_main=(SwitchView) findViewById(R.id.switch_main);
        // Each callback commits the visual toggle itself and mirrors the state into isHalalFood.
        switch_main.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                switch_main.toggleSwitch(true);
                isHalalFood=1;
            }

            @Override
            public void toggleToOff(SwitchView view) {
                switch_main.toggleSwitch(false);
                isHalalFood=0;
            }
        });
        tv_ban_ji=(TextView) findViewById(R.id.tv_ban_ji);
        tv_xue_xiao=(TextView) findViewById(R.id.tv_school);
        //是否是主要联系人
        String isMainContact = getIntent().getStringExtra("isMainContact");
        Mlog.d("---2"+isMainContact);
        // Any value other than exactly "1", including a missing extra, hides the save action and
        // disables every editable input.
        if (!"1".equals(isMainContact)) {
            sendText.setVisibility(View.GONE);
            tv_birth.setClickable(false); //日期
            tv_name.setFocusable(false); //姓名
            iv_head.setClickable(false); //头像
            spNation.setEnabled(false); //民族
            switch_main.setEnabled(false);  //清真饮食
            switch_main.setFocusable(false);
        }
        // The displayed name comes from the current child's preference entry, not from dataMap.
        int value_tag = sp.readInt(Constants.VALUE_TAG, 0);
        int tag = sp.readInt(Constants.VAULE_KID,value_tag);
        kidname=sp.readString(Constants.VAULE_NAME + tag, "");
        tv_name.setText(kidname);
        String photourl=MapUtil.getValueStr(dataMap,"photoUrl");//头像
        imageLoader.displayImage(photourl,iv_head, options);
        String birth=MapUtil.getValueStr(dataMap, "brithday");
        // Only the time text is removed, so "2015-06-01 00:00:00" shows as "2015-06-01 " and
        // sendDocument trims the trailing space.
        tv_birth.setText(birth.replace("00:00:00",""));
        String isQingzhen=MapUtil.getValueStr(dataMap,"isHalalFood");//是否清真
        isQingzhen = StringUtil.hasPoint(isQingzhen);
        // Only "1" turns the switch on; every other value, including an empty one, turns it off.
        if ("1".equals(isQingzhen)) {
            switch_main.setOpened(true);//清真饮食
            isHalalFood=1;
        } else {
            switch_main.setOpened(false);//清真饮食
            isHalalFood=0;
        }
        tv_ban_ji.setText(MapUtil.getValueStr(dataMap, "className"));
        tv_xue_xiao.setText(MapUtil.getValueStr(dataMap, "schoolName"));
        // Both temp files are created only when the app's external files directory is available;
        // their fixed names make each new photo or crop overwrite the last one.
        File externalDir = mContext.getExternalFilesDir(null);
        String tempFilePath = externalDir == null ? null : externalDir.getPath().toString();
        if (tempFilePath!=null&&!tempFilePath.equals("")) {
            tempFile = new File(tempFilePath, getPhotoFileName());
            tempFileCrop = new File(tempFilePath, getPhotoFileNameCrop());
        }
    }
    /**
     * Offers camera, album and cancel. An action whose permissions are missing stores itself in
     * pendingPermAction before requesting them, so runPendingPermAction can replay the click once
     * they are granted.
     */
    public void Popwindow(View view){
        PopWindow popWindow = new PopWindow.Builder(this).setStyle(PopWindow.PopWindowStyle.PopUp)
                .addItemAction(new PopItemAction(getResources().getString(R.string.pop_takePhoto), PopItemAction.PopItemStyle.Normal, new PopItemAction.OnClickListener() {
                    @AfterPermissionGranted(RC_CAMERA_WRITE_PERM)
                    @Override
                    public void onClick() {


                        // The camera needs CAMERA and write-storage permission; it writes the
                        // photo to tempFile through EXTRA_OUTPUT, so the result intent is not
                        // read.
                        String[] perms = {Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        if (EasyPermissions.hasPermissions(mContext, perms)) {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri());
                            startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
                        } else {
                            pendingPermAction = this;
                            EasyPermissions.requestPermissions((Activity) mContext, getString(R.string.rationale_camera),
                                    RC_CAMERA_WRITE_PERM, perms);
                        }
                    }
                }))
                .addItemAction(new PopItemAction(getResources().getString(R.string.pop_album), PopItemAction.PopItemStyle.Normal, new PopItemAction.OnClickListener() {
                    @AfterPermissionGranted(RC_CAMERA_WRITE_PERM)
                    @Override
                    public void onClick() {

                        // The album needs only read permission but shares RC_CAMERA_WRITE_PERM, so
                        // whichever action stored itself last is the one replayed.
                        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE};
                        if (EasyPermissions.hasPermissions(mContext, perms)) {
                            Intent intent = new Intent(Intent.ACTION_PICK);
                            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                            startActivityForResult(Intent.createChooser(intent, "选择图片"), PHOTO_REQUEST_GALLERY);
                        } else {
                            pendingPermAction = this;
                            EasyPermissions.requestPermissions((Activity) mContext, getString(R.string.rationale_photos),
                                    RC_CAMERA_WRITE_PERM, perms);
                        }
                    }
                }))
                .addItemAction(new PopItemAction(getResources().getString(R.string.pop_cancle), PopItemAction.PopItemStyle.Cancel))
                .create();
        popWindow.show();
    }
    private static final int RC_CAMERA_WRITE_PERM = 0x7c;
    private PopItemAction.OnClickListener pendingPermAction;

    /**
     * Clears pendingPermAction before running it so that a repeated grant callback cannot replay
     * the click; if permissions are still missing, the action requests them again and stores
     * itself again.
     */
    @AfterPermissionGranted(RC_CAMERA_WRITE_PERM)
    private void runPendingPermAction() {
        PopItemAction.OnClickListener action = pendingPermAction;
        pendingPermAction = null;
        if (action != null) {
            action.onClick();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled camera, album or crop returns without changes; the settings-screen result is
        // handled whatever its result code.
        if (resultCode == RESULT_CANCELED && requestCode != AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            return;
        }
        switch (requestCode) {
            case PHOTO_REQUEST_TAKEPHOTO:
                // The photo is read from tempFile, where EXTRA_OUTPUT told the camera to write it.
                startPhotoZoom(getTempUri(),CROP);
                break;

            case PHOTO_REQUEST_GALLERY:
                // The album returns the chosen image as the data Uri; without data nothing is
                // cropped.
                if (data != null)
                    startPhotoZoom(data.getData(),CROP);
                break;

            case PHOTO_REQUEST_CUT:
                // The crop is read from the file it was written to, as the result may carry no
                // intent.
                if (tempFileCrop.exists()) {
                    try {
                        Uri uriFromImg = Uri.fromFile(tempFileCrop);
                        // The crop is decoded and written back as JPEG at Constants.QUALITY over
                        // the same file, so the upload sends this recompressed version; it is then
                        // decoded again for display.
                        Bitmap bitmap = Bimp.getBitmapFormUri(this, uriFromImg);
                        FileOutputStream fos = new FileOutputStream(tempFileCrop);
                        try {
                            if (bitmap.compress(Bitmap.CompressFormat.JPEG, Constants.QUALITY, fos)) {
                                fos.flush();
                            }
                        } finally {
                            fos.close();
                        }
                        iv_head.setImageBitmap(Bimp.getBitmapFormUri(this, uriFromImg));
                        iv_head.setScaleType(ImageView.ScaleType.FIT_XY);
                        // Any exception before this line leaves isNewCrop unchanged, so the old
                        // picture is kept and nothing is uploaded.
                        isNewCrop = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            case AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE:
                if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
                    // Do something after user returned from app settings screen, like showing a Toast.
                    Toast.makeText(this, R.string.returned_from_app_settings_to_activity,
                            Toast.LENGTH_SHORT)
                            .show();
                }
                break;

            default:
                break;
        }
        // The superclass receives every result, including the ones handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }
    @SuppressLint("NewApi")
    private void startPhotoZoom(Uri uri,int t) {
        // Asks the system cropper for a 3:4 region scaled to 105x140 when t is 140, written as
        // JPEG to tempFileCrop, where PHOTO_REQUEST_CUT reads it.
        Intent intent = new Intent("com.android.camera.action.CROP");
        // 照片URL地址
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // X方向上的比例
        intent.putExtra("aspectX", 3);
        // Y方向上的比例
        intent.putExtra("aspectY", 4);
        // 裁剪区的宽
        intent.putExtra("outputX", t*3/4);
        // 裁剪区的高
        intent.putExtra("outputY", t);
        intent.putExtra("scale", true);
        // With return-data false the image is written to EXTRA_OUTPUT instead of coming back as a
        // bitmap in the result intent.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempCropUri());
        // 输出格式
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }
    /**
     * Both Uri helpers depend on initActivity having created the temp files.
     */
    private Uri getTempUri() {
        return Uri.fromFile(tempFile);
    }
    private Uri getTempCropUri() {
        return Uri.fromFile(tempFileCrop);
    }
    private String getPhotoFileName() {
        return "bghkidhead.jpg";
    }
    private String getPhotoFileNameCrop() {
        return "bghkidheadcrop.jpg";
    }


    @Override
    public void initView() {
        super.initView();
    }

    /**
     * Reads the current inputs and shows a tip for the first empty one (name, then ethnic group,
     * then birth date); only when all pass does it fill `update` and start a new publish task.
     */
    private void sendDocument() {
        kidname = tv_name.getEditableText().toString();
        int nation = spNationType_no;
        brithday = tv_birth.getText().toString().trim();
        if (StringUtil.isEmpty(kidname)) {
            Tip.tipshort(mContext, "请输入宝宝姓名");
        } else if (StringUtil.isEmpty(nation + "")) {
            Tip.tipshort(mContext, "请选择民族");
        } else if (StringUtil.isEmpty(brithday)) {
            Tip.tipshort(mContext, "请选择出生日期");
        } else {
            update.put("kidname", kidname);
            update.put("nation", nation);
            update.put("brithday", brithday);
            update.put("isHalalFood", isHalalFood);
            new publish().execute();
        }
    }
    // 负责宝贝信息发布
    class publish extends AsyncTask<Void, Void, String> {
        private String result;
        private boolean headUploaded;
        //更新头像
        @Override
                protected String doInBackground(Void... params) {
                    try {
                QiNiuUploadUtil qiNiuUploadUtil = new QiNiuUploadUtil(mContext);
                // A one-element array so the anonymous callback can report success, since captured
                // locals cannot be reassigned.
                Boolean[] aBoolean = new Boolean[1];
                // uploadFile reports through a callback, and the latch keeps doInBackground
                // waiting until complete has set headicon and the flag, before the request is
                // built.
                CountDownLatch latch = new CountDownLatch(1);
                // Only a crop made on this screen is uploaded; without one the update is sent
                // without "headicon", as after a failed upload, and the head picture stays.
                if (isNewCrop) {
                    qiNiuUploadUtil.uploadFile(tempFileCrop, "photo", "1", new QiNiuUploadUtil.UpKeyHandler() {
                                @Override
                                public void complete(String url, Boolean success, int id) {
                                    aBoolean[0] = success;
                                    headicon = url;
                                    latch.countDown();
                                }
                            });
                } else {
                    aBoolean[0] = false;
                    latch.countDown();
                }
                        latch.await();
                        // A successful upload adds "headicon" and sets headUploaded; otherwise the
                        // same request is sent without a new picture.
                        if (aBoolean[0]) {
                            update.put("headicon",headicon);
                            headUploaded = true;
                            result = Apn.httpConnection(new UpdateKidInfoRequest(userid, kidid, schoolid, appType, appKey, timeSpan, update, mobileSerialNum));
                        } else {
                            result = Apn.httpConnection(new UpdateKidInfoRequest(userid, kidid, schoolid, appType, appKey, timeSpan, update, mobileSerialNum));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any exception ends in null, which onPostExecute reports as a failure.
                        return null;
                    }
                    return result;
                }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage("正在上传修改信息....");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // null means an exception and "timeout" a timed-out request; any other text is parsed
            // as JSON and checked with Apn.isSuccess.
            if (result == null) {
                Tip.tipshort(mContext, "修改宝宝信息失败!");
            } else if (result.equals("timeout")) {
                Tip.tipshort(mContext, "修改宝宝信息超时!");
            } else {
                Map resultMap = JSONUtils.fromJson(result, Map.class);
                try {
                    if (Apn.isSuccess(resultMap)) {
                        Tip.tipshort(mContext, "修改宝宝信息成功");
                        FileUtils.deleteDir();//清除修改宝宝头像时的临时图片
                        // Stores the new name under the current child's index, and the head URL
                        // only when a new crop was uploaded, so a failed upload keeps the old
                        // stored head.
                        int value_tag = sp.readInt(Constants.VALUE_TAG, 0);
                        int tag = sp.readInt(Constants.VAULE_KID,value_tag);
                        sp.saveString(Constants.VAULE_NAME + tag, kidname);
                        if (isNewCrop && headUploaded) sp.saveString(Constants.VAULE_HEADICON + tag, headicon);
                        // Three broadcasts refresh the other screens; the second carries kidname,
                        // brithday and headicon, which is null unless an upload finished here.
                        Intent intent = new Intent();
                        intent.setAction("refresh.fragment.myInfoFragment");
                        mContext.sendBroadcast(intent);
                        Intent intent11 = new Intent();
                        intent11.putExtra("kidname",kidname);
                        intent11.putExtra("brithday",brithday);
                        intent11.putExtra("headicon",headicon);
                        intent11.setAction("refresh.fragment.classandgrowthFragment");
                        mContext.sendBroadcast(intent11);
                        Intent intent21 = new Intent();
                        intent21.setAction("refresh.headicon.classandgrowthFragment");
                        mContext.sendBroadcast(intent21);
                        finish();
                    }else{
                        Tip.tipshort(mContext, "修改宝宝信息失败!");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }
    class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Converts the 0-based position into the 1-based code the server uses; position 0
            // gives code 1.
            spNationType_no = position+1;
        }
        /**
         * Keeping the previous code means a lost selection still sends the last chosen group.
         */
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
    //定义出生日期
    public void TimerPicker() {
        // The setType flags show year, month and day only; the chosen date is formatted by getTime
        // into tv_birth, which sendDocument reads.
        TimePickerView pvTime = new TimePickerView.Builder(mContext, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                String time = getTime(date);
                tv_birth.setText(time);
            }
        }).setType(new boolean[] { true, true, true, false, false, false })
                .setCancelText("取消").setSubmitText("确定").setContentSize(16).setTitleSize(16)
                .setTitleText("选择时间").setOutSideCancelable(true).isCyclic(true)
                .setTextColorCenter(Color.BLACK).setTitleColor(Color.BLACK)
                .setSubmitColor(getResources().getColor(R.color.pop_item_text_normal_color))
                .setCancelColor(getResources().getColor(R.color.pop_item_text_normal_color)).isCenterLabel(false) // 是否只显示中间的label，默认全部显示
                .build();
        // The picker opens on today's date, not on the birth date already shown.
        pvTime.setDate(Calendar.getInstance());
        pvTime.show();
    }
    public String getTime(Date date) {
        // Formats with the default time zone; for example, 1 June 2015 becomes "2015-06-01".
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }
}

/*
 * Shows the attendance card bound to one kid, lets the user scan, clear or rebind a card number,
 * and lets them replace the kid's and the parent's avatar photos. lanuch passes a map in the
 * "data" extra. initData combines it with ids read from shared preferences, initActivity fills the
 * views, and onClick dispatches each tap. A photo goes from a pop-up item through a permission
 * check, then a camera or gallery intent, then the system crop intent writing to a fixed file,
 * then a JPEG recompress in onActivityResult, then an AsyncTask that uploads the file and sends a
 * profile update. The temp files and pendingPermissionAction are activity state shared across
 * these steps.
 */
package com.zalveno.ztkid.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalveno.ztkid.Constants;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.bean.DataRequestManager;
import com.zalveno.ztkid.dialog.MyDialog;
import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.HttpRequest;
import com.zalveno.ztkid.net.HttpRequestMethod;
import com.zalveno.ztkid.net.request.SendSignCardBindRequest;
import com.zalveno.ztkid.net.request.UpdateFamilyInfoRequest;
import com.zalveno.ztkid.net.request.UpdateKidInfoRequest;
import com.zalveno.ztkid.popwindow.PopItemAction;
import com.zalveno.ztkid.popwindow.PopWindow;
import com.zalveno.ztkid.util.Bimp;
import com.zalveno.ztkid.util.FileUtils;
import com.zalveno.ztkid.util.JSONUtils;
import com.zalveno.ztkid.util.MapUtil;
import com.zalveno.ztkid.util.QiNiuUploadUtil;
import com.zalveno.ztkid.util.Tip;
import com.zalveno.ztkid.util.UIManger;
import com.zalveno.ztkid.view.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 签到卡绑定详情
 * 使用方法
 * @see SignCardDetailActivity#lanuch
 */
public class SignCardDetailActivity extends CommonActivity implements EasyPermissions.PermissionCallbacks {
    /**
     * The map is cast to Serializable for the intent extra, so it must be a serializable map such
     * as HashMap or the cast throws; the keys read later are "kidID", "photoUrl" and "cardNo".
     */
    public static void lanuch(Context context, Map map) {
        Intent intent = new Intent(context, SignCardDetailActivity.class);
        intent.putExtra("data", (Serializable) map);
        context.startActivity(intent);
    }

    /**
     * Checked by an if before the photo switch in onActivityResult, so no photo request code may
     * take this value.
     */
    private static final int REQUEST_QR_CODE = 1001;//扫描条码requestCode
    private ImageView ivSaoyisao;
    private TextView tvKahao;
    private ImageButton btnDelete;
    private Button btnBangding;
    private CircleImageView kidPhoto;
    private CircleImageView parentPhoto;
    private LinearLayout ll_card;
    /**
     * Kid photo URL taken from the launch map; the parent photo comes from preferences instead.
     */
    private String url;
    private Map dataMap;
    private String kidid;

    /**
     * Kid codes 4 to 6 and parent codes 1 to 3 share one switch in onActivityResult, so all six
     * must stay distinct.
     */
    private final int PHOTO_REQUEST_TAKEPHOTO_KID = 4;//宝宝-拍照
    private final int PHOTO_REQUEST_GALLERY_KID = 5;//宝宝-相册
    private final int PHOTO_REQUEST_CUT_KID = 6;//宝宝-结果

    private final int PHOTO_REQUEST_TAKEPHOTO = 1;//家长-拍照
    private final int PHOTO_REQUEST_GALLERY = 2;//家长-相册
    private final int PHOTO_REQUEST_CUT = 3;//家长-结果

    /**
     * Fixed file names in one external "images" directory, so each new photo or crop overwrites
     * the previous one for the same person.
     */
    File tempFileKid, tempFileKidCrop;//宝宝原图 裁剪后图
    File tempFile, tempFileCrop;//家长原图 裁剪后图

    private String userid;//用户id
    private String schoolid;//学校id
    private String kidphoto;
    private String parentphoto;
    private static final String TAG = "SignCardDetailActivity";
    private static final int RC_CAMERA_PERM = 122;
    /**
     * Holds the pop-up action that hit missing permissions; all four photo actions share this
     * field and RC_CAMERA_PERM, so only the most recent one is replayed after a grant.
     */
    private PopItemAction.OnClickListener pendingPermissionAction;//授权后继续执行的操作
    /**
     * Not a request code; it is the side length in pixels passed as outputX and outputY to the
     * crop intent, giving a 140 by 140 result.
     */
    private static final int CROP = 140;
    private String cardNo;
    private String appType;
    private String appKey;
    private String timeSpan;
    /**
     * Card number already bound when the screen opened, used by the bind button to refuse
     * rebinding the same number.
     */
    private String cardNum;
    private String mobileSerialNum;// 获取手机唯一识别标识

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData must run before initActivity, because initActivity reads dataMap, url and
        // parentphoto, which initData fills.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_card_detail);
        initData();
        initActivity();
        //宝宝头像
        File tempFilePathKid = new File(Environment.getExternalStorageDirectory(), "images");
        if (!tempFilePathKid.exists()) {
            tempFilePathKid.mkdirs();
        }
        if (tempFilePathKid != null) {
            tempFileKid = new File(tempFilePathKid, getKidPhotoFileName());
            tempFileKidCrop = new File(tempFilePathKid, getKidPhotoFileNameCrop());
        }
        //家长头像
        File tempFilePath = new File(Environment.getExternalStorageDirectory(), "images");
        if (!tempFilePath.exists()) {
            tempFilePath.mkdirs();
        }
        if (tempFilePath != null) {
            tempFile = new File(tempFilePath, getPhotoFileName());
            tempFileCrop = new File(tempFilePath, getPhotoFileNameCrop());
        }
    }

    @Override
    public void initData() {
        super.initData();

        // Picks the account slot: the stored account type (default 0) is the fallback for the kid
        // slot, and the resulting tag is appended to every per-account key, e.g. a tag of 2 reads
        // the family id key with 2 appended.
        int accountType = sp.readInt(Constants.VALUE_TAG, 0);
        int tag = sp.readInt(Constants.VAULE_KID, accountType);
        userid = sp.readString(Constants.VAULE_FAMILYID + tag, "");
        schoolid = sp.readString(Constants.VALUE_SCHOOLID + tag, "");
        kidphoto = sp.readString(Constants.VAULE_HEADICON + tag, "");
        parentphoto = sp.readString(Constants.VALUE_FAMILYPHOTOURL + tag, "");
        mobileSerialNum = sp.readString(Constants.MOBILESERIALNUMBER, "");

        // Request credentials are fetched once here, and the same timeSpan is reused by every
        // later bind and upload request from this screen.
        DataRequestManager dataRequest = new DataRequestManager();
        appType = dataRequest.getAppType();
        appKey = dataRequest.getAppKey();
        timeSpan = dataRequest.getTimeSpan();
        // Launch map from lanuch; kidid and the kid photo URL both come from it rather than from
        // preferences.
        dataMap = (Map) getIntent().getSerializableExtra("data");
        kidid = MapUtil.getValueStr(dataMap, "kidID");
        url = MapUtil.getValueStr(dataMap, "photoUrl");
    }

    @Override
    public void initActivity() {
        super.initActivity();
        setBackTitleBarNoRight(getResources().getString(R.string.mine_transferCardSettings));
        ivSaoyisao = (ImageView) findViewById(R.id.sign_card_detail_saoyidao);
        tvKahao = (TextView) findViewById(R.id.sign_card_detail_kahao);
        // Shown as the editable starting value and also kept unchanged in cardNum for the
        // duplicate-binding check.
        cardNum = MapUtil.getValueStr(dataMap, "cardNo");
        tvKahao.setText(cardNum);
        btnDelete = (ImageButton) findViewById(R.id.sign_card_detail_delete);
        btnBangding = (Button) findViewById(R.id.btn_bangding);
        kidPhoto = (CircleImageView) findViewById(R.id.sign_card_detail_kid_photo);
        parentPhoto = (CircleImageView) findViewById(R.id.sign_card_detail_parent_photo);
        ll_card = (LinearLayout) findViewById(R.id.ll_card);
        // Glide loads both avatars asynchronously from their URLs.
        Glide.with(mContext).load(url).into(kidPhoto);
        Glide.with(mContext).load(parentphoto).into(parentPhoto);
        // The activity itself is the listener, so every tap on these six views lands in onClick
        // below.
        ivSaoyisao.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        btnBangding.setOnClickListener(this);
        kidPhoto.setOnClickListener(this);
        parentPhoto.setOnClickListener(this);
        ll_card.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_back:
                finish();
                break;
            case R.id.ll_card:
                //隐藏键盘
                InputMethodManager imm = (InputMethodManager)this.getSystemService(this.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                break;
            case R.id.sign_card_detail_saoyidao:
                // An empty number means nothing would be lost, so the scanner opens directly;
                // otherwise the dialog warns that rescanning makes the old card invalid, and only
                // ok() opens the same scanner.
                String cardNums = tvKahao.getText().toString().trim();
                if("".equals(cardNums)){
                    Intent i = new Intent(this, SimpleCaptureActivity.class);
                    startActivityForResult(i, REQUEST_QR_CODE);
                }else{
                    final MyDialog diaTel = new MyDialog(mContext);
                    diaTel.setTitle("重新扫描绑定考勤卡则会导致原考勤卡号失效，请慎重选择");
                    diaTel.dialog.show();
                    diaTel.setMyDialogOnClick(new MyDialog.MyDialogOnClick() {

                        @Override
                        public void ok() {
                            Intent i = new Intent(SignCardDetailActivity.this, SimpleCaptureActivity.class);
                            startActivityForResult(i, REQUEST_QR_CODE);
                        }
                    });
                }
                break;
            case R.id.btn_bangding:
                // Only emptiness and a length of exactly 10 are checked here; the digit check is
                // applied only to scanned results in onActivityResult.
                String cardNos = tvKahao.getText().toString().trim();
                int m = cardNos.length();
                if (cardNos.equals("") || cardNos.equals(null) || m != 10) {
                    Tip.tipshort(mContext, "请编辑正确的签到卡号");
                } else {
                    // A number equal to the one loaded at launch is refused locally and no request
                    // is sent.
                    if(cardNos.equals(cardNum)){
                        Tip.tipshort(mContext, "您已经绑定该卡号，请勿重复绑定！");
                    }else{
                        bindCard(cardNos);
                    }
                }
                break;
            case R.id.sign_card_detail_delete:
                // Clearing the text makes the next bind attempt fail the length check and makes
                // the scan button skip its warning dialog.
                tvKahao.setText("");
                break;
            case R.id.sign_card_detail_kid_photo:
                PopwindowKid(kidPhoto);
                break;
            case R.id.sign_card_detail_parent_photo:
                PopwindowParent(parentPhoto);
                break;
            default:
        }
    }

    //家长头像
    public void PopwindowParent(View view) {
        // Pop-up with take photo, album and cancel items; the chosen result returns through
        // onActivityResult with the parent request codes 1 to 3.
        PopWindow popWindow = new PopWindow.Builder(this)
                .setTitle("修改家长头像")
                .setStyle(PopWindow.PopWindowStyle.PopUp)
                .addItemAction(new PopItemAction(getResources().getString(R.string.pop_takePhoto), PopItemAction.PopItemStyle.Normal, new PopItemAction.OnClickListener() {
                    @Override
                    @AfterPermissionGranted(RC_CAMERA_PERM)
                    public void onClick() {
                        // The camera writes the full image straight to tempFile through
                        // EXTRA_OUTPUT, so both camera and external write permission are required.
                        String[] perms = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        if (EasyPermissions.hasPermissions(mContext, perms)) {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri());
                            startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
                        } else {
                            // Remembers this action so onCameraPermissionGranted can run it again
                            // once the user grants the permissions.
                            pendingPermissionAction = this;
                            EasyPermissions.requestPermissions((Activity) mContext, getString(R.string.rationale_camera), RC_CAMERA_PERM, perms);
                        }
                    }
                }))
                .addItemAction(new PopItemAction(getResources().getString(R.string.pop_album), PopItemAction.PopItemStyle.Normal, new PopItemAction.OnClickListener() {
                    @Override
                    @AfterPermissionGranted(RC_CAMERA_PERM)
                    public void onClick() {
                        // Picking from the album reads images, and the crop is written back to
                        // external storage, so read and write permission are needed.
                        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        if (EasyPermissions.hasPermissions(mContext, perms)) {
                            // ACTION_PICK returns the chosen image as a content URI in the result
                            // data, which onActivityResult passes on to the crop step.
                            Intent intent = new Intent(Intent.ACTION_PICK);
                            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                            startActivityForResult(Intent.createChooser(intent, "选择图片"), PHOTO_REQUEST_GALLERY);
                        } else {
                            pendingPermissionAction = this;
                            EasyPermissions.requestPermissions((Activity) mContext, getString(R.string.rationale_photos), RC_CAMERA_PERM, perms);
                        }
                    }
                }))
                .addItemAction(new PopItemAction(getResources().getString(R.string.pop_cancle), PopItemAction.PopItemStyle.Cancel))
                .create();
        popWindow.show();
    }

    //宝宝头像
    public void PopwindowKid(View view) {
        // Same flow as the parent pop-up but with the kid temp files and request codes 4 to 6.
        PopWindow popWindow = new PopWindow.Builder(this)
                .setTitle("修改宝宝头像")
                .setStyle(PopWindow.PopWindowStyle.PopUp)
                .addItemAction(new PopItemAction(getResources().getString(R.string.pop_takePhoto), PopItemAction.PopItemStyle.Normal, new PopItemAction.OnClickListener() {
                    @Override
                    @AfterPermissionGranted(RC_CAMERA_PERM)
                    public void onClick() {
                        // Camera output goes to tempFileKid, which onActivityResult later reads
                        // again through getKidTempUri.
                        String[] perms = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        if (EasyPermissions.hasPermissions(mContext, perms)) {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, getKidTempUri());
                            startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO_KID);
                        } else {
                            pendingPermissionAction = this;
                            EasyPermissions.requestPermissions((Activity) mContext, getString(R.string.rationale_camera), RC_CAMERA_PERM, perms);
                        }
                    }
                }))
                .addItemAction(new PopItemAction(getResources().getString(R.string.pop_album), PopItemAction.PopItemStyle.Normal, new PopItemAction.OnClickListener() {
                    @Override
                    @AfterPermissionGranted(RC_CAMERA_PERM)
                    public void onClick() {
                        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        if (EasyPermissions.hasPermissions(mContext, perms)) {
                            Intent intent = new Intent(Intent.ACTION_PICK);
                            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                            startActivityForResult(Intent.createChooser(intent, "选择图片"), PHOTO_REQUEST_GALLERY_KID);
                        } else {
                            pendingPermissionAction = this;
                            EasyPermissions.requestPermissions((Activity) mContext, getString(R.string.rationale_photos), RC_CAMERA_PERM, perms);
                        }
                    }
                }))
                .addItemAction(new PopItemAction(getResources().getString(R.string.pop_cancle), PopItemAction.PopItemStyle.Cancel))
                .create();
        popWindow.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Only logs; replaying the pending action happens in onCameraPermissionGranted.
        Log.d(TAG, "授权成功:" + requestCode + ":" + perms.size());
    }

    @AfterPermissionGranted(RC_CAMERA_PERM)
    private void onCameraPermissionGranted() {
        // The field is cleared before the action runs, so if the action has to request permissions
        // again and stores itself, that new value is not wiped afterwards.
        PopItemAction.OnClickListener action = pendingPermissionAction;
        pendingPermissionAction = null;
        if (action != null) {
            action.onClick();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Log.d(TAG, "授权失败:" + requestCode + ":" + perms.size());
        // When the user has permanently refused, the system dialog can no longer appear, so the
        // app settings dialog is shown instead; pendingPermissionAction is left set in this case.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    /**
     * Sends the bind request with the account ids and credentials; the callback parses the JSON
     * reply and branches on its status field.
     */
    private void bindCard(String cardNo) {

        new HttpRequestMethod(mContext, new SendSignCardBindRequest(userid, kidid, schoolid, cardNo, appType, appKey, timeSpan, mobileSerialNum),
                new HttpRequest.onSuccesseListener<String>() {
                    @Override
                    public void isdone(String obj) {
                        Map resultMap = JSONUtils.fromJson(obj, Map.class);
                        try {
                            String status = MapUtil.getValueStr(resultMap, "status");
                            // Status "0" means bound and closes the screen, "2" means the card is
                            // registered already, "-11" hands the whole reply map to
                            // UIManger.signDialog, and any other value, including a missing
                            // status, shows the invalid card message.
                            if ("0".equals(status)) {
                                Tip.tipshort(mContext, "绑定成功");
                                finish();
                            } else if("2".equals(status)){
                                Tip.tipshort(mContext, "该卡号已经被注册");
                            }else if("-11".equals(status)){
                                UIManger.signDialog(mContext,resultMap);
                            }else {
                                Tip.tipshort(mContext, "您输入的卡号无效，请联系000-0000-000");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
    }

    /**
     * Returns true for an empty string, and Character.isDigit also accepts digits from non-Latin
     * scripts; callers pair it with a length check of 10.
     */
    private static boolean isNumeric(String str) {
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored entirely, so a cancelled camera, gallery or crop leaves
        // the current avatar untouched.
        if (resultCode != RESULT_CANCELED) {
            if (requestCode == REQUEST_QR_CODE && data != null) {
                String result = data.getStringExtra("resultString");
                int m = result.length();
                // A scan such as "1234567890" is accepted and shown; "12345" or "12345abcde" fails
                // and only shows a hint, leaving the previous number in place.
                if (isNumeric(result) && m == 10) {
                    tvKahao.setText(result);
                    cardNo = result;
                    tvKahao.setText(cardNo);
                } else {
                    Tip.tipshort(mContext, "请扫描考勤卡上的二维码或者条形码");
                }
            }
            switch (requestCode) {
                case PHOTO_REQUEST_TAKEPHOTO://家长拍照后回调
                    // The camera returns no data because it wrote to the file given in
                    // EXTRA_OUTPUT, so the crop source is rebuilt from tempFile.
                    startPhotoZoom(getTempUri(), CROP);
                    break;
                case PHOTO_REQUEST_GALLERY://家长相册选择后回调
                    // The gallery result carries the picked image URI in data, so a null data is
                    // skipped.
                    if (data != null) {
                        Uri uri = data.getData();
                        startPhotoZoom(uri, CROP);
                    }
                    break;
                case PHOTO_REQUEST_CUT://家长截图运行后回调
                    // The crop intent set return-data to false, so the result exists only in
                    // tempFileCrop; a missing file means the crop produced nothing and the upload
                    // is skipped.
                    if (tempFileCrop.exists()) {
                        try {
                            Uri uriFromImg = Uri.fromFile(tempFileCrop);
                            // The bitmap is decoded before the output stream is opened, because
                            // opening FileOutputStream truncates the same file being read.
                            Bitmap bmp = Bimp.getBitmapFormUri(this, uriFromImg);
                            FileOutputStream stream = new FileOutputStream(tempFileCrop);
                            try {
                                // Re-encodes the crop as JPEG at Constants.QUALITY over the same
                                // file, which UpHead then uploads.
                                if (bmp.compress(Bitmap.CompressFormat.JPEG, Constants.QUALITY, stream)) {
                                    stream.flush();
                                }
                            } finally {
                                stream.close();
                            }
                            // Runs only if decoding and writing succeeded; any exception above
                            // skips the upload.
                            new UpHead().execute();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                case PHOTO_REQUEST_TAKEPHOTO_KID://宝宝拍照后回调
                    // As for the parent, the camera image was written to tempFileKid, so it is
                    // read back from there.
                    startPhotoZoomKid(getKidTempUri(), CROP);
                    break;
                case PHOTO_REQUEST_GALLERY_KID://宝宝相册选择后回调
                    if (data != null) {
                        Uri uri = data.getData();
                        startPhotoZoomKid(uri, CROP);
                    }
                    break;
                case PHOTO_REQUEST_CUT_KID://宝宝截图运行后回调
                    if (tempFileKidCrop.exists()) {
                        try {
                            Uri uriFromImg = Uri.fromFile(tempFileKidCrop);
                            Bitmap bmp = Bimp.getBitmapFormUri(this, uriFromImg);
                            // Same decode-then-overwrite order as the parent branch, here on
                            // tempFileKidCrop before publish uploads it.
                            FileOutputStream stream = new FileOutputStream(tempFileKidCrop);
                            try {
                                if (bmp.compress(Bitmap.CompressFormat.JPEG, Constants.QUALITY, stream)) {
                                    stream.flush();
                                }
                            } finally {
                                stream.close();
                            }
                            publish publish = new publish();
                            publish.execute();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    }

    @SuppressLint("NewApi")
    private void startPhotoZoomKid(Uri uri, int size) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", size);
        intent.putExtra("outputY", size);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getKidTempCropUri());
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, PHOTO_REQUEST_CUT_KID);
    }

    @SuppressLint("NewApi")
    private void startPhotoZoom(Uri uri, int size) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", size);
        intent.putExtra("outputY", size);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempCropUri());
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    private Uri getKidTempUri() {
        // file URIs for the fixed temp files; tempFileKid and the others are set in onCreate
        // before any pop-up can call these.
        return Uri.fromFile(tempFileKid);
    }

    private String getKidPhotoFileName() {
        return "signcardkid.jpg";
    }

    private Uri getKidTempCropUri() {
        return Uri.fromFile(tempFileKidCrop);
    }

    private String getKidPhotoFileNameCrop() {
        return "signcardkidcrop.jpg";
    }

    private Uri getTempUri() {
        return Uri.fromFile(tempFile);
    }

    private String getPhotoFileName() {
        return "signcardparent.jpg";
    }

    private Uri getTempCropUri() {
        return Uri.fromFile(tempFileCrop);
    }

    private String getPhotoFileNameCrop() {
        return "signcardparentcrop.jpg";
    }

    /**
     * Uploads the cropped parent photo, then sends a family info update whose "headicon" is the
     * key returned by the upload.
     */
    class UpHead extends AsyncTask<Void, Void, String> {

        private String result;
        String picUrl;

        protected String doInBackground(Void... paramss) {
            try {
                QiNiuUploadUtil qiNiuUploadUtil = new QiNiuUploadUtil(mContext);
                // The upload reports through a callback, so a one-element array and a latch of
                // count 1 carry its result back; await blocks this background thread until
                // complete has counted down.
                final Boolean[] uploadResult = new Boolean[1];
                final CountDownLatch latch = new CountDownLatch(1);
                qiNiuUploadUtil.uploadFile(tempFileCrop, "photo", "1",
                        new QiNiuUploadUtil.UpKeyHandler() {

                            @Override
                            public void complete(String key, Boolean isSuccess, int fileType) {
                                uploadResult[0] = isSuccess;
                                picUrl = key;
                                latch.countDown();
                            }
                        });
                latch.await();
                // The profile request is sent only after a successful upload; otherwise result
                // stays null and onPostExecute reports failure.
                if (uploadResult[0]) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("headicon", picUrl);
                    result = Apn.httpConnection(new UpdateFamilyInfoRequest(userid, kidid, schoolid, appType, appKey,
                            timeSpan, map,mobileSerialNum));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs on the UI thread with the response string from doInBackground.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Map resultMap = JSONUtils.fromJson(result, Map.class);
            try {
                if (Apn.isSuccess(resultMap)) {
                    // On success the new URL is shown and stored under the same tag-suffixed key
                    // initData reads, so the next time this screen opens it shows the new parent
                    // photo.
                    Glide.with(mContext).load(picUrl).into(parentPhoto);
                    // The tag is recomputed exactly as in initData so the saved key matches the
                    // one read there.
                    int accountType = sp.readInt(Constants.VALUE_TAG, 0);
                    int tag = sp.readInt(Constants.VAULE_KID, accountType);
                    sp.saveString(Constants.VALUE_FAMILYPHOTOURL + tag, picUrl);
                    FileUtils.deleteDir();
                    Tip.tipshort(mContext, "修改家长头像成功");
                } else {
                    Tip.tipshort(mContext, "修改家长头像失败");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Kid counterpart of UpHead: uploads tempFileKidCrop with the same latch handshake and then
     * sends a kid info update carrying the returned key as "headicon".
     */
    class publish extends AsyncTask<Void, Void, String> {

        private String result;
        String picKidUrl;

        protected String doInBackground(Void... params) {
            try {
                QiNiuUploadUtil qiNiuUploadUtil = new QiNiuUploadUtil(mContext);
                final Boolean[] uploadResult = new Boolean[1];
                final CountDownLatch latch = new CountDownLatch(1);
                qiNiuUploadUtil.uploadFile(tempFileKidCrop, "photo", "1",
                        new QiNiuUploadUtil.UpKeyHandler() {

                            @Override
                            public void complete(String key, Boolean isSuccess, int fileType) {
                                uploadResult[0] = isSuccess;
                                picKidUrl = key;
                                latch.countDown();
                            }
                        });
                latch.await();
                if (uploadResult[0]) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("headicon", picKidUrl);
                    result = Apn.httpConnection(new UpdateKidInfoRequest(userid, kidid, schoolid, appType, appKey, timeSpan, map,mobileSerialNum));
                }
            } catch (Exception e) {
                // Any failure returns null, which onPostExecute reports as a failed update.
                e.printStackTrace();
                return null;
            }
            return result;
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Three outcomes are told apart: null for a failed upload or exception, the literal
            // "timeout" as a timeout message, and anything else parsed as JSON and checked with
            // Apn.isSuccess.
            if (result == null) {
                Tip.tipshort(mContext, "修改宝宝信息失败!");
            } else if (result.equals("timeout")) {
                Tip.tipshort(mContext, "修改宝宝信息超时!");
            } else {
                Map resultMap = JSONUtils.fromJson(result, Map.class);
                try {
                    if (Apn.isSuccess(resultMap)) {
                        // On success only the displayed image changes; unlike the parent path
                        // nothing is written to preferences, since the kid photo URL comes from
                        // the launch map.
                        Tip.tipshort(mContext, "修改宝宝信息成功");
                        FileUtils.deleteDir();
                        Glide.with(mContext).load(picKidUrl).into(kidPhoto);
                    } else {
                        Tip.tipshort(mContext, "修改宝宝信息失败!");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

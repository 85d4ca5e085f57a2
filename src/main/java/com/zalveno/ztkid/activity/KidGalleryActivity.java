/*
 * Shows a two-tab gallery, with KidGalleryFragment and ClassGalleryFragment in a ViewPager. An
 * underline a quarter of the screen wide slides under the chosen tab. The title-bar button opens a
 * menu to take a photo, pick from the album or record a video. Each of these first checks its
 * runtime permissions through EasyPermissions; if one is missing, the item is stored in
 * pendingPermAction and run again after the grant. A camera shot is written to a file whose path
 * is kept in `path` across recreation. The file is then downscaled in place and added to Bimp.drr
 * before SendKidGalleryActivity starts.
 */
package com.zalveno.ztkid.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalveno.ztkid.Constants;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.fragment.ClassGalleryFragment;
import com.zalveno.ztkid.fragment.KidGalleryFragment;
import com.zalveno.ztkid.popwindow.PopItemAction;
import com.zalveno.ztkid.popwindow.PopWindow;
import com.zalveno.ztkid.util.Bimp;
import com.zalveno.ztkid.util.ImageUtil;
import com.zalveno.ztkid.videorecording.UpLoadKidVideoActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mabeijianxi.camera.MediaRecorderActivity;
import mabeijianxi.camera.model.AutoVBRMode;
import mabeijianxi.camera.model.MediaRecorderConfig;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 宝贝相册activity
 */
public class KidGalleryActivity extends CommonFragmentActivity {
    /**
     * Request code shared by all three menu items' permission requests; pendingPermAction keeps
     * the item that asked, to run it once the permissions are granted.
     */
    private static final int RC_CAMERA_WRITE_PERM = 124;
    /**
     * A later request from another menu item overwrites this, so after a grant only the most
     * recent item runs.
     */
    private PopItemAction.OnClickListener pendingPermAction;
    /**
     * Used as the request code for the album picker (PhotoListActivity); its result is read in the
     * REQUEST_CAMERA branch of onActivityResult.
     */
    private static final int REQUEST_CAMERA = 1;
    /**
     * Request code for the system camera intent started by photo().
     */
    private static final int TAKE_PICTURE = 2;
    private ImageButton iv_send, iv_back;
    private ImageView iv_bottom_line;
    private TextView tvKidGallery, tvClassGallery;
    private LinearLayout ll_link;
    private ViewPager mViewPager;
    /**
     * Static, so the value outlives this activity; InitPagerView resets it to 0 for a new
     * instance, and onPageSelected compares against it to decide whether to slide the
     * underline.
     */
    public static int currPosition = 0;
    /**
     * Underline offset in pixels, a quarter of the screen width; onPageSelected slides the
     * underline by this amount.
     */
    private int first;
    private Uri contentUri;

    ArrayList<Fragment> pagesFragment = null;
    /**
     * File path of the latest camera shot. It is saved and restored with the instance state, so
     * the TAKE_PICTURE branch still finds the file if the activity is recreated while the camera
     * app is open.
     */
    private String path = "";
    /**
     * JPEG bytes of the last picked image, filled by the requestCode 0 and REQUEST_CAMERA branches
     * of onActivityResult.
     */
    private byte[] mContent;
    private int screenWidth;
    private Bitmap myBitmap;
    private final int NEED_CAMERA = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored before initActivity so the camera result handled later uses the same file path.
        if (savedInstanceState != null) {
            path = savedInstanceState.getString("path", "");
        }
        setContentView(R.layout.activity_kid_gallery);
        initActivity();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("path", path);
    }

    @Override
    public void initActivity() {
        super.initActivity();
        iv_back = (ImageButton) findViewById(R.id.title_bar_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        iv_send = (ImageButton) findViewById(R.id.title_bar_right);
        iv_send.setOnClickListener(this);
        InitImageView();
        InitTextView();
        InitPagerView();
    }

    private void InitImageView() {
        iv_bottom_line = (ImageView) findViewById(R.id.iv_bottom_line);
        ViewGroup.MarginLayoutParams para = new ViewGroup.MarginLayoutParams(iv_bottom_line.getLayoutParams());
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        screenWidth = width;
        // Underline width and left margin are both a quarter of the width; on a 1080 px screen the
        // line covers 270–540 px, and first = 270 moves it to 540–810 px for the second tab.
        para.width = width / 4;
        para.setMargins(width / 4, 0, 0, 0);
        // Rebuilt as LinearLayout.LayoutParams from the margin params so the left margin survives
        // when applied to the view.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(para);
        iv_bottom_line.setLayoutParams(layoutParams);
        first = width / 4;
    }

    private void InitTextView() {
        tvKidGallery = (TextView) findViewById(R.id.tv_kid_gallery_title);
        tvClassGallery = (TextView) findViewById(R.id.tv_class_gallery_title);
        ll_link = (LinearLayout) findViewById(R.id.ll_link);
        // Each index matches a page position in pagesFragment: 0 is the kid gallery, 1 the class
        // gallery.
        tvKidGallery.setOnClickListener(new MyOnClickListener(0));
        tvClassGallery.setOnClickListener(new MyOnClickListener(1));
    }

    private void InitPagerView() {
        mViewPager = (ViewPager) findViewById(R.id.kid_gallery_viewpager);
        // The list must be filled before the adapter is set, because getCount and getItem read it
        // directly.
        pagesFragment = new ArrayList<Fragment>();
        pagesFragment.add(new KidGalleryFragment());
        pagesFragment.add(new ClassGalleryFragment());
        currPosition = 0;
        mViewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        mViewPager.setCurrentItem(0);
    }

    @Override
    public void onClick(View v) {
        // Only the send button is routed here; the back button has its own listener.
        switch (v.getId()) {
            case R.id.title_bar_right:
                Popwindow(iv_send);
                break;
        }
    }

    /**
     * Four-item menu. Photo and video need CAMERA plus WRITE_EXTERNAL_STORAGE, the album needs
     * READ_EXTERNAL_STORAGE plus WRITE_EXTERNAL_STORAGE (the picked photos are written to external
     * storage), and the last item only cancels.
     */
    public void Popwindow(View view) {
        PopWindow popWindow = new PopWindow.Builder(KidGalleryActivity.this)
                .setStyle(PopWindow.PopWindowStyle.PopUp)
                .addItemAction(new PopItemAction(getResources().getString(R.string.pop_takePhoto), PopItemAction.PopItemStyle.Normal, new PopItemAction.OnClickListener() {
                    @AfterPermissionGranted(RC_CAMERA_WRITE_PERM)
                    @Override
                    public void onClick() {
                        String[] perms = {android.Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        // When permissions are already granted it runs at once. Otherwise
                        // runPendingPermAction calls this method again after the grant; the check
                        // then passes and photo() runs.
                        if (EasyPermissions.hasPermissions(mContext, perms)) {
                            photo();
                        } else {
                            // Ask for both permissions
                            pendingPermAction = this;
                            EasyPermissions.requestPermissions((Activity) mContext, getString(R.string.rationale_camera), RC_CAMERA_WRITE_PERM, perms);
                        }
                    }
                })).addItemAction(new PopItemAction(getResources().getString(R.string.pop_album), PopItemAction.PopItemStyle.Normal, new PopItemAction.OnClickListener() {
                    @AfterPermissionGranted(RC_CAMERA_WRITE_PERM)
                    @Override
                    public void onClick() {
                        String[] perms = {android.Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        if (EasyPermissions.hasPermissions(mContext, perms)) {
                            Intent intent = new Intent(mContext, PhotoListActivity.class);
                            // Static flag is set before the picker starts; its result comes back
                            // through the REQUEST_CAMERA branch of onActivityResult.
                            Bimp.isKidGaller = true;
                            startActivityForResult(intent, REQUEST_CAMERA);
                        } else {
                            pendingPermAction = this;
                            EasyPermissions.requestPermissions((Activity) mContext, getString(R.string.camera_write), RC_CAMERA_WRITE_PERM, perms);
                        }
                    }
                })).addItemAction(new PopItemAction(getResources().getString(R.string.pop_video), PopItemAction.PopItemStyle.Normal, new PopItemAction.OnClickListener() {
                    @AfterPermissionGranted(RC_CAMERA_WRITE_PERM)
                    @Override
                    public void onClick() {
                        String[] perms = {android.Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        if (EasyPermissions.hasPermissions(mContext, perms)) {
                            // Records 480x360 H.264 with automatic VBR, 3 to 10 seconds long
                            // (recordTimeMin 3000 ms, recordTimeMax 10 * 1000 ms), at 8 to 20 fps.
                            MediaRecorderConfig config = new MediaRecorderConfig.Buidler()
                                    .doH264Compress(new AutoVBRMode())
                                    .setMediaBitrateConfig(new AutoVBRMode())
                                    .smallVideoWidth(480)
                                    .smallVideoHeight(360)
                                    .recordTimeMax(10 * 1000)
                                    .maxFrameRate(20)
                                    .minFrameRate(8)
                                    .captureThumbnailsTime(1)
                                    .recordTimeMin(3000)

                                    .build();
                            // The recorder is given UpLoadKidVideoActivity by class name to open
                            // afterwards, so this result does not pass through onActivityResult.
                            MediaRecorderActivity.goSmallVideoRecorder((Activity) mContext, UpLoadKidVideoActivity.class.getName(), config);
                        } else {
                            // Ask for both permissions
                            pendingPermAction = this;
                            EasyPermissions.requestPermissions((Activity) mContext, getString(R.string.camera_write), RC_CAMERA_WRITE_PERM, perms);
                        }
                    }
                })).addItemAction(new PopItemAction(getResources().getString(R.string.pop_cancle), PopItemAction.PopItemStyle.Cancel))
                .create();
        popWindow.show();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding is required: EasyPermissions uses it to call this activity's method annotated
        // with RC_CAMERA_WRITE_PERM, runPendingPermAction, once every requested permission is
        // granted.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @AfterPermissionGranted(RC_CAMERA_WRITE_PERM)
    private void runPendingPermAction() {
        // The field is cleared before the action runs. The action can therefore store itself again
        // if it still lacks a permission, and one grant cannot run it twice.
        PopItemAction.OnClickListener action = pendingPermAction;
        pendingPermAction = null;
        if (action != null) {
            action.onClick();
        }
    }

    @SuppressLint("NewApi")
    public void photo() {
        // Each shot gets a new timestamp-named .jpg under an "images" folder on external storage;
        // `path` is set before the camera starts so the result branch knows which file to shrink.
        File imagePath = new File(android.os.Environment.getExternalStorageDirectory(), "images");
        if (!imagePath.exists()) {
            imagePath.mkdirs();
        }
        File newFile = new File(imagePath, System.currentTimeMillis() + ".jpg");
        path = newFile.getPath();

        // The authority must match a FileProvider declared with that name, and the file must fall
        // within its configured paths, or getUriForFile throws IllegalArgumentException.
        contentUri = FileProvider.getUriForFile(this, "com.zalveno.ztkid.fileprovider", newFile);
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // From API 21 the platform copies EXTRA_OUTPUT of ACTION_IMAGE_CAPTURE into ClipData
        // itself, so the flag alone grants write access. On 16–20 the ClipData is set by hand.
        // Below 16 every matching camera activity is granted the URI explicitly.
        if (Build.VERSION.SDK_INT >= 21) {
            openCameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else if (Build.VERSION.SDK_INT >= 16) {
            ClipData clip = ClipData.newUri(getContentResolver(), "A photo", contentUri);
            openCameraIntent.setClipData(clip);
            openCameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(openCameraIntent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                grantUriPermission(packageName, contentUri,
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        }
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
        startActivityForResult(openCameraIntent, TAKE_PICTURE);
    }

    @Override
    @SuppressLint("NewApi")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ContentResolver resolver = mContext.getContentResolver();

        // No request in this activity uses code 0. The branch reads the returned image bytes,
        // decodes them, compresses and rounds the corners, and ignores any exception, such as null
        // data.
        if (requestCode == 0) {
            //选图
            try {
                Uri originalUri = data.getData();        //获得图片的uri
                mContent = ImageUtil.readStream(resolver
                        .openInputStream(Uri.parse(originalUri.toString())));
                myBitmap = ImageUtil.getPicFromBytes(mContent, null);
                myBitmap = ImageUtil.comp(myBitmap);
                myBitmap = ImageUtil.toRoundCorner(myBitmap, 20);

            } catch (Exception e) {
            }
        } else if (requestCode == REQUEST_CAMERA) {
            try {

                super.onActivityResult(requestCode, resultCode, data);
                // Expects a bitmap under the "data" extra and re-encodes it as JPEG at quality 100
                // into mContent. Missing extras throw inside the try and are only logged.
                myBitmap = (Bitmap) data.getExtras().get("data");
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                mContent = baos.toByteArray();
                myBitmap = ImageUtil.toRoundCorner(myBitmap, 20);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == TAKE_PICTURE) {
            //拍照
            super.onActivityResult(requestCode, resultCode, data);
            // The path is added only when the camera returned RESULT_OK and fewer than 9 photos
            // are selected; it is added before the image is shrunk.
            if (Bimp.drr.size() < 9 && resultCode == RESULT_OK) {
                Bimp.drr.add(path);
                BitmapFactory.Options op = new BitmapFactory.Options();

                // The first decode reads only the dimensions, not the pixels, so inSampleSize can
                // be chosen without loading the full image.
                op.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, op);
                op.inJustDecodeBounds = false;
                float ww = 1080;
                int be = 1;
                // A 4032 px wide shot gives 4032/1080 = 3.73, then int 3 + 1 = 4, so it decodes
                // about 1008 px wide. A 1080 px shot keeps be = 1; one of 1081 px gets 2, about
                // 540 px.
                if (op.outWidth > ww) {
                    be = (int) (op.outWidth / ww) + 1;
                }
                if (be <= 0)
                    be = 1;
                op.inSampleSize = be;
                // Decoding finishes before the stream below truncates the same file, so the
                // smaller JPEG replaces the original at `path`.
                Bitmap pic = BitmapFactory.decodeFile(path, op);

                FileOutputStream b = null;
                try {
                    b = new FileOutputStream(path);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                if (pic != null && b != null) {
                    pic.compress(Bitmap.CompressFormat.JPEG, Constants.QUALITY, b);
                }
                if (b != null) {
                    try {
                        b.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Runs on every return from the camera, including a cancel or a full selection list,
            // not only when a photo was added.
            Intent intent = new Intent(mContext, SendKidGalleryActivity.class);
            startActivity(intent);
        } else if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            // Returned from the app settings screen
            Toast.makeText(this, R.string.returned_from_app_settings_to_activity, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Tapping a title only changes the page; onPageSelected then updates the colours and the
     * underline.
     */
    public class MyOnClickListener implements View.OnClickListener {
        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            mViewPager.setCurrentItem(index);
        }
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @SuppressLint("ResourceAsColor")
        @Override
        public void onPageSelected(int position) {
            TranslateAnimation ta = null;
            switch (position) {
                case 0:
                    if (currPosition == 1) {
                        ta = new TranslateAnimation(first, 0, 0, 0);
                    }
                    tvKidGallery.setTextColor(getResources().getColor(R.color.white));
                    tvClassGallery.setTextColor(getResources().getColor(R.color.main_color));
                    ll_link.setBackgroundResource(R.mipmap.nav_btn_1);
                    break;
                case 1:
                    if (currPosition == 0) {
                        ta = new TranslateAnimation(0, first, 0, 0);
                    }
                    tvKidGallery.setTextColor(getResources().getColor(R.color.main_color));
                    tvClassGallery.setTextColor(getResources().getColor(R.color.white));
                    ll_link.setBackgroundResource(R.mipmap.nav_btn_link);
                    break;
            }
            // Updated after the switch; writing it earlier would stop the comparisons above from
            // ever starting an animation.
            currPosition = position;
            if (ta != null) {
                ta.setDuration(0);
                ta.setFillAfter(true);
                iv_bottom_line.startAnimation(ta);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * Serves the fragments already in pagesFragment instead of creating new ones in getItem.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return pagesFragment.size();
        }

        @Override
        public Fragment getItem(int position) {
            return pagesFragment.get(position);
        }
    }

}

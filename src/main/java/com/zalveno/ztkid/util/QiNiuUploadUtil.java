/*
 * Uploads local photos and videos to Qiniu storage after fetching an upload token from the app's
 * server. getToken runs the token request on a new thread and reports through UpTokenHandler.
 * uploadFile and uploadFiles call it first and start their uploads from inside that callback, so
 * uploads begin on the token thread. Both build the stored object key and the custom metadata from
 * the same per-kid preference values. uploadFiles sends its files one at a time, blocking the
 * token thread on a latch until each upload reports back, and reports the collected results at the
 * end.
 */
package com.zalveno.ztkid.util;

import android.content.Context;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.zalveno.ztkid.Constants;
import com.zalveno.ztkid.bean.DataRequestManager;
import com.zalveno.ztkid.bean.QiNiuReturnManager;
import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.request.GetQiNiuTokenRequest;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 七牛文件上传
 */

public class QiNiuUploadUtil {

    /**
     * Used only to open SpUtil for reading the stored school, class, kid and family ids.
     */
    Context mContext;
    private volatile boolean isCancelled = false;
    /**
     * Rebuilt by initData on every uploadFile call; uploadFiles does not use it.
     */
    private Configuration config;

    public QiNiuUploadUtil(Context context) {
        this.mContext = context;
    }

    /**
     * Reads the ids and request fields on the caller's thread, then makes the network call on a
     * new thread, so upTokenHandler runs on that background thread, not the main one.
     */
    public void getToken(UpTokenHandler upTokenHandler) {
        SpUtil sp = new SpUtil(mContext);
        // The kid slot comes from VAULE_KID, falling back to VALUE_TAG and then to 0. The slot
        // number is appended to each key, so slot 2 reads the key formed by VAULE_FAMILYID
        // followed by 2.
        int value_tag = sp.readInt(Constants.VALUE_TAG, 0);
        int tag = sp.readInt(Constants.VAULE_KID, value_tag);
        String userid = sp.readString(Constants.VAULE_FAMILYID + tag, "");
        String kidid = sp.readString(Constants.VAULE_KIDID + tag, "");
        String schoolid = sp.readString(Constants.VALUE_SCHOOLID + tag, "");
        sp.readString(Constants.MOBILESERIALNUMBER, "");
        DataRequestManager dataRequest = new DataRequestManager();
        String appType = dataRequest.getAppType();
        String appKey = dataRequest.getAppKey();
        String timeSpan = dataRequest.getTimeSpan();
        String mobileType = dataRequest.getMobileType();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String res = Apn.httpConnection(new GetQiNiuTokenRequest(appType, appKey, timeSpan, mobileType, userid, schoolid, kidid));
                    Mlog.d("---res", "token response received");
                    // status 为 "0" 表示请求成功
                    JSONObject jsonObject = new JSONObject(res);
                    String status = jsonObject.getString("status");
                    if ("0".equals(status)) {
                        // The data field is read as a string and parsed again, so it must hold a
                        // JSON object with a token field. A missing field or a malformed body
                        // lands in the catch, which reports failure with an empty token.
                        String datas = jsonObject.getString("data");
                        JSONObject jsonObjectDatas = new JSONObject(datas);
                        String Token = jsonObjectDatas.getString("token");
                        upTokenHandler.complete(Token, true);
                    } else {
                        upTokenHandler.complete("", false);
                    }
                } catch (Exception e) {
                    Mlog.d("---e", e.toString());
                    upTokenHandler.complete("", false);
                }
            }
        }).start();
    }

    /**
     * Must run before the UploadManager in uploadFile is created, since that manager takes this
     * config.
     */
    private void initData() {
        // 分片大小 512KB，超过 1MB 的文件分片上传；连接超时 10 秒，响应超时 60 秒
        config = new Configuration.Builder()
                .chunkSize(512 * 1024)
                .putThreshhold(1024 * 1024)
                .connectTimeout(10)
                .useHttps(true)
                .responseTimeout(60)
                .build();
    }

    /**
     * For a single upload, key carries the fileUrl from the response body, not the stored object
     * key.
     */
    public interface UpKeyHandler {
        void complete(String key, Boolean success, int fileId);
    }

    public interface UpKeysHandler {
        void complete(List<QiNiuReturnManager> qiNiuReturnManager, Boolean success);
    }

    public interface UpTokenHandler {
        void complete(String Token, Boolean success);
    }

    /**
     * The key and metadata are built before the token request. The handler is called once: with
     * null, false and 0 if the token fails, otherwise with the upload result.
     */
    public void uploadFile(final File file, final String module, String fileType, final UpKeyHandler upKeyHandler) {
        initData();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HHmmss");
        final Date date = new Date();
        final String dateNowStr = simpleDateFormat.format(date);
        final String BOUNDARY = UUID.randomUUID().toString(); // 随机串，保证文件名唯一
        DataRequestManager dataRequest = new DataRequestManager();
        final String timeSpan = dataRequest.getTimeSpan();
        SpUtil sp = new SpUtil(mContext);
        int value_tag = sp.readInt(Constants.VALUE_TAG, 0);
        int tag = sp.readInt(Constants.VAULE_KID, value_tag);
        String schoolid = sp.readString(Constants.VALUE_SCHOOLID + tag, "");
        String classid = sp.readString(Constants.VALUE_CLASSID + tag, "");
        String kidid = sp.readString(Constants.VAULE_KIDID + tag, "");
        String userid = sp.readString(Constants.VAULE_FAMILYID + tag, "");
        // The key is jygy/photo/ followed by school/class/timeSpan/, then the HHmmss time, the
        // UUID and the extension. For example, school 12, class 3 and time 093015 give
        // jygy/photo/12/3/<timeSpan>/093015<uuid>.jpg.
        String filesx = ".jpg";
        // A fileType of "2" stores the object with .mp4; any other value uses .jpg.
        if ("2".equals(fileType)) {
            filesx = ".mp4";
        }
        // 上传到七牛后保存的文件名
        final String fileName = "jygy/photo/" + schoolid + "/" + classid + "/" + timeSpan + "/" + dateNowStr + BOUNDARY + filesx;
        // Keys with the x: prefix are Qiniu custom variables sent with the upload; userType is
        // fixed at 1 here.
        Map<String, String> maps = new HashMap<>();
        maps.put("x:userID", userid);
        maps.put("x:schoolID", schoolid);
        maps.put("x:classID", classid);
        maps.put("x:kidID", kidid);
        maps.put("x:module", module);
        maps.put("x:userType", "1");
        maps.put("x:fileType", fileType);
        getToken(new UpTokenHandler() {
            @Override
            public void complete(String Token, Boolean success) {
                if (success) {
                    Mlog.d("--->Token", "---");
                    // Uses the config from initData, so files above the put threshold go up in
                    // chunks.
                    UploadManager uploadManager = new UploadManager(config);
                    uploadManager.put(file, fileName, Token, new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo info, JSONObject res) {
                            String file_url = "";
                            int file_id = 0;
                            // fileId and fileUrl come from the upload response body. With no body
                            // they stay 0 and empty; on a parse failure they keep whatever was
                            // read before it.
                            if (res != null) {
                                try {
                                    file_id = res.getInt("fileId");
                                    file_url = res.getString("fileUrl");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Success follows info.isOK() alone, so a successful upload whose body
                            // lacked the fields still reports true with the default values.
                            if (info.isOK()) {
                                upKeyHandler.complete(file_url, true, file_id);
                            } else {
                                upKeyHandler.complete(file_url, false, file_id);
                            }
                            Mlog.d("---qiniu", key + ",\r\n " + info + ",\r\n " + res);
                        }
                    }, new UploadOptions(maps, null, false, null, null));
                } else {
                    upKeyHandler.complete(null, false, 0);
                }
            }
        });
    }

    /**
     * The token is fetched once and reused for every path. Paths go in list order, and the handler
     * gets the full list with true only when every path produced a result.
     */
    public void uploadFiles(final List<String> filePaths, final String module, final UpKeysHandler upKeysHandler) {
        final List<QiNiuReturnManager> qiNiuReturnManager1 = new ArrayList<>();
        try {
            getToken(new UpTokenHandler() {
                @Override
                public void complete(String Token, Boolean success) {
                    if (success) {
                        for (int i = 0; i < filePaths.size(); i++) {
                            // A fresh one-count latch per file makes the loop wait for that file's
                            // callback before starting the next. Because the upload starts from
                            // the token thread, this wait blocks that thread and not the caller's.
                            final CountDownLatch countDownLatch2 = new CountDownLatch(1);
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HHmmss");
                            final Date date = new Date();
                            final String dateNowStr = simpleDateFormat.format(date);
                            final String BOUNDARY = UUID.randomUUID().toString();
                            // The time, UUID, timeSpan and preference ids are read again for each
                            // file, so each key gets its own time and UUID.
                            DataRequestManager dataRequest = new DataRequestManager();
                            final String timeSpan = dataRequest.getTimeSpan();
                            SpUtil sp = new SpUtil(mContext);
                            int value_tag = sp.readInt(Constants.VALUE_TAG, 0);
                            int tag = sp.readInt(Constants.VAULE_KID, value_tag);
                            String schoolid = sp.readString(Constants.VALUE_SCHOOLID + tag, "");
                            String classid = sp.readString(Constants.VALUE_CLASSID + tag, "");
                            String kidid = sp.readString(Constants.VAULE_KIDID + tag, "");
                            String userid = sp.readString(Constants.VAULE_FAMILYID + tag, "");
                            String filesx = ".jpg";
                            String fileType = "1";
                            // The type is guessed from the path text: a path containing jpg
                            // anywhere is a photo. So /a/b.jpg gives .jpg and type 1, while
                            // /a/b.png gives .mp4 and type 2.
                            if (!filePaths.get(i).contains("jpg")) {
                                filesx = ".mp4";
                                fileType = "2";
                            }
                            final String fileName = "jygy/photo/" + schoolid + "/" + classid + "/" + timeSpan + "/" + dateNowStr + BOUNDARY + filesx;
                            Map<String, String> maps = new HashMap<>();
                            maps.put("x:userID", userid);
                            maps.put("x:schoolID", schoolid);
                            maps.put("x:classID", classid);
                            maps.put("x:kidID", kidid);
                            maps.put("x:module", module);
                            maps.put("x:userType", "1");
                            maps.put("x:fileType", fileType);
                            // Built without the initData configuration, so the library defaults
                            // apply here.
                            UploadManager uploadManager = new UploadManager();
                            uploadManager.put(filePaths.get(i), fileName, Token, new UpCompletionHandler() {
                                @Override
                                public void complete(String key, ResponseInfo info, JSONObject res) {
                                    // Each branch of this callback counts the latch down, failures
                                    // included, so the loop moves on once this upload reports,
                                    // whatever the outcome.
                                    if (!info.isOK()) {
                                        upKeysHandler.complete(null, false);
                                        countDownLatch2.countDown();
                                    } else {
                                        // fileId, fileType and fileUrl must all be in the
                                        // response. If any is missing, or there is no body, no
                                        // result is added for this file, which keeps the final
                                        // size check from passing.
                                        QiNiuReturnManager qiNiuReturnManager2 = new QiNiuReturnManager();
                                        try {
                                            int file_id = res.getInt("fileId");
                                            String file_type = res.getString("fileType");
                                            String file_url = res.getString("fileUrl");
                                            qiNiuReturnManager2.setFileId(file_id);
                                            qiNiuReturnManager2.setFileUrl(file_url);
                                            qiNiuReturnManager2.setFileType(file_type);
                                            qiNiuReturnManager1.add(qiNiuReturnManager2);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            upKeysHandler.complete(null, false);
                                        }
                                        Mlog.d("---qiniu2", key + ",\r\n " + info + ",\r\n " + res);
                                        countDownLatch2.countDown();
                                    }
                                }
                            }, new UploadOptions(maps, null, false, null, null));
                            try {
                                countDownLatch2.await();  // 等待，直到 countDown() 被调用
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // If any file failed, the sizes differ and no success call is made; those
                        // failures were already reported from inside the callbacks.
                        if (qiNiuReturnManager1.size() == filePaths.size()) {
                            upKeysHandler.complete(qiNiuReturnManager1, true);
                        }
                    } else {
                        upKeysHandler.complete(null, false);
                        Mlog.e("---获取Token失败", "---");
                    }
                }
            });
        } catch (Exception e) {
            // Catches only what is thrown while starting the token request; the callbacks run
            // later on the token thread.
            e.printStackTrace();
        }
    }


    public void cancell() {
        isCancelled = true;
    }
}

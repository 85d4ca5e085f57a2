/*
 * Shows the child's points-task hub: the current score, plus entries that open the task
 * description, the score history and the parent-invite screen. initData reads the selected child's
 * family, kid and school ids from shared preferences, and builds the request credentials.
 * initActivity then fires a single GetIntegraTaskListRequest whose callback fills the score and
 * stores the task and level URLs. Those URLs stay null until that response succeeds, and the
 * description entry passes whatever they hold at the moment of the tap.
 */
package com.zalveno.ztkid.fragment.scores.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalveno.ztkid.Constants;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.activity.CommonActivity;
import com.zalveno.ztkid.activity.InviteParentsDetailActivity;
import com.zalveno.ztkid.bean.DataRequestManager;
import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.HttpRequest;
import com.zalveno.ztkid.net.HttpRequestMethod;
import com.zalveno.ztkid.net.request.GetIntegraTaskListRequest;
import com.zalveno.ztkid.util.JSONUtils;
import com.zalveno.ztkid.util.MapUtil;
import com.zalveno.ztkid.util.Tip;
import com.zalveno.ztkid.util.UIManger;

import java.util.List;
import java.util.Map;

/**
 * 积分任务列表
 */
public class ScoresTaskActivity extends CommonActivity {
    private TextView tv_invited;
    private TextView tv_myscores_num;
    private TextView tv_myscores;
    private ImageButton title_bar_back;
    private TextView tv_task;
    private String kidid;
    private String userid;
    private String mobileSerialNum;
    private String schoolid;
    private String appType;
    private String appKey;
    private String timeSpan;
    /**
     * Both are set only by a successful response in getData. Until then they are null and are
     * passed on as null.
     */
    private String taskUrl;
    private String levelUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scores_task);
        initData();
        initView();
        initActivity();
    }

    @Override
    public void initData() {
        super.initData();

        // The child slot is VAULE_KID, which falls back to VALUE_TAG and then to 0. Every
        // per-child key below has this slot appended to it.
        int value_tag = sp.readInt(Constants.VALUE_TAG, 0);
        int tag = sp.readInt(Constants.VAULE_KID, value_tag);
        // Each per-child key is a constant with the slot number appended. For example, slot 1
        // reads the family id stored under VAULE_FAMILYID followed by "1". Missing entries become
        // empty strings.
        userid = sp.readString(Constants.VAULE_FAMILYID + tag, "");
        kidid = sp.readString(Constants.VAULE_KIDID + tag, "");
        schoolid = sp.readString(Constants.VALUE_SCHOOLID + tag, "");
        mobileSerialNum = sp.readString(Constants.MOBILESERIALNUMBER,
                "");
        // App type, app key and time span come from DataRequestManager and are sent with the
        // request along with the device serial number.
        DataRequestManager dataRequest = new DataRequestManager();
        appType = dataRequest.getAppType();
        appKey = dataRequest.getAppKey();
        timeSpan = dataRequest.getTimeSpan();
    }

    @Override
    public void initView() {
        super.initView();
        tv_invited = (TextView) findViewById(R.id.tv_invited);
        tv_myscores_num = (TextView) findViewById(R.id.tv_myscores_num);
        tv_myscores = (TextView) findViewById(R.id.tv_myscores);
        tv_task = (TextView) findViewById(R.id.tv_task);
        title_bar_back = (ImageButton) findViewById(R.id.title_bar_back);
        title_bar_back.setOnClickListener(this);
        tv_task.setOnClickListener(this);
        tv_myscores.setOnClickListener(this);
        tv_invited.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.title_bar_back:
                finish();
                break;
            case R.id.tv_task:
                // Hands over the URLs from the last response. These are null if the tap comes
                // before the data has arrived.
                UIManger.startScoresTaskDescription(mContext, taskUrl, levelUrl);
                break;
            case R.id.tv_myscores:
                UIManger.startMyScores(mContext);
                break;
            case R.id.tv_invited:
                InviteParentsDetailActivity.lanuch(mContext, InviteParentsDetailActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    public void initActivity() {
        super.initActivity();
        // The request is started only after initView has found tv_myscores_num, because the
        // callback writes the score into it.
        getData();
    }

    private void getData() {
        HttpRequestMethod httpRequest = new HttpRequestMethod(
                mContext,
                new GetIntegraTaskListRequest(userid, kidid, schoolid, appType,
                        appKey, timeSpan, mobileSerialNum),
                new HttpRequest.onSuccesseListener<String>() {

                    @Override
                    public void isdone(String obj) {
                        // The raw JSON is parsed into an untyped Map, and every field below is
                        // read from it by key.
                        Map map = JSONUtils.fromJson(obj, Map.class);
                        String status = MapUtil.getValueStr(map, "status");
                        // Status "-11" shows the sign dialog. Nothing returns here, so the success
                        // check below still runs afterwards.
                        if ("-11".equals(status)) {
                            UIManger.signDialog(mContext, map);
                        }
                        try {
                            // When Apn.isSuccess accepts the map, the score text and both URLs are
                            // updated. Otherwise only a short failure toast is shown.
                            if (Apn.isSuccess(map)) {
                                String myscore = MapUtil.getValueStr(map,
                                        "myscore");
                                MapUtil.getValueStr(
                                        map, "remainingScore");
                                taskUrl = MapUtil.getValueStr(map, "taskUrl");
                                levelUrl = MapUtil
                                        .getValueStr(map, "levelUrl");
                                tv_myscores_num.setText(myscore);
                                List onceTasklist = (List) map
                                        .get("onceTaskList");
                                MapUtil.getSafeMapWhenInteger(onceTasklist);
                                List everyDaylist = (List) map
                                        .get("everyDayTaskList");
                                MapUtil.getSafeMapWhenInteger(everyDaylist);
                                List everyWeeklist = (List) map
                                        .get("everyWeekTaskList");
                                MapUtil.getSafeMapWhenInteger(everyWeeklist);
                            } else {
                                Tip.tipshort(mContext, "获取积分任务列表失败");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, true);
        // Sends the request. The result arrives later through the isdone callback.
        httpRequest.start();
    }

}

/*
 * Screen for the classroom environment. onCreate sets the layout, then initData loads the selected
 * child's account ids from preferences and the request parameters from DataRequestManager, and
 * initActivity adds the back-button title bar.
 */
package com.zalveno.ztkid.activity;

import android.os.Bundle;

import com.zalveno.ztkid.Constants;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.bean.DataRequestManager;

/**
 * 教室环境
 */
public class ClassRoomEnvironmentActivity extends CommonActivity {

    private String userid;
    private String kidid;
    private String schoolid;

    private String appType;
    private String appKey;
    private String timeSpan;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classroom_environment);
        // Runs after setContentView, so the title-bar views exist when initActivity looks them up.
        initData();
        initActivity();
    }


    @Override
    public void initData() {
        super.initData();
        // The child index falls back from VAULE_KID to VALUE_TAG and then to 0. The index is
        // appended to each key below, so index 2 reads each id key followed by "2".
        int value_tag = sp.readInt(Constants.VALUE_TAG, 0);
        int tag = sp.readInt(Constants.VAULE_KID, value_tag);
        userid = sp.readString(Constants.VAULE_FAMILYID + tag, "");
        kidid = sp.readString(Constants.VAULE_KIDID + tag, "");
        schoolid = sp.readString(Constants.VALUE_SCHOOLID + tag, "");

        DataRequestManager dataRequest = new DataRequestManager();
        appType = dataRequest.getAppType();
        appKey = dataRequest.getAppKey();
        timeSpan = dataRequest.getTimeSpan();
    }

    @Override
    public void initActivity() {
        super.initActivity();
        setBackTitleBarNoRight(getResources().getString(R.string.home_ClassroomEnvironment));
    }

    @Override
    public void initView() {
        super.initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

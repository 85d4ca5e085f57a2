/*
 * Lets the user pick family members from a server-supplied list, up to a server-supplied limit,
 * and submit their UserIDs for the record whose id arrives in the launching Intent. initData reads
 * the request identity from preferences, initActivity wires the views, and onResume reloads the
 * list, which also clears any selection. Tapping an eligible row toggles its position in the
 * shared selection list. Confirming joins the selected UserIDs into content and sends them; on
 * success the screen closes and a broadcast is sent.
 */
package com.zalveno.ztkid.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalveno.ztkid.Constants;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.adapter.PurchaseAddFamilyAdapter;
import com.zalveno.ztkid.bean.DataRequestManager;
import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.HttpRequest;
import com.zalveno.ztkid.net.HttpRequestMethod;
import com.zalveno.ztkid.net.request.GetPurchaseAddFamilyRequest;
import com.zalveno.ztkid.net.request.SendPurchaseAddFamilyRequest;
import com.zalveno.ztkid.util.JSONUtils;
import com.zalveno.ztkid.util.MapUtil;
import com.zalveno.ztkid.util.StringUtil;
import com.zalveno.ztkid.util.Tip;
import com.zalveno.ztkid.util.UIManger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PurchaseAddFamilyActivity extends CommonActivity {

    private ListView lvAddFamily;
    private TextView tvSend;
    private LinearLayout llAddFamily;

    /**
     * Replaced by each successful load; the adapter is rebuilt around the new list, so positions
     * index into this list.
     */
    private List<Map> familyList = new ArrayList<Map>();
    private PurchaseAddFamilyAdapter myAdapter;

    /**
     * Filled once in initData and reused unchanged by both the load and the send request.
     */
    private String userid, kidid, schoolid, appType, mobileSerialNum, appKey, timeSpan;
    /**
     * Scratch value while building content; after the loop it holds the UserID of the last
     * selected row.
     */
    private String userID;
    /**
     * The "id" extra of the launching Intent, sent with both requests.
     */
    private String ids;

    /**
     * Holds positions in familyList of the selected rows. The adapter shares this list to draw
     * selection state, and a position stays here until the same row is tapped again or the
     * family list is reloaded.
     */
    private ArrayList<Integer> list = new ArrayList<>();
    /**
     * Selection cap read from add_family_num; it starts at 0, which blocks every selection, and
     * keeps its previous value when a response leaves the field empty.
     */
    private int max = 0;
    /**
     * Comma-joined UserIDs built in onClick and read by sendSelectFamilyData.
     */
    private String content = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_add_family);
        initData();
        initActivity();
    }

    @Override
    public void initData() {
        super.initData();
        int value_tag = sp.readInt(Constants.VALUE_TAG, 0);
        // VALUE_TAG only supplies the fallback when VAULE_KID is unset; the kid index is appended
        // to each key so that each child has its own stored ids.
        int kid = sp.readInt(Constants.VAULE_KID, value_tag);
        userid = sp.readString((Constants.VAULE_FAMILYID + kid), "");
        kidid = sp.readString((Constants.VAULE_KIDID + kid), "");
        schoolid = sp.readString((Constants.VALUE_SCHOOLID + kid), "");
        mobileSerialNum = sp.readString(Constants.MOBILESERIALNUMBER, "");

        DataRequestManager dataRequest = new DataRequestManager();
        appType = dataRequest.getAppType();
        appKey = dataRequest.getAppKey();
        timeSpan = dataRequest.getTimeSpan();

        Intent intent = getIntent();
        ids = intent.getStringExtra("id");
    }

    @Override
    public void initActivity() {
        super.initActivity();
        setBackTitleBar(mContext.getResources().getString(R.string.home_AddFamily));

        tvSend = (TextView) findViewById(R.id.title_bar_right_send);
        tvSend.setText(mContext.getResources().getString(R.string.yes));
        tvSend.setOnClickListener(this);

        lvAddFamily = (ListView) findViewById(R.id.lv_add_family);
        lvAddFamily.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only rows with add_flag "1" react to taps; any other row is ignored.
                String add_flag = MapUtil.getValueStr(familyList.get(position), "add_flag");
                if ("1".equals(add_flag)) {
                    // A second tap deselects the row. The label shows the count against the cap,
                    // e.g. 2 of 3 selected gives "(2/3)" after the text, and drops the count when
                    // nothing is left.
                    if (list.contains(position)) {
                        for (int i = 0; i < list.size(); i++) {
                            if (position == list.get(i)) {
                                list.remove(i);
                                if (list.size() == 0) {
                                    tvSend.setText(mContext.getResources().getString(R.string.yes));
                                } else {
                                    tvSend.setText(mContext.getResources().getString(R.string.yes) + "(" + list.size() + "/" + max + ")");
                                }
                            }
                        }
                    } else {
                        // With max 3 and three rows already selected, a fourth tap shows a short
                        // tip and adds nothing.
                        if (list.size() < max) {
                            list.add(position);
                            tvSend.setText(mContext.getResources().getString(R.string.yes) + "(" + list.size() + "/" + max + ")");
                        } else {
                            Tip.tipshort(mContext, "最多能选择" + max + "人");
                        }
                    }
                    // The adapter reads the shared list to draw selection, so it is redrawn after
                    // every change.
                    myAdapter.notifyDataSetChanged();
                }
            }
        });

        llAddFamily = (LinearLayout) findViewById(R.id.ll_add_family);
        llAddFamily.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, e.g. after the invite screen, so the list is
        // fresh but the selection is reset.
        getData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_back:
                finish();
                break;
            case R.id.title_bar_right_send:
                // With nothing selected, the tap does nothing.
                if (list.size() != 0) {
                    content = "";
                    // Ids are joined in selection order: positions 4 then 1 with UserIDs "a" and
                    // "b" build "a,b,", and the trailing comma is cut to give "a,b".
                    for (int i = 0; i < list.size(); i++) {
                        Map map = familyList.get(list.get(i));
                        userID = MapUtil.getValueStr(map, "UserID");
                        content = content + userID + ",";
                    }
                    content = content.substring(0, content.lastIndexOf(","));

                    sendSelectFamilyData();
                }
                break;
            case R.id.ll_add_family:
                InviteParentsActivity.lanuch(mContext, InviteParentsActivity.class);
                break;
            default:
                break;
        }
    }

    private void getData() {
        HttpRequestMethod request = new HttpRequestMethod(mContext, new GetPurchaseAddFamilyRequest(userid,
                kidid, schoolid, appType, ids, appKey, timeSpan, mobileSerialNum), new HttpRequest.onSuccesseListener<String>() {
            @Override
            public void isdone(String obj) {
                // status is read before the success check so that the "-11" branch can compare it.
                Map map = JSONUtils.fromJson(obj, Map.class);
                String status = MapUtil.getValueStr(map, "status");
                try {
                    if (Apn.isSuccess(map)) {
                        map = MapUtil.getSafeMapWhenInteger((Map) map.get("data"));
                        String numStr = MapUtil.getValueStr(map, "add_family_num");
                        if (!StringUtil.isEmpty(numStr)) {
                            // A non-numeric value throws here before familyList is replaced, so
                            // the catch below leaves the previous list and selection shown.
                            max = Integer.parseInt(numStr);
                        }
                        familyList = MapUtil.getSafeMapWhenInteger((List) map.get("familyList"));
                        // Positions from an earlier familyList no longer apply, so the selection
                        // is cleared before the adapter is rebuilt with the new familyList.
                        list.clear();
                        tvSend.setText(mContext.getResources().getString(R.string.yes));
                        myAdapter = new PurchaseAddFamilyAdapter(mContext, familyList, list);
                        lvAddFamily.setAdapter(myAdapter);
                    } else if ("-11".equals(status)) {
                        // "-11" hands the whole response to UIManger.signDialog; any other failure
                        // shows a load-failed tip.
                        UIManger.signDialog(mContext, map);
                    } else {
                        Tip.tipshort(mContext, mContext.getResources().getString(R.string.kid_online_purchase_add_family_fail));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, true);
        request.start();
    }

    private void sendSelectFamilyData() {
        HttpRequestMethod request = new HttpRequestMethod(mContext, new SendPurchaseAddFamilyRequest(userid,
                kidid, schoolid, appType, ids, content, appKey, timeSpan, mobileSerialNum), new HttpRequest.onSuccesseListener<String>() {
            @Override
            public void isdone(String obj) {
                Map map = JSONUtils.fromJson(obj, Map.class);
                try {
                    // Only a success closes the screen and sends the broadcast action; any other
                    // response leaves the screen open with the selection intact.
                    if (Apn.isSuccess(map)) {
                        finish();
                        Intent intent = new Intent();
                        intent.setAction("onclick.add.purchasenotesdetailactivity");
                        mContext.sendBroadcast(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        request.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

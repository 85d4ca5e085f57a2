/*
 * Shows a dialog listing the current user's kids as a horizontal row and lets the user switch the
 * active kid. onCreateView reads the active kid's ids from stored values, and getKidlist sends
 * them in a kid-list request. The response fills the adapter, marks the row whose UserID matches
 * the stored kidid, and stores each kid's name, birthday and photo under index-suffixed keys.
 * Tapping a row opens a confirm popup; confirming stores the chosen index under VALUE_TAG,
 * re-reads the ids and broadcasts start.dialog.mainactivity.
 */
package com.zalveno.ztkid.dialog;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridView;

import com.zalveno.ztkid.Constants;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.adapter.MyAdapter;
import com.zalveno.ztkid.bean.DataRequestManager;
import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.HttpRequest;
import com.zalveno.ztkid.net.HttpRequestMethod;
import com.zalveno.ztkid.net.request.GetKidListRequest;
import com.zalveno.ztkid.popwindow.PopItemAction;
import com.zalveno.ztkid.popwindow.PopWindow;
import com.zalveno.ztkid.util.JSONUtils;
import com.zalveno.ztkid.util.MapUtil;
import com.zalveno.ztkid.util.SpUtil;
import com.zalveno.ztkid.util.StringUtil;
import com.zalveno.ztkid.util.Tip;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginDialogFragment extends DialogFragment {
    private RecyclerView mRecycler;
    private MyAdapter adapter;
    protected SpUtil sp;
    private List<Map> kidLists;
    private GridView kidsGridview;
    private  String userid,schoolid,
            kidid,appType,appKey,
            timeSpan,mobileSerialNum,
            IsMainContact;
    private JSONArray kids;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so sp is ready when the stored ids are read there.
        sp = new SpUtil(this.getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The transparent background lets the inflated layout set the dialog's visible shape.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        if (getResources().getBoolean(R.bool.large_layout)) {
            // requestWindowFeature only takes effect before the window content is set, which is
            // why it comes before the inflate and the return below.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        View view = inflater.inflate(R.layout.fragment_dialog_babyname, container, false);

        mRecycler = (RecyclerView) view.findViewById(R.id.recycler);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecycler.setLayoutManager(manager);

        int value_tag = sp.readInt(Constants.VALUE_TAG, 0);
        // The active kid index comes from VAULE_KID, and VALUE_TAG is only the default when
        // VAULE_KID is absent. For example, with VALUE_TAG 2 and no VAULE_KID stored, tag is 2 and
        // the ids come from VAULE_FAMILYID + 2 and the matching keys.
        int tag = sp.readInt(Constants.VAULE_KID, value_tag);
        userid = sp.readString(Constants.VAULE_FAMILYID + tag, "");
        kidid = sp.readString(Constants.VAULE_KIDID + tag, "");
        schoolid = sp.readString(Constants.VALUE_SCHOOLID + tag, "");
        IsMainContact = sp.readString(Constants.VALUE_ISMAINCONTACT + tag, "");
        mobileSerialNum = sp.readString(Constants.MOBILESERIALNUMBER, "");
        DataRequestManager dataRequest = new DataRequestManager();
        appType = dataRequest.getAppType();
        appKey = dataRequest.getAppKey();
        timeSpan = dataRequest.getTimeSpan();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume as well as from onActivityCreated, so the list is fetched
        // again whenever the dialog comes back to the foreground.
        getKidlist();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getKidlist();
    }
    /**
     * The request reads the userid, schoolid and app fields that onCreateView filled, so it must
     * not run before that method.
     */
    private void getKidlist(){
        new HttpRequestMethod(getActivity(), new GetKidListRequest(userid, schoolid, appType, appKey, timeSpan, mobileSerialNum), new HttpRequest.onSuccesseListener<String>() {
            @Override
            public void isdone(String json) {
                Map resultMap = JSONUtils.fromJson(json, Map.class);
                // Wrapping the map in a JSONObject makes getJSONObject throw if data is missing or
                // not an object. The catch at the end absorbs that, and the list is then left
                // unchanged.
                JSONObject jsonObject = new JSONObject(resultMap);
                try {
                    boolean isSuccess = Apn.isSuccess(resultMap);
                    if (isSuccess) {
                        JSONObject jsonObject2 = jsonObject.getJSONObject("data");
                      kids = jsonObject2.getJSONArray("kid");
                        // kidLists is the list that both the adapter and the click handlers read,
                        // so positions in the RecyclerView index straight into it.
                        Map dataLists = MapUtil.getSafeMapWhenInteger((Map)resultMap.get("data"));
                        kidLists = MapUtil.getSafeMapWhenInteger((List) dataLists.get("kid"));
                        // An empty kid list leaves the previous adapter in place and shows no tip,
                        // because the tip belongs only to the failure branch.
                        if(kidLists.size()>0) {
                            String url = "PhotoUrl";
                            String name = "Name";
                            adapter = new MyAdapter(getActivity(), kidLists, url, name);
                            mRecycler.setAdapter(adapter);
                            adapter.setOnRecyclerViewItemClickListener(new MyAdapter.OnRecyclerViewItemClickListener() {
                                @Override
                                public void onItemClick(View view, int postion) {
                                    // Only the name is passed on, so the popup later finds the kid
                                    // again by name rather than by position.
                                    String name = MapUtil.getValueStr(kidLists.get(postion), "Name");
                                    Popwindow(mRecycler, name);
                                }
                            });
                            //设置被选中的position,更新数据源
                            for (int i = 0; i < kidLists.size(); i++) {
                                // The UserID is normalised by StringUtil.hasPoint before it is
                                // compared with the stored kidid, so both values have the same
                                // form.
                                String id = StringUtil.hasPoint(MapUtil.getValueStr(kidLists.get(i), "UserID"));
                                if (id.equals(kidid)) {
                                    adapter.setSelectedPosition(i);
                                }
                                String Name = MapUtil.getValueStr(kidLists.get(i), "Name");
                                String Brithday = MapUtil.getValueStr(kidLists.get(i), "Brithday");
                                String PhotoUrl = MapUtil.getValueStr(kidLists.get(i), "PhotoUrl");
                                // The key suffix i is the kid's position in this list. That
                                // position is what Popwindow later stores under VALUE_TAG.
                                sp.saveString(Constants.VAULE_NAME + i, Name);
                                sp.saveString(Constants.VAULE_BIRTHDAY + i, Brithday);
                                sp.saveString(Constants.VAULE_HEADICON + i, PhotoUrl);
                            }
                        }
                    }else {
                        Tip.tipshort(getActivity(),"获取宝宝列表失败!");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
    /**
     * Builds a two-item popup: the first item confirms the named kid and the second cancels. Only
     * the confirm action changes state.
     */
    public void Popwindow(View view, final String name){
        PopWindow popWindow = new PopWindow.Builder(getActivity())
                .setStyle(PopWindow.PopWindowStyle.PopUp)
                .addItemAction(new PopItemAction(getResources().getString(R.string.sureSelect)+name, PopItemAction.PopItemStyle.Normal, new PopItemAction.OnClickListener() {
                    @Override
                    @SuppressLint("NewApi")
                    public void onClick() {
                        //遍历kidLists,找到名字与所选name相同的项
                        for (int i=0;i<kidLists.size();i++){
                            try {
                                // Matching is by name, so if two kids share a name, each match
                                // runs this block in turn. The last match ends up stored and
                                // selected, and one broadcast is sent per match.
                                if (name.equals(MapUtil.getValueStr(kidLists.get(i), "Name")+"")) {
                                    sp.saveInt(Constants.VALUE_TAG, i);
                                    //通过这个位置position来更新选中项
                                    adapter.setSelectedPosition(i);
                                    //然后更新
                                    adapter.notifyDataSetChanged();//更新item
                                    //重新读取当前宝宝的信息
                                    int value_tag = sp.readInt(Constants.VALUE_TAG, 0);
                                    // As in onCreateView, a stored VAULE_KID takes precedence
                                    // here, and the index just saved is used only when VAULE_KID
                                    // is absent.
                                    int tag = sp.readInt(Constants.VAULE_KID, value_tag);
                                    userid = sp.readString(Constants.VAULE_FAMILYID + tag, "");
                                    kidid = sp.readString(Constants.VAULE_KIDID + tag, "");
                                    schoolid = sp.readString(Constants.VALUE_SCHOOLID + tag, "");
                                    IsMainContact = sp.readString(Constants.VALUE_ISMAINCONTACT + tag, "");
                                    Intent intent = new Intent();
                                    intent.setAction("start.dialog.mainactivity");
                                    // The broadcast is sent after the ids are refreshed, so any
                                    // receiver that reads the stored index sees the new selection.
                                    getActivity().sendBroadcast(intent);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }))
                .addItemAction(new PopItemAction(getResources().getString(R.string.pop_cancle), PopItemAction.PopItemStyle.Cancel))
                .create();
        popWindow.show();
    }
}

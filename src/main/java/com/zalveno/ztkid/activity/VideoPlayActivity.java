/*
 * Plays one video from the Intent's data Uri in a JZVideoPlayerStandard, and from the title bar's
 * right action deletes it from the child's gallery on the server. onCreate reads the Intent
 * extras, the child-scoped ids and the request credentials before initView and initActivity, since
 * initView needs str set from the Uri. Deleting asks for confirmation in a MyDialog, sends
 * DeleteKidGalleryRequest with the gallery id and closes the screen on success. onPause releases
 * all players, and onBackPressed lets the player handle back first.
 */
package com.zalveno.ztkid.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.zalveno.ztkid.Constants;
import com.zalveno.ztkid.R;
import com.zalveno.ztkid.bean.DataRequestManager;
import com.zalveno.ztkid.dialog.MyDialog;
import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.HttpRequest;
import com.zalveno.ztkid.net.HttpRequestMethod;
import com.zalveno.ztkid.net.request.DeleteKidGalleryRequest;
import com.zalveno.ztkid.util.JSONUtils;
import com.zalveno.ztkid.util.MapUtil;
import com.zalveno.ztkid.util.Tip;
import com.zalveno.ztkid.util.UIManger;

import java.util.Map;

/*
 * 类名 ：VideoPlayActivity
 * 功能说明 ：视频播放
 */
public class VideoPlayActivity extends CommonActivity {

	private ImageButton iv_back;
	private TextView sendText;
	/**
	 * Chooses the title bar: only the value "kid" uses setBackTitleBar; any other value, null
	 * included, uses setBackTitleBarNoRight.
	 */
	private String from;

	private String mobileSerialNum; // 手机序列号
	private String kidid;
	private String userid;
	private String schoolid;

	/**
	 * Gallery entry id from the Intent extra, sent as the item to delete.
	 */
	private String id;


	private String appKey;
	private String appType;
	private String timeSpan;


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_play);

		id = getIntent().getStringExtra("id");
		from = getIntent().getStringExtra("from");
		// Precondition: the Intent carries a data Uri, since its string form is read on the next
		// line.
		uri = getIntent().getData();
		str = uri.toString();


		// The selected child index falls back to the VALUE_TAG entry, then to 0, and is appended
		// to each child-scoped key.
		int kidValue = sp.readInt(Constants.VALUE_TAG, 0);
		int kid = sp.readInt(Constants.VAULE_KID, kidValue);
		userid = sp.readString(Constants.VAULE_FAMILYID + kid, "");
		kidid = sp.readString(Constants.VAULE_KIDID + kid, "");
		schoolid = sp.readString(Constants.VALUE_SCHOOLID + kid, "");

		mobileSerialNum = sp.readString(Constants.MOBILESERIALNUMBER, "");

		DataRequestManager manager = new DataRequestManager();

		appType = manager.getAppType();
		appKey = manager.getAppKey();
		timeSpan = manager.getTimeSpan();


		initView();
		initActivity();

	}


	/**
	 * Set in onCreate before initView reads str.
	 */
	Uri uri = null;
	private String str;

	@Override
	public void initActivity() {
		super.initActivity();
		if ("kid".equals(from)) {
			setBackTitleBar(getResources().getString(R.string.home_BabyVideoPlay));
		} else {
			setBackTitleBarNoRight(getResources().getString(R.string.home_BabyVideoPlay));
		}
		iv_back = (ImageButton) findViewById(R.id.title_bar_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		sendText = (TextView) findViewById(R.id.title_bar_right_send);
		// The right-hand text is relabelled as the delete action; onClick handles its id.
		sendText.setText(getResources().getString(R.string.delete));

	}

	@Override
	public void initView() {

		JZVideoPlayerStandard jzVideoPlayerStandard = (JZVideoPlayerStandard)findViewById(R.id.jcvideoView);
		// The player is given the Uri string set in onCreate and an empty title.
		jzVideoPlayerStandard.setUp(str
				, 1, "");


	}


	@Override
	public void onClick(View v) {

		// Clicks on any other id fall through with no action.
		switch (v.getId()) {

			case R.id.title_bar_right_send:
				final MyDialog dia = new MyDialog(mContext);
				dia.setTitle("确定删除本视频?");
				dia.dialog.show();
				dia.setMyDialogOnClick(new MyDialog.MyDialogOnClick() {
					@Override
					public void ok() {
						// Runs only after the user confirms; the request carries the child-scoped
						// ids, the gallery id and the stored credentials.
						new HttpRequestMethod(mContext, new DeleteKidGalleryRequest(
								userid, schoolid, kidid, id, appType, appKey, timeSpan,
								mobileSerialNum), new HttpRequest.onSuccesseListener<String>() {
							@Override
							public void isdone(String obj) {

								Map resultMap = JSONUtils.fromJson(obj, Map.class);
								String status = MapUtil.getValueStr(resultMap, "status");
								// On success the screen closes; -11 goes to UIManger.signDialog;
								// any other status shows a failure tip and leaves the screen open.
								if (Apn.isSuccess(resultMap)) {
									Tip.tipshort(mContext, "删除视频成功！");
									finish();
								} else if ("-11".equals(status)) {
									UIManger.signDialog(mContext, resultMap);
								} else {
									Tip.tipshort(mContext, "删除视频失败！");
								}
							}
						}).start();
					}
				});

				break;
		}


	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		finish();

	}


	@Override
	public void onBackPressed() {
		// backPress returns true when the player used the press itself, e.g. to leave fullscreen;
		// only otherwise does the activity handle back.
		if (!JZVideoPlayer.backPress()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Releasing all players on pause stops playback whenever the screen is left.
		JZVideoPlayer.releaseAllVideos();
	}
}

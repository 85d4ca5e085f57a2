package com.zalveno.ztkid.activity;

import android.content.Intent;

import com.zalveno.ztkid.R;
import com.zalveno.ztkid.bean.QiNiuReturnManager;
import com.zalveno.ztkid.net.Apn;
import com.zalveno.ztkid.net.request.SendKidGalleryRequest;
import com.zalveno.ztkid.util.Bimp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 上传宝贝相册: posts a text with pictures to the kid album (galleryType 1) through
 * SendKidGalleryRequest. Started after the camera or the album picker of KidGalleryActivity,
 * whose lists reload when they show again.
 */
public class SendKidGalleryActivity extends BaseShareActivity {

	/** KidGalleryActivity's camera stops at 9 pictures. */
	private static final int MAX_IMAGES = 9;
	/** 1: the kid album; 2 is the class album. */
	private static final Integer GALLERY_TYPE = 1;
	/** The album is shown to the teachers. */
	private static final Integer VISIBLE_TEACHER = 1;

	@Override
	protected String getTitleText() {
		return getResources().getString(R.string.kid_gallery_upload);
	}

	@Override
	protected int getMaxCount() {
		return MAX_IMAGES;
	}

	@Override
	protected String getSyncText() {
		return getResources().getString(R.string.home_SynchronizedToGrowthDiary);
	}

	@Override
	protected String getSyncType() {
		return "5";
	}

	@Override
	protected String getModule() {
		return "gallerykid";
	}

	@Override
	protected void prepareAlbum(Intent intent) {
		Bimp.isKidGaller = true;
	}

	@Override
	protected Map<String, String> attachment(QiNiuReturnManager file) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("sType", "1");
		map.put("attachmentID", file.getFileId() + "");
		map.put("attachmentUrl", file.getFileUrl());
		// The album lists show a picture through its cover url.
		map.put("attachmentcoverUrl", file.getFileUrl());
		return map;
	}

	@Override
	protected String post(String content, List<Map> attachments) throws Exception {
		return Apn.httpConnection(new SendKidGalleryRequest(userid, schoolid, kidid, appType, content,
				VISIBLE_TEACHER, GALLERY_TYPE, toWhereType, appKey, timeSpan, attachments, mobileSerialNum));
	}

	/** An album upload needs at least one picture. */
	@Override
	protected String refuse(String content) {
		if (Bimp.drr.size() == 0) {
			return "请添加图片";
		}
		return null;
	}

	@Override
	protected void onPosted() {
	}

	@Override
	protected void clearBimp() {
		super.clearBimp();
		Bimp.isKidGaller = false;
	}
}

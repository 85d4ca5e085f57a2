/*
 * Builds thumbnail paths from media paths, either by inserting _slt before the extension or by
 * appending -slt.
 */
package com.zalveno.ztkid.bean;

/*
 * 根据视频名字获取缩略图名称的方法类
 */
public class GetThumbnail {
	
	/*
	 * 根据视频相对路径获取缩略图相对路径
	 */
	public static String getThumbnail(String url) {
		String s = "";

		if (!"".equals(url) && url.contains(".")) {
			// Only the last dot counts: "a/b.c.mp4" becomes "a/b.c_slt.mp4". Empty or dotless
			// input returns an empty string.
			int one = url.lastIndexOf(".");
			String imgPath = url.substring(0, one);// 图片路径
			String url_type = url.substring(one + 1, url.length());
			s = imgPath + "_slt." + url_type;
		}

		return s;
	}

	/**
	 * 七牛云：为图片路径追加缩略图后缀 -slt（已有则不重复追加）
	 */
	public static String getQiNiuThumbnail(String url) {
		if (!"".equals(url)) {
			if (!url.contains("-slt")) {
				url = url + "-slt";
			}
		} else {
			url = "";
		}
		return url;
	}

}

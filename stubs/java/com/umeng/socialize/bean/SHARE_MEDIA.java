package com.umeng.socialize.bean;

/**
 * Stand-in for UMeng share's platform enum (the platforms the app shares to).
 */
public enum SHARE_MEDIA {
	QQ, QZONE, WEIXIN, WEIXIN_CIRCLE, SINA
}

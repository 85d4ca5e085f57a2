/*
 * Holds the string keys under which the app saves values in its shared-preferences store, read
 * elsewhere as in sp.readString(Constants.USERNAME, ""), plus two int settings and the WeChat app
 * id. Every field is static, and all but APP_ID and KIDS_ARRAY are non-final, so any class can
 * reassign them at run time. The key strings themselves must stay unchanged, or values already
 * saved under the old string can no longer be found.
 */
package com.zalveno.ztkid;

public class Constants {
	//*********sp存储哪些值******************
	//sessionId
	public static String SESSIONID="sessionid";
	//登录ID
	public static String USERNAME ="username";
	//密码
	public static String PASSWORD ="password";
	//存储版本值
	public static String SP_CURRENTVER="ver";
	//退出登录
	public static String SP_AUTOLOGIN = "autologin";
	//serviceCode
	public static String SERVICECODE="servicecode";
	//更新强制标识
	public static String UPDATEQIANGZHI="updateQiangzhi";
	//下载地址
	public static String DLURL="dlurl";
	//用户token
	public static String TOKEN="token";
	//手机信息
	public static String MOBILEINFO="mobileInfo";
	//手机序列号
	public static String MOBILESERIALNUMBER="mobileSerialnumber";
	//更新提示
	public static String UPDATEMSG="updateMsg";

	//检查更新版本号
	public static String LATEST_VERSION = "latest_version";
	//sp对应的value钥值
	public static String VAULE_KID="value_kidtag";
	/**
	 * Keys for the selected child's profile; the stored strings use the "value_" prefix even where
	 * the Java name is spelled VAULE_, so match entries by the string and not by the field name.
	 */
	public static String VAULE_KIDID="value_kidid";
	public static String VAULE_NAME="value_kidname";
	public static String VALUE_SCHOOLID = "value_schoolid";
	public static String VALUE_SCHOOLNAME = "value_schoolName";
	public static String VALUE_CLASSID = "value_classid";
	public static String VAULE_AGE="value_age";
	public static String VAULE_SEX="value_sex";
	public static String VAULE_MINZU="value_minzu";
	public static String VAULE_HEADICON="value_headicon";
	public static String VAULE_HEADVIEWURL="value_headviewurl";
	public static String VAULE_BIRTHDAY="value_birthday";
	/**
	 * Preference keys are case-sensitive, and these two keep mixed case in the string, such as
	 * "value_isGraduation".
	 */
	public static String VAULE_ISGRADUATION = "value_isGraduation";
	public static String VAULE_GRADUATIONTIME = "value_GraduationTime";

	//图片压缩质量--上传时用的压缩值
	public static int QUALITY=70;

	//监护人id,昵称,家庭关系,头像地址,是否主联系人
	public static String VAULE_FAMILYID="value_familyId";
	public static String VALUE_NICKNAME="value_nickname";
	public static String VALUE_FAMILYNAME="value_familyName";
	public static String VALUE_FAMILYPHOTOURL="value_familyPhotoUrl";
	public static String VALUE_ISMAINCONTACT="value_ismaincontact";
	//个人设置:班级圈,成长档案背景,系统设置背景
	public static String VALUE_CLASS_CIRLCE_BG="value_class_cirlce_bg";
	public static String VALUE_GROWTH_BG="value_growth_bg";
	public static String VALUE_SYSTEM_SETTING="value_system_setting";
	//与班级meme关系
	public static String VALUE_RELATIONSHIP="value_relationship";
	//为标签筛选条件
	public static String VALUE_TAG="value_tag";
	/**
	 * These two strings are spelled "vaule_" in the key itself, so VAULE_SCHOOLID and
	 * VALUE_SCHOOLID name two separate stored entries.
	 */
	public static String VAULE_USERID="vaule_userid";
	public static String VAULE_SCHOOLID="vaule_schoolid";
	//支付结果状态码
	public static int PAYRESULT=1;
	//群组ID,
	public static String GROUPID="groupID";
	public static String USERID="userID";
	public static String VALUE_RELATIONNAME="value_relationname";
	public static String VALUE_CHATUSERID="value_chatUserId";
	public static String VALUE_GROUPTYPE="value_grouptype";
	public static String DISCONNECTED="disconnected";
	//单点登录标记
	public static String SINGLEPOINTLOGIN="singlepointlogin";
	public static String PARENT_PHOTO="parent_photo";
	//记录用户是否选中
	public static String IS_CHECKED = "is_checked";
	//微信appid
	public static final String APP_ID="YOUR_WECHAT_APP_ID";//和微信申请的appid一样
	/**
	 * Final, unlike most keys here, so no other class can reassign it.
	 */
	public static final String KIDS_ARRAY = "kids_array";

	//为首次进入孩子在线
	public static String FISTOPENKIDONLINE = "fistopenkidonline";
	//远程登录标记
	public static String LOGINTIME = "loginTime";
	/**
	 * Plain key strings like LOGINTIME above; nothing in this class gives them a type or a default
	 * value.
	 */
	public static String MOBILETYPE = "mobileType";
	public static String COUNTDOWNSECONDS = "countdownSeconds";
	public static String TIMEDIFFERENCE = "timeDifference";
}

package com.tencent.mm.opensdk.modelbase;

/**
 * Stand-in for the WeChat open SDK's base response type: errCode 0 = done, -1 = error,
 * -2 = cancelled by the user.
 */
public abstract class BaseResp {
	public int errCode;
	public String errStr;
	public String transaction;

	public abstract int getType();
}

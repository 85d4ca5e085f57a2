package com.tencent.mm.opensdk.modelbase;

/**
 * Stand-in for the WeChat open SDK's base request type.
 */
public abstract class BaseReq {
	public String transaction;
}

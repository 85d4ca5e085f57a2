package com.tencent.mm.opensdk.constants;

/**
 * Stand-in for the WeChat open SDK's command constants (the type of a response).
 */
public interface ConstantsAPI {
	int COMMAND_PAY_BY_WX = 5;
}

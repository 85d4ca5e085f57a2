package com.zalveno.ztkid.bean;

/**
 * One symptom of a morning health check, parsed by Gson from the "symptoms" JSON array of
 * GET_HEALTHDETAILDATA, e.g. {"name":"咳嗽"}.
 */
public class HealthSym {

	private String name;

	public String getName() {
		return name;
	}
}

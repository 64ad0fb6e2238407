package com.dordenia.framework.widget.basic.event;

/**
 * 城市选择事件：选中的省份与城市
 */
public class CitySelectedEvent {

	private String province;
	private String city;

	public CitySelectedEvent(String province, String city) {
		this.province = province;
		this.city = city;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}
}

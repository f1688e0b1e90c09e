// Stand-in for Baidu location BDLocation: the position LocationClient reports (city only).
package com.baidu.location;

public class BDLocation {
	private final String city;

	public BDLocation(String city) {
		this.city = city;
	}

	public String getCity() {
		return city;
	}
}

// Stand-in for the Baidu location SDK's BDLocation (com.baidu.location): a located position, here
// only its city.
package com.baidu.location;

public class BDLocation {

	private String city;

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}
}

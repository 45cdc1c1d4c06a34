// Stand-in for the Baidu location SDK class com.baidu.location.BDLocation (the real SDK can't be had).
package com.baidu.location;

/**
 * One location result. With a fix it carries its province and city; without one they are null
 * and getLocType() says why.
 */
public class BDLocation {

	/** Located from the network: a fix. */
	public static final int TypeNetWorkLocation = 161;
	/** Nothing to locate by (no network, no GPS): no fix. */
	public static final int TypeCriteriaException = 62;

	private int locType = TypeCriteriaException;
	private String province;
	private String city;

	public BDLocation() {
	}

	public int getLocType() {
		return locType;
	}

	public void setLocType(int locType) {
		this.locType = locType;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}
}

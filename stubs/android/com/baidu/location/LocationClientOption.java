// Stand-in for the Baidu location SDK class com.baidu.location.LocationClientOption (the real SDK can't be had).
package com.baidu.location;

/**
 * The settings of a LocationClient. The stand-in has no device to set up, so it only keeps them.
 */
public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy, Battery_Saving, Device_Sensors
	}

	private LocationMode locationMode = LocationMode.Hight_Accuracy;
	private boolean isNeedAddress;
	private boolean isNeedLocationDescribe;
	private boolean needDeviceDirect;
	private boolean locationNotify;
	private boolean ignoreKillProcess = true;
	private boolean isNeedLocationPoiList;
	private boolean ignoreCacheException = true;
	private boolean openGps;
	private String coorType = "gcj02";
	private int scanSpan;

	public void setLocationMode(LocationMode mode) {
		this.locationMode = mode;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}

	public void setIsNeedLocationDescribe(boolean isNeedLocationDescribe) {
		this.isNeedLocationDescribe = isNeedLocationDescribe;
	}

	public void setNeedDeviceDirect(boolean needDeviceDirect) {
		this.needDeviceDirect = needDeviceDirect;
	}

	public void setLocationNotify(boolean locationNotify) {
		this.locationNotify = locationNotify;
	}

	public void setIgnoreKillProcess(boolean ignoreKillProcess) {
		this.ignoreKillProcess = ignoreKillProcess;
	}

	public void setIsNeedLocationPoiList(boolean isNeedLocationPoiList) {
		this.isNeedLocationPoiList = isNeedLocationPoiList;
	}

	public void SetIgnoreCacheException(boolean ignoreCacheException) {
		this.ignoreCacheException = ignoreCacheException;
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/** The coordinate system of results, e.g. "gcj02" or "bd09ll". */
	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	/** Milliseconds between repeated fixes; below 1000 means one fix per request. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	@Override
	public String toString() {
		return "LocationClientOption{mode=" + locationMode + ", address=" + isNeedAddress
				+ ", describe=" + isNeedLocationDescribe + ", direct=" + needDeviceDirect
				+ ", notify=" + locationNotify + ", ignoreKill=" + ignoreKillProcess
				+ ", poi=" + isNeedLocationPoiList + ", ignoreCache=" + ignoreCacheException
				+ ", gps=" + openGps + ", coor=" + coorType + ", span=" + scanSpan + "}";
	}
}

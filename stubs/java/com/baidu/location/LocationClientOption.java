// Stand-in for Baidu location LocationClientOption: request settings, stored only.
package com.baidu.location;

/**
 * Only stored: unlike Baidu's SDK, no setting here changes what LocationClient reports.
 */
public class LocationClientOption {
	private boolean openGps;
	private String addrType;
	private String coorType;
	private int scanSpan;
	private boolean cacheDisabled;
	private int priority;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void disableCache(boolean cacheDisabled) {
		this.cacheDisabled = cacheDisabled;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}
}

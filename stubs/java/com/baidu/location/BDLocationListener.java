// Stand-in for Baidu location BDLocationListener: receives LocationClient results.
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}

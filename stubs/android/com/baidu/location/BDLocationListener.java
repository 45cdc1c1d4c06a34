// Stand-in for the Baidu location SDK class com.baidu.location.BDLocationListener (the real SDK can't be had).
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}

/* Stand-in for the Baidu location SDK (a device): the callback that receives a fix. */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}

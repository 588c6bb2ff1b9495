// Stand-in for the iFlytek speech SDK's com.iflytek.cloud.InitListener (not served): only the
// interface that BrailleTouchActivity implements.
package com.iflytek.cloud;

public interface InitListener {
	void onInit(int code);
}

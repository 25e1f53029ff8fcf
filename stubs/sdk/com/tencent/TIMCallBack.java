// Stand-in for the Tencent instant-messaging SDK (TIM): result callback.
package com.tencent;

public interface TIMCallBack {
	void onError(int code, String desc);

	void onSuccess();
}

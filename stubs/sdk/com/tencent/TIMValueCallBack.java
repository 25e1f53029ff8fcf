// Stand-in for the Tencent instant-messaging SDK (TIM): result callback with a value.
package com.tencent;

public interface TIMValueCallBack<T> {
	void onError(int code, String desc);

	void onSuccess(T value);
}

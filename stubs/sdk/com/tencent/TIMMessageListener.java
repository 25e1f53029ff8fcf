// Stand-in for the Tencent instant-messaging SDK (TIM): receives new messages.
package com.tencent;

import java.util.List;

public interface TIMMessageListener {
	boolean onNewMessages(List<TIMMessage> msgs);
}

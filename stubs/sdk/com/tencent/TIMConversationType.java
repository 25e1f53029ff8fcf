// Stand-in for the Tencent instant-messaging SDK (TIM): conversation kinds.
package com.tencent;

/**
 * The SDK's enum also has Invalid and System.
 */
public enum TIMConversationType {
	C2C, Group
}

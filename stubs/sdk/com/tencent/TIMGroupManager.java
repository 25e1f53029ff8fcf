// Stand-in for the Tencent instant-messaging SDK (TIM): groups and their members, in process.
package com.tencent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TIMGroupManager {
	private static final TIMGroupManager instance = new TIMGroupManager();

	static class Group {
		final Set<String> members = new LinkedHashSet<String>();
		final List<TIMMessage> history = new ArrayList<TIMMessage>();
	}

	final Map<String, Group> groups = new HashMap<String, Group>();

	public static TIMGroupManager getInstance() {
		return instance;
	}

	/**
	 * Joins the group: 10010 without a group id, 10013 if already a member. A live's chat room
	 * exists on the IM side, so one not met before in this process is taken in on its first join.
	 */
	public void applyJoinGroup(String groupId, String reason, TIMCallBack cb) {
		TIMManager m = TIMManager.getInstance();
		if (groupId != null && !groupId.isEmpty() && !groups.containsKey(groupId))
			groups.put(groupId, new Group());
		Group g = groups.get(groupId);
		if (m.loginUser() == null)
			m.post(cb, 6014, "not logged in");
		else if (g == null)
			m.post(cb, 10010, "group not found");
		else if (!g.members.add(m.loginUser()))
			m.post(cb, 10013, "already a member");
		else
			m.post(cb, 0, null);
	}

	/** Creates the group with the logged-in user and the members given; 10021 if the id is taken. */
	public void createGroup(String type, List<String> members, String name, String groupId, TIMValueCallBack<String> cb) {
		TIMManager m = TIMManager.getInstance();
		if (m.loginUser() == null) {
			m.post(cb, 6014, "not logged in", null);
		} else if (groupId == null || groupId.isEmpty() || groups.containsKey(groupId)) {
			m.post(cb, 10021, "group id in use", null);
		} else {
			Group g = new Group();
			g.members.add(m.loginUser());
			g.members.addAll(members);
			groups.put(groupId, g);
			m.post(cb, 0, null, groupId);
		}
	}

	public void quitGroup(String groupId, TIMCallBack cb) {
		TIMManager m = TIMManager.getInstance();
		Group g = groups.get(groupId);
		if (g == null || !g.members.remove(m.loginUser()))
			m.post(cb, 10007, "not a member of the group");
		else
			m.post(cb, 0, null);
	}
}

/*
 * Knowledge-tree node from server JSON: an id, a name, point counts as text, and a childlist of
 * the same type. masterkpcount is the only field with a setter, so the mastered count can change
 * after parsing.
 */
package cn.selvenor.domain;

import java.util.List;

/** 知识点章节节点，字段名与服务器返回的键一致 */
public class Knowledge {
	private String nodeid;
	private String nodename;
	private String kpcount;
	private String masterkpcount;
	private String chlidcount;
	private List<Knowledge> childlist;

	public String getNodeId() {
		return nodeid;
	}

	public String getNodeName() {
		return nodename;
	}

	public String getKpcount() {
		return kpcount;
	}

	public String getMasterkpcount() {
		return masterkpcount;
	}

	public void setMasterkpcount(String masterkpcount) {
		this.masterkpcount = masterkpcount;
	}

	public String getChlidcount() {
		return chlidcount;
	}

	public List<Knowledge> getChildlist() {
		return childlist;
	}
}

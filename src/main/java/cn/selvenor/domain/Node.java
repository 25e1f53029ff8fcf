/*
 * Entry in a graphic-explanation catalogue, built by parse from a JSON object; a missing key
 * becomes an empty string through optString.
 */
package cn.selvenor.domain;

import org.json.JSONObject;

/** 图文解析目录节点 */
public class Node {
	private String ebookid;
	private String ebooktitle;

	public static Node parse(JSONObject json) {
		Node node = new Node();
		node.ebookid = json.optString("ebookid");
		node.ebooktitle = json.optString("ebooktitle");
		return node;
	}

	public String getEbookid() {
		return ebookid;
	}

	public String getEbooktitle() {
		return ebooktitle;
	}
}

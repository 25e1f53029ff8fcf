/*
 * Chapter node mapped by Gson, used in two shapes: a flat chapter carrying its units, or a tree
 * node whose childlist holds more Chapter objects. loadJson builds a chapter from a JSON object,
 * and loadUnits fills units from a separate JSON array. The static unavailable flag is one value
 * shared by every chapter.
 */
package cn.selvenor.domain;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/** 章节：平铺的章（chapterType 1，含单元），或视频树的节点（2）与其子节点（3），字段名与服务器返回的键一致 */
public class Chapter {
	/** 当前课程无权限 */
	public static boolean unavailable;

	/**
	 * 1 marks a flat chapter with units, 2 a video-tree node and 3 its child node.
	 */
	private int chapterType;
	private String title;
	private String nodeid;
	/**
	 * Kept as the server's text under the server's key name, since Gson matches fields by name.
	 */
	private String chlidcount;
	private List<Chapter> childlist;
	private String kpid;
	private String desc;
	private String videocode;
	/**
	 * Null until loadUnits runs or the parsed JSON carries a units key.
	 */
	private List<Unit> units;
	private boolean free;
	/**
	 * Selection state for screens; false on creation unless the JSON has a selected key.
	 */
	private boolean selected;

	public static Chapter loadJson(String json) {
		return new Gson().fromJson(json, Chapter.class);
	}

	/** 单元列表：JSON 数组文本 */
	public void loadUnits(String json) {
		// The anonymous TypeToken keeps the List<Unit> element type, so each entry becomes a Unit
		// rather than a map. Each call replaces any earlier units.
		units = new Gson().fromJson(json, new TypeToken<List<Unit>>() {
		}.getType());
	}

	public int getChapterType() {
		return chapterType;
	}

	public void setChapterType(int chapterType) {
		this.chapterType = chapterType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<Unit> getUnits() {
		return units;
	}

	public String getChlidcount() {
		return chlidcount;
	}

	public List<Chapter> getChildlist() {
		return childlist;
	}

	public void setChildlist(List<Chapter> childlist) {
		this.childlist = childlist;
	}

	public String getNodeId() {
		return nodeid;
	}

	/**
	 * Returns the same title as getTitle, for code that asks for node names.
	 */
	public String getNodeName() {
		return title;
	}

	public String getKpid() {
		return kpid;
	}

	public String getDesc() {
		return desc;
	}

	public String getVideoCode() {
		return videocode;
	}

	public void setVideoCode(String videoCode) {
		this.videocode = videoCode;
	}

	public void setFree(boolean free) {
		this.free = free;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}

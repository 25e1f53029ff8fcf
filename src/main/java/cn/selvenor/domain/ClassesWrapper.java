/*
 * Serializable holder for a list of chosen Classes, so the whole list travels as a single extra.
 */
package cn.selvenor.domain;

import java.io.Serializable;
import java.util.ArrayList;

/** 已选班次列表 */
public class ClassesWrapper implements Serializable {
	private ArrayList<Classes> list = new ArrayList<Classes>();

	public ArrayList<Classes> getList() {
		return list;
	}
}

package cn.selvenor.domain;

import java.io.Serializable;

/** 单元（练习的章节单元），字段名与服务器返回的键一致 */
public class Unit implements Serializable {
	private Integer unitid;
	private String title;

	public Integer getUnitid() {
		return unitid;
	}

	public void setUnitid(Integer unitid) {
		this.unitid = unitid;
	}

	public String getTitle() {
		return title;
	}
}

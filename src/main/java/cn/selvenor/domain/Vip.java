package cn.selvenor.domain;

import java.io.Serializable;

/** 会员课程 */
public class Vip implements Serializable {
	private String courseid;
	private String coursename;
	private String endtime;
}

/*
 * Account record mapped by Gson. The server's login response fills these fields by key, and App
 * stores the whole object as JSON in shared preferences, so renaming a field changes both parsing
 * and the stored form. The course lists start empty, so a response that omits them still yields
 * lists.
 */
package cn.selvenor.domain;

import java.util.ArrayList;
import java.util.List;

/** 登录账号与个人信息，字段名与服务器返回的键一致 */
public class Account {
	/**
	 * Stored under the key account_user by the third-party sign-in flow.
	 */
	private String username;
	private String pwd;
	private String sessionid;
	private String uid;
	private String nickname;
	private String linkman;
	private String tel;
	private String email;
	private String qq;
	private String area;
	private String weixin;
	private String idCard;
	private String address;
	private String icon;
	/**
	 * Balance as a decimal; bkgold is a separate whole-number count.
	 */
	private double balance;
	private int bkgold;
	/**
	 * Filled by Gson from the key of the same name; the setters replace the whole list.
	 */
	private List<Course> availableCourses = new ArrayList<Course>();
	private List<Course> expiredCourses = new ArrayList<Course>();
	private List<Vip> vipCourse = new ArrayList<Vip>();

	public String getUsername() {
		return username;
	}

	public String getPwd() {
		return pwd;
	}

	public String getSessionid() {
		return sessionid;
	}

	public String getUid() {
		return uid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setLinkman(String linkman) {
		this.linkman = linkman;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getEmail() {
		return email;
	}

	public String getQq() {
		return qq;
	}

	public String getArea() {
		return area;
	}

	public String getIdCard() {
		return idCard;
	}

	public void setBalance(double balance) {
		this.balance = balance;
	}

	public void setBkgold(int bkgold) {
		this.bkgold = bkgold;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public void setWeixin(String weixin) {
		this.weixin = weixin;
	}

	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public List<Course> getAvailableCourses() {
		return availableCourses;
	}

	public void setAvailableCourses(List<Course> availableCourses) {
		this.availableCourses = availableCourses;
	}

	public List<Course> getExpiredCourses() {
		return expiredCourses;
	}

	/**
	 * Keeps the given list itself, not a copy.
	 */
	public void setExpiredCourses(List<Course> expiredCourses) {
		this.expiredCourses = expiredCourses;
	}

	/**
	 * Takes an ArrayList and keeps it as given.
	 */
	public void setVipCourse(ArrayList<Vip> vipCourse) {
		this.vipCourse = vipCourse;
	}
}

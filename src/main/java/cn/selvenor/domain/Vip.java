/*
 * One membership course whose id, price and expirationdate are parallel lists: the same index in
 * all three describes one purchasable period.
 */
package cn.selvenor.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** 会员课程；id、price、expirationdate 为该课程可购买的各会员时段 */
public class Vip implements Serializable {
	private String courseid;
	private String coursename;
	private String endtime;
	private ArrayList<String> id, price, expirationdate;

	public String getCourseid() {
		return courseid;
	}

	public void setCourseid(String courseid) {
		this.courseid = courseid;
	}

	public String getCoursename() {
		return coursename;
	}

	public void setCoursename(String coursename) {
		this.coursename = coursename;
	}

	public String getEndtime() {
		return endtime;
	}

	public List<String> getId() {
		return id;
	}

	public void setId(ArrayList<String> id) {
		this.id = id;
	}

	public List<String> getPrice() {
		return price;
	}

	public void setPrice(ArrayList<String> price) {
		this.price = price;
	}

	public void setExpirationdate(ArrayList<String> expirationdate) {
		this.expirationdate = expirationdate;
	}

	/** 第 i 个时段的文字：有效期与价格 */
	public String getText(int i) {
		// Needs both lists set and holding at least i + 1 entries, otherwise it throws. For
		// example, expirationdate "12个月" with price "300" gives "12个月  300元", with two spaces.
		return expirationdate.get(i) + "  " + price.get(i) + "元";
	}
}

/*
 * Exam point record filled from server JSON by key, with every value kept as text. sign and master
 * are the only fields with setters, so they are the only ones that can change after parsing.
 */
package cn.selvenor.domain;

/** 考点，字段名与服务器返回的键一致 */
public class ExaminationPoint {
	private String kpid;
	private String desc;
	private String intro;
	private String content;
	private String learningtimes;
	private String sign;
	private String master;

	public String getKpid() {
		return kpid;
	}

	public String getDesc() {
		return desc;
	}

	public String getIntro() {
		return intro;
	}

	public String getContent() {
		return content;
	}

	public String getLearningtimes() {
		return learningtimes;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getMaster() {
		return master;
	}

	public void setMaster(String master) {
		this.master = master;
	}
}

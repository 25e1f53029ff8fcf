/*
 * Data holder for a teacher's icon, name and introduction, with getters and setters and no other
 * logic.
 */
package cn.selvenor.question;

/** 直播课的讲师 */
public class TeacherInfo {
	private String icon, name, introduce;

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}
}

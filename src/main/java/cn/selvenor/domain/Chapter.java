package cn.selvenor.domain;

/** 章节 */
public class Chapter {
	/** 当前课程无权限 */
	public static boolean unavailable;
}

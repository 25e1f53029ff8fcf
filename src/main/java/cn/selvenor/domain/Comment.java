package cn.selvenor.domain;

import java.io.Serializable;

/** 题目评论 */
public class Comment implements Serializable {
	public String commentid, userphoto, petname, content, addtime;
	public java.util.List<Reply> reply;
}

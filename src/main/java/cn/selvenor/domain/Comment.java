/*
 * Comment on a question, with its replies. The public fields are named exactly as the server's
 * keys and are read and written directly.
 */
package cn.selvenor.domain;

import java.io.Serializable;
import java.util.List;

/** 题目评论，字段名与服务器返回的键一致 */
public class Comment implements Serializable {
	public String commentid;
	public String qustionid;
	public String title;
	public String userphoto;
	public String petname;
	public String content;
	public String addtime;
	public List<Reply> reply;
}

package cn.selvenor.domain;

import java.io.Serializable;

/** 评论的回复，字段名与服务器返回的键一致 */
public class Reply implements Serializable {
	public String reply_userphoto;
	public String reply_petname;
	public String reply_content;
	public String reply_addtime;
}

package cn.selvenor.domain;

import java.io.Serializable;

/** 题目评论 */
public class Comment implements Serializable {
}

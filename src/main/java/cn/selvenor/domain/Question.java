package cn.selvenor.domain;

import java.io.Serializable;

/** 试题 */
public class Question implements Serializable {
}

package cn.selvenor.question;

import cn.selvenor.main.BaseActivity;

/** 题目问答（此处只有评论界面共用的状态） */
public class AskAnswerAct extends BaseActivity {
	/** 是否从问答列表打开 */
	public static boolean fromAskAnswer;
	/** 问答的题目已设为 App 的当前题目 */
	public static boolean questionSet;
}

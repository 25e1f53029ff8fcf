package cn.selvenor.course;

/** 切换考试：列出 exam 的子考试，选中后返回 RESULT_OK 与 exam（同 SelectExamAct 的 type 0） */
public class SwitchExamAct extends SelectExamAct {
}

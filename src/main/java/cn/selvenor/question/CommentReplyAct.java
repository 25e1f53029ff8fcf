package cn.selvenor.question;

import cn.selvenor.main.BaseActivity;

public class CommentReplyAct extends BaseActivity {
}

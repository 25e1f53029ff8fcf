package cn.selvenor.pc;

/** 重学申请：显示课程与申请状态（提交申请的接口不在本应用中） */
public class SubmitRestudyInfo extends SubmitRestudyContent {

	@Override
	String title() {
		return "重学申请";
	}
}

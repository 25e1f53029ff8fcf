/*
 * Personal center page that links to my courses, comments, VIP courses and settings, and shows and
 * edits the account's phone, email, ID card, QQ and area. Editors are opened through the host
 * activity for a result, and MainAct passes those results back to onActivityResult here. A
 * confirmed edit is written to the local account first, then sent to the server as one changed
 * field, and then the labels are redrawn from the account.
 */
package cn.selvenor.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.HashMap;

import cn.selvenor.App;
import cn.selvenor.R;
import cn.selvenor.account.EmailEditAct;
import cn.selvenor.account.IdNumEditAct;
import cn.selvenor.account.MobileEditAct;
import cn.selvenor.account.QQEditAct;
import cn.selvenor.domain.Account;
import cn.selvenor.pc.EightExamVip;
import cn.selvenor.pc.MyCommentAct;
import cn.selvenor.pc.MyCourseActivity;
import cn.selvenor.pc.PendingCourseHolder;
import cn.selvenor.pc.PersonalSettings;
import cn.selvenor.util.SizeBar.SelectProvince;

/**
 * 个人中心：我的课程、我的评论、我的会员课程、设置，以及个人信息（手机、邮箱、身份证、QQ、地区）的编辑。
 * 需要结果的界面经 Activity 打开，MainAct 把结果转给本页。
 */
public class PersonalCenterFragment extends Fragment implements View.OnClickListener {
	/**
	 * Request codes. MOBILE to AREA must stay consecutive (11 to 15), because onActivityResult
	 * finds each server key as FIELDS[requestCode - MOBILE]; for example, EMAIL 12 - 11 = 1 gives
	 * "email".
	 */
	private static final int MY_COURSE = 1, MOBILE = 11, EMAIL = 12, IDCARD = 13, QQ = 14, AREA = 15;
	/** 各编辑项在 myaccount_v3 中的键，按 MOBILE..AREA 的顺序 */
	private static final String[] FIELDS = { "tel", "email", "idcard", "qq", "area" };
	/**
	 * Root of the inflated layout, kept so showInfo can refresh the labels again after an edit
	 * returns.
	 */
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_personal_center, container, false);
		for (int id : new int[] { R.id.pc_my_course, R.id.pc_my_comment, R.id.pc_my_vip, R.id.pc_settings,
				R.id.pc_mobile, R.id.pc_email, R.id.pc_idcard, R.id.pc_qq, R.id.pc_area }) {
			view.findViewById(id).setOnClickListener(this);
		}
		// Fills the labels from the stored account before the page is first shown.
		showInfo();
		return view;
	}

	/**
	 * Rebuilds every info label from the account App holds now, so it always shows the latest
	 * saved values.
	 */
	private void showInfo() {
		Account a = App.getUser(getActivity());
		((TextView) view.findViewById(R.id.pc_mobile)).setText("手机：" + text(a.getTel()));
		((TextView) view.findViewById(R.id.pc_email)).setText("邮箱：" + text(a.getEmail()));
		((TextView) view.findViewById(R.id.pc_idcard)).setText("身份证：" + text(a.getIdCard()));
		((TextView) view.findViewById(R.id.pc_qq)).setText("QQ：" + text(a.getQq()));
		((TextView) view.findViewById(R.id.pc_area)).setText("地区：" + text(a.getArea()));
	}

	/**
	 * Turns a missing value into an empty string, so the label reads "手机：" rather than "手机：null".
	 */
	private static String text(String s) {
		return s == null ? "" : s;
	}

	/**
	 * Started on the activity, not on the fragment, so the result arrives at the activity with
	 * this request code. The current value is passed as content so the editor opens already
	 * filled.
	 */
	private void edit(Class<?> editor, String title, String content, int code) {
		getActivity().startActivityForResult(new Intent(getActivity(), editor).putExtra("title", title)
				.putExtra("content", content), code);
	}

	@Override
	public void onClick(View v) {
		Activity act = getActivity();
		Account a = App.getUser(act);
		switch (v.getId()) {
		case R.id.pc_my_course:
			// Also started through the activity, so the chosen course comes back as MY_COURSE.
			act.startActivityForResult(new Intent(act, MyCourseActivity.class).putExtra("type", 0), MY_COURSE);
			break;
		case R.id.pc_my_comment:
			startActivity(new Intent(act, MyCommentAct.class));
			break;
		case R.id.pc_my_vip:
			startActivity(new Intent(act, EightExamVip.class).putExtra("isBuy", false));
			break;
		case R.id.pc_settings:
			startActivity(new Intent(act, PersonalSettings.class));
			break;
		case R.id.pc_mobile:
			edit(MobileEditAct.class, "编辑手机号", a.getTel(), MOBILE);
			break;
		case R.id.pc_email:
			edit(EmailEditAct.class, "编辑邮箱", a.getEmail(), EMAIL);
			break;
		case R.id.pc_idcard:
			edit(IdNumEditAct.class, "编辑身份证号", a.getIdCard(), IDCARD);
			break;
		case R.id.pc_qq:
			edit(QQEditAct.class, "编辑QQ号", a.getQq(), QQ);
			break;
		case R.id.pc_area:
			// The area picker gets no preset value; its answer comes back under the "adress"
			// extra, not "content".
			act.startActivityForResult(new Intent(act, SelectProvince.class), AREA);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed editors change nothing, and no server request is sent.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		Account a = App.getUser(getActivity());
		switch (requestCode) {
		// The picked course is handed over through PendingCourseHolder, not through the result
		// intent. It becomes both the app's current course and the course of MainAct's course
		// page. This case returns early so no account field is saved.
		case MY_COURSE:
			// 选中的课程即为当前课程，课程页随之显示
			if (PendingCourseHolder.course != null) {
				App.getInstance().currentCourse = PendingCourseHolder.course;
				((MainAct) getActivity()).courseFragment.course = PendingCourseHolder.course;
			}
			return;
		case MOBILE:
			a.setTel(data.getStringExtra("content"));
			break;
		case EMAIL:
			a.setEmail(data.getStringExtra("content"));
			break;
		case IDCARD:
			a.setIdCard(data.getStringExtra("content"));
			break;
		case QQ:
			a.setQq(data.getStringExtra("content"));
			break;
		case AREA:
			a.setArea(data.getStringExtra("adress"));
			break;
		// Unknown request codes are ignored, which also keeps the FIELDS lookup below from going
		// out of range.
		default:
			return;
		}
		// Saved locally before the server call, so the new value shows at once even while the
		// request is still pending.
		App.saveAccount(getActivity(), a);
		// For AREA the value comes from the account just updated, since its extra key differs.
		// Example: requestCode 15 gives FIELDS[4] "area" with the new area text.
		save(a, FIELDS[requestCode - MOBILE], requestCode == AREA ? a.getArea() : data.getStringExtra("content"));
		showInfo();
	}

	/** 把改过的一项存到服务器，下次启动时 myaccount_v3 读回；失败时 BaseActivity 提示服务器的 errmsg */
	private void save(Account a, String field, String value) {
		// The server request carries the session id and uid plus exactly one changed field.
		HashMap<String, String> p = new HashMap<String, String>();
		p.put("sessionid", a.getSessionid());
		p.put("uid", a.getUid());
		p.put(field, value);
		((BaseActivity) getActivity()).request("http://api2.learning-site.example/Api/editmyaccount.ashx", p, 0);
	}
}

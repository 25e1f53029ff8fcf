/*
 * Tests the single-field profile editors and the exam-date change screen by building activities
 * with Robolectric, clicking their buttons and checking whether each screen finishes, what result
 * it returns and which toast it shows. Backend.load seeds the server data before a screen opens,
 * because the screens read it on start. The date-change test runs ChangeTimeAct and then
 * ValidateCodeAct, and hands the validation result back to the first screen itself, since two
 * separately built activities are not linked.
 */
package cn.selvenor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import cn.selvenor.account.EmailEditAct;
import cn.selvenor.account.IdNumEditAct;
import cn.selvenor.account.MobileEditAct;
import cn.selvenor.account.QQEditAct;
import cn.selvenor.main.ChangeTimeAct;
import cn.selvenor.main.ValidateCodeAct;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The profile field editors and the exam-date change. */
public class ProfileTest extends AppTest {

	/**
	 * Builds the editor with the "title" and "content" extras, runs setup so its views exist, and
	 * presses the confirm button once. The caller reads the editor's verdict from the returned
	 * activity: it has finished for accepted text and is still open for refused text.
	 */
	private static Activity edit(Class<? extends Activity> editor, String text) {
		Intent intent = new Intent().putExtra("title", "编辑").putExtra("content", text);
		Activity act = Robolectric.buildActivity(editor, intent).setup().get();
		act.findViewById(R.id.btnSure_act_text_edit).performClick();
		return act;
	}

	@Test
	public void editorsReturnValidInputAndRefuseTheRest() {
		// Each row holds the editor class, an input it must refuse, the toast expected for that
		// input, and an input it must accept.
		Object[][] cases = { { EmailEditAct.class, "a@b", "邮箱不符合规则", "wang@example.cn" },
				{ IdNumEditAct.class, "12345", "身份证号不符合规则", "11010519491231002X" },
				{ MobileEditAct.class, "2380000000", "手机号不符合规则", "13800000001" },
				{ QQEditAct.class, "0123", "QQ号不符合规则", "123456789" } };
		for (Object[] c : cases) {
			// The cast is unchecked because the table stores its cells as Object.
			@SuppressWarnings("unchecked")
			Class<? extends Activity> editor = (Class<? extends Activity>) c[0];
			assertFalse(edit(editor, (String) c[1]).isFinishing());
			waitForToast((String) c[2]);
			// The accepted value is passed with a space on each side, and the check on the
			// returned content shows the editor strips them.
			Activity ok = edit(editor, " " + c[3] + " ");
			assertTrue(ok.isFinishing());
			assertEquals(Activity.RESULT_OK, shadowOf(ok).getResultCode());
			assertEquals(c[3], shadowOf(ok).getResultIntent().getStringExtra("content"));
		}
		// Text made only of spaces counts as empty, so the editor shows the empty-content toast
		// rather than a rule toast.
		assertFalse(edit(QQEditAct.class, "  ").isFinishing());
		waitForToast("内容不能为空");
	}

	/**
	 * Works on whatever dialog was shown last, so call it right after the click that opens the
	 * choice list. It picks the row at index and then closes the dialog with its close button.
	 */
	private static void choose(int index) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = (ListView) dialog.findViewById(R.id.lv_layout_dialog_choice);
		list.performItemClick(null, index, index);
		dialog.findViewById(R.id.btnClose_layout_dialog_choice).performClick();
	}

	/**
	 * Signs the user in before the screen starts, because ChangeTimeAct loads the sittings as it
	 * opens. Seed any sittings before calling this.
	 */
	private ChangeTimeAct openChangeTime() throws Exception {
		loadUser();
		signedIn();
		return Robolectric.setupActivity(ChangeTimeAct.class);
	}

	@Test
	public void changesTheExamDateAfterTheCodeIsConfirmed() throws Exception {
		// There are two sittings of course 2001. The screen first shows the later date,
		// 2026-11-07, and choose(0) later picks the earlier one, 2025-11-08.
		Backend.load("{\"sittings\":[{\"courseid\":\"2001\",\"kaoqi\":\"k25\",\"starttime\":\"2025-11-08\"},"
				+ "{\"courseid\":\"2001\",\"kaoqi\":\"k26\",\"starttime\":\"2026-11-07\"}]}");
		ChangeTimeAct change = openChangeTime();
		TextView time = (TextView) change.findViewById(R.id.tvTime_act_change_time);
		// The date text arrives from an asynchronous load, so the test polls for it instead of
		// reading it at once.
		waitFor(() -> "2026-11-07".equals(time.getText().toString()));

		// Confirming is refused twice, in order: first until the registration tag is set, then
		// until a time is picked. The date shown on start does not count as a picked time.
		change.findViewById(R.id.btnSure_act_change_time).performClick();
		waitForToast("请到官网报名");
		change.findViewById(R.id.layoutSignIn_act_change_time).performClick();
		choose(0);
		assertEquals("已在官网报名", ((TextView) change.findViewById(R.id.tvTag_act_change_time)).getText().toString());
		change.findViewById(R.id.btnSure_act_change_time).performClick();
		waitForToast("请选择考试时间");
		change.findViewById(R.id.layoutTime_act_change_time).performClick();
		choose(0);
		assertEquals("2025-11-08", time.getText().toString());

		// With both choices made, confirming opens the code screen and has already stored a
		// kqchanges row for sitting k25.
		change.findViewById(R.id.btnSure_act_change_time).performClick();
		Intent started = nextStarted(change, ValidateCodeAct.class);
		assertTrue(Backend.rows("kqchanges").contains("\"k25\""));
		String code = lastCode(USER); // as texted to the user's mobile
		ValidateCodeAct validate = Robolectric.buildActivity(ValidateCodeAct.class, started).setup().get();
		((EditText) validate.findViewById(R.id.etCode_act_validate_code)).setText(code + "1");
		validate.findViewById(R.id.btnSure_act_validate_code).performClick();
		waitForToast("验证码错误");
		((EditText) validate.findViewById(R.id.etCode_act_validate_code)).setText(code);
		validate.findViewById(R.id.btnSure_act_validate_code).performClick();
		assertTrue(validate.isFinishing());
		// The result code of the code screen is passed to the date screen by hand. That result is
		// what makes the date screen finish with RESULT_OK.
		shadowOf(change).receiveResult(started, shadowOf(validate).getResultCode(), null);
		assertTrue(change.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
	}

	@Test
	public void noSittingsClosesTheScreen() throws Exception {
		// Nothing is seeded, so the screen finds no sittings, and confirming its alert closes it.
		ChangeTimeAct change = openChangeTime();
		clickDialog("未获取到考试时间", AlertDialog.BUTTON_POSITIVE);
		assertTrue(change.isFinishing());
	}
}

/*
 * Entry screen with register and login buttons and an agreement line whose two bracketed titles
 * open the user agreement and privacy policy screens. On first run, tracked by the "isfirstopen"
 * flag in the default shared preferences, it shows an agreement dialog that cannot be cancelled;
 * only its accept button clears the flag. Until then every button click reopens the dialog instead
 * of navigating. The public static fields at the end hold global values that other classes can
 * read and set.
 */
package cn.selvenor.main;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.fragment.app.FragmentManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.selvenor.App;
import cn.selvenor.R;
import cn.selvenor.account.LoginAct;
import cn.selvenor.account.RegisterEmailAct;
import cn.selvenor.account.UserAgreementAct;

import com.tencent.mm.sdk.openapi.IWXAPI;


public class LogInActivity extends BaseActivity implements View.OnClickListener {

	private FragmentManager frag;

	private TextView agreementText;
	/**
	 * Holds the "isfirstopen" flag that gates both the dialog and the buttons.
	 */
	private SharedPreferences sharePre;// 是否第一次安装

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);

		App.addActivity(this);
		sharePre = PreferenceManager.getDefaultSharedPreferences(context);

		frag = getSupportFragmentManager();
		findViewById(R.id.bkw_regist).setOnClickListener(this);
		findViewById(R.id.bkw_logbtn).setOnClickListener(this);

		initAgreementText();
		// 显示欢迎协议框
		showFirstOpenDialog();
	}

	@Override
	public void onBackPressed() {
		// After the default back handling, leaving this screen also finishes every activity.
		super.onBackPressed();
		App.finishAllActivities();
	}

	/**
	 * 初始化协议文字
	 */
	private void initAgreementText() {
		agreementText = (TextView) findViewById(R.id.userpt_tv);
		try {
			String desTitle = "登录代表同意" + getString(R.string.app_name)
					+ "\n《用户协议》和《隐私政策》";
			String str1 = "《用户协议》";
			String str2 = "《隐私政策》";
			// Offsets come from the built string, so they follow the app name's length; if a title
			// were absent, indexOf would give -1, setSpan would throw, and the catch leaves the
			// text view without text.
			int x = desTitle.indexOf(str1);
			int y = desTitle.indexOf(str2);
			SpannableString spantitle = new SpannableString(desTitle);
			ClickableSpan clickStr1 = new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					// 点击了第一个词要做的事情
					Intent intent = new Intent(context, UserAgreementAct.class);
					startActivity(intent);
				}
			};
			// The clickable span and the colour span below cover the same range so the tappable
			// words are the coloured ones.
			spantitle.setSpan(clickStr1, x, x + str1.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ClickableSpan clickStr2 = new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					// 点击了第二个词要做的事情
					Intent intent = new Intent(context, PrivacyPolicyAct.class);
					startActivity(intent);
				}
			};
			spantitle.setSpan(clickStr2, y, y + str2.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			// Overriding updateDrawState sets the link colour to lbl_blue and turns the underline
			// off.
			spantitle.setSpan(new UnderlineSpan() {
				@Override
				public void updateDrawState(TextPaint ds) {// 字体颜色
					ds.setColor(getResources().getColor(R.color.lbl_blue));
					ds.setUnderlineText(false);
				}
			}, x, x + str1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spantitle.setSpan(new UnderlineSpan() {
				@Override
				public void updateDrawState(TextPaint ds) {// 字体颜色
					ds.setColor(getResources().getColor(R.color.lbl_blue));
					ds.setUnderlineText(false);
				}
			}, y, y + str2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			agreementText.setText(spantitle);
			// Without LinkMovementMethod, taps on the spans are not delivered to their onClick
			// methods.
			agreementText.setMovementMethod(LinkMovementMethod.getInstance());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示首次安装提示协议框
	 */
	private void showFirstOpenDialog() {
		// Defaults to true, so a fresh install with no stored flag shows the dialog.
		if (!sharePre.getBoolean("isfirstopen", true))
			return;
		final Dialog mDialog = new Dialog(context);
		// Back presses and outside touches do not close it; the user must tap one of its two
		// buttons.
		mDialog.setCancelable(false);
		View view = LayoutInflater.from(context).inflate(
				R.layout.act_agreement_dialog, null);
		Window window = mDialog.getWindow();
		window.setGravity(Gravity.CENTER);
		// Window features must be requested before content is set, which happens at the end of
		// this method.
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A transparent background, zero padding and full width let the inflated layout's own
		// background span the screen width.
		window.getDecorView().setBackgroundColor(0);
		window.getDecorView().setPadding(0, 0, 0, 0);
		android.view.WindowManager.LayoutParams params = window
				.getAttributes();
		params.width = WindowManager.LayoutParams.FILL_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(params);
		final TextView contentTv = (TextView) view.findViewById(R.id.content_tv);
		view.findViewById(R.id.notuse_tv).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Declining only dismisses; the flag stays true, so the dialog returns on
						// the next button click or launch.
						mDialog.dismiss();
					}
				});
		view.findViewById(R.id.okuse_tv).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// commit writes synchronously, so the next click already sees false and
						// navigates.
						sharePre.edit()
								.putBoolean("isfirstopen", false)
								.commit();
						mDialog.dismiss();
					}
				});
		
		
		try {
			String desTitle = "感谢您使用" + getString(R.string.app_name)
					+ "APP!\n我们非常重视您的个人信息和隐私保护，为了更好地保障您的个人权益，"
					+ "在您使用我们的产品前，请务必认真阅读《用户协议》与《隐私政策》内的所有条款。"
					+ "您点击“同意并使用”的行为即表示您已阅读完毕并同意以上协议的全部内容。"
					+ "如您对以上协议的任何疑问、意见或建议，可以拨打4000000000电话与我们联系。";
			String str1 = "《用户协议》";
			String str2 = "《隐私政策》";
			// Same span setup as initAgreementText, applied to the dialog's longer text.
			int x = desTitle.indexOf(str1);
			int y = desTitle.indexOf(str2);
			SpannableString spantitle = new SpannableString(desTitle);
			ClickableSpan clickStr1 = new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					// 点击了第一个词要做的事情
					Intent intent = new Intent(context,
							UserAgreementAct.class);
					startActivity(intent);
				}
			};
			spantitle.setSpan(clickStr1, x, x + str1.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ClickableSpan clickStr2 = new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					// 点击了第二个词要做的事情
					Intent intent = new Intent(context,
							PrivacyPolicyAct.class);
					startActivity(intent);
				}
			};
			spantitle.setSpan(clickStr2, y, y + str2.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			spantitle.setSpan(new UnderlineSpan() {
				@Override
				public void updateDrawState(TextPaint ds) {// 字体颜色
					ds.setColor(getResources().getColor(R.color.lbl_blue));
					ds.setUnderlineText(false);
				}
			}, x, x + str1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spantitle.setSpan(new UnderlineSpan() {
				@Override
				public void updateDrawState(TextPaint ds) {// 字体颜色
					ds.setColor(getResources().getColor(R.color.lbl_blue));
					ds.setUnderlineText(false);
				}
			}, y, y + str2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			contentTv.setText(spantitle);
			contentTv.setMovementMethod(LinkMovementMethod.getInstance());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		mDialog.setContentView(view);
		mDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only defers to the base class; no result is handled here.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		// Navigation is blocked until the agreement is accepted; the click reopens the dialog
		// instead.
		if(sharePre.getBoolean("isfirstopen", true)){
			showFirstOpenDialog();
			return;
		}
		switch (v.getId()) {
		case R.id.bkw_regist:
			// 开启邮箱注册
			Intent intentReg = new Intent(LogInActivity.this,
					RegisterEmailAct.class);
			startActivity(intentReg);
			break;
		case R.id.bkw_logbtn:
			Intent intentLogin = new Intent(LogInActivity.this,
					LoginAct.class);
			startActivity(intentLogin);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Public mutable statics shared across the app; only pendingMessage has an initial value here,
	 * the rest start at Java defaults.
	 */
	public static String pendingMessage="";
	public static boolean isAccepted;
	public static boolean isLoggingIn;
	public static IWXAPI weChatApi;
	public static boolean isAgreeChecked;
	public static boolean isNetworkReady;
	public static boolean isRemembered;
	public static String lastAccount;
	public static boolean isVerified;
	public static boolean isPrivacyRead;
	
}

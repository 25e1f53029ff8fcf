/*
 * Shows the user's settings screen: question amount and mode, question order, text size, night
 * mode, version, password, video settings, feedback, logout and the agreement links. onCreate
 * opens the per-user preferences file and wires the views. Each onResume rereads the order
 * preference and the text size label, then requests the current brush settings. That response (id
 * 1) fills amountList, modelList, questionNumber and brushMode and posts message 2 so the handler
 * updates the labels. The amount and mode rows pass those values to PersonalSettingsContent, so
 * they work only after that response. Toggling night mode recolors the views at once and sets a
 * static flag that onBackPressed reads to restart MainAct.
 */
package cn.selvenor.pc;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import androidx.appcompat.widget.SwitchCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.selvenor.App;
import cn.selvenor.R;
import cn.selvenor.account.LoginAct;
import cn.selvenor.account.UserAgreementAct;
import cn.selvenor.main.BaseActivity;
import cn.selvenor.main.MainAct;
import cn.selvenor.main.PrivacyPolicyAct;
import cn.selvenor.main.TextSizeSetting;
import cn.selvenor.main.TitleBackFragment;
import cn.selvenor.view.ConfirmDialog;
import cn.selvenor.view.ToastUtil;

import util.AppManager;
import util.CommonParams;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnClickListener itself, so every clickable row registered in initViews is routed to
 * the single onClick switch below.
 */
public class PersonalSettings extends BaseActivity implements View.OnClickListener {
    private View rootLayout;
    private LinearLayout questionAmountLayout;
    private TextView questionAmountText;
    private LinearLayout questionModelLayout;
    private TextView questionModelText;
    private LinearLayout versionLayout;
    private TextView versionText;
    private TextView editPwdText;
    private TextView editVideoText;
    private TextView feedbackText;
    private LinearLayout questionWayLayout;
    private TextView questionWayText;
    private TextView userAgreementText;
    private SwitchCompat nightModelSwitch;
    private boolean nightModeEnabled;
    private SharedPreferences preferences;
    /**
     * Holds the "isorder" preference read in onResume: "1" and "0" are the two known choices, and
     * any other value leaves the label empty.
     */
    private String isOrder;
    /**
     * Both are zero until the settings response arrives, and zero in either one blocks the amount
     * and mode rows in onClick.
     */
    private int questionNumber, brushMode;
    private ArrayList<String> amountList;
    private ArrayList<String> modelList;
    /**
     * Created on the main thread, so its messages run there. Message 2 is sent after the settings
     * response has stored its values in the fields, and it copies them into the labels.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 2) {
                if (questionAmountText != null) {
                    questionAmountText.setText(questionNumber + "");
                }
                try {
                    // The mode is 1-based: 1 shows modelList entry 0 and 2 shows entry 1. Any
                    // other mode leaves the label unchanged. A null or too-short modelList throws,
                    // and the catch shows the exception text.
                    switch (brushMode) {
                        case 1:
                            questionModelText.setText(modelList.get(0));
                            break;
                        case 2:
                            questionModelText.setText(modelList.get(1));
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    showMessage(e.toString());
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_settings);
        App.addActivity(this);
        // Per-user preferences file named from the uid. PersonalSettingsBrushWay opens the same
        // file and writes "isorder", and onResume reads that value back when this screen returns.
        preferences = getSharedPreferences("user_" + App.getUser(context).getUid(), Context.MODE_PRIVATE);
        initViews();
    }

    private void initViews() {
        rootLayout = findViewById(R.id.personal_settings_root);
        // 日夜间模式背景色
        if (themeMode != 2) {
            rootLayout.setBackgroundColor(Color.parseColor("#F8F8F8"));
        } else {
            rootLayout.setBackgroundColor(getResources().getColor(R.color.left_bg_night));
        }
        findViewById(R.id.settings_text_size_layout).setOnClickListener(this);
        findViewById(R.id.btn_logout).setOnClickListener(this);
        questionAmountLayout = (LinearLayout) findViewById(R.id.settings_question_amount_layout);
        questionAmountLayout.setOnClickListener(this);
        questionModelLayout = (LinearLayout) findViewById(R.id.settings_question_model_layout);
        questionModelLayout.setOnClickListener(this);
        versionLayout = (LinearLayout) findViewById(R.id.settings_version_layout);
        versionLayout.setOnClickListener(this);
        questionWayLayout = (LinearLayout) findViewById(R.id.settings_question_way_layout);
        questionWayLayout.setOnClickListener(this);
        questionAmountText = (TextView) findViewById(R.id.question_amount_settings);
        questionModelText = (TextView) findViewById(R.id.question_model_settings);
        versionText = (TextView) findViewById(R.id.version_settings);
        // The version label is filled once here, while the other value labels are refreshed in
        // onResume or by the handler.
        versionText.setText(AppManager.getVersionName(this));
        editPwdText = (TextView) findViewById(R.id.settings_edit_pwd);
        editPwdText.setOnClickListener(this);
        editVideoText = (TextView) findViewById(R.id.settings_edit_video);
        editVideoText.setOnClickListener(this);
        feedbackText = (TextView) findViewById(R.id.settings_feedback);
        feedbackText.setOnClickListener(this);
        questionWayText = (TextView) findViewById(R.id.question_way_settings);
        nightModelSwitch = (SwitchCompat) findViewById(R.id.night_model_settings);
        // setChecked runs before the listener is attached, so setting the starting state does not
        // fire onCheckedChanged. isNightModeOn also sets nightModeEnabled, which the next line
        // needs.
        nightModelSwitch.setChecked(isNightModeOn());
        // Day colors come from the layout, so recoloring is needed only when the screen opens in
        // night mode.
        if (nightModeEnabled) applyNightMode(true);
        nightModelSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                applyNightMode(isChecked);
                // Compares against the state captured when the screen opened, so toggling twice
                // clears the flag again. onBackPressed uses it to decide whether to restart
                // MainAct.
                MainAct.pendingNightSwitch = nightModeEnabled != isChecked;
                // Updates themeMode for later reads on this screen; 1 is day and 2 is night.
                themeMode = isChecked ? 2 : 1;
            }
        });
        userAgreementText = (TextView) findViewById(R.id.userpt_tv);
        try {
            // The offsets come from the same literal text. The agreement label starts at 0, and
            // the policy label starts at 5, after the four-character label and the separator. So
            // the spans cover 0–4 and 5–9.
            int agreementIndex = "用户协议|隐私政策".indexOf("用户协议");
            int policyIndex = "用户协议|隐私政策".indexOf("隐私政策");
            String content = "用户协议|隐私政策";
            SpannableString spannableString = new SpannableString(content);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    startActivity(new Intent(context, UserAgreementAct.class));
                }
            };
            spannableString.setSpan(clickableSpan, agreementIndex, agreementIndex + "用户协议".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            ClickableSpan ps = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    startActivity(new Intent(context, PrivacyPolicyAct.class));
                }

            };
            spannableString.setSpan(ps, policyIndex, policyIndex + "隐私政策".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Sets the link color and turns the underline off for the same range as the clickable
            // span.
            UnderlineSpan us0 = new UnderlineSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(getResources().getColor(R.color.lbl_blue));
                    ds.setUnderlineText(false);
                }
            };
            spannableString.setSpan(us0, agreementIndex, agreementIndex + "用户协议".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            UnderlineSpan us1 = new UnderlineSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(getResources().getColor(R.color.lbl_blue));
                    ds.setUnderlineText(false);
                }
            };
            spannableString.setSpan(us1, policyIndex, policyIndex + "隐私政策".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            userAgreementText.setText(spannableString);
            // LinkMovementMethod is what passes touches on the text to the ClickableSpans; without
            // it, taps on the links do nothing.
            userAgreementText.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Determines whether night mode is currently on based on the global
     * theme mode: {@code themeMode == 2} means night mode.
     */
    private boolean isNightModeOn() {
        // Also caches the result in nightModeEnabled, which later marks the mode the screen
        // started in.
        nightModeEnabled = (themeMode == 2);
        return nightModeEnabled;
    }

    /**
     * Sets the root background, the text and row colors, the title fragment's mode and the status
     * bar to match the chosen mode. Both branches do the same steps with the night or day
     * resources.
     */
    private void applyNightMode(boolean enabled) {
        if (enabled) {
            if (rootLayout != null) {
                rootLayout.setBackgroundColor(getResources().getColor(R.color.left_bg_night));
            }
            applyNightColors(enabled);
            // Assumes the layout contains a TitleBackFragment with the id fragment_title; if
            // findFragmentById returns null, the setNightMode call throws.
            TitleBackFragment fragment = (TitleBackFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.fragment_title);
            fragment.setNightMode(enabled);
            // Window.setStatusBarColor exists only from API 21, so older devices keep their status
            // bar color.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.title_bg_night));
            }
        } else {
            if (rootLayout != null) {
                rootLayout.setBackgroundColor(Color.parseColor("#F8F8F8"));
            }
            applyNightColors(enabled);
            TitleBackFragment fragment = (TitleBackFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.fragment_title);
            fragment.setNightMode(enabled);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.title_bg));
            }
        }
    }

    /**
     * Apply text colors and backgrounds for night mode ({@code enabled == true}).
     */
    private void applyNightColors(boolean enabled) {
        ((TextView) findViewById(R.id.text_personal_settings_smart_brush))
                .setTextColor(getResources().getColor(enabled ? R.color.text_night : R.color.w70000000));
        ((TextView) findViewById(R.id.text_personal_settings_general))
                .setTextColor(getResources().getColor(enabled ? R.color.text_night : R.color.w70000000));
        ((TextView) findViewById(R.id.text_personal_settings_softwear))
                .setTextColor(getResources().getColor(enabled ? R.color.text_night : R.color.w70000000));

        ((TextView) findViewById(R.id.text_personal_settings_question_number))
                .setTextColor(getResources().getColor(enabled ? R.color.text_night : R.color.g333333));
        ((TextView) findViewById(R.id.text_personal_settings_question_model))
                .setTextColor(getResources().getColor(enabled ? R.color.text_night : R.color.g333333));
        ((TextView) findViewById(R.id.text_personal_settings_textsize))
                .setTextColor(getResources().getColor(enabled ? R.color.text_night : R.color.g333333));
        ((TextView) findViewById(R.id.settings_edit_video))
                .setTextColor(getResources().getColor(enabled ? R.color.text_night : R.color.g333333));
        ((TextView) findViewById(R.id.text_personal_settings_nightmodel))
                .setTextColor(getResources().getColor(enabled ? R.color.text_night : R.color.g333333));
        ((TextView) findViewById(R.id.text_personal_settings_curversion))
                .setTextColor(getResources().getColor(enabled ? R.color.text_night : R.color.g333333));
        ((TextView) findViewById(R.id.settings_edit_pwd))
                .setTextColor(getResources().getColor(enabled ? R.color.text_night : R.color.g333333));
        ((TextView) findViewById(R.id.settings_feedback))
                .setTextColor(getResources().getColor(enabled ? R.color.text_night : R.color.g333333));

        ((LinearLayout) findViewById(R.id.settings_question_amount_layout))
                .setBackgroundColor(getResources().getColor(enabled ? R.color.act_bg_night : R.color.gffffff));
        ((LinearLayout) findViewById(R.id.settings_question_model_layout))
                .setBackgroundColor(getResources().getColor(enabled ? R.color.act_bg_night : R.color.gffffff));
        ((LinearLayout) findViewById(R.id.settings_text_size_layout))
                .setBackgroundColor(getResources().getColor(enabled ? R.color.act_bg_night : R.color.gffffff));
        ((LinearLayout) findViewById(R.id.settings_night_layout))
                .setBackgroundColor(getResources().getColor(enabled ? R.color.act_bg_night : R.color.gffffff));
        ((LinearLayout) findViewById(R.id.settings_version_layout))
                .setBackgroundColor(getResources().getColor(enabled ? R.color.act_bg_night : R.color.gffffff));
        ((TextView) findViewById(R.id.settings_edit_pwd))
                .setBackgroundColor(getResources().getColor(enabled ? R.color.act_bg_night : R.color.gffffff));
        ((TextView) findViewById(R.id.settings_edit_video))
                .setBackgroundColor(getResources().getColor(enabled ? R.color.act_bg_night : R.color.gffffff));
        ((TextView) findViewById(R.id.settings_feedback))
                .setBackgroundColor(getResources().getColor(enabled ? R.color.act_bg_night : R.color.gffffff));

        ((TextView) findViewById(R.id.question_amount_settings))
                .setTextColor(getResources().getColor(enabled ? R.color.text_night : R.color.line_gray));
        ((TextView) findViewById(R.id.question_model_settings))
                .setTextColor(getResources().getColor(enabled ? R.color.text_night : R.color.line_gray));
        ((TextView) findViewById(R.id.version_settings))
                .setTextColor(getResources().getColor(enabled ? R.color.text_night : R.color.line_gray));
        ((TextView) findViewById(R.id.text_size_settings))
                .setTextColor(getResources().getColor(enabled ? R.color.text_night : R.color.line_gray));
        ((LinearLayout) findViewById(R.id.settings_question_way_layout))
                .setBackgroundColor(getResources().getColor(enabled ? R.color.act_bg_night : R.color.gffffff));
    }

    @Override
    public void onResume() {
        super.onResume();
        ((TextView) findViewById(R.id.text_size_settings)).setText(TextSizeSetting.label(this));
        // The default "11111" matches neither known value, so a user who never chose an order sees
        // an empty label.
        isOrder = preferences.getString("isorder", "11111");
        if (TextUtils.equals(isOrder, "1")) {
            questionWayText.setText("顺序刷题");
        } else if (TextUtils.equals(isOrder, "0")) {
            questionWayText.setText("智能刷题");
        } else {
            questionWayText.setText("");
        }
        // Runs on every resume, so values saved in PersonalSettingsContent show up when the user
        // returns.
        loadBrushSettings();
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.settings_question_amount_layout:
                // Blocks the row until a settings response has filled amountList and set nonzero
                // mode and number values; an empty list counts as not loaded.
                if (amountList == null || amountList.size() == 0 || brushMode == 0 || questionNumber == 0) {
                    showMessage("无法更改");
                    return;
                }
                Log.d("personalSettings 0000", amountList.toString());
                // The "isModel" flag tells PersonalSettingsContent which list it shows. The
                // current mode and amount travel along so it can check the current row and send
                // back the value it does not change.
                intent = new Intent(this, PersonalSettingsContent.class).putExtra("isModel", false).putStringArrayListExtra("list",
                        amountList).putExtra("model", brushMode).putExtra("amount", questionNumber);
                break;
            case R.id.settings_question_model_layout:
                if (modelList == null || modelList.size() == 0 || brushMode == 0 || questionNumber == 0) {
                    showMessage("无法更改");
                    return;
                }
                intent = new Intent(this, PersonalSettingsContent.class).putExtra("isModel", true).putStringArrayListExtra("list",
                        modelList).putExtra("model", brushMode).putExtra("amount", questionNumber);
                break;
            case R.id.settings_question_way_layout:
                // Passes the current order value so the next screen can check the matching row; it
                // then saves any change into the shared preferences file itself.
                intent = new Intent(this, PersonalSettingsBrushWay.class).putExtra("isorder", isOrder);
                break;
            case R.id.settings_version_layout:
                openAppMarket();
                break;
            case R.id.settings_text_size_layout:
                intent = new Intent(context, TextSizeSetting.class);
                break;
            case R.id.settings_edit_pwd:
                intent = new Intent(this, ModifyPwdAct.class);
                break;
            case R.id.btn_logout:
                showConfirmDialog(getString(R.string.app_alert), "确认退出？", getString(R.string.app_confirm),
                        new ConfirmDialog.DialogClickListener() {
                            @Override
                            public void onClick(int which, View clickView) {
                                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                                // Two separate editors, each committed at once and in order, clear
                                // the login flags in the default preferences before the logout
                                // request is sent.
                                sp.edit().putBoolean("login_state", false).commit();
                                sp.edit().putBoolean("weixinlogin", false).commit();
                                HashMap<String, String> p = new HashMap<String, String>();
                                p.put("sessionid", App.getUser(context).getSessionid());
                                p.putAll(CommonParams.newParams());
                                // Request id 3, handled in onResponse by opening LoginAct.
                                PersonalSettings.this.request("https://api.quizapp.example/App/loginout.ashx", p, 3);
                            }
                        }, getString(R.string.app_cancel), null);
                // Logout only takes effect from the dialog's confirm callback; cancel passes a
                // null listener and does nothing.
                break;
            case R.id.settings_edit_video:
                intent = new Intent(this, ModifyVideoSettingAct.class);
                break;
            case R.id.settings_feedback:
                intent = new Intent(this, FeedbackAct.class);
                break;
        }
        // Cases that open a dialog, start the market or match no row leave intent null, so nothing
        // else is started.
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Sends the session and uid as request id 1; onResponse handles the reply.
     */
    private void loadBrushSettings() {
        HashMap<String, String> p = new HashMap<String, String>();
        p.put("sessionid", App.getUser(this).getSessionid());
        p.put("uid", App.getUser(this).getUid());
        request("https://api.quizapp.example/App/brushquestionmode/myset.ashx", p, 1);
    }

    @Override
    protected void onResponse(JSONObject json, int id) {
        switch (id) {
            case 3:
                // Reached after the logout request from the confirm dialog returns.
                startActivity(new Intent(context, LoginAct.class));
                MainAct.examLoaded = true;
                break;
            case 1:
                questionNumber = json.optInt("brushquestion_number");
                brushMode = json.optInt("brushquestion_mode");
                // Copies the values into static fields on MainAct so other screens can read the
                // current settings without another request.
                MainAct.brushQuestionNumber = questionNumber;
                MainAct.brushQuestionMode = brushMode;
                // optJSONArray returns null for a missing key. The loop on a null array then
                // throws, the catch shows the error message, and any list created before it stays
                // empty.
                JSONArray numberList = json.optJSONArray("numberlist");
                JSONArray modeList = json.optJSONArray("modelist");
                try {
                    amountList = new ArrayList<String>();
                    for (int i = 0; i < numberList.length(); i++) {
                        amountList.add(numberList.optString(i));
                    }
                    modelList = new ArrayList<String>();
                    for (int i = 0; i < modeList.length(); i++) {
                        // Each mode entry is an object whose "title" text becomes a row label, in
                        // the order the server sends them; the handler maps mode 1 and 2 to the
                        // first two.
                        modelList.add(modeList.optJSONObject(i).optString("title"));
                    }
                } catch (Exception e) {
                    showMessage("获取数据异常");
                    e.printStackTrace();
                }
                // Posts the label update through the handler even when parsing failed, so the
                // number and mode that were read still show.
                handler.sendEmptyMessage(2);
                break;
        }
    }

    private void openAppMarket() {
        try {
            // Builds a market URI for this app's own package id.
            Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // If no installed app handles the market URI, startActivity throws
            // ActivityNotFoundException; the catch shows a failure toast.
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.makeText(context, "打开应用市场失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed already finishes this screen. When the night setting changed,
        // MainAct is started again and App.finishAllActivities is called.
        if (MainAct.pendingNightSwitch) {
            // Starts MainAct again and closes all tracked activities, so every screen is rebuilt
            // in the new theme.
            startActivity(new Intent(context, MainAct.class));
            finish();
            App.finishAllActivities();
        }
    }
}

/*
 * Shows the video settings screen: a switch for downloading without Wi-Fi, plus two rows that open
 * separate screens for the play alert and the download definition. The switch writes to the static
 * MainAct.noWifiDownload flag and to the default shared preferences. onResume re-reads
 * MainAct.noWifiAlert and MainAct.downloadDefinition, so the row labels reflect changes made on
 * those other screens.
 */
package cn.selvenor.pc;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.appcompat.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.selvenor.App;
import cn.selvenor.R;
import cn.selvenor.main.BaseActivity;
import cn.selvenor.main.MainAct;

/**
 * 视频设置
 */
public class ModifyVideoSettingAct extends BaseActivity {

    private SharedPreferences prefs;
    private SwitchCompat notWifiDownloadSwitch;

    private TextView playAlertText; //播放提醒
    private TextView definitionText;//清晰度

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_video_settings);
        App.addActivity(this);
        setupViews();
    }

    private void setupViews() {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        notWifiDownloadSwitch = (SwitchCompat) findViewById(R.id.notwifidownload_model_settings);
        playAlertText = (TextView) findViewById(R.id.text_playalert_settings);
        definitionText = (TextView) findViewById(R.id.text_definition_settings);

        findViewById(R.id.settings_video_playalert_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ModifyVideoSettingAct.this, ModifyVideoAlertAct.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.settings_video_definition_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ModifyVideoSettingAct.this, ModifyVideoDefinition.class);
                startActivity(intent);
            }
        });

        // The switch is set from the static flag before its listener is attached, so setting this
        // initial state does not trigger a preference write.
        notWifiDownloadSwitch.setChecked(MainAct.noWifiDownload);
        // listener
        notWifiDownloadSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setNoWifiDownload(isChecked);
            }
        });
    }


    /**
     * Updates the in-memory flag that other screens read and saves it under "nowifidownload";
     * commit writes synchronously before returning.
     */
    private void setNoWifiDownload(boolean on) {
        MainAct.noWifiDownload = on;
        prefs.edit().putBoolean("nowifidownload", on).commit();
    }

    @Override
    public void onResume() {
        super.onResume();

        // This runs on every return to the screen, not only on creation, so the labels pick up
        // values changed by the alert and definition screens.
        if (playAlertText != null) {
            playAlertText.setText(MainAct.noWifiAlert ? "每次" : "一次");
        }

        if (definitionText != null) {
            // The values 0, 1 and 2 map to three labels; any other value, such as -1 or 5, gets
            // the same label as 2.
            switch (MainAct.downloadDefinition) {
                case 0:
                    definitionText.setText("普清");
                    break;
                case 1:
                    definitionText.setText("标清");
                    break;
                case 2:
                    definitionText.setText("高清");
                    break;
                default:
                    definitionText.setText("高清");
            }
        }
    }
}

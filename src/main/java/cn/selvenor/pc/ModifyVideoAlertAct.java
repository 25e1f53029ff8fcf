/*
 * Single-choice settings screen whose title, choices, current choice and save step are protected
 * hooks. This base class sets the mobile-data playback reminder, and subclasses reuse the screen
 * for other settings. Tapping a choice saves it and closes at once.
 */
package cn.selvenor.pc;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.selvenor.App;
import cn.selvenor.R;
import cn.selvenor.main.BaseActivity;
import cn.selvenor.main.MainAct;
import cn.selvenor.main.TitleBackFragment;

/** 流量播放提醒：每次 / 一次，存入 MainAct.noWifiAlert 与偏好 nowifiAlertFrequency */
public class ModifyVideoAlertAct extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.addActivity(this);
		setContentView(R.layout.act_title_list);
		((TitleBackFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_title)).setTitle(title());
		ListView list = (ListView) findViewById(R.id.list_choice);
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, choices()));
		// current() must be a valid index into choices(), or no item is shown as checked.
		list.setItemChecked(current(), true);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Saves before finishing, so the screen that opened this one sees the new value.
				save(position);
				finish();
			}
		});
	}

	protected String title() {
		return "流量播放提醒";
	}

	protected String[] choices() {
		return new String[] { "每次", "一次" };
	}

	protected int current() {
		// true maps to index 0, "每次", and false to index 1, "一次".
		return MainAct.noWifiAlert ? 0 : 1;
	}

	protected void save(int position) {
		// Updates the in-memory flag as well as the preference, so the change applies without a
		// restart.
		MainAct.noWifiAlert = position == 0;
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("nowifiAlertFrequency", MainAct.noWifiAlert).commit();
	}
}

/*
 * Shows a single-choice list for either the question amount or the question mode, chosen by the
 * "isModel" extra, and saves a tap to the server. Amount rows must be integer text and are checked
 * against the current amount. Mode rows are checked by 1-based position against the current mode.
 * A tap sends the new value together with the unchanged one as request id 0, and the reply shows a
 * dialog that closes the screen.
 */
package cn.selvenor.pc;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import cn.selvenor.App;
import cn.selvenor.R;
import cn.selvenor.main.BaseActivity;
import cn.selvenor.main.TitleBackFragment;
import cn.selvenor.view.ConfirmDialog;
import cn.selvenor.view.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PersonalSettingsContent extends BaseActivity {
    /**
     * True for the mode list; false for the amount list.
     */
    private boolean isModelMode;
    /**
     * Current values passed in by PersonalSettings; each is sent back unchanged when the other one
     * is edited.
     */
    private int model;
    private int amount;
    private ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_settings_content);
        // The title fragment supplies the heading, which is set from isModelMode below.
        TitleBackFragment fragment = (TitleBackFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_title);
        listView = (ListView) findViewById(R.id.personal_setting_content_listview);

        isModelMode = getIntent().getBooleanExtra("isModel", false);
        if (isModelMode) {
            fragment.setTitle("刷题模式");
        } else {
            fragment.setTitle("出题数量");
        }
        ArrayList<String> itemList = getIntent().getStringArrayListExtra(
                "list");
        // Both default to 0 when the extra is missing, so no row is checked in that case.
        model = getIntent().getIntExtra("model", 0);
        amount = getIntent().getIntExtra("amount", 0);
        ArrayList<Map<String, String>> itemListData = new ArrayList<Map<String, String>>();

        // A null or empty list gives an empty adapter, so there is nothing to tap.
        if (itemList != null) {
            if (itemList.size() != 0) {
                for (int i = 0; i < itemList.size(); i++) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("item", itemList.get(i));
                    if (isModelMode) {
                        // Modes are 1-based. For example, model 2 checks row index 1.
                        if (i + 1 == model) {
                            map.put("select", "√");
                        } else {
                            map.put("select", "");
                        }
                    } else {
                        // Every amount item must be integer text, or parseInt throws here in
                        // onCreate. For example, amount 20 with items "10" and "20" checks the
                        // second row.
                        if (amount == Integer.parseInt(itemList.get(i))) {
                            map.put("select", "√");
                        } else {
                            map.put("select", "");
                        }
                    }
                    Log.d("PersonalSettingsContent", map.toString());
                    itemListData.add(map);
                }
            }
        }

        SimpleAdapter simpleAdapter = new SimpleAdapter(this, itemListData,
                R.layout.personal_settings_content_item, new String[]{
                "item", "select"}, new int[]{
                R.id.personal_settings_content_item_txt,
                R.id.personal_settings_content_item_select});
        listView.setAdapter(simpleAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                if (isModelMode) {
                    // Converts the 0-based row to the 1-based mode number used by the server and
                    // by the check test above.
                    int modelPosition = position + 1;
                    if (modelPosition == 0) {
                        try {
                            ToastUtil.makeText(PersonalSettingsContent.this,
                                    "数据错误", Toast.LENGTH_SHORT).show();
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return;
                    }
                    saveSettings(amount, modelPosition);
                } else {
                    // Reads the tapped row's label back from the adapter's map and parses it as
                    // the new amount.
                    Map<String, String> cMap = (HashMap<String, String>) parent
                            .getItemAtPosition(position);
                    int num = Integer.parseInt(cMap.get("item"));
                    // A zero amount is ignored and nothing is sent.
                    if (num == 0) {
                        return;
                    }
                    // For example, tapping "10" while model is 2 sends amount 10 with mode 2.
                    saveSettings(num, model);
                }
            }
        });
    }

    /**
     * Sends both values with the session and uid, since the server call saves number and mode
     * together.
     */
    private void saveSettings(int number, int mode) {
        HashMap<String, String> p = new HashMap<String, String>();
        p.put("sessionid", App.getUser(this).getSessionid());
        p.put("uid", App.getUser(this).getUid());
        p.put("brushquestion_number", number + "");
        p.put("brushquestion_mode", mode + "");
        // Request id 0, matched in onResponse.
        request("https://api.quizapp.example/App/brushquestionmode/saveset.ashx", p, 0);
    }

    @Override
    protected void onResponse(JSONObject json, int id) {
        // Only request id 0 from saveSettings is handled; closing the screen lets PersonalSettings
        // reload the saved values on resume.
        if (id == 0) {
            showMessageDialog("更改成功", new ConfirmDialog.DialogClickListener() {
                @Override
                public void onClick(int which, View clickView) {
                    finish();
                }
            });
        }
    }
}

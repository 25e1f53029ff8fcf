/*
 * Lets the user choose between two question orders and saves the choice. The current value arrives
 * as the "isorder" extra and checks the matching row. A tap writes "1" or "0" into the per-user
 * preferences file that PersonalSettings reads on resume, mirrors it into MainAct.brushInOrder,
 * and closes the screen after the confirm dialog.
 */
package cn.selvenor.pc;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import cn.selvenor.App;
import cn.selvenor.R;
import cn.selvenor.main.BaseActivity;
import cn.selvenor.main.MainAct;
import cn.selvenor.view.ConfirmDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PersonalSettingsBrushWay extends BaseActivity {
    private ListView listView;
    private String order;
    /**
     * Row labels in display order; the index of a row decides which value is stored when it is
     * tapped.
     */
    ArrayList<String> itemList;
    private SharedPreferences preferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_settings_brush_way);
        // Any value other than "1" or "0", such as the "11111" default, leaves every row
        // unchecked.
        order = getIntent().getStringExtra("isorder");
        // Same per-user file that PersonalSettings opens, so a value committed here is read there
        // on resume.
        preferences = getSharedPreferences("user_" + App.getUser(context).getUid(),
                Context.MODE_PRIVATE);
        initList();
    }

    private void initList() {
        itemList = new ArrayList<String>();
        itemList.add("顺序刷题");
        itemList.add("智能刷题");
        listView = (ListView) findViewById(R.id.personal_setting_brush_listview);
        ArrayList<Map<String, String>> itemListData = new ArrayList<Map<String, String>>();
        for (int i = 0; i < itemList.size(); i++) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("item", itemList.get(i));
            // Row 0 is checked for "1" and row 1 for "0". Rows without a "select" key show an
            // empty check column.
            if (TextUtils.equals(order, "1")) {
                if (i == 0) {
                    map.put("select", "√");
                }
            } else if (TextUtils.equals(order, "0")) {
                if (i == 1) {
                    map.put("select", "√");
                }
            }
            itemListData.add(map);
        }

        // The keys "item" and "select" are bound in order to the label and check views of each
        // row.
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
                // Rows map to values: row 0 is "1" and row 1 is "0". brushInOrder gets the same
                // choice as an int.
                if (position == 0) {
                    // commit writes synchronously, so the value is stored before the dialog
                    // appears and before PersonalSettings resumes.
                    preferences.edit().putString("isorder", "1").commit();
                    MainAct.brushInOrder = 1;
                    showMessageDialog("更改成功", new ConfirmDialog.DialogClickListener() {

                        @Override
                        public void onClick(int which, View clickView) {
                            finish();
                        }
                    });
                } else if (position == 1) {
                    preferences.edit().putString("isorder", "0").commit();
                    MainAct.brushInOrder = 0;
                    showMessageDialog("更改成功", new ConfirmDialog.DialogClickListener() {

                        @Override
                        public void onClick(int which, View clickView) {
                            finish();
                        }
                    });
                }
            }
        });
    }
}

/*
 * Shows a list of provinces and returns the one the user picks to the caller as an activity
 * result. initViews sets up the title bar, an alphabet side bar and the list. It then builds City
 * items from the provinces string array, sorts them with PinyinComparator and binds them through
 * CityAdapter. Touching a letter on the side bar scrolls the list to that letter's first row, and
 * tapping a row ends the activity with RESULT_OK.
 */
package cn.selvenor.util.SizeBar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.selvenor.R;
import cn.selvenor.main.BaseActivity;
import cn.selvenor.main.TitleBackFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 省份选择
 */
public class SelectProvince extends BaseActivity {

    /**
     * 分组列表是否可见文本显示
     */
    private TextView letterDialog;
    /**
     * 省份列表适配器
     */
    private CityAdapter adapter;
    /**
     * 分组列表
     */
    private ListView provinceList;
    /**
     * City items in sorted order; this same list is handed to the adapter.
     */
    private List<City> cities;
    /**
     * 分组条
     */
    private SideBar sideBar;
    private PinyinUtil pinyinUtil;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_select_province);
        initViews();
    }

    private void initViews() {
        TitleBackFragment titleBack = (TitleBackFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fragment_title);
        titleBack.getBackButton().setVisibility(View.GONE);
        // pinyinUtil and sideBar must be assigned here, before buildCityList runs below, because
        // that method uses both.
        pinyinUtil = PinyinUtil.getInstance();
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        letterDialog = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(letterDialog);

        // 设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            // provinceList and adapter are assigned further down in initViews; this relies on letter
            // touches arriving only after onCreate has returned.
            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                // A position of -1 means the adapter has no row for this letter, so the list stays
                // where it is.
                if (position != -1) {
                    provinceList.setSelection(position);
                }
            }
        });

        provinceList = (ListView) findViewById(R.id.country_lvcountry);
        provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The chosen name goes back under the extra key "adress", spelled as it stands, so
                // callers must read that exact key.
                intent.putExtra("adress", ((City) parent.getItemAtPosition(position)).getName());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        cities = buildCityList(getResources().getStringArray(R.array.provinces));
        // The list is sorted before the adapter is built, so rows appear in PinyinComparator
        // order.
        Collections.sort(cities, new PinyinComparator());
        adapter = new CityAdapter(this, cities);
        provinceList.setAdapter(adapter);
    }

    /**
     * 构建省份列表，并设置分组条的首字母索引
     */
    private List<City> buildCityList(String[] provinces) {
        List<City> cityList = new ArrayList<City>();
        List<String> sideBarLetters = new ArrayList<String>();
        for (int i = 0; i < provinces.length; i++) {
            City city = new City();
            city.setName(provinces[i]);
            String pinyin = pinyinUtil.getPinyin(provinces[i]);
            // The upper-cased first pinyin character decides the group; for example, a pinyin
            // starting with "an" gets "A". An empty pinyin would make substring throw.
            String firstLetter = pinyin.substring(0, 1).toUpperCase();
            // Names whose first character is not A to Z get no sort letter and add nothing to the
            // side bar, but they are still listed.
            if (firstLetter.matches("[A-Z]")) {
                // A pinyin beginning with "zhongqing" is filed under C instead of Z, both as its
                // sort letter and as its side-bar letter.
                if (pinyin.startsWith("zhongqing")) {
                    firstLetter = "C";
                    city.setSortLetters("C");
                } else {
                    city.setSortLetters(firstLetter.toUpperCase());
                }
                // Each letter enters the side bar once, however many names share it.
                if (!sideBarLetters.contains(firstLetter)) {
                    sideBarLetters.add(firstLetter);
                }
            }
            cityList.add(city);
        }
        // Letters are collected in array order, so they are sorted alphabetically before the side
        // bar receives them.
        Collections.sort(sideBarLetters);
        sideBar.setIndexText(sideBarLetters);
        return cityList;
    }
}

/*
 * Shows a read-only list of the classes passed in through the serialized ClassesWrapper extra
 * "classesWrapper". Each row holds a course name, a class title and a price. onCreate keeps the
 * wrapper's list in the classes field. The inner adapter reads that same field for its count, its
 * items and its rows, so it is only attached once the list has entries. The title bar menu button
 * works as back.
 */
package cn.selvenor.pc;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.selvenor.R;
import cn.selvenor.domain.Classes;
import cn.selvenor.domain.ClassesWrapper;
import cn.selvenor.main.BaseActivity;

import java.util.ArrayList;

/**
 * 已选课程详细列表
 */
public class ClassesDetailAct extends BaseActivity implements View.OnClickListener {
    // 课程列表
    private ListView detailList;
    // 标题
    private TextView titleText;
    //选中好课程的集合
    private ArrayList<Classes> classes;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classes_detail);
        findViewById(R.id.title_bar_menu_btn).setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.title_txt);
        titleText.setText(getTitle());
        detailList = (ListView) findViewById(R.id.list_detail_course);
        ClassesWrapper classesWrapper = (ClassesWrapper) getIntent().getSerializableExtra("classesWrapper");
        classes = classesWrapper.getList();
        // When the list is null or empty, no adapter is set, so the ListView stays blank and the
        // adapter never reads a null list.
        if (classes != null && classes.size() > 0) {
            ClassesAdapter adapter = new ClassesAdapter(this);
            detailList.setAdapter(adapter);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_menu_btn:
                onBackPressed();
                break;
        }
    }

    /**
     * Non-static inner class, so it reads the outer classes field directly; it must only be
     * created after classes holds a non-null list.
     */
    class ClassesAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public ClassesAdapter(Context ctx) {
            inflater = LayoutInflater.from(ctx);
        }

        @Override
        public int getCount() {
            return classes.size();
        }

        @Override
        public Object getItem(int position) {
            return classes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Classes item = classes.get(position);
            // A new row is inflated for every position and convertView is not reused. The null
            // root means the row keeps no parent layout params.
            View v = inflater.inflate(R.layout.item_checked_course, null);
            TextView courseName = (TextView) v.findViewById(R.id.courseName);
            TextView className = (TextView) v.findViewById(R.id.className);
            TextView classPrice = (TextView) v.findViewById(R.id.classPrice);
            // The course name comes from the class's parent object, while the title and price come
            // from the class itself.
            courseName.setText(item.getParent().getCourseName());
            className.setText(item.getTitle());
            // The price is concatenated with the 元 suffix, so a price of 199 shows as "199元".
            classPrice.setText(item.getPrice() + "元");

            return v;
        }
    }
}

package adapter;

import android.widget.BaseAdapter;

/** 试题内容列表的适配器类型 */
public abstract class ContentAdapter extends BaseAdapter {
}

package cn.selvenor.main;

import android.os.Bundle;

import cn.selvenor.App;
import cn.selvenor.R;

/** 字体大小设置（设置页只打开它；应用中没有读取字体大小的地方） */
public class TextSizeSetting extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.addActivity(this);
		setContentView(R.layout.act_title_only);
		((TitleBackFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_title)).setTitle(title());
	}

	protected String title() {
		return "字体大小";
	}
}

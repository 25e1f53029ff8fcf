/*
 * Shows one text page: the "title" extra goes into the title fragment, and the "content" extra is
 * handed with the TextView to HtmlImageLoader. Empty content leaves the text view blank.
 */
package cn.selvenor.question;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import cn.selvenor.App;
import cn.selvenor.R;
import cn.selvenor.main.BaseActivity;
import cn.selvenor.main.TitleBackFragment;
import cn.selvenor.pic.HtmlImageLoader;

/**
 *  图文解析
 * 
 */
public class UnitEbookAct  extends BaseActivity {
 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.addActivity(this);
		initViews(); 
	}

	protected void initViews() {
		setContentView(R.layout.unit_ebook);
		TitleBackFragment titleBackFragment = (TitleBackFragment) getSupportFragmentManager()
				.findFragmentById(R.id.fragment_title);
		titleBackFragment.setTitle(getIntent().getStringExtra("title"));
		TextView content=(TextView) findViewById(R.id.lbl_ebook);
		String url=getIntent().getStringExtra("content");
		if (!TextUtils.isEmpty(url)) {
			// Any exception from the loader is only printed, leaving the title and an empty text
			// view.
			try {
				new HtmlImageLoader(this,content ,url, false);
			} catch (Exception e) {
				e.printStackTrace();
			} 
		} 
	}
}

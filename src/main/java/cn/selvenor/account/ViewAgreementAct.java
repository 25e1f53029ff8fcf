/*
 * Displays agreement content passed in the "agreement" extra in a TextView through
 * HtmlImageLoader, with a progress dialog shown while the loader is constructed. A missing or
 * empty extra shows a message instead. A back press releases the bitmap of drawable when one is
 * set.
 */
package cn.selvenor.account;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.selvenor.App;
import cn.selvenor.R;
import cn.selvenor.main.BaseActivity;
import cn.selvenor.pic.HtmlImageLoader;

/**
 * 查看保过协议界面
 */
@SuppressLint("SetJavaScriptEnabled")
public class ViewAgreementAct extends BaseActivity implements View.OnClickListener {
	private String agreement;
	private Drawable drawable = null;
	private ProgressDialog loadingDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.addActivity(this);
		initViews();
	}
	
	/** 初始化控件 */
	private void initViews(){
		setContentView(R.layout.activity_view_agreement);
		findViewById(R.id.title_bar_menu_btn).setOnClickListener(this);
		((TextView) findViewById(R.id.title_bar_name)).setText("查看保过协议");
		agreement = getIntent().getStringExtra("agreement");
		if (!TextUtils.isEmpty(agreement)) {
			loadingDialog = ProgressDialog.show(context,null,"加载中......");
			try {
				new HtmlImageLoader(this, (TextView)findViewById(R.id.agreement), agreement, false);
				// The dialog closes as soon as the constructor returns; if construction throws,
				// the exception is printed and the dialog stays open.
				loadingDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else {
			// loadingDialog has not been created on this path, so the null check skips the
			// dismissal.
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			showMessage("保过协议内容为空");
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
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (drawable != null) {
			// The cast assumes drawable is a BitmapDrawable, and a bitmap that is already recycled
			// is left alone.
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
				System.gc();
			}
		}
	}
}

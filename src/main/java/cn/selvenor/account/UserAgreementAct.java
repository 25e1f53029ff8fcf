/*
 * Shows the user agreement page from a fixed address in a WebView, with a progress dialog until
 * the page has loaded. loadUrl starts the load and opens the dialog, and the WebViewClient's
 * onPageFinished dismisses it.
 */
package cn.selvenor.account;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selvenor.R;
import cn.selvenor.main.BaseActivity;

/**
 * 用户协议
 */
public class UserAgreementAct extends BaseActivity {

	WebView webView = null;
	ProgressDialog loadingDialog = null;
	private TextView titleText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_useragreement);
		ImageView back = (ImageView) findViewById(R.id.bkw_agreement_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleText = (TextView)findViewById(R.id.title);
		titleText.setText("用户协议");

		webView = (WebView) findViewById(R.id.webView);
		if (null != webView) {
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					// onPageFinished is delivered on the main thread after onCreate returns, and
					// loadUrl has assigned loadingDialog by then.
					loadingDialog.dismiss();
				}
			});

			String blurl = "http://api.example/api/statement.htm";

			loadUrl(blurl);
		}
	}

	private void loadUrl(String url) {
		if (webView != null) {
			webView.loadUrl(url);
			// The dialog is shown after loadUrl is called, and reload then starts the same page
			// again.
			loadingDialog = ProgressDialog.show(this, null, "页面加载中，请稍后..");
			webView.reload();
		}
	}
}

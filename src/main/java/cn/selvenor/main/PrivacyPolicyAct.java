/*
 * Shows the privacy policy in a WebView under a fixed title, with a back button that closes the
 * screen and a progress dialog while the page loads.
 */
package cn.selvenor.main;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selvenor.R;

public  class PrivacyPolicyAct extends BaseActivity {
	WebView webView = null;
	private TextView titleView;
	ProgressDialog loadingDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_useragreement);

		ImageView back = (ImageView) findViewById(R.id.bkw_agreement_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText("隐私政策");

		webView = (WebView) this.findViewById(R.id.webView);
		if (webView != null) {
			webView.setWebViewClient(new WebViewClient() {

				@Override
				public void onPageFinished(WebView view, String url) {
					// Closes the dialog that loadPage opened once the page has finished loading.
					loadingDialog.dismiss();
				}
			});
			loadPage("http://api2.learning-portal.example/api/privacy.htm");
		}

	}

	/**
	 * 装载网页
	 */
	private void loadPage(String url) {
		if (webView != null) {
			webView.loadUrl(url);
			// The dialog opens right after the load starts, and the WebViewClient set in onCreate
			// dismisses it.
			loadingDialog = ProgressDialog.show(this, null, "页面加载中，请稍后..");
			webView.reload();
		}
	}
}

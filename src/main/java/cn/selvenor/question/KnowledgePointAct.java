/*
 * Fetches the explanation for a knowledge point code taken from the intent extra "zhishidian" and
 * renders it into contentView. If the code is empty, no request is made and no loading dialog
 * appears. The request sends the session, the uid, the code and the screen size doubled. A
 * response with errcode 0 and non-empty content goes to HtmlImageLoader. Every other outcome
 * dismisses the loading dialog and shows a message, and a network failure also calls
 * handleNetworkError.
 */
package cn.selvenor.question;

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
import cn.selvenor.main.MainAct;
import cn.selvenor.pic.HtmlImageLoader;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import util.ApiRequest;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 考点精解
 */
public class KnowledgePointAct extends BaseActivity implements View.OnClickListener{
    private TextView contentView;
    private ProgressDialog loadingDialog;
    private String knowledgePointCode;
    private Drawable background = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.addActivity(this);
        initView();
    }

    private void initView() {
        setContentView(R.layout.activity_knowledge_point);
        findViewById(R.id.title_bar_menu_btn).setOnClickListener(this);
        ((TextView) findViewById(R.id.title_bar_name)).setText("考点精解");
        contentView = (TextView) findViewById(R.id.content);
        knowledgePointCode = getIntent().getStringExtra("zhishidian");
        // The loading dialog is created only on this path, and the callbacks in loadContent
        // dismiss it, so loadContent must only be called after the dialog exists.
        if(!TextUtils.isEmpty(knowledgePointCode)){
            loadingDialog = ProgressDialog.show(context, null, "加载中......");
            loadContent();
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

    private void loadContent() {
    	 HashMap<String, String> params = new HashMap<String, String>();
    	 params.put("sessionid", App.getUser(context).getSessionid());
		 params.put("uid", App.getUser(context).getUid());
		 params.put("knowpointcode", knowledgePointCode);
		 // Both values are doubled before sending: a widthDp of 360 is sent as "720".
		 params.put("screenwidth", String.valueOf(2*MainAct.widthDp));
		 params.put("screenheight", String.valueOf(2*MainAct.heightDp));
         ApiRequest.send("http://api.exam-app.example/App/getknowpointbycode_v2.ashx", params,
                 new Response.Listener<String>(){

                     @Override
                     public void onResponse(String response) {
                         try {
                             JSONObject object = new JSONObject(response);
                             int errcode = object.optInt("errcode");
                             String errmsg = object.optString("errmsg");
                             if(errcode == 0){
                                 // getString throws if "content" is absent. The outer catch then
                                 // dismisses the dialog and shows the no-data message.
                                 String content = object.getString("content");
                                 if(!TextUtils.isEmpty(content)){
                                     try {
                                         new HtmlImageLoader(KnowledgePointAct.this, contentView, content,false);
                                         loadingDialog.dismiss();
                                     } catch (Exception e) {
                                         e.printStackTrace();
                                     }
                                 }else{
                                     loadingDialog.dismiss();
                                     showMessage("知识点内容为空");
                                 }
                             } else {
                                 loadingDialog.dismiss();
                                 showMessage(errmsg);
                             }
                         } catch (Exception e) {
                             e.printStackTrace();
                             loadingDialog.dismiss();
                             showMessage(R.string.no_data);
                         }
                     }

                 }, new Response.ErrorListener(){

                     @Override
                     public void onErrorResponse(VolleyError error) {
                    	 loadingDialog.dismiss();
                    	 showMessage(R.string.network_error);
                         handleNetworkError();
                     }

                 });
        
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The bitmap is recycled only if it has not been recycled already, and only after the
        // normal back handling has run.
        if(background != null){
            Bitmap bitmap = ((BitmapDrawable)background).getBitmap();
            if(bitmap.isRecycled()==false){
                bitmap.recycle();
                System.gc();
            }
        }
    }
}

/*
 * Lets the user either create a new account or link an existing one, opening BindAct in the
 * matching mode. It then passes BindAct's credentials back to its own caller with result code 2.
 */
package cn.selvenor.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.selvenor.R;
import cn.selvenor.main.LogInActivity;
import cn.selvenor.main.BaseActivity;

public class CheckBindAct extends BaseActivity implements View.OnClickListener{
    private TextView loginMethodText;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkbind);
        loginMethodText=(TextView)findViewById(R.id.login_method);
        findViewById(R.id.create_now).setOnClickListener(this);
        findViewById(R.id.bind_now).setOnClickListener(this);
        findViewById(R.id.bkw_login_back).setOnClickListener(this);
        // LogInActivity.lastAccount equal to "1" selects the WeChat wording; any other value,
        // including null, selects QQ.
        if(("1").equals(LogInActivity.lastAccount)){//微信
            loginMethodText.setText("只差一步完成设置，以后即可使用微信登录");
        }else{//QQ
            loginMethodText.setText("只差一步完成设置，以后即可使用QQ登录");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.create_now://创建并绑定
                Intent intent=new Intent(this,BindAct.class);
                intent.putExtra("state","create_now");
                // Both choices use request code 0, and onActivityResult does not check it, so only
                // the result code decides what happens.
                startActivityForResult(intent, 0);
                break;
            case R.id.bind_now://关联已有账号
                startActivityForResult(new Intent(this,BindAct.class), 0);
                break;
            case R.id.bkw_login_back:
                finish();
                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only BindAct's success code 1 is forwarded; the userNb, userPwd and isExistUser extras
        // are copied unchanged and this screen closes, so a back press in BindAct leaves it open.
        if(resultCode==1){
            Intent intent=new Intent();
            intent.putExtra("userNb", data.getStringExtra("userNb"));
            intent.putExtra("userPwd", data.getStringExtra("userPwd"));
            intent.putExtra("isExistUser", data.getStringExtra("isExistUser"));
            setResult(2, intent);
            finish();
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}

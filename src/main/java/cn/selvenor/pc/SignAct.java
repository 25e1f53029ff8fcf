/*
 * Shows the user's sign-in statistics for the current course and lets them save or share a picture
 * of that screen. onCreate sends one request tagged id 1; onResponse copies the reply into plain
 * fields and posts message 1, and the handler then writes those fields into the text views. A long
 * press on the base view opens a bottom dialog that captures the base view's area, saves it as a
 * PNG named by the current time and asks the media scanner to index it. The share button captures
 * the same area into a fixed file name and passes that file to the share dialog.
 */
package cn.selvenor.pc;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import cn.selvenor.App;
import cn.selvenor.R;
import cn.selvenor.domain.Course;
import cn.selvenor.main.BaseActivity;
import cn.selvenor.main.MainAct;
import cn.selvenor.view.xlist.ShareDialog;

import util.ImageUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class SignAct extends BaseActivity implements View.OnClickListener {
    
    private final int signType = 1;
    
    private TextView errmsgText,exerciseNumText,videoTimeText, authorText, authorContentText;
    /**
     * Filled by onResponse and read by the handler, so they hold nulls until the first reply
     * arrives.
     */
    private String signDays, percentage, shuatiNum, author, wisdom;
    private int watchVideoTime;
    
    private Course course;
    private View baseView;
    private ShareDialog shareHelper;
    
    private Bitmap screenBitmap;    // 屏幕截取的内容
    
    /**
     * Message 1 is the only case handled; the headline reads the selected exam and the current
     * course when the message runs, not when the request was sent.
     */
    private Handler handler = new Handler(){
      @Override
      public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 1){
          errmsgText.setText("我在" + MainAct.selectedExam.getTitle() + "《" + App.getInstance().currentCourse.getCourseName()+ "》" + "备考路上已经坚持了" + signDays + "天，超越" + percentage + "%的同学");
          exerciseNumText.setText(shuatiNum);
          videoTimeText.setText(formatTime(watchVideoTime));
          authorText.setText(author);
          authorContentText.setText(wisdom);
        }
      }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be bound before the request, because the reply ends up calling setText on
        // these fields.
        App.addActivity(this);
        setContentView(R.layout.act_sign);
        initViews();
        requestSignInfo();
    }

    private void initViews() {
        shareHelper = new ShareDialog(this);
        errmsgText = (TextView) findViewById(R.id.sign_text_errmsg);
        exerciseNumText = (TextView) findViewById(R.id.today_do_exercise_number);
        videoTimeText = (TextView) findViewById(R.id.today_do_video_time);
        authorText = (TextView) findViewById(R.id.author);
        authorContentText = (TextView) findViewById(R.id.author_text);
        findViewById(R.id.bkw_login_back).setOnClickListener(this);
        findViewById(R.id.share_img).setOnClickListener(this);
        
        course = App.getInstance().currentCourse;
        baseView = findViewById(R.id.base_view);
        // Returning true consumes the long press, so no ordinary click follows it.
        baseView.setOnLongClickListener(new View.OnLongClickListener() {
            
            @Override
            public boolean onLongClick(View arg0) {
                
                showSaveDialog();
                return true;
            }
        });
    }
    
    /**
     * 格式化时间
     */
    private String formatTime(int watchVideoTime) {
      // Always returns two or three colon-separated fields: 3725 gives "01:02:05", 3600 gives
      // "01:00:00", 125 gives "00:02:05", while 45 gives only "00:45".
      String time = "";
      if (watchVideoTime >= 3600) {  // 时，分，秒
        time = padZero(watchVideoTime / 3600) + ":";
        int left =  watchVideoTime % 3600;//小时之后剩余的时间
        if (left != 0) {
          time += padZero(left / 60) + ":";//几分钟
          left = left % 60;
          if (left != 0) {
            time += padZero(left);//几秒钟
          } else {
            time += "00";
          }
        } else {
          time += "00:00";
        }
      } else if (3600 > watchVideoTime && watchVideoTime >= 60) {
        time = "00:" + padZero(watchVideoTime / 60) + ":";
        watchVideoTime = watchVideoTime % 60;
        if (watchVideoTime != 0) {
          time += padZero(watchVideoTime);
        } else {
          time += "00";
        }
      } else if (60 > watchVideoTime) {
        time = "00:" + padZero(watchVideoTime);
      }
      return time;
    }
    
    /**
     * Pads only 0 to 9, so 7 gives "07" and 12 gives "12", while a negative value such as -3 stays
     * "-3".
     */
    private String padZero(int count) {
      if (count >= 0 && count < 10)
        return "0" + Integer.toString(count);
      else
        return count + "";
    }
    
    /**
     * 保存到相册的 dialog
     */
    private void showSaveDialog() {
        final Dialog dialog = new Dialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.act_sign_dialog, null);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        // The no-title feature is requested before setContentView runs further down, which is the
        // order Dialog requires.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // A transparent, unpadded decor view plus MATCH_PARENT width lets the dialog layout span
        // the full bottom edge of the screen.
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        window.getDecorView().setPadding(0, 0, 0, 0);
        LayoutParams lp = window.getAttributes();
        lp.width = LayoutParams.MATCH_PARENT;
        lp.height = LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        view.findViewById(R.id.save_to_album).setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) {
                
                screenBitmap = captureScreen(SignAct.this);
                // Using the current millisecond time as the file name gives each save its own file
                // instead of overwriting the last one.
                String name = String.valueOf(System.currentTimeMillis());  // 截图的名字以那一刻的时间来命名
                // The path returned by saveBitmap is handed straight to the media scanner so the
                // new PNG shows up in the gallery.
                scanMediaFile(context, ImageUtils.saveBitmap(screenBitmap, "/" + name + ".png"), name + ".png");  // 保存图片并通知媒体库扫描
                Toast.makeText(context, "保存成功！", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.lbl_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }
    
    /**
     * 通知媒体库扫描新生成的图片
     * @param context
     * @param path
     * @param fileName
     */
    private void scanMediaFile(Context context, String path, String fileName)
    {
            // The scan is given no MIME types and no callback; it runs asynchronously and does not
            // report completion.
            MediaScannerConnection.scanFile(this, new String[] { path }, null, null);
    }

    /**
     * 截取 baseView 在屏幕上所占的区域
     */
    public Bitmap captureScreen(Activity act){
        // Captures the whole window into the decor view's drawing cache, then crops that bitmap to
        // where baseView sits on screen.
        View dView = act.getWindow().getDecorView();
        dView.buildDrawingCache();
        Rect rect = new Rect();
        dView.getWindowVisibleDisplayFrame(rect);
        int statusBarHeight = rect.top;// 状态栏的高度
        Display display = act.getWindowManager().getDefaultDisplay();
        Point outSize = new Point();
        display.getSize(outSize);
        int screenWidth = outSize.x;// window屏幕的宽度
        int screenHeight = outSize.y;// window屏幕的高度
        dView.setDrawingCacheEnabled(true);
        int[] location = new int[2];
        // baseView's on-screen x and y serve as the crop offsets into the decor view's bitmap, so
        // the view must be laid out and lie inside that bitmap, or createBitmap throws
        // IllegalArgumentException.
        baseView.getLocationOnScreen(location);
        
        // 按 baseView 的位置和大小截取
        Bitmap vBitmap = Bitmap.createBitmap(dView.getDrawingCache(), location[0], location[1], baseView.getWidth(), baseView.getHeight());
        // The crop is a separate bitmap, so releasing the cache here does not invalidate the
        // returned image.
        dView.destroyDrawingCache();
        return vBitmap;
    }
    
    
    /**
     * 请求后台  签到信息
     */
    private void requestSignInfo() {
      HashMap<String, String> args = new HashMap<String, String>();
      // Requires a logged-in user; the session id and uid come from the stored user object.
      args.put("sessionid", App.getUser(context).getSessionid());
      args.put("uid", App.getUser(context).getUid());
      args.put("courseid", String.valueOf(course.getCourseId()));
      
      // The trailing 1 is the request id that onResponse checks.
      request("https://api3.cnbkw.com:8080/signin/usersignininfo", args, 1);
    }
    
    @Override
    protected void onResponse(JSONObject result_json, int id) {
        super.onResponse(result_json, id);
        if (id == 1) {
            // optString returns an empty string when a key is missing, so a missing field shows as
            // blank text rather than null.
            String isSignin = result_json.optString("issignin");  // 是否签到
            if (isSignin.equals("1")) {
            }
            signDays = result_json.optString("signindays");
            percentage = result_json.optString("percentage");
            shuatiNum = result_json.optString("shuatinum");
            // A missing or non-numeric watchvideotime becomes 0, which formatTime shows as
            // "00:00".
            watchVideoTime = result_json.optInt("watchvideotime");
            author = result_json.optString("author");
            wisdom = result_json.optString("wisdom");
            // The reply may be delivered off the main thread, so the view updates go through the
            // handler instead of being made here.
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.bkw_login_back:
            finish();
            break;

            // 当点击分享按钮时，调用此方法实现截屏的方法，并返回一个bitmap，然后将截屏内容代入到shareHelper中的setShareContent方法中
        case R.id.share_img:
            screenBitmap = captureScreen(this);
            // The parent view id tells the share dialog which layout to attach itself to.
            shareHelper.setParentViewId(R.id.signact_act);
            // Unlike the album save, the share image always goes to the same file name, so each
            // share overwrites the previous one.
            shareHelper.setShareContent(ImageUtils.saveBitmap(screenBitmap, "/SignShare.png"), "", "");
            break;
        }
    }
}

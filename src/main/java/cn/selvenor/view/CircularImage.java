/*
 * Shows an image clipped to an oval and can load that image from a URL. createMask gives
 * ImageViewBase a black oval the size of the view. setUrl downloads and decodes the bitmap on a
 * background thread, then passes it through a Handler so that setImageBitmap runs on the thread
 * that created the view.
 */
package cn.selvenor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 圆形图片
 */
public class CircularImage extends ImageViewBase {

    public CircularImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CircularImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularImage(Context context) {
        super(context);
    }

    @Override
    public Bitmap createMask() {
        // The mask matches the current width and height, so the view must already be laid out;
        // Bitmap.createBitmap throws on a zero width or height.
        Bitmap mask = Bitmap.createBitmap(getWidth(), getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mask);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        canvas.drawOval(new RectF(0, 0, getWidth(), getHeight()), paint);
        return mask;
    }

    /**
     * A Handler built with no arguments binds to the Looper of the thread that constructs it,
     * normally the UI thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 0) {
                // A null obj means decoding failed, and the current image is kept.
                if (msg.obj != null && msg.obj instanceof Bitmap) {
                    Bitmap bitmap = (Bitmap) msg.obj;
                    setImageBitmap(bitmap);
                }
            }
        }
    };

    public void setUrl(final String url) {
        // A null or empty URL does nothing.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url)
                            .openConnection();
                    conn.setDoInput(true);
                    conn.connect();

                    InputStream is = conn.getInputStream();
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = BitmapFactory.decodeStream(is);
                    is.close();
                    conn.disconnect();
                    handler.sendMessage(msg);
                } catch (MalformedURLException e) {
                    // A bad URL or an I/O failure is printed and no message is sent, so the image
                    // stays unchanged.
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }
}

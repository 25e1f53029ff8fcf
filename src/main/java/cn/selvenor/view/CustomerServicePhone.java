/*
 * A layout that shows the customer service phone row and places a call to a fixed number when
 * tapped.
 */
package cn.selvenor.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.selvenor.R;

/**
 * 客服电话
 */
public class CustomerServicePhone extends LinearLayout {

    public CustomerServicePhone(Context context) {
        // This constructor neither inflates the layout nor sets the click handler; only the XML
        // constructor does.
        super(context);
    }

    public CustomerServicePhone(final Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.lyt_customer_service_phone, this);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_CALL dials at once rather than opening the dialer, and it needs the
                // CALL_PHONE permission.
                context.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:4001234567")));
            }
        });
    }
}

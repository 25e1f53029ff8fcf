/*
 * Reapplies line spacing of 9 extra pixels with a multiplier of 1 after every text change. Each
 * constructor registers one TextWatcher, whose afterTextChanged does this; the other two callbacks
 * do nothing.
 */
package cn.selvenor.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 文本变化后自动设置LineSpace
 */
public class AutoLineSpaceTextView extends TextView {

    public AutoLineSpaceTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        registerTextWatcher();
    }

    public AutoLineSpaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        registerTextWatcher();
    }

    public AutoLineSpaceTextView(Context context) {
        super(context);
        registerTextWatcher();
    }

    private void registerTextWatcher() {
        // The textWatcher field is initialised before any constructor body runs, so it is non-null
        // here. Text that the superclass constructor sets from XML arrives before registration and
        // does not fire the watcher.
        this.addTextChangedListener(textWatcher);
    }

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            setLineSpacing(9f, 1f);
        }
    };


}

package com.quateno.admin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;

/**
 * Handle the issue with Hint color not changing after an error occurs in
 * TextInputLayout. This is a custom Layout which overrides
 * <code>addView(...)</code> method and, on every global layout of an EditText
 * child, issues a call on TextInputLayout's <code>onLayout(...)</code>
 * method.
 *
 */
public class CustomTextInputLayout extends TextInputLayout {

    /**
     * Constructor used when inflated from XML.
     */
    public CustomTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTextInputLayout(Context context) {
        super(context);
    }

    @Override
    public void addView(final View child, final int index,
                        final ViewGroup.LayoutParams params) {
        // Only EditText children get the listener; the listener is never removed, so it runs on
        // every layout pass of that field.
        if (child instanceof EditText) {
            final EditText et = (EditText) child;
            ViewTreeObserver vto = et.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @SuppressWarnings("deprecation")
                @SuppressLint("WrongCall")
                @Override
                public void onGlobalLayout() {
                    // Re-running the layout refreshes the hint drawing after the error state
                    // changes.
                    onLayout(false, getLeft(), getTop(), getRight(), getBottom());
                }
            });
        }
        super.addView(child, index, params);
    }

}

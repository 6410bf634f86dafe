// Stand-in for the bubble navigation library's BubbleNavigationConstraintView: a bar whose children
// are its items; tapping child i marks it active (selected) and reports (child, i).
package com.gauravk.bubblenavigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import s2.a_2;

public class BubbleNavigationConstraintView extends ConstraintLayout {
    private a_2 listener;

    public BubbleNavigationConstraintView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        child.setOnClickListener(v -> {
            int position = indexOfChild(v);
            setCurrentActiveItem(position);
            if (listener != null) listener.a(v, position);
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setCurrentActiveItem(0);
    }

    public void setCurrentActiveItem(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
    }

    public void setNavigationChangeListener(a_2 listener) {
        this.listener = listener;
    }
}

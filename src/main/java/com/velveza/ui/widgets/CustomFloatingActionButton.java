/*
 * Draws an image button on an oval GradientDrawable coloured from R.color.fab_action, with the
 * icon centred at its own size. setColorNormal recolours that same drawable, and show and hide
 * scale the view to full or zero size over 200 ms.
 */
package com.velveza.ui.widgets;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.velveza.library_velveza_ui.R;

/**
 * A round action button floating over a list: an icon on a disc of the normal colour, shown and
 * hidden with a scale animation.
 */
public class CustomFloatingActionButton extends ImageButton {
    /**
     * One drawable is the background for the whole life of the view, so a colour change edits it
     * in place and needs only a redraw.
     */
    private final GradientDrawable mDisc = new GradientDrawable();

    public CustomFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDisc.setShape(GradientDrawable.OVAL);
        mDisc.setColor(context.getResources().getColor(R.color.fab_action));
        setBackground(mDisc);
        setScaleType(ScaleType.CENTER);
    }

    public void setIcon(int resId) {
        setImageResource(resId);
    }

    public void setColorNormal(int color) {
        mDisc.setColor(color);
        invalidate();
    }

    public void show() {
        // The view is made visible before the grow starts, so the animation can be seen.
        setVisibility(View.VISIBLE);
        animate().scaleX(1f).scaleY(1f).setDuration(200).start();
    }

    public void hide() {
        animate().scaleX(0f).scaleY(0f).setDuration(200).withEndAction(new Runnable() {
            @Override
            public void run() {
                // The view is marked GONE only when the shrink ends, so it stays laid out while
                // the animation plays.
                setVisibility(View.GONE);
            }
        }).start();
    }
}

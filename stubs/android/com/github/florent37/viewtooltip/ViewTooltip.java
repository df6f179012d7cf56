// Stand-in for Florent Champigny's ViewTooltip (com.github.florent37.viewtooltip), which is not
// served by the registries: a small text bubble laid over the window, pointing at a view.
package com.github.florent37.viewtooltip;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;

public class ViewTooltip {

    /** Where the tooltip stands relative to its view. */
    public enum Position {
        /**
         * Only TOP exists, while the library also offers LEFT, RIGHT and BOTTOM.
         */
        TOP
    }

    private final Activity activity;
    private final View anchor;
    private CharSequence text;
    private boolean clickToHide;
    private boolean autoHide;
    private long duration;

    private ViewTooltip(Activity activity, View anchor) {
        this.activity = activity;
        this.anchor = anchor;
    }

    public static ViewTooltip on(Activity activity, View view) {
        return new ViewTooltip(activity, view);
    }

    public ViewTooltip text(@StringRes int textId) {
        this.text = anchor.getContext().getString(textId);
        return this;
    }

    public ViewTooltip clickToHide(boolean clickToHide) {
        this.clickToHide = clickToHide;
        return this;
    }

    public ViewTooltip autoHide(boolean autoHide, long duration) {
        this.autoHide = autoHide;
        this.duration = duration;
        return this;
    }

    /** TOP is the only position, so the tooltip always stands above its view. */
    public ViewTooltip position(Position position) {
        return this;
    }

    /** Adds the tooltip over the window; it is placed once the view has been laid out. */
    public TooltipView show() {
        Context context = activity != null ? activity : anchor.getContext();
        ViewGroup overlay = (ViewGroup) (activity != null ? activity.getWindow().getDecorView() : anchor.getRootView());
        TooltipView tooltip = new TooltipView(context, text);
        tooltip.setVisibility(View.INVISIBLE);
        overlay.addView(tooltip, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (clickToHide) {
            tooltip.setOnClickListener(v -> tooltip.close());
        }
        anchor.post(() -> tooltip.post(() -> {
            if (tooltip.getParent() == null) {
                return;
            }
            int[] at = new int[2];
            int[] origin = new int[2];
            anchor.getLocationInWindow(at);
            overlay.getLocationInWindow(origin);
            float x = at[0] - origin[0] + (anchor.getWidth() - tooltip.getWidth()) / 2f;
            x = Math.max(0, Math.min(x, overlay.getWidth() - tooltip.getWidth()));
            float y = at[1] - origin[1] - tooltip.getHeight();
            tooltip.setX(x);
            tooltip.setY(Math.max(0, y));
            // The tooltip appears at once, without the fade the library shows by default.
            tooltip.setVisibility(View.VISIBLE);
        }));
        if (autoHide) {
            tooltip.postDelayed(tooltip::close, duration);
        }
        return tooltip;
    }

    /** The shown tooltip. */
    public static class TooltipView extends FrameLayout {

        TooltipView(Context context, CharSequence text) {
            super(context);
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                    context.getResources().getDisplayMetrics());
            // The bubble is a plain rounded box with no arrow toward its view, unlike the
            // library's tooltip.
            GradientDrawable bubble = new GradientDrawable();
            bubble.setColor(0xEE333333);
            bubble.setCornerRadius(padding);
            setBackground(bubble);
            TextView label = new TextView(context);
            label.setText(text);
            label.setTextColor(Color.WHITE);
            label.setPadding(padding, padding, padding, padding);
            addView(label);
        }

        /** Removes the tooltip; closing it again does nothing. */
        public void close() {
            if (getParent() instanceof ViewGroup) {
                ((ViewGroup) getParent()).removeView(this);
            }
        }
    }
}

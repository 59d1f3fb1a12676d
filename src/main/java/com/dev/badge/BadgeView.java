/*
 * Draws a red circle with centred white text at the top-right corner of a view's overlay, sized in
 * density-scaled pixels. bindTarget moves the drawable from any earlier view's overlay to the new
 * one, and a layout listener keeps its bounds equal to that view's size. setBadgeText stores the
 * text and asks for a redraw.
 */
package com.dev.badge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * A count badge drawn over the top-right corner of the view it is bound to (in that view's
 * overlay). Empty text shows no badge. Written in Java so callers can use both badgeText and
 * setBadgeText.
 */
public class BadgeView extends Drawable {
    private final float density;
    private final Paint circle = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private View target;
    private String badgeText;

    public BadgeView(Context context) {
        // Without a context the scale is 1, so the 10 and 9 sizes below become raw pixels.
        density = context == null ? 1f : context.getResources().getDisplayMetrics().density;
        circle.setColor(Color.rgb(0xD3, 0x2F, 0x2F));
        text.setColor(Color.WHITE);
        text.setTextSize(10 * density);
        text.setTextAlign(Paint.Align.CENTER);
    }

    public BadgeView bindTarget(View view) {
        if (view == target) return this;
        if (target != null) target.getOverlay().remove(this);
        target = view;
        // Before layout the view reports 0 by 0; the listener below resets the bounds once it is
        // laid out.
        setBounds(0, 0, view.getWidth(), view.getHeight());
        view.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> {
            // Listeners added for earlier targets stay registered, and this check stops them
            // resizing the badge.
            if (v == target) setBounds(0, 0, r - l, b - t);
        });
        view.getOverlay().add(this);
        return this;
    }

    public String getBadgeText() { return badgeText; }

    public void setBadgeText(String badgeText) {
        this.badgeText = badgeText;
        invalidateSelf();
    }

    @Override public void draw(Canvas canvas) {
        if (badgeText == null || badgeText.isEmpty()) return;
        float radius = 9 * density;
        // With density 2 the radius is 18, so a 100-pixel-wide view puts the centre at (82, 18).
        float cx = getBounds().right - radius, cy = getBounds().top + radius;
        canvas.drawCircle(cx, cy, radius, circle);
        // Ascent is negative, so subtracting half of ascent plus descent moves the baseline down
        // until the glyphs are centred on cy.
        canvas.drawText(badgeText, cx, cy - (text.descent() + text.ascent()) / 2, text);
    }

    @Override public void setAlpha(int alpha) { }
    @Override public void setColorFilter(ColorFilter colorFilter) { }
    @Override public int getOpacity() { return PixelFormat.TRANSLUCENT; }
}

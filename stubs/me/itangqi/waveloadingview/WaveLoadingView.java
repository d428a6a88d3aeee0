/*
 * Stand-in for the WaveLoadingView library, of which no version is served: a view that draws a
 * wave over its lower half with the centre title and the bottom title over it. The wave moves
 * while animating.
 */
package me.itangqi.waveloadingview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class WaveLoadingView extends View {
    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path wave = new Path();
    private String centerTitle = "";
    private String bottomTitle = "";
    private ValueAnimator animator;
    private float phase;

    public WaveLoadingView(Context context, AttributeSet attrs) {
        // XML attributes go only to View here; the library reads its own, such as wave colour and
        // titles, from them, while this stub fixes blue and white.
        super(context, attrs);
        wavePaint.setColor(Color.rgb(0, 150, 220));
        titlePaint.setColor(Color.WHITE);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void startAnimation() {
        cancelAnimation();
        animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(2000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void cancelAnimation() {
        if (animator != null)
            animator.cancel();
    }

    public String getCenterTitle() {
        return centerTitle;
    }

    public void setCenterTitle(String centerTitle) {
        this.centerTitle = centerTitle;
        invalidate();
    }

    public String getBottomTitle() {
        return bottomTitle;
    }

    public void setBottomTitle(String bottomTitle) {
        this.bottomTitle = bottomTitle;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        wave.reset();
        wave.moveTo(0, height);
        for (int x = 0; x <= width; x += 4)
            wave.lineTo(x, height / 2f + height / 12f * (float) Math.sin(2 * Math.PI * ((float) x / width + phase)));
        wave.lineTo(width, height);
        wave.close();
        canvas.drawPath(wave, wavePaint);
        canvas.drawText(centerTitle, width / 2f, height / 2f, titlePaint);
        String[] lines = bottomTitle.split("\n");
        for (int i = 0; i < lines.length; i++)
            canvas.drawText(lines[i], width / 2f, height * 3 / 4f + i * titlePaint.getTextSize(), titlePaint);
    }
}

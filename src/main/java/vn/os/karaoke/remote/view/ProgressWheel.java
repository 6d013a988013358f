/*
 * Sizes its circle in onSizeChanged and draws in onDraw. While spinning, each frame advances its
 * own angle and schedules the next frame. The progress field serves both modes: it is the sweep in
 * degrees while static and the arc's start angle while spinning. So startSpinning starts from the
 * last progress, and setProgress also ends the spin.
 */
package vn.os.karaoke.remote.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round progress indicator: a faint rim, an arc of progress degrees (0 to 360) from the top,
 * clockwise, and a short text in the middle. startSpinning() turns a fixed arc round and round
 * until the next setProgress().
 */
public class ProgressWheel extends View {

    /**
     * Length in degrees of the arc drawn while spinning.
     */
    private static final int SPIN_ARC = 90;
    /**
     * Degrees advanced per frame: 360 / 8 = 45 frames of 16 ms, about 0.72 s per turn.
     */
    private static final int SPIN_STEP = 8;

    private int progress = 0;
    private String text = "";
    private boolean isSpinning = false;

    private Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF circleBounds = new RectF();

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setColor(Color.argb(80, 255, 255, 255));
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setColor(Color.WHITE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int width = w - getPaddingLeft() - getPaddingRight();
        int height = h - getPaddingTop() - getPaddingBottom();
        int diameter = Math.min(width, height);
        // The stroke is a tenth of the diameter but at least 2 px, e.g. a 120 px diameter gives 12
        // px.
        float stroke = Math.max(2f, diameter / 10f);
        rimPaint.setStrokeWidth(stroke);
        barPaint.setStrokeWidth(stroke);
        textPaint.setTextSize(diameter / 3f);
        // A stroke is centred on its path, so the bounds are inset by half of it to stay inside
        // the view. With 120 px and stroke 12, the circle runs from 6 to 114.
        float inset = stroke / 2f;
        // Centres the square circle in the padded area when that area is not square.
        float x = left + (width - diameter) / 2f;
        float y = top + (height - diameter) / 2f;
        circleBounds.set(x + inset, y + inset, x + diameter - inset, y + diameter - inset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawArc(circleBounds, 0, 360, false, rimPaint);
        if (isSpinning) {
            // Canvas angle 0 points right, so subtracting 90 measures from the top. After
            // setProgress(180), the spin starts at the bottom.
            canvas.drawArc(circleBounds, progress - 90, SPIN_ARC, false, barPaint);
            progress = (progress + SPIN_STEP) % 360;
            // The redraw loop runs only while spinning; setProgress clears the flag and the next
            // frame stops it.
            postInvalidateDelayed(16);
        } else {
            canvas.drawArc(circleBounds, -90, progress, false, barPaint);
        }
        if (text != null && text.length() > 0) {
            // Ascent is negative, so subtracting half of descent plus ascent lowers the baseline
            // by half the glyph height, centring the text vertically.
            float textY = circleBounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2f;
            canvas.drawText(text, circleBounds.centerX(), textY, textPaint);
        }
    }

    /**
     * Degrees of the circle to fill, 0 to 360. Stops spinning.
     */
    public void setProgress(int progress) {
        isSpinning = false;
        this.progress = progress;
        // postInvalidate lets these setters be called from any thread.
        postInvalidate();
    }

    public void setText(String text) {
        this.text = text;
        postInvalidate();
    }

    public void startSpinning() {
        isSpinning = true;
        postInvalidate();
    }
}

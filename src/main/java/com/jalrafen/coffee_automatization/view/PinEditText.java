package com.jalrafen.coffee_automatization.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * Input for a 4-digit SMS code: digits only, at most four, each drawn in its own cell above a
 * short line.
 */
public class PinEditText extends AppCompatEditText {

    private static final int PIN_LENGTH = 4;

    private Paint linePaint;

    public PinEditText(Context context) {
        super(context);
        init();
    }

    public PinEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PinEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(PIN_LENGTH)});
        setGravity(Gravity.CENTER);
        setCursorVisible(false);
        setBackgroundResource(0);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /**
     * Draws the cells instead of the usual single line of text; the cursor always sits at the end.
     * The canvas comes scrolled by the text's layout (far sideways for centred text), so the cells
     * are drawn from the view's own top left.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.translate(getScrollX(), getScrollY());
        int left = getPaddingLeft();
        int width = getWidth() - left - getPaddingRight();
        float cell = width / (float) PIN_LENGTH;
        float gap = cell / 6;
        float lineY = getHeight() - getPaddingBottom() - linePaint.getStrokeWidth();

        Paint textPaint = getPaint();
        textPaint.setColor(getCurrentTextColor());
        linePaint.setColor(getCurrentTextColor());
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float baseline = (getHeight() - metrics.bottom - metrics.top) / 2;

        Editable text = getText();
        int length = text == null ? 0 : text.length();
        for (int i = 0; i < PIN_LENGTH; i++) {
            float cellLeft = left + i * cell;
            canvas.drawLine(cellLeft + gap, lineY, cellLeft + cell - gap, lineY, linePaint);
            if (i < length) {
                String digit = String.valueOf(text.charAt(i));
                float digitWidth = textPaint.measureText(digit);
                canvas.drawText(digit, cellLeft + (cell - digitWidth) / 2, baseline, textPaint);
            }
        }
        canvas.restore();
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        // Editing happens only at the end, as the cells show no cursor.
        int length = length();
        if (selStart != length || selEnd != length) {
            setSelection(length);
            return;
        }
        super.onSelectionChanged(selStart, selEnd);
    }
}

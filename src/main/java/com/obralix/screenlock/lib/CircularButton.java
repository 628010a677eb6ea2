package com.obralix.screenlock.lib;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.green.banana.app.lockscreenfull.ResourceIds;

/**
 * Cheap shadow support for circular buttons
 *
 */
public class CircularButton extends ImageView {

    /**
     * Ratio of the shadow to the total button radius
     */
    private static float shadowRatio = 0.15f;

    private Paint paint;
    private float centerY, centerX;
    private int radius;

    private int fillColor = Color.WHITE,
            shadowColor = Color.GRAY;

    public CircularButton(Context context) {
        super(context);
        init(context, null);
    }

    public CircularButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CircularButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void init(Context context, AttributeSet attrs) {
        // Set image scale type
        setScaleType(ScaleType.CENTER_INSIDE);

        // Required for setShadowLayer to work
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);

        if (attrs != null) {
            // Load predefined button attributes (index 1: fill color, index 0: shadow color)
            TypedArray typedArray = context.obtainStyledAttributes(attrs, ResourceIds.Styleables.circularButtonAttrs);
            fillColor = typedArray.getColor(1, fillColor);
            shadowColor = typedArray.getColor(0, shadowColor);
            typedArray.recycle();
        }

        // This must come after the paint is created above. It copies the fill color, whether the
        // default or one from attributes, into the paint.
        setFillColor(fillColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The circle is shrunk by the shadow ratio so the circle and its blur fit inside the view.
        // A 100 px square gives radius 50, a 42.5 px circle and a 7.5 px blur.
        canvas.drawCircle(centerX, centerY, radius - (radius * shadowRatio), paint);
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // This is integer division, so a 101 px width gives centerX 50, not 50.5.
        centerX = w / 2;
        centerY = h / 2;

        // With this measurement, the shadow is drawn entirely on the surface of the view
        radius = Math.min(w, h) / 2;

        // Recreate the shadow layer
        paint.setShadowLayer(radius * shadowRatio, 0.0f, 0.0f, shadowColor);

        invalidate();
    }

    /**
     * This is also called from init during construction. It sets the paint color and requests a
     * redraw.
     */
    public final void setFillColor(int fillColor) {
        this.fillColor = fillColor;
        paint.setColor(this.fillColor);
        invalidate();
    }
}

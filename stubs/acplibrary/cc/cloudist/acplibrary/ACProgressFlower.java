/*
 * Stand-in for the ACProgressFlower dialog of the "acplibrary" progress library, which no registry
 * here serves. Written from the app's callers: a real Dialog that shows a turning ring of petals
 * and an optional text, built through ACProgressFlower.Builder.
 */
package cc.cloudist.acplibrary;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

public class ACProgressFlower extends Dialog {

    private static final int PETALS = 12;
    private static final long STEP_MS = 80;

    private final Builder builder;

    private ACProgressFlower(Builder builder) {
        super(builder.context);
        this.builder = builder;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        int side = (int) (Math.min(getContext().getResources().getDisplayMetrics().widthPixels,
                getContext().getResources().getDisplayMetrics().heightPixels) * builder.sizeRatio);
        FlowerView view = new FlowerView(getContext());
        setContentView(view, new android.view.ViewGroup.LayoutParams(side, side));
    }

    /** Draws the petals; one petal after another takes the theme colour, the others the fade colour. */
    private class FlowerView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private int step;
        private final Runnable tick = new Runnable() {
            @Override
            public void run() {
                step = (step + (builder.direction >= 0 ? 1 : PETALS - 1)) % PETALS;
                invalidate();
                postDelayed(this, STEP_MS);
            }
        };

        FlowerView(Context context) {
            super(context);
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            postDelayed(tick, STEP_MS);
        }

        @Override
        protected void onDetachedFromWindow() {
            removeCallbacks(tick);
            super.onDetachedFromWindow();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float w = getWidth(), h = getHeight();
            boolean hasText = builder.text != null && builder.text.length() > 0;
            float cx = w / 2f, cy = hasText ? h * 0.4f : h / 2f;
            float radius = Math.min(w, h) * 0.3f;
            paint.setColor(Color.argb(160, 0, 0, 0));
            canvas.drawRoundRect(0, 0, w, h, w / 8f, h / 8f, paint);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeWidth(radius / 4f);
            for (int i = 0; i < PETALS; i++) {
                paint.setColor(i == step ? builder.themeColor : builder.fadeColor);
                double a = 2 * Math.PI * i / PETALS;
                float sin = (float) Math.sin(a), cos = (float) Math.cos(a);
                canvas.drawLine(cx + sin * radius / 2f, cy - cos * radius / 2f, cx + sin * radius, cy - cos * radius, paint);
            }
            if (hasText) {
                paint.setColor(builder.themeColor);
                paint.setTextSize(h / 10f);
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(builder.text, cx, h * 0.85f, paint);
            }
        }
    }

    public static class Builder {
        private final Context context;
        private int direction;
        private int themeColor = Color.WHITE;
        private int fadeColor = Color.DKGRAY;
        private String text;
        private float sizeRatio = 0.25f;

        public Builder(Context context) {
            this.context = context;
        }

        /** Turning direction: zero or more turns clockwise, a negative value anticlockwise. */
        public Builder direction(int direction) {
            this.direction = direction;
            return this;
        }

        public Builder themeColor(int color) {
            this.themeColor = color;
            return this;
        }

        public Builder fadeColor(int color) {
            this.fadeColor = color;
            return this;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        /** Side of the dialog as a share of the screen's shorter side. */
        public Builder sizeRatio(float ratio) {
            this.sizeRatio = ratio;
            return this;
        }

        public ACProgressFlower build() {
            return new ACProgressFlower(this);
        }
    }
}

/*
 * Stand-in for MaterialShowcaseView of the "materialshowcaseview" library, which no registry here
 * serves. An overlay added over the activity: a mask with a circular or rectangular hole around
 * the target view, the content text, a dismiss button and, when set, a skip button, on a panel of
 * the mask's colour. A view marked singleUse shows once per id until resetAll.
 */
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MaterialShowcaseView extends FrameLayout {

    public interface SkipListener {
        void onSkipped();
    }

    interface SequenceListener {
        void onDismissed();

        void onSkipped();
    }

    private static final String PREFS = "material_showcaseview_prefs";

    private View target;
    private boolean circle = true;
    private int shapePadding;
    private long delay;
    private String singleUseId;
    private SkipListener skipListener;
    private SequenceListener sequenceListener;
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF hole = new RectF();
    private final LinearLayout box;
    private final TextView contentView;
    private final TextView dismissView;
    private final TextView skipView;

    public MaterialShowcaseView(Context context) {
        super(context);
        setWillNotDraw(false);
        setClickable(true);
        maskPaint.setColor(0xCC000000);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(pad, pad, pad, pad);
        box.setBackgroundColor(maskPaint.getColor());
        contentView = new TextView(context);
        contentView.setTextSize(18);
        dismissView = new TextView(context);
        dismissView.setPadding(0, pad, 0, 0);
        dismissView.setOnClickListener(v -> remove(false));
        skipView = new TextView(context);
        skipView.setPadding(0, pad, 0, 0);
        skipView.setVisibility(GONE);
        skipView.setOnClickListener(v -> remove(true));
        box.addView(contentView);
        box.addView(dismissView);
        box.addView(skipView);
        addView(box, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Forgets every singleUse id and sequence, so all show again. */
    public static void resetAll(Context context) {
        prefs(context).edit().clear().apply();
    }

    void setDelay(long delay) {
        this.delay = delay;
    }

    void setSequenceListener(SequenceListener listener) {
        this.sequenceListener = listener;
    }

    /** Adds the overlay after the delay; false when its singleUse id has already been shown. */
    public boolean show(final Activity activity) {
        if (singleUseId != null && prefs(activity).getBoolean(singleUseId, false)) {
            return false;
        }
        // After the delay the overlay is added at once, with no fade; the library's
        // MaterialShowcaseView fades it in by default.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (!activity.isFinishing() && getParent() == null) {
                ((ViewGroup) activity.getWindow().getDecorView()).addView(MaterialShowcaseView.this,
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }, delay);
        return true;
    }

    /**
     * Dismissing or skipping takes the overlay off at once; the library fades it out first by
     * default.
     */
    private void remove(boolean skipped) {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (singleUseId != null) {
            prefs(getContext()).edit().putBoolean(singleUseId, true).apply();
        }
        if (skipped && skipListener != null) {
            skipListener.onSkipped();
        }
        if (sequenceListener != null) {
            if (skipped) {
                sequenceListener.onSkipped();
            } else {
                sequenceListener.onDismissed();
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (target == null || !target.isAttachedToWindow()) {
            hole.setEmpty();
            box.setTranslationY((getHeight() - box.getHeight()) / 2f);
            return;
        }
        int[] mine = new int[2], theirs = new int[2];
        getLocationInWindow(mine);
        target.getLocationInWindow(theirs);
        float x = theirs[0] - mine[0], y = theirs[1] - mine[1];
        hole.set(x - shapePadding, y - shapePadding, x + target.getWidth() + shapePadding, y + target.getHeight() + shapePadding);
        if (circle) {
            float r = Math.max(hole.width(), hole.height()) / 2f;
            hole.set(hole.centerX() - r, hole.centerY() - r, hole.centerX() + r, hole.centerY() + r);
        }
        box.setTranslationY(hole.centerY() < getHeight() / 2f ? hole.bottom : Math.max(0, hole.top - box.getHeight()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        path.reset();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        // the text box paints the mask behind its own words
        path.addRect(box.getLeft(), box.getY(), box.getRight(), box.getY() + box.getHeight(), Path.Direction.CW);
        if (!hole.isEmpty()) {
            if (circle) {
                path.addCircle(hole.centerX(), hole.centerY(), hole.width() / 2f, Path.Direction.CW);
            } else {
                path.addRect(hole, Path.Direction.CW);
            }
        }
        canvas.drawPath(path, maskPaint);
    }

    public static class Builder {
        private final Activity activity;
        private final MaterialShowcaseView view;

        public Builder(Activity activity) {
            this.activity = activity;
            this.view = new MaterialShowcaseView(activity);
        }

        public Builder withCircleShape() {
            view.circle = true;
            return this;
        }

        public Builder withRectangleShape() {
            view.circle = false;
            return this;
        }

        public Builder setShapePadding(int padding) {
            view.shapePadding = padding;
            return this;
        }

        public Builder setMaskColour(int colour) {
            view.maskPaint.setColor(colour);
            view.box.setBackgroundColor(colour);
            return this;
        }

        public Builder setTarget(View target) {
            view.target = target;
            return this;
        }

        public Builder setContentText(CharSequence text) {
            view.contentView.setText(text);
            return this;
        }

        public Builder setContentTextColor(int colour) {
            view.contentView.setTextColor(colour);
            return this;
        }

        public Builder setDismissText(CharSequence text) {
            view.dismissView.setText(text);
            return this;
        }

        public Builder setDismissTextColor(int colour) {
            view.dismissView.setTextColor(colour);
            view.skipView.setTextColor(colour);
            return this;
        }

        public Builder setSkipText(CharSequence text) {
            view.skipView.setText(text);
            view.skipView.setVisibility(VISIBLE);
            return this;
        }

        public Builder setSkipListener(SkipListener listener) {
            view.skipListener = listener;
            return this;
        }

        public Builder setDelay(int delay) {
            view.delay = delay;
            return this;
        }

        public Builder singleUse(String id) {
            view.singleUseId = "single_" + id;
            return this;
        }

        public MaterialShowcaseView build() {
            return view;
        }

        public MaterialShowcaseView show() {
            view.show(activity);
            return view;
        }
    }
}

/*
 * An edit text configured by two positional MyCustomView attributes: the first picks a font asset
 * and the second a weight. In onFinishInflate it sets the typeface, forces black text, and for the
 * "thin" weight replaces the background with the edit-text drawable.
 */
package com.norletec.application.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.norletec.application.R;

public class MyEditText extends AppCompatEditText {
    static String[] fontFiles = {"bold.otf", "regular.otf","light.otf"};
    /**
     * weightIndex 0 means "thin", which changes the background, and 1 means "normal", which leaves
     * it alone.
     */
    static String[] fontWeights = {"thin", "normal"};
    int weightIndex,fontIndex;
    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MyCustomView);
            // Both indices default to 1, so an unset field gets regular.otf with the normal
            // weight.
            fontIndex = typedArray.getInt(0, 1);
            weightIndex = typedArray.getInt(1,1);
            typedArray.recycle();
        }catch (Exception e){
            e.printStackTrace();
        }
        //here I get the attributes values
    }
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        try {
            String font = fontFiles[fontIndex];
            String weight = fontWeights[weightIndex];
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), font);
            setTypeface(typeface);
            // The text colour is set to black whatever the XML or theme asked for, but only if the
            // typeface loaded without an exception first.
            this.setTextColor(Color.BLACK);
            if(weight.equals("thin")){
                this.setBackgroundResource(R.drawable.background_edittext);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}

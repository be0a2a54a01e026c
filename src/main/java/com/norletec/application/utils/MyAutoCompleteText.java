/*
 * An auto-complete field that takes two integer attributes from the MyCustomView styleable. One
 * picks a font asset and the other a weight, where "thin" also applies the edit-text background
 * drawable. The constructor only stores the indices; onFinishInflate applies them once the view is
 * built from XML.
 */
package com.norletec.application.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.norletec.application.R;

public class MyAutoCompleteText extends AppCompatAutoCompleteTextView {
    /**
     * fontIndex selects one of these: 0 bold, 1 regular, 2 light.
     */
    static String[] fontFiles = {"bold.otf", "regular.otf","light.otf"};
    static String[] fontWeights = {"thin", "normal"};
    int weightIndex,fontIndex;
    public MyAutoCompleteText(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MyCustomView);
            // The attributes are read by position in the styleable: 0 is the font and 1 the
            // weight. Both default to 1, which gives regular and normal.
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
            // Weight index 0 ("thin") swaps the background, while "normal" keeps the theme's.
            if(weight.equals("thin")){
                this.setBackgroundResource(R.drawable.background_edittext);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}

/*
 * Adds text styling spans to a SpannableString, such as color, size, link, strike, underline,
 * image and click. Most helpers change the passed string in place and return that same object, so
 * calls can be chained. setTextSize instead builds a new string from a value and a unit suffix.
 * TextClickSpan hands a stored payload to the click callback.
 */
package com.valmefen.moodo.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.view.View;

public class SpanStringUtil {

    /**
     * SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge unstyled. start and end must
     * satisfy 0 ≤ start ≤ end ≤ length, or setSpan throws.
     */
    public static SpannableString setForeColorSpan(SpannableString ss,
            int start, int end, int color){
        ForegroundColorSpan span = new ForegroundColorSpan(color);
        ss.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * The one-argument AbsoluteSizeSpan treats size as pixels, not sp.
     */
    public static SpannableString setTextSizeSpan(SpannableString ss,
            int start, int end, int size){
        AbsoluteSizeSpan span = new AbsoluteSizeSpan(size);
        ss.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }
    
    
    /**
     * Example: content "36" and unit "kg" give "36kg", length 4. The color goes on [2,4), the
     * unit, and the size on [0,2), the number.
     */
    public static SpannableString setTextSize(Context context, String content, String unit, int size,
            int color) {

        String text = content + unit;
        SpannableString span = new SpannableString(text);
        // color here is a resource id resolved through getResources, unlike the raw color value
        // setForeColorSpan takes.
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(color));
        span.setSpan(colorSpan, text.length() - unit.length(), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The size passes through ScreenUtil.sp2px before AbsoluteSizeSpan, which takes pixels.
        span.setSpan(new AbsoluteSizeSpan(ScreenUtil.sp2px(context, size)), 0, text.length() - unit.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }
    
    public static SpannableString setUrlSpan(SpannableString ss, int start,
            int end, String url) {
            URLSpan span = new URLSpan(url);
            ss.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }
    
    public static SpannableString setBackColorSpan(SpannableString ss,
            int start, int end, int color) {
            BackgroundColorSpan span = new BackgroundColorSpan(color);
            ss.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    public static SpannableString setStrikeSpan(SpannableString ss, int start,
            int end) {
            StrikethroughSpan span = new StrikethroughSpan();
            ss.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }
    
    public static SpannableString setUnderLineSpan(SpannableString ss,
            int start, int end) {
            UnderlineSpan span = new UnderlineSpan();
            ss.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    public static SpannableString setImageSpan(Context context,
            SpannableString ss, int start, int end, int resId) {
            Drawable d = context.getResources().getDrawable(resId);
            // ImageSpan draws the drawable within its bounds, so bounds are set to its intrinsic
            // size. It is aligned to the text baseline.
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
            ss.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * Clickable and URL spans react to taps only when the TextView has a LinkMovementMethod set.
     */
    public static SpannableString setClickableSpan(Context context,
            SpannableString ss, int start, int end, ClickableSpan click) {
            ss.setSpan(click, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * The payload given to the constructor is passed to onClick(View, Object), so one subclass can
     * serve several spans told apart by payload.
     */
    public static abstract class TextClickSpan extends ClickableSpan {
        private Object object;

        public TextClickSpan(Object object) {
            this.object = object;
        }

        @Override
        public void onClick(View widget) {
            onClick(widget, object);
        }

        public abstract void onClick(View widget, Object object);
    }


}

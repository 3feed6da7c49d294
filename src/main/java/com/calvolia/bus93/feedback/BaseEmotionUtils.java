/*
 * Replaces bracketed emoji tokens in a text with inline images for a TextView, looking up each
 * token's image in BaseEmotionMap.
 */
package com.calvolia.bus93.feedback;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns emoji tokens such as "[微笑]" in a text into their images.
 */
public class BaseEmotionUtils {

    /**
     * Every known bracketed token of source becomes an image sized to the text of tv; unknown
     * tokens stay as text.
     */
    public static SpannableString getemtion(Context context, TextView tv, String source) {
        SpannableString ss = new SpannableString(source);
        // Images are 1.3 times the text size, e.g. 31 px text gives 40.3, truncated to 40 px.
        int size = (int) (tv.getTextSize() * 1.3f);
        // A token is one or more characters between brackets with no inner bracket, so in "[[a]"
        // only "[a]" matches.
        Matcher matcher = Pattern.compile("\\[[^\\[\\]]+\\]").matcher(source);
        while (matcher.find()) {
            int imgRes = BaseEmotionMap.getImgByName(matcher.group());
            // A result of -1 leaves the token as plain text.
            if (imgRes != -1) {
                Drawable drawable = context.getResources().getDrawable(imgRes);
                drawable.setBounds(0, 0, size, size);
                ss.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(),
                        matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return ss;
    }
}

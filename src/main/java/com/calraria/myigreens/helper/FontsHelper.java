/*
 * Lazily loads the thin font from the app assets once and caches it in a static field for all
 * later callers.
 */
package com.calraria.myigreens.helper;

import android.content.Context;
import android.graphics.Typeface;

public class FontsHelper {

    private static Typeface mDefaultFont;

    private  FontsHelper(){}

    public static Typeface getDefaultFont(Context context){
        // Fast path: once the font is loaded, no locking happens and the context argument is not
        // used.
        if(mDefaultFont!=null){
            return  mDefaultFont;
        }
        // The second null check inside the lock means threads that raced past the first check
        // reuse the font created by the first thread instead of loading it again.
        synchronized (FontsHelper.class){
            if(mDefaultFont==null){
                mDefaultFont=Typeface.createFromAsset(context.getResources().getAssets(),"fonts/FZLT_thin.ttf");
            }
        }
        return  mDefaultFont;
    }



}

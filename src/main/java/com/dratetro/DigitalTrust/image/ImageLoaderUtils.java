/*
 * Decides whether a request tied to a Context may still go ahead: false when the Context is an
 * Activity, or directly wraps one, that is null, finishing or destroyed; any other Context returns
 * true.
 */
package com.dratetro.DigitalTrust.image;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public class ImageLoaderUtils {
    public static boolean assertValidRequest(Context context){
        if(context instanceof Activity){
            return !isDestroy((Activity) context);
        }
        // Only one level of wrapping is unwrapped, so a wrapper around another wrapper returns
        // true.
        if(context instanceof ContextWrapper){
            ContextWrapper contextWrapper = (ContextWrapper) context;
            if(contextWrapper.getBaseContext() instanceof Activity){
                return !isDestroy((Activity) contextWrapper.getBaseContext());
            }
        }
        return true;
    }

    private static boolean isDestroy(Activity activity){
        if(activity == null){
            return true;
        }
        return !(!activity.isFinishing() && !activity.isDestroyed());
    }
}

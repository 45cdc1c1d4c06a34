package com.selbetor.doctorvip.easemob.widget.photoview;

import android.annotation.TargetApi;
import android.view.View;

/**
 * Only call this on API 16 or later; TargetApi silences lint but adds no runtime check.
 */
@TargetApi(16)
public class SDK16 {
	
    /**
     * Posts the runnable to run on the next animation frame via
     * {@link View#postOnAnimation(Runnable)} (API 16+).
     * 
     * @param view
     * @param runnable
     */
    public static void postOnAnimation(View view, Runnable runnable) {
        view.postOnAnimation(runnable);
    }
	
}

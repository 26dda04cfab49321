/*
 * Keeps one opacity per seek bar id in a private preferences file and ties a seek bar to two
 * layouts so both show that opacity. setupAlphaSeekBar restores the stored value onto the views
 * and the bar, then attaches a listener that saves each new progress as alpha and reapplies it.
 */
package com.valsavan.almusabahapro;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

public class SeekBarAlpha {
    private static final String PREFS_NAME = "MyPrefs_Alpha";
    private static final String PREF_ALPHA_PREFIX = "alphaValue_Alpha";
    /**
     * The key is the fixed prefix followed by seekBarId, so different ids keep separate values.
     */
    public static void saveAlphaValue(Context context, String seekBarId, float value) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat(PREF_ALPHA_PREFIX + seekBarId, value);
        editor.apply();
    }
    public static float getAlphaValue(Context context, String seekBarId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // With nothing stored the result is 1.0f, which setup shows as progress 100.
        return prefs.getFloat(PREF_ALPHA_PREFIX + seekBarId, 1.0f);
    }
    public static void setupAlphaSeekBar(Context context, SeekBar seekBar, RelativeLayout layout, RelativeLayout innerLayout, String seekBarId) {
        // Restore the previous view states
        float savedAlpha = getAlphaValue(context, seekBarId);
        setViewAlpha(layout, savedAlpha);
        setViewAlpha(innerLayout, savedAlpha);
        // Set the seek bar progress based on saved value
        seekBar.setProgress(Math.round(savedAlpha * 100));
        // Set default alpha if it's zero
        if (savedAlpha == 0f) {
            seekBar.setProgress(50); // 50% alpha
            saveAlphaValue(context, seekBarId, 0.5f);
            setViewAlpha(layout, 0.5f);
            setViewAlpha(innerLayout, 0.5f);
        }
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress maps linearly to alpha: 75 gives 0.75, and 0 gives 0, which the next
                // setup turns into 0.5.
                float alpha = progress / 100.0f;
                saveAlphaValue(context, seekBarId, alpha);
                setViewAlpha(layout, alpha);
                setViewAlpha(innerLayout, alpha);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
    }

    public static void setViewAlpha(View view, float alpha) {
        if (view != null) {
            view.setAlpha(alpha);
        }
    }
}

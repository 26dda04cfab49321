/*
 * Stores a scale and a progress per seek bar id and ties a seek bar to two layouts so both are
 * scaled together; MyService_5 passes its own layout and the fragment's. setupSeekBar restores the
 * saved scale, then the saved progress, and then attaches a listener. The listener turns each
 * progress into a scale between 0.3 and 1.0, saves both values and applies the scale on both axes
 * of both layouts.
 */
package com.valsavan.almusabahapro;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

public class SeekBarSize {

    private static final String PREFS_NAME = "MyPrefs_Size";
    private static final String PREF_SCALE_VALUE_PREFIX = "scaleValue_Size";
    private static final String PREF_SEEK_BAR_PROGRESS_PREFIX = "seekBarProgress_Size";
    /**
     * Scale and progress are stored under separate keys, and this method writes only the scale.
     */
    public static void saveScaleValue(Context context, String seekBarId, float value) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat(PREF_SCALE_VALUE_PREFIX + seekBarId, value);
        editor.apply();
    }
    public static float getScaleValue(Context context, String seekBarId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getFloat(PREF_SCALE_VALUE_PREFIX + seekBarId, 1.0f);
    }
    public static void saveSeekBarProgress(Context context, String seekBarId, int progress) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(PREF_SEEK_BAR_PROGRESS_PREFIX + seekBarId, progress);
        editor.apply();
    }
    public static int getSeekBarProgress(Context context, String seekBarId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // An absent progress reads as 0, which setupSeekBar treats as unset.
        return prefs.getInt(PREF_SEEK_BAR_PROGRESS_PREFIX + seekBarId, 0);
    }
    public static void setupSeekBar(Context context, SeekBar seekBar, final RelativeLayout Cover_Service1, final RelativeLayout Musbha_Service1, final String seekBarId) {
        // An absent scale reads as 1.0f. On first use the progress is also 0, so the default
        // branch below replaces it with 0.65.
        float scaleValue = getScaleValue(context, seekBarId);
        Cover_Service1.setScaleX(scaleValue);
        Cover_Service1.setScaleY(scaleValue);
        Musbha_Service1.setScaleX(scaleValue);
        Musbha_Service1.setScaleY(scaleValue);

        int savedProgress = getSeekBarProgress(context, seekBarId);
        seekBar.setProgress(savedProgress);

        // Ensure default value if progress is 0
        if (savedProgress == 0) {
            seekBar.setProgress(50); // Default to 50%
            saveScaleValue(context, seekBarId, 0.65f); // Default scale is 0.65f, the scale of progress 50
            Cover_Service1.setScaleX(0.65f);
            Cover_Service1.setScaleY(0.65f);
            Musbha_Service1.setScaleX(0.65f);
            Musbha_Service1.setScaleY(0.65f);
        }

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            private final float MIN_SCALE = 0.3f;
            private final float MAX_SCALE = 1.0f;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                saveSeekBarProgress(context, seekBarId, progress);

                // Linear map from progress to scale: 50 gives 0.3 + 0.5 * 0.7 = 0.65, 100 gives
                // 1.0 and 0 gives 0.3. A saved 0 is replaced by 0.65 on the next setup.
                float scale = MIN_SCALE + (progress / 100.0f) * (MAX_SCALE - MIN_SCALE);

                saveScaleValue(context, seekBarId, scale);

                Cover_Service1.setScaleX(scale);
                Cover_Service1.setScaleY(scale);
                Musbha_Service1.setScaleX(scale);
                Musbha_Service1.setScaleY(scale);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Not needed for this implementation
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Not needed for this implementation
            }

        });
    }
}

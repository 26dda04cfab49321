/*
 * Runs a draggable counter panel that floats over other apps from a started service that cannot be
 * bound. A tap on the play control raises, shows and saves a counter, then vibrates and plays a
 * short sound if those toggles are on; reset zeroes the counter and close stops the service. The
 * counter, the cover background, the vibration flag and the audio flag each live in their own
 * SharedPreferences file. Each is read in onCreate and written whenever it changes, so a recreated
 * service resumes with the same state.
 */
package com.valsavan.almusabahapro;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

public class LargeService extends Service {
    private View lFlatingView;
    private TextView lText, lText_Vir,textAudiol;
    private Vibrator lVibrator;
    boolean lAudio = false, lVib = false;
    /**
     * Current count, restored from MyPrefsFile under the key Namel and saved again on every
     * change.
     */
    private int lNumpr = 0;
    private WindowManager mWindowManager;
    private ImageButton lClose;
    private ImageView lPlay, lReset,lMore;
    private LinearLayout lCover,lbtnVibrator,lColor,lSetting,onAudiol;

    /**
     * Shared by onCreate, which adds the panel with it, and the drag handler, which edits x and y
     * in place and passes the same object back to updateViewLayout.
     */
    WindowManager.LayoutParams params;
    /**
     * Static, so one player is shared across instances; each tap releases it and replaces it with
     * a fresh player rather than rewinding.
     */
    public static MediaPlayer sound = new MediaPlayer();
    /**
     * Next step of the eight-step cover cycle (1 to 8). It is held only in memory, so after a
     * restart the cycle starts again at the first colour, whatever cover was restored.
     */
    int colorIndex = 1;
    int lValue;
    int coverResId;

    public LargeService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();

        lFlatingView = LayoutInflater.from(this).inflate(R.layout.large, null);
        // Before API 26 the window type is TYPE_PHONE; from API 26 on, TYPE_APPLICATION_OVERLAY
        // is used. Both branches otherwise build the same parameters.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                    PixelFormat.TRANSLUCENT
                    );

            // With CENTER gravity, x and y are offsets from the screen centre, so the panel starts
            // centred horizontally and 100 px off centre vertically.
            params.gravity = Gravity.CENTER;
            params.x = 0;
            params.y = 100;

            mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            // addView throws if the app is not allowed to show this window type over other apps.
            mWindowManager.addView(lFlatingView, params);

        } else {

            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                    PixelFormat.TRANSLUCENT
            );
            params.gravity = Gravity.CENTER;
            params.x = 0;
            params.y = 100;

            mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            mWindowManager.addView(lFlatingView, params);

        }

        lText = lFlatingView.findViewById(R.id.lText);
        lPlay = lFlatingView.findViewById(R.id.lPlay);
        lReset = lFlatingView.findViewById(R.id.lReset);
        lClose = lFlatingView.findViewById(R.id.lClose);
        lCover = lFlatingView.findViewById(R.id.lCover);
        lbtnVibrator = lFlatingView.findViewById(R.id.lbtnVibrator);
        lColor = lFlatingView.findViewById(R.id.lColor);
        lSetting = lFlatingView.findViewById(R.id.lSetting);
        lMore = lFlatingView.findViewById(R.id.cMore);
        lText_Vir = lFlatingView.findViewById(R.id.lText_Vir);
        onAudiol = lFlatingView.findViewById(R.id.onAudiol);
        textAudiol = lFlatingView.findViewById(R.id.textAudiol);
        lVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        lNumpr = getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).getInt("Namel", 0);
        // Concatenating with an empty string turns the int into text; setText(int) would instead
        // treat the number as a string resource id.
        lText.setText("" + lNumpr);
        final Typeface medtypeface = ResourcesCompat.getFont(this, R.font.ms);
        lText.setTypeface(medtypeface);
        lbtnVibrator.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onOfVibrator();
            }
        });

        // Restores the last chosen cover. On a first run nothing is stored, so the fallback lValue
        // applies; it is never assigned and stays 0, which is not a resource id. getDrawable then
        // throws, the exception is swallowed and the layout's own background stays.
        try {
            SharedPreferences getCover = getSharedPreferences("lL",
                    Context.MODE_PRIVATE);
            coverResId = getCover.getInt("key", lValue); // getting integer
            lCover.setBackground(getApplicationContext().getResources().getDrawable(coverResId));
        }catch (Exception e){}
        lColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


            // Example: the first tap uses index 1 (pinkk) and leaves 2; the eighth tap uses 8
            // (bluee2) and leaves 9, so the ninth tap wraps back to 1 and shows pinkk again.
            if (colorIndex == 9) {
                colorIndex = 1;
            }
            int resId = 0;
            if (colorIndex == 1) {
                resId = R.drawable.pinkk;
            }
            if (colorIndex == 2) {
                resId = R.drawable.greenn;
            }
            if (colorIndex == 3) {
                resId = R.drawable.yellw;

            }
            if (colorIndex == 4) {
                resId = R.drawable.bluee;
            }
            if (colorIndex == 5) {
                resId = R.drawable.pinkk2;
            }
            if (colorIndex == 6) {
                resId = R.drawable.greenn2;

            }
            if (colorIndex == 7) {
                resId = R.drawable.yellw2;

            }
            if (colorIndex == 8) {
                resId = R.drawable.bluee2;

            }

            lCover.setBackground(getResources().getDrawable(resId));
            colorIndex++;
                // The drawable id is saved under lL/key with a synchronous commit, which is what
                // the restore step in the next onCreate reads.
                SharedPreferences cover = getSharedPreferences("lL", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = cover.edit();
                edit.putInt("key", resId);
                edit.commit();
        }
        });
        lMore.setBackground(getResources().getDrawable(R.drawable.more_show));
        lMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any state other than VISIBLE, including INVISIBLE, counts as hidden, so the next
                // tap shows the settings row and swaps the icon to more_hide.
                if (lSetting.getVisibility() == View.VISIBLE) {
                    lSetting.setVisibility(View.GONE);
                    lMore.setBackground(getResources().getDrawable(R.drawable.more_show));
                } else {
                    lSetting.setVisibility(View.VISIBLE);
                    lMore.setBackground(getResources().getDrawable(R.drawable.more_hide));
                }
            }
        });


        lPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playC();
            }
        });

        // The flags are restored here, but the Stop/Star labels are only written by the toggles
        // and by playC, so they keep their layout text until the first tap.
        lVib = getVibratorStatePref();
        onAudiol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onOfAudio();
            }
        });
        lAudio = getAudioStatePref();
        lReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ResetC();
            }
        });
        lClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopSelf();
            }
        });
        // Drag handling for the whole panel. DOWN records the window position and the raw touch
        // point, and MOVE adds the finger's travel to that position. Example: window at y = 100,
        // finger down at rawY 500 and moved to 560 gives y = 160. Raw screen coordinates are used
        // because the view itself moves under the finger.
        lFlatingView.setOnTouchListener(new View.OnTouchListener() {
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;
            private int lastAction;

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        //remember the initial position.
                        initialX = params.x;
                        initialY = params.y;

                        //get the touch location
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();

                        lastAction = event.getAction();
                        // Consuming DOWN is what lets this listener receive the MOVE events that
                        // follow.
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        //Calculate the X and Y coordinates of the view.
                        params.x = initialX + (int) (event.getRawX() - initialTouchX);
                        params.y = initialY + (int) (event.getRawY() - initialTouchY);


                        //Update the layout with new X & Y coordinate
                        mWindowManager.updateViewLayout(lFlatingView, params);
                        lastAction = event.getAction();
                        return true;
                }
                return false;
            }
        });
    }

    /**
     * Flips the audio flag and updates its label. Turning the flag on plays the tap sound once as
     * feedback, and the new state is saved with commit.
     */
    public void onOfAudio() {

        lAudio = !lAudio;
        if (lAudio) {
            textAudiol.setText("Stop");
            try {
                // The previous player is released and a new one is created for every play, so the
                // sound always starts from the beginning. If create fails it returns null and
                // start throws; the catch only logs this.
                if (sound != null) sound.release();
                sound = MediaPlayer.create(LargeService.this, R.raw.but);
                sound.start();

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            textAudiol.setText("Star");
        }

        saveAudioStatePref(lAudio);
    }

    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, and onCreate
        // then rebuilds the panel from the saved preferences.
        return START_STICKY;
    }

    /**
     * Flips the vibration flag and saves it. Turning it on gives one short pulse (35 ms from API
     * 26, 25 ms below) and turning it off cancels any pulse in progress.
     */
    public void onOfVibrator() {
        lVib = !lVib;
        if (lVib) {
            lText_Vir.setText("Stop");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                lVibrator.vibrate(VibrationEffect.createOneShot(35, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                lVibrator.vibrate(25);
            }

        } else {
            lText_Vir.setText("Star");
            lVibrator.cancel();
        }
        saveVibratorStatePref(lVib);
    }

    /**
     * Handles one count: the counter is raised, shown and saved first, then the current flags
     * decide vibration and sound, and the labels are rewritten to match.
     */
    public void playC() {


        lNumpr++;
        lText.setText("" + lNumpr);
        SharedPreferences sharedPreferences = getSharedPreferences("MyPrefsFile",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor myEdit = sharedPreferences.edit();
        myEdit.putInt("Namel", lNumpr);
        // apply saves in the background so that rapid taps do not wait on disk; the in-memory
        // lNumpr is what the next tap builds on.
        myEdit.apply();

        if (lVib) {
            lText_Vir.setText("Stop");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                lVibrator.vibrate(VibrationEffect.createOneShot(35, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                lVibrator.vibrate(25);
            }
        } else {
            lText_Vir.setText("Star");
            lVibrator.cancel();
        }


        if (lAudio) {
            textAudiol.setText("Stop");
            try {
                if (sound != null) sound.release();
                sound = MediaPlayer.create(LargeService.this, R.raw.but);
                sound.start();

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            textAudiol.setText("Star");
        }


    }


    /**
     * Each toggle has its own preferences file and key. The matching getter defaults to false, so
     * both features start off when nothing is saved.
     */
    @SuppressLint("ApplySharedPref")
    private void saveVibratorStatePref(boolean lVib) {
        SharedPreferences pref = getSharedPreferences("lmyPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("lVib", lVib);
        editor.commit();
    }

    private boolean getVibratorStatePref() {
        SharedPreferences pref = getSharedPreferences("lmyPref", MODE_PRIVATE);
        return pref.getBoolean("lVib", false);
    }

    @SuppressLint("ApplySharedPref")
    private void saveAudioStatePref(boolean lAudio) {
        SharedPreferences pref = getSharedPreferences("myAudio", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("Audio", lAudio);
        editor.commit();
    }

    private boolean getAudioStatePref() {
        SharedPreferences pref = getSharedPreferences("myAudio", MODE_PRIVATE);
        return pref.getBoolean("Audio", false);
    }

    public void ResetC() {
        lText.setText("0");
        lNumpr = 0;
        SharedPreferences sharedPreferences = getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor myEdit = sharedPreferences.edit();
        myEdit.putInt("Namel", lNumpr);
        myEdit.apply();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the overlay window so no panel stays on screen, then releases the shared player.
        if (lFlatingView != null) mWindowManager.removeView(lFlatingView);
        if (sound != null) sound.release();
    }

}

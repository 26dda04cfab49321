/*
 * Runs a draggable counter panel as a system overlay window that sits above other apps while the
 * service lives. onCreate inflates the panel, adds it through the WindowManager, restores the
 * saved count, cover drawable and the vibration and sound toggles from SharedPreferences, and
 * wires the buttons to playC, ResetC, onOfVibrator, onOfAudio and stopSelf. playC is the main
 * path: it bumps the count, persists it, then vibrates and plays a click according to the two
 * toggles. The toggle preferences use the same files and keys that GoldService reads and writes,
 * so a change made in one panel is what the other loads on its next start. onDestroy undoes
 * onCreate by removing the window, stopping the clock ticks and releasing the player.
 */
package com.valsavan.almusabahapro;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.DigitalClock;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CenterService extends Service {
    private WindowManager mWindowManager;
    private View cFlatingView;

    private ImageButton cClose;
    private ImageView cPlay, cReset, cMore;
    private LinearLayout cCover, cColor, onAudio;
    private LinearLayout cSetting, cbtnVibrator, cSettingText;
    private TextView cText, cText_Vir, textAudio, textCloc;
    /**
     * cValue is never assigned, so it stays 0 and only serves as the fallback id when no cover has
     * been saved.
     */
    int cValue;
    private Vibrator cVibrator;
    WindowManager.LayoutParams params;
    DigitalClock clock1;
    /**
     * Feedback toggles, loaded from preferences in onCreate and flipped by onOfAudio and
     * onOfVibrator; playC reads both on each tap.
     */
    boolean cAudio = false;
    boolean cVib = false;
    /**
     * Current count, mirrored to key Namec in MyPrefsFile on every change so it survives the
     * service being stopped and started again.
     */
    private int cNumpr = 0;
    int coverResId;
    /**
     * Static, so every instance of this class shares one player; each tap releases it and replaces
     * it with a fresh one for the click sound.
     */
    static public MediaPlayer sound = new MediaPlayer();
    /**
     * Position in the eight-entry cover cycle, 1 to 8. It is not saved, so each new service
     * instance starts the cycle from the first cover whatever cover was restored.
     */
    int colorIndex = 1;
    /**
     * Created while the service is constructed on the main thread, so the clock runnable it runs
     * may update views directly.
     */
    final Handler handler = new Handler();

    public CenterService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Inflated with no parent because the view becomes the root of its own window rather than
        // part of a layout.
        cFlatingView = LayoutInflater.from(this).inflate(R.layout.center, null);
        // Before Android O overlays use TYPE_PHONE; from O on TYPE_APPLICATION_OVERLAY is the app
        // overlay type. NOT_FOCUSABLE and NOT_TOUCH_MODAL let keys and touches outside the panel
        // reach the app below, and LAYOUT_NO_LIMITS lets the panel be dragged past the screen
        // edges.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                            | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                    PixelFormat.TRANSLUCENT
            );
            // With CENTER gravity x and y are offsets from the screen centre, so the panel opens
            // horizontally centred and 100 px below the middle; the drag listener later changes
            // these same fields.
            params.gravity = Gravity.CENTER;
            params.x = 0;
            params.y = 100;
            mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            mWindowManager.addView(cFlatingView, params);
        } else {
            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                            | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                    , PixelFormat.TRANSLUCENT
            );
            params.gravity = Gravity.CENTER;
            params.x = 0;
            params.y = 100;
            mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            mWindowManager.addView(cFlatingView, params);
        }
        cText = cFlatingView.findViewById(R.id.cText);
        cPlay = cFlatingView.findViewById(R.id.cPlay);
        cReset = cFlatingView.findViewById(R.id.cReset);
        cClose = cFlatingView.findViewById(R.id.cClose);
        cCover = cFlatingView.findViewById(R.id.cCover);
        cbtnVibrator = cFlatingView.findViewById(R.id.cbtnVibrator);
        cColor = cFlatingView.findViewById(R.id.cColor);
        cSetting = cFlatingView.findViewById(R.id.cSetting);
        cSettingText = cFlatingView.findViewById(R.id.cSettingText);
        cMore = cFlatingView.findViewById(R.id.cMore);
        cText_Vir = cFlatingView.findViewById(R.id.cText_Vir);
        textCloc = cFlatingView.findViewById(R.id.textCloc);
        onAudio = cFlatingView.findViewById(R.id.onAudio);
        textAudio = cFlatingView.findViewById(R.id.textAudio);
        //-----------Clock----------------- 
        // The clock ticks once a second on the main thread until onDestroy removes it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                textCloc.setText(new SimpleDateFormat("hh:mm:ss").format(new Date()));
                handler.postDelayed(this, 1000);
            }
        }, 10);

        Typeface face = ResourcesCompat.getFont(this, R.font.ms);
        cText.setTypeface(face);
        cVibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        SharedPreferences prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        cNumpr = prefs.getInt("Namec", 0);
        cText.setText("" + cNumpr);
        // Shown at once with an AM/PM marker; the clock runnable posted above first runs only
        // after onCreate returns on this same thread, and from then on replaces this text with the
        // hh:mm:ss form.
        textCloc.setText(new SimpleDateFormat("h:mm:ss aa").format(new Date()));
//----------Button Vibrator------------
        cbtnVibrator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOfVibrator();
            }
        });
        //----------Button color cover As  background------------
        try {
            // On a first start nothing is stored under key, so the fallback cValue of 0 reaches
            // getDrawable, which throws because 0 is no resource id; the empty catch then leaves
            // the layout's own cover background.
            coverResId = getSharedPreferences("cC", Context.MODE_PRIVATE).getInt("key", cValue);
            cCover.setBackground(getApplicationContext().getResources().getDrawable(coverResId));
        } catch (Exception e) {
        }
//----------Button color cover As  On Click ------------
        cColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wraps the cycle: after the eighth cover colorIndex is 9 and is reset to 1, so
                // taps show covers 1, 2 … 8, 1 and drawableId is never left at 0.
                if (colorIndex==9)colorIndex=1;
                int drawableId = 0;
                if (colorIndex == 1) drawableId = R.drawable.cover_black;
                if (colorIndex == 2) drawableId = R.drawable.cover_blue;
                if (colorIndex == 3) drawableId = R.drawable.cover_bne;
                if (colorIndex == 4) drawableId = R.drawable.cover_bulpulo;
                if (colorIndex == 5) drawableId = R.drawable.cover_orange;
                if (colorIndex == 6) drawableId = R.drawable.cover_red;
                if (colorIndex == 7) drawableId = R.drawable.cover_smaoe;
                if (colorIndex == 8) drawableId = R.drawable.cover_whit;

                cCover.setBackground(getResources().getDrawable(drawableId));
                colorIndex++;
                // The chosen id is committed synchronously; onCreate applies it as the cover on
                // the next start.
                SharedPreferences.Editor editor = getSharedPreferences("cC", Context.MODE_PRIVATE).edit();
                editor.putInt("key", drawableId);
                editor.commit();
            }
        });
//----------open and hide  Button More Option------------
        cMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The settings row and its caption are kept in opposite visibility, so one tap
                // swaps which of the two is shown.
                if (cSetting.getVisibility() == View.VISIBLE) {
                    cSetting.setVisibility(View.GONE);
                    cSettingText.setVisibility(View.VISIBLE);
                } else {
                    cSetting.setVisibility(View.VISIBLE);
                    cSettingText.setVisibility(View.GONE);
                }
            }
        });
//----------Play Button Counter------------
        cPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After counting, the settings row collapses back to its caption, so a count tap
                // also closes open settings.
                playC();
                cSetting.setVisibility(View.GONE);
                cSettingText.setVisibility(View.VISIBLE);
            }
        });
//----------Button One/Off Audio------------
        cVib = getVibratorStatePref();
        onAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOfAudio();
            }
        });
        cAudio = getAudioStatePref();
//----------Reset Button Counter------------
        cReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResetC();
            }
        });
//----------Button Close this service------------
        cClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // stopSelf leads to onDestroy, which removes the overlay; a service stopped this
                // way is not restarted by START_STICKY.
                stopSelf();
            }
        });


        cFlatingView.setOnTouchListener(new View.OnTouchListener() {
            // paramsT is the same object as params, so each move updates the window's stored
            // layout and the next drag starts where the last one ended.
            WindowManager.LayoutParams paramsT = params;
            private int lastAction;
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;

            @Override
            public boolean onTouch(View view, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Records the window position and the raw screen touch point; returning
                        // true claims the gesture so the following MOVE events reach this
                        // listener.
                        initialX = paramsT.x;
                        initialY = paramsT.y;
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        lastAction = event.getAction();
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // New position is start position plus finger travel on screen: down at raw
                        // (300, 500) with the window at (0, 100), then a move to (350, 480), gives
                        // x = 50 and y = 80. Raw coordinates are used because the window moves
                        // under the finger.
                        paramsT.x = initialX + (int) (event.getRawX() - initialTouchX);
                        paramsT.y = initialY + (int) (event.getRawY() - initialTouchY);
                        mWindowManager.updateViewLayout(cFlatingView, paramsT);
                        lastAction = event.getAction();
                        return true;
                }
                // Other actions, such as ACTION_UP, are not consumed here.
                return false;
            }
        });
    }

    /**
     * Flips the sound toggle; turning it on plays the click once as a preview, turning it off only
     * changes the label. The new state is committed to the myAudio file shared with GoldService.
     */
    public void onOfAudio() {
        cAudio = !cAudio;
        if (cAudio) {
            textAudio.setText("Stop");
            try {
                // The previous player is released before a new one is made, so one click player is
                // held at a time and a tap during a click cuts it short.
                if (sound != null) sound.release();
                // MediaPlayer.create can return null; start() would then throw and be caught,
                // and the next tap creates the player again.
                sound = MediaPlayer.create(CenterService.this, R.raw.but);
                sound.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            textAudio.setText("Star");
        }
        saveAudioStatePref(cAudio);
    }

    /**
     * Flips the vibration toggle: enabling gives one short buzz as a preview (a 35 ms one-shot
     * from Android O on, the older 25 ms call before), disabling cancels any running vibration;
     * the state is committed under VibCenter.
     */
    public void onOfVibrator() {
        // ------Vibrator------
        cVib = !cVib;
        if (cVib) {
            cText_Vir.setText("Stop");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                cVibrator.vibrate(VibrationEffect.createOneShot(35, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                cVibrator.vibrate(25);
            }
        } else {
            cText_Vir.setText("Star");
            cVibrator.cancel();
        }
        saveVibratorStatePref(cVib);
    }

    /**
     * Handles one count: increments, shows and persists the number, then vibrates and plays the
     * click as the toggles say, refreshing both labels to match them on each tap.
     */
    public void playC() {
        //------counter------
        cNumpr = cNumpr + 1;
        cText.setText("" + cNumpr);

        SharedPreferences prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("Namec", cNumpr);
        // apply writes in the background, keeping the main thread free on rapid taps; the
        // in-memory count is already current and onCreate reads the stored one on the next start.
        editor.apply();
        if (cVib) {
            cText_Vir.setText("Stop");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                cVibrator.vibrate(VibrationEffect.createOneShot(35, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                cVibrator.vibrate(25);
            }
        } else {
            cText_Vir.setText("Star");
            cVibrator.cancel();
        }

        // Same release-then-create step as onOfAudio, so rapid taps restart the click rather than
        // overlapping it.
        if (cAudio) {
            textAudio.setText("Stop");
            try {
                if (sound != null) sound.release();
                sound = MediaPlayer.create(CenterService.this, R.raw.but);
                sound.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            textAudio.setText("Star");
        }

    }

    /**
     * Committed synchronously; GoldService reads and writes the same myPref/VibCenter entry.
     */
    private void saveVibratorStatePref(boolean cVib) {
        SharedPreferences pref = getSharedPreferences("myPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("VibCenter", cVib);
        editor.commit();
    }

    /**
     * Returns false when nothing is stored, so vibration starts off.
     */
    private boolean getVibratorStatePref() {
        SharedPreferences pref = getSharedPreferences("myPref", MODE_PRIVATE);
        return pref.getBoolean("VibCenter", false);
    }

    private void saveAudioStatePref(boolean cAudio) {
        SharedPreferences pref = getSharedPreferences("myAudio", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("Audio", cAudio);
        editor.commit();
    }

    /**
     * Returns false when nothing is stored, so sound starts off.
     */
    private boolean getAudioStatePref() {
        SharedPreferences pref = getSharedPreferences("myAudio", MODE_PRIVATE);
        return pref.getBoolean("Audio", false);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service start-only; nothing can bind to it.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after its process is killed;
        // onCreate then runs again, re-adding the overlay and reloading the saved count.
        return START_STICKY;
    }

    /**
     * Zeroes the count on screen and in memory and stores 0 under Namec, so a later start also
     * shows 0.
     */
    public void ResetC() {
        cText.setText("0");
        cNumpr = 0;
        SharedPreferences prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("Namec", cNumpr);
        editor.apply();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The window is removed so it does not outlive the service;
        // removeCallbacksAndMessages(null) drops the pending clock tick so it stops rescheduling
        // itself, and the static player is released.
        if (cFlatingView != null) mWindowManager.removeView(cFlatingView);
        handler.removeCallbacksAndMessages(null);
        if (sound != null) sound.release();
    }
}

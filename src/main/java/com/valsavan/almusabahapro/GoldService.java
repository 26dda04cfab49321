/*
 * Shows a draggable counter panel with colour-cycling cover and buttons as a system overlay window
 * above other apps. onCreate inflates the panel, attaches it through the WindowManager, restores
 * the count under Nameg, the saved cover and button drawables and the vibration and sound toggles,
 * then wires the buttons to playC, ResetC, the two toggle methods, the colour cycle and stopSelf.
 * Each colour tap runs changeCoverColor and then changeButtonColor, so the cover and the play and
 * reset buttons advance through two parallel eight-step lists. The toggles live in the same
 * preference files and keys CenterService uses, so both panels share those settings across starts.
 * onDestroy removes the window and releases the click player.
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

public class GoldService extends Service {
    private WindowManager gWindowManager;
    private View gFlatingView;

    private ImageButton gClose;
    private ImageView gPlay, gReset, gMore;
    private LinearLayout gCover, gColor, onAudiog;
    private LinearLayout gSetting, gbtnVibrator;
    private TextView gText, gText_Vir, textAudiog;
    /**
     * Never assigned, so both stay 0 and only serve as fallback ids when no cover or button
     * drawable has been saved.
     */
    int gValue, gValue1;
    private Vibrator gVibrator;
    WindowManager.LayoutParams params;
    /**
     * Feedback toggle loaded in onCreate; playC reads it, together with gAudio, on each count.
     */
    boolean gVib = false;
    /**
     * Current count, mirrored to Nameg in MyPrefsFile on every change.
     */
    private int gNumpr = 0;
    int buttonResId;
    /**
     * Static, so every GoldService instance shares one player; it is a separate field from
     * CenterService.sound.
     */
    static public MediaPlayer sound = new MediaPlayer();
    /**
     * Button and cover cycle positions (with coverColorIndex below), each 1 to 8; both start at 1
     * on every service creation and move in step because one tap advances both.
     */
    int buttonColorIndex = 1;
    boolean gAudio = false;
    int coverColorIndex = 1;
    int coverResId;



    public GoldService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Inflated with no parent since the view becomes the root of its own overlay window.
        gFlatingView = LayoutInflater.from(this).inflate(R.layout.gold, null);
        // TYPE_PHONE before Android O, TYPE_APPLICATION_OVERLAY from O on; the flags keep the
        // panel from taking focus, pass touches outside it to the app beneath, and
        // LAYOUT_NO_LIMITS allows dragging beyond the screen edges.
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
            // centred and 100 px below the middle.
            params.gravity = Gravity.CENTER;
            params.x = 0;
            params.y = 100;
            gWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            gWindowManager.addView(gFlatingView, params);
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
            gWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            gWindowManager.addView(gFlatingView, params);
        }
        gText = gFlatingView.findViewById(R.id.gText);
        gPlay = gFlatingView.findViewById(R.id.gPlay);
        gReset = gFlatingView.findViewById(R.id.gReset);
        gClose = gFlatingView.findViewById(R.id.gClose);
        gCover = gFlatingView.findViewById(R.id.gCover);
        gbtnVibrator = gFlatingView.findViewById(R.id.gbtnVibrator);
        gColor = gFlatingView.findViewById(R.id.gColor);
        gSetting = gFlatingView.findViewById(R.id.gSetting);
        gMore = gFlatingView.findViewById(R.id.gMore);
        gText_Vir = gFlatingView.findViewById(R.id.gText_Vir);
        onAudiog = gFlatingView.findViewById(R.id.onAudiog);
        textAudiog = gFlatingView.findViewById(R.id.textAudiog);

        Typeface face = ResourcesCompat.getFont(this, R.font.ms);
        gText.setTypeface(face);
        gVibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        SharedPreferences prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        // 0 when nothing is stored; Nameg sits in the same file as CenterService's Namec but holds
        // a separate count.
        gNumpr = prefs.getInt("Nameg", 0);
        gText.setText("" + gNumpr);
//----------Button Vibrator------------
        gbtnVibrator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOfVibrator();
            }
        });
        //----------Button color cover As  background------------
        try {
            // Cover and button ids are restored in one try block; on a first start the fallback 0
            // makes getDrawable throw at the cover, so the button lookup is skipped too and both
            // keep the layout's backgrounds.
            coverResId = getSharedPreferences("gG", Context.MODE_PRIVATE).getInt("key", gValue);
            gCover.setBackground(getApplicationContext().getResources().getDrawable(coverResId));
            buttonResId = getSharedPreferences("gG1", Context.MODE_PRIVATE).getInt("key", gValue1);
            gPlay.setBackground(getApplicationContext().getResources().getDrawable(buttonResId));
            // The same drawable id goes to play and reset so the two buttons match.
            gReset.setBackground(getApplicationContext().getResources().getDrawable(buttonResId));
        } catch (Exception e) {
        }
//----------Button color cover As  On Click ------------
        gColor.setOnClickListener(new View.OnClickListener() {
            @Override
                public void onClick(View v) {
                // Cover first, then buttons; each method advances and commits its own index and
                // drawable.
                changeCoverColor();
                changeButtonColor();
            }
        });
//----------open and hide  Button More Option------------
        gMore.setBackground(getResources().getDrawable(R.drawable.more_show));
        gMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon is switched with the row: more_hide while the settings are open,
                // more_show while they are closed.
                if (gSetting.getVisibility() == View.VISIBLE) {
                    gSetting.setVisibility(View.GONE);
                    gMore.setBackground(getResources().getDrawable(R.drawable.more_show));
                } else {
                    gSetting.setVisibility(View.VISIBLE);
                    gMore.setBackground(getResources().getDrawable(R.drawable.more_hide));
                }
            }
        });
//----------Play Button Counter------------
        gPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playC();
            }
        });
//----------Button One/Off Audio------------
        gVib = getVibratorStatePref();
        onAudiog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOfAudio();
            }
        });
        gAudio = getAudioStatePref();
//----------Reset Button Counter------------
        gReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResetC();
            }
        });
//----------Button Close this service------------
        gClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // stopSelf leads to onDestroy, which removes the overlay; START_STICKY does not
                // restart a service stopped this way.
                stopSelf();
            }
        });

        gFlatingView.setOnTouchListener(new View.OnTouchListener() {
            // Same object as params, so drags persist in the window's layout and the next drag
            // starts from the last position.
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
                        // Records the window position and raw touch point; returning true claims
                        // the gesture so MOVE events follow.
                        initialX = paramsT.x;
                        initialY = paramsT.y;
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        lastAction = event.getAction();
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // Start position plus finger travel: down at raw (120, 400) with the
                        // window at (0, 100), then a move to (100, 460), gives x = -20 and y =
                        // 160; raw coordinates stay valid while the window moves.
                        paramsT.x = initialX + (int) (event.getRawX() - initialTouchX);
                        paramsT.y = initialY + (int) (event.getRawY() - initialTouchY);

                        gWindowManager.updateViewLayout(gFlatingView, paramsT);
                        lastAction = event.getAction();
                        return true;
                }
                // Other actions, such as ACTION_UP, are not consumed here.
                return false;
            }
        });
    }

    private void changeCoverColor() {
        // Wraps the cycle: after eight taps coverColorIndex is 9 and is set back to 1, so the
        // lookup always sees 1 to 8 and the initial drawableId of 1 is always replaced.
        if (coverColorIndex==9)coverColorIndex=1;
        int drawableId = 1;
        if (coverColorIndex == 1) drawableId = R.drawable.gold_puple;
        if (coverColorIndex == 2) drawableId = R.drawable.gold_pink;
        if (coverColorIndex == 3) drawableId = R.drawable.gold_blue;
        if (coverColorIndex == 4) drawableId = R.drawable.gold_yelow;
        if (coverColorIndex == 5) drawableId = R.drawable.gold_red;
        if (coverColorIndex == 6) drawableId = R.drawable.gold_bne;
        if (coverColorIndex == 7) drawableId = R.drawable.gold_green;
        if (coverColorIndex == 8) drawableId = R.drawable.gold_smaa;

        // Shows the new cover and commits its id under key in gG for onCreate to restore; the
        // index itself is not stored.
        gCover.setBackground(getResources().getDrawable(drawableId));
        coverColorIndex++;
        SharedPreferences.Editor editor = getSharedPreferences("gG", Context.MODE_PRIVATE).edit();
        editor.putInt("key", drawableId);
        editor.commit();
    }

    private void changeButtonColor() {
        // Same wrap as the cover cycle; from a fresh start the first tap picks entry 1 in both
        // lists (gold_puple and gold_puple_btn) and leaves both indexes at 2.
        if (buttonColorIndex==9)buttonColorIndex=1;
        int drawableId = 1;
        if (buttonColorIndex == 1) drawableId = R.drawable.gold_puple_btn;
        if (buttonColorIndex == 2) drawableId = R.drawable.gold_pink_btn;
        if (buttonColorIndex == 3) drawableId = R.drawable.gold_blue_btn;
        if (buttonColorIndex == 4) drawableId = R.drawable.gold_yelow_btn;
        if (buttonColorIndex == 5) drawableId = R.drawable.gold_red_btn;
        if (buttonColorIndex == 6) drawableId = R.drawable.gold_bne_btn;
        if (buttonColorIndex == 7) drawableId = R.drawable.gold_green_btn;
        if (buttonColorIndex == 8) drawableId = R.drawable.gold_smaa_btn;

        gPlay.setBackground(getResources().getDrawable(drawableId));
        gReset.setBackground(getResources().getDrawable(drawableId));

        buttonColorIndex++;
        // Stored in gG1, apart from the cover's gG file, so onCreate can restore the two
        // separately.
        SharedPreferences.Editor editor = getSharedPreferences("gG1", Context.MODE_PRIVATE).edit();
        editor.putInt("key", drawableId);
        editor.commit();
    }

    /**
     * Flips the sound toggle; enabling plays the click once as a preview, disabling only changes
     * the label, and the state is committed to myAudio.
     */
    public void onOfAudio() {
        // ------Audio------
        gAudio = !gAudio;
        if (gAudio) {
            textAudiog.setText("Stop");
            try {
                // Releasing first keeps one player alive at a time, so a tap during a click cuts
                // it short.
                if (sound != null) sound.release();
                // MediaPlayer.create may return null; the catch then covers start(), and the
                // next tap creates the player again.
                sound = MediaPlayer.create(GoldService.this, R.raw.but);
                sound.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            textAudiog.setText("Star");
        }
        saveAudioStatePref(gAudio);
    }

    /**
     * Flips the vibration toggle: enabling buzzes once (35 ms one-shot from Android O on, 25 ms
     * before), disabling cancels any running vibration; the state is committed under VibCenter.
     */
    public void onOfVibrator() {
        // ------Vibrator------
        gVib = !gVib;
        if (gVib) {
            gText_Vir.setText("Stop");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                gVibrator.vibrate(VibrationEffect.createOneShot(35, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                gVibrator.vibrate(25);
            }
        } else {
            gText_Vir.setText("Star");
            gVibrator.cancel();
        }
        saveVibratorStatePref(gVib);
    }

    /**
     * Handles one count: increments, shows and persists it, then gives vibration and click
     * feedback per the toggles and refreshes both labels to match.
     */
    public void playC() {
        //------counter------
        gNumpr = gNumpr + 1;
        gText.setText("" + gNumpr);

        SharedPreferences prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("Nameg", gNumpr);
        // apply writes in the background; the in-memory count is already current, and onCreate
        // reads the stored value on the next start.
        editor.apply();
        if (gVib) {
            gText_Vir.setText("Stop");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                gVibrator.vibrate(VibrationEffect.createOneShot(35, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                gVibrator.vibrate(25);
            }
        } else {
            gText_Vir.setText("Star");
            gVibrator.cancel();
        }

        if (gAudio) {
            textAudiog.setText("Stop");
            try {
                // Same release-then-create step as onOfAudio, so rapid taps restart the click
                // instead of overlapping.
                if (sound != null) sound.release();
                sound = MediaPlayer.create(GoldService.this, R.raw.but);
                sound.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            textAudiog.setText("Star");
        }

    }

    /**
     * Committed synchronously to the myPref/VibCenter entry that CenterService also uses.
     */
    private void saveVibratorStatePref(boolean gVib) {
        SharedPreferences pref = getSharedPreferences("myPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("VibCenter", gVib);
        editor.commit();
    }

    /**
     * false when nothing is stored, so vibration starts off.
     */
    private boolean getVibratorStatePref() {
        SharedPreferences pref = getSharedPreferences("myPref", MODE_PRIVATE);
        return pref.getBoolean("VibCenter", false);
    }

    /**
     * Committed to the Audio key in myAudio, shared with CenterService.
     */
    private void saveAudioStatePref(boolean gAudio) {
        SharedPreferences pref = getSharedPreferences("myAudio", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("Audio", gAudio);
        editor.commit();
    }

    /**
     * false when nothing is stored, so sound starts off.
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
        // After its process is killed the system recreates the service; onCreate then re-adds the
        // overlay and reloads the saved state.
        return START_STICKY;
    }

    /**
     * Zeroes the count on screen and in memory and stores 0 under Nameg, so a later start also
     * shows 0.
     */
    public void ResetC() {
        gText.setText("0");
        gNumpr = 0;
        SharedPreferences prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("Nameg", gNumpr);
        editor.apply();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the overlay so it does not outlive the service, then releases the static click
        // player.
        if (gFlatingView != null) gWindowManager.removeView(gFlatingView);
        if (sound != null) sound.release();
    }
}

/*
 * Shows a second draggable counter overlay from the zero layout, with tap counting, vibration,
 * click sound, colour cycling and reset. It keeps its count under "Namez" in the same
 * "MyPrefsFile" that XLargeService uses, and its vibration flag in its own "zmyPref" file.
 * onCreate adds the window, restores state and wires the listeners, playC is the per-tap path, and
 * onDestroy removes the window and releases the player. The "Audio" flag in "myAudio" is shared
 * with XLargeService, so a sound toggle here sets that panel's starting state too. There is no
 * clock or light toggle, and play and reset leave the settings row as it is.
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

public class ZeroService extends Service {
    /**
     * A separate static player from the one in XLargeService. Each click releases this one and
     * replaces it.
     */
    public static MediaPlayer sound = new MediaPlayer();




    // Start zero
    private WindowManager mWindowManager;
    private View zFlatingView;

    private TextView zText;
    /**
     * Restored from preferences in onCreate, flipped by the toggle methods, and read by playC on
     * each tap.
     */
    boolean zAudio = false;
    boolean zVib = false;

    /**
     * The live count, restored from "Namez" and saved again after every tap or reset.
     */
    private int zNumpr = 0;
    private ImageView zPlay;
    private ImageView zReset;
    private ImageButton zClose;
    private LinearLayout zCover;
    private LinearLayout zbtnVibrator;
    // more
    private LinearLayout zColor;
    private LinearLayout zSetting;
    private ImageView zMore;
    private TextView zText_Vir;

    private LinearLayout onAudioz;
    private TextView textAudioz;


    int zValue;
    /**
     * The next colour index, 1 to 9. It is not saved, so it restarts at 1 on every create.
     */
    int colorIndex = 1, coverResId;

    private Vibrator zVibrator;
    private LinearLayout zalpha;


    /**
     * Shared by the window add and the drag handler; the handler changes x and y here, then passes
     * it to updateViewLayout.
     */
    WindowManager.LayoutParams params;


    public ZeroService() {
    }


    @Override
    public void onCreate() {
        super.onCreate();

        zFlatingView = LayoutInflater.from(this).inflate(R.layout.zero, null);

        // The window type depends on the API level, with TYPE_APPLICATION_OVERLAY from API 26; the
        // flags let touches outside the panel and all key input reach the apps underneath.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            //Add the view to the window
            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                            WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    PixelFormat.TRANSLUCENT);

            //Specify the view position
            params.gravity = Gravity.CENTER;
            params.x = 0;
            // Relative to the screen centre because of CENTER gravity: horizontally centred, 100
            // px down.
            params.y = 100;

            mWindowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
            mWindowManager.addView(zFlatingView, params);
        } else {

            //Add the view to the window
            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                            WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    PixelFormat.TRANSLUCENT);

            //Specify the view position
            params.gravity = Gravity.CENTER;
            params.x = 0;
            params.y = 100;

            mWindowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
            mWindowManager.addView(zFlatingView, params);
        }
        // The lookups must follow inflation; an id missing from the zero layout surfaces as a
        // NullPointerException at that view's first use.
        zText = zFlatingView.findViewById(R.id.zText);
        zPlay = zFlatingView.findViewById(R.id.zPlay);
        zReset = zFlatingView.findViewById(R.id.zReset);
        zClose = zFlatingView.findViewById(R.id.zClose);
        zCover = zFlatingView.findViewById(R.id.zCover);
        zbtnVibrator = zFlatingView.findViewById(R.id.zbtnVibrator);
        zColor = zFlatingView.findViewById(R.id.zColor);
        zSetting = zFlatingView.findViewById(R.id.zSetting);
        zMore = zFlatingView.findViewById(R.id.zMore);
        zText_Vir = zFlatingView.findViewById(R.id.zText_Vir);
        onAudioz = zFlatingView.findViewById(R.id.onAudioz);
        textAudioz = zFlatingView.findViewById(R.id.textAudioz);


        // vibrator
        zVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Falls back to 0 when "Namez" was never written.
        SharedPreferences sharedPreferences = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        zNumpr = sharedPreferences.getInt("Namez", 0);
        zText.setText("" + zNumpr);
        Typeface typeface = ResourcesCompat.getFont(this, R.font.ms);
        zText.setTypeface(typeface);


        zbtnVibrator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOfVibrator();
            }
        });
        // If no colour id was ever saved, the default comes from zValue, which nothing assigns;
        // any exception while loading is swallowed, and the layout's background stays.
        try {
            SharedPreferences ColoreSharedPreferences = getSharedPreferences("zZ", MODE_PRIVATE);
            coverResId = ColoreSharedPreferences.getInt("key", zValue);
            zCover.setBackground(getApplicationContext().getResources().getDrawable(coverResId));
        } catch (Exception e) {
        }
        zColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nine colours: colorIndex runs 1 to 9, and the click that finds 10 wraps it to 1.
                // So the 10th click after create shows smil_blue again and leaves colorIndex at 2.
                if (colorIndex == 10) {
                    colorIndex = 1;
                }
                int myColor = 0;
                if (colorIndex == 1) {
                    myColor = R.drawable.smil_blue;
                }
                if (colorIndex == 2) {
                    myColor = R.drawable.smil_bne;
                }
                if (colorIndex == 3) {
                    myColor = R.drawable.smil_green;
                }
                if (colorIndex == 4) {
                    myColor = R.drawable.smil_buld;
                }
                if (colorIndex == 5) {
                    myColor = R.drawable.smil_puplle;
                }
                if (colorIndex == 6) {
                    myColor = R.drawable.smil_smaa;
                }
                if (colorIndex == 7) {
                    myColor = R.drawable.smil_red;
                }
                if (colorIndex == 8) {
                    myColor = R.drawable.smil_whit;
                }
                if (colorIndex == 9) {
                    myColor = R.drawable.smil_yellw;
                }

                // Applies the drawable, then commits its resource id under "key" in "zZ" so the
                // next create shows it.
                zCover.setBackground(getResources().getDrawable(myColor));
                colorIndex++;
                SharedPreferences.Editor editor = getSharedPreferences("zZ", MODE_PRIVATE).edit();
                editor.putInt("key", myColor);
                editor.commit();
            }
        });
        zMore.setBackground(getResources().getDrawable(R.drawable.more_show));
        zMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the settings row and the icon change here; the count stays visible either
                // way.
                if (zSetting.getVisibility() == View.VISIBLE) {
                    zSetting.setVisibility(View.GONE);
                    zMore.setBackground(getResources().getDrawable(R.drawable.more_show));
                } else {
                    zSetting.setVisibility(View.VISIBLE);
                    zMore.setBackground(getResources().getDrawable(R.drawable.more_hide));

                }
            }
        });


        // Counting does not close the settings row here.
        zPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playC();
            }
        });
        // Z Vib
        zVib = getVibratorStatePref();
        // zVib was just restored; the "Stop"/"Star" labels are not set until a toggle or a tap
        // runs.
        onAudioz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOfAudio();
            }
        });


        //// onoff
        zAudio = getAudioStatePref();
        // Reset
        zReset.setOnClickListener(new View.OnClickListener() {
            // Resets the count without touching the settings row.
            @Override
            public void onClick(View v) {
                ResetC();
            }
        });

        // Close
        zClose.setOnClickListener(new View.OnClickListener() {
            // stopSelf leads to onDestroy, which removes the overlay window.
            @Override
            public void onClick(View v) {
                //Close the service and remove the fab view from the zFlatingView


                stopSelf();
            }
        });

        // Move
        zFlatingView.setOnTouchListener(new View.OnTouchListener() {
            private int lastAction;
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;

            // Moves the window by the finger's travel since DOWN. For example, DOWN at raw (100,
            // 300) with params (0, 100) and MOVE to (160, 350) gives (60, 150). Consuming DOWN is
            // what lets the MOVE events arrive.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        //remember the initial x and y of the zFlatingView
                        initialX = params.x;
                        initialY = params.y;
                        //get the touch location
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();

                        lastAction = event.getAction();
                        return true;

                    case MotionEvent.ACTION_MOVE:

                        //Calculate the x and y of the zFlatingView
                        params.x = initialX + (int) (event.getRawX() - initialTouchX);
                        params.y = initialY + (int) (event.getRawY() - initialTouchY);
                        mWindowManager.updateViewLayout(zFlatingView, params);
                        lastAction = event.getAction();

                        return true;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Flips and saves the shared audio flag; switching on plays one click as a preview.
     */
    public void onOfAudio() {

        zAudio = !zAudio;
        if (zAudio) {
            textAudioz.setText("Stop");
            try {
                // Releases the previous static player before creating the next, so this class
                // holds one player at a time; a null from create makes start throw into the
                // logging catch.
                if (sound != null) sound.release();
                sound = MediaPlayer.create(this, R.raw.but);

                sound.start();

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            textAudioz.setText("Star");
        }
        saveAudioStatePref(zAudio);

    }


    /**
     * Flips and saves the vibration flag; on gives a one-shot buzz (35 ms on API 26 and up, 25 ms
     * before), and off cancels any running vibration.
     */
    public void onOfVibrator() {
        zVib = !zVib;
        if (zVib) {
            zText_Vir.setText("Stop");
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                zVibrator.vibrate(VibrationEffect.createOneShot(35, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                //deprecated in API 26
                zVibrator.vibrate(25);
            }


        } else {
            zText_Vir.setText("Star");

            zVibrator.cancel();
        }
        saveVibratorStatePref(zVib);
    }

    /**
     * Per tap: raise and save the count with apply so the tap does not wait on disk, then vibrate
     * and play sound as the flags say, resetting both labels to match.
     */
    public void playC() {
        zNumpr++;
        zText.setText("" + zNumpr);

        SharedPreferences sharedPreferences = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("Namez", zNumpr);
        editor.apply();


        if (zVib) {
            zText_Vir.setText("Stop");
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                zVibrator.vibrate(VibrationEffect.createOneShot(35, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                //deprecated in API 26
                zVibrator.vibrate(25);
            }


        } else {
            zText_Vir.setText("Star");
            zVibrator.cancel();
        }
        //audio
        if (zAudio) {
            textAudioz.setText("Stop");
            try {
                if (sound != null) sound.release();
                sound = MediaPlayer.create(this, R.raw.but);

                sound.start();

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            textAudioz.setText("Star");
        }
    }

    // Save the vibration state
    private void saveVibratorStatePref(boolean iszVib) {
        // Kept in "zmyPref", apart from XLargeService's "xmyPref", so the two panels' vibration
        // settings are independent.
        SharedPreferences pref = getSharedPreferences("zmyPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("zVib", iszVib);
        editor.commit();
    }

    private boolean getVibratorStatePref() {
        SharedPreferences pref = getSharedPreferences("zmyPref", MODE_PRIVATE);
        return pref.getBoolean("zVib", false);
    }

    /**
     * Same file and key as XLargeService, so whichever panel saved last decides the sound state
     * both load on create.
     */
    private void saveAudioStatePref(boolean isSound) {
        SharedPreferences pref = getSharedPreferences("myAudio", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("Audio", isSound);
        editor.commit();
    }

    private boolean getAudioStatePref() {
        SharedPreferences pref = getSharedPreferences("myAudio", MODE_PRIVATE);
        return pref.getBoolean("Audio", false);
    }


    /**
     * Clears the display, the field and the saved "Namez" so a restart also starts from 0.
     */
    public void ResetC() {
        zText.setText("0");
        zNumpr = 0;
        SharedPreferences sharedPreferences = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("Namez", zNumpr);
        editor.apply();

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started only, never bound, so no binder is returned.
        return null;
    }


    @Override
    public void onDestroy() {
        // Removes the window and releases the static player; this service posts nothing to a
        // handler, so there is no loop to stop.
        super.onDestroy();

        if (zFlatingView != null) mWindowManager.removeView(zFlatingView);
        if (sound != null) sound.release();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY has the system recreate the service after it is killed, and onCreate then
        // restores the count, colour and toggles from preferences.
        return Service.START_STICKY;
    }


}

/*
 * Shows a draggable counter panel in an overlay window above other apps; onCreate builds it and
 * onDestroy removes it. Each tap on the play control raises a count saved in SharedPreferences
 * under "Namex". When the saved toggles are on, a tap also gives a short vibration and plays a
 * click sound through the static player. The panel also has a clock that ticks every second, a
 * cover-colour cycle whose last pick is restored on create, a light toggle, and a settings row
 * that takes the place of the count and clock while it is open. The audio flag sits in the
 * "myAudio" file that ZeroService also reads and writes, so a toggle in either panel sets the
 * other's starting state at its next create.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import java.text.SimpleDateFormat;
import java.util.Date;

public class XLargeService extends Service {

    /**
     * Shared by every instance and reassigned on each click sound; the old player is released
     * first, and the last one in onDestroy.
     */
    public static MediaPlayer sound = new MediaPlayer();
    /**
     * Built with no Looper argument during field initialisation, so it posts to the main thread,
     * where a Service is created; the clock runnable can therefore touch views directly.
     */
    final Handler handler = new Handler();


    // Start xlarge
    private WindowManager mWindowManager;
    private View xFlatingView;
    private TextView xText;
    /**
     * Both flags are loaded from preferences in onCreate, flipped by onOfAudio and onOfVibrator,
     * and read on every tap by playC.
     */
    boolean xAudio = false;
    boolean xVib = false;

    // cover_light
    private LinearLayout cover_light;
    private LinearLayout bt_light;
    /**
     * Not saved, so it is false after every create; the first tap on bt_light selects lith2 and
     * the second goes back to sbhaa3.
     */
    boolean light = false;



    /**
     * The live count; onCreate restores it from "Namex" and playC and ResetC write it back after
     * each change.
     */
    private int xNumpr = 0;
    private ImageView xPlay;
    private ImageView xReset;
    private ImageButton xClose;
    private LinearLayout xCover;
    private LinearLayout xbtnVibrator;
    // more
    private LinearLayout xColor;
    private LinearLayout xSetting;
    private ImageView xMore;
    private TextView xText_Vir, xServirclock;
    private LinearLayout onAudiox;
    private TextView textAudiox;


    boolean xPha = false;

    int xValue;
    /**
     * The next colour index, 1 to 11. It starts at 1 on every create and is not saved, so the cycle
     * restarts at the first colour even when another colour was restored.
     */
    int colorIndex = 1, coverResId;

    private Vibrator xVibrator;


    /**
     * Shared by the window add in onCreate and the drag handler; changing x or y only moves the
     * window once updateViewLayout is called with it.
     */
    WindowManager.LayoutParams params;


    public XLargeService() {
    }




    @Override
    public void onCreate() {
        super.onCreate();

        xFlatingView = LayoutInflater.from(this).inflate(R.layout.xlarge, null);
        // Before API 26 the window type is TYPE_SYSTEM_ALERT, and from API 26 on it is
        // TYPE_APPLICATION_OVERLAY, the overlay type apps use from that level; the two branches
        // differ only in this type.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            // NOT_FOCUSABLE keeps key input with the app underneath, and NOT_TOUCH_MODAL passes
            // touches outside the panel to the windows behind it.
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
            // With CENTER gravity, x and y are pixel offsets from the screen centre, so the panel
            // opens horizontally centred and 100 px below the middle.
            params.y = 100;
            mWindowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
            mWindowManager.addView(xFlatingView, params);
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
            mWindowManager.addView(xFlatingView, params);
        }

        // These lookups need the view inflated first; an id that is missing from the xlarge layout
        // gives null here and a NullPointerException at its first setter below.
        xText = xFlatingView.findViewById(R.id.xText);
        xPlay = xFlatingView.findViewById(R.id.xPlay);
        xReset = xFlatingView.findViewById(R.id.xReset);
        xClose = xFlatingView.findViewById(R.id.xClose);
        xCover = xFlatingView.findViewById(R.id.xCover);
        xbtnVibrator = xFlatingView.findViewById(R.id.xbtnVibrator);
        xColor = xFlatingView.findViewById(R.id.xColor);
        xSetting = xFlatingView.findViewById(R.id.xSetting);
        xMore = xFlatingView.findViewById(R.id.xMore);
        xText_Vir = xFlatingView.findViewById(R.id.xText_Vir);
        bt_light = xFlatingView.findViewById(R.id.bt_light);
        cover_light = xFlatingView.findViewById(R.id.cover_light);
        xServirclock = xFlatingView.findViewById(R.id.xServirclock);
        onAudiox = xFlatingView.findViewById(R.id.onAudiox);
        textAudiox = xFlatingView.findViewById(R.id.textAudiox);


        // Formats with "hh", a 12-hour clock with no AM/PM marker, so 14:05:09 shows as 02:05:09.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // current time, refreshed every second
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm:ss");
                String format = simpleDateFormat.format(new Date());
                xServirclock.setText(format);

                // Re-posts itself each second until onDestroy removes it.
                handler.postDelayed(this, 1000);
            }
        };
        // The first tick comes after 10 ms so the clock fills in almost at once; after that the
        // runnable keeps the one-second rhythm itself.
        handler.postDelayed(runnable, 10);
        // vibrator
        xVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        // With no saved count, getInt returns 0, so a first run shows "0".
        SharedPreferences sharedPreferences = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        xNumpr = sharedPreferences.getInt("Namex", 0);
        xText.setText("" + xNumpr);
        Typeface typeface = ResourcesCompat.getFont(this, R.font.ms);
        xText.setTypeface(typeface);


        xbtnVibrator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOfVibrator();
            }
        });

        // Colore Start Func
        try {
            // If no colour was saved, the default comes from xValue, which nothing assigns; any
            // exception from loading the drawable is swallowed, and the layout's own background
            // stays.
            SharedPreferences sharedPreferences2 = getSharedPreferences("xX", MODE_PRIVATE);
            coverResId = sharedPreferences2.getInt("key", xValue);
            xCover.setBackground(getApplicationContext().getResources().getDrawable(coverResId));
        } catch (Exception e) {
        }

        xColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // colorIndex goes 1 to 11, one colour each; the click that finds 12 wraps it to 1
                // first. For example, the 12th click after create shows x_black again and leaves
                // colorIndex at 2.
                if (colorIndex == 12) {
                    colorIndex = 1;
                }
                int myColor = 0;
                if (colorIndex == 1) {
                    myColor = R.drawable.x_black;
                }
                if (colorIndex == 2) {
                    myColor = R.drawable.x_blue;
                }
                if (colorIndex == 3) {
                    myColor = R.drawable.x_brouwn;
                }
                if (colorIndex == 4) {
                    myColor = R.drawable.x_green;
                }
                if (colorIndex == 5) {
                    myColor = R.drawable.x_orange;
                }
                if (colorIndex == 6) {
                    myColor = R.drawable.x_pink;
                }
                if (colorIndex == 7) {
                    myColor = R.drawable.x_purple;
                }
                if (colorIndex == 8) {
                    myColor = R.drawable.x_red;
                }
                if (colorIndex == 9) {
                    myColor = R.drawable.x_whit;
                }
                if (colorIndex == 10) {
                    myColor = R.drawable.x_yelow;
                }
                if (colorIndex == 11) {
                    myColor = R.drawable.x_zhr;
                }


                // Shows the picked drawable, then stores its resource id under "key" with a
                // synchronous commit, so the next create restores this exact colour.
                xCover.setBackground(getResources().getDrawable(myColor));
                colorIndex++;
                SharedPreferences.Editor editor = getSharedPreferences("xX", MODE_PRIVATE).edit();
                editor.putInt("key", myColor);
                editor.commit();
            }
        });
        xMore.setBackground(getResources().getDrawable(R.drawable.more_show));
        xMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows either the settings row or the count and clock, never both; the icon shows
                // more_hide while the settings row is open.
                if (xSetting.getVisibility() == View.VISIBLE) {
                    xSetting.setVisibility(View.GONE);
                    xServirclock.setVisibility(View.VISIBLE);
                    xText.setVisibility(View.VISIBLE);

                    xMore.setBackground(getResources().getDrawable(R.drawable.more_show));
                } else {
                    xSetting.setVisibility(View.VISIBLE);
                    xServirclock.setVisibility(View.GONE);
                    xText.setVisibility(View.GONE);
                    xMore.setBackground(getResources().getDrawable(R.drawable.more_hide));

                }
            }
        });


        // Counts first, then closes the settings row so the new count is on screen.
        xPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playC();
                xSetting.setVisibility(View.GONE);
                xServirclock.setVisibility(View.VISIBLE);
                xText.setVisibility(View.VISIBLE);
            }
        });

        ///// XVib
        xVib = getVibratorStatePref();
        // xVib was just restored, but the "Stop"/"Star" labels are only set when a toggle or a tap
        // runs.
        onAudiox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOfAudio();
            }
        });


        //// onoff
        xAudio = getAudioStatePref();
        // Flips light and picks the matching background each time; the state lives only in memory.
        bt_light.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                light = !light;
                if (light) {
                    cover_light.setBackgroundResource(R.drawable.lith2);
                } else {
                    cover_light.setBackgroundResource(R.drawable.sbhaa3);
                }
            }
        });

        // Reset
        xReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zeroes and saves the count, then closes the settings row like a play tap does.
                ResetC();
                xSetting.setVisibility(View.GONE);
                xServirclock.setVisibility(View.VISIBLE);
                xText.setVisibility(View.VISIBLE);

            }
        });

        // Close
        xClose.setOnClickListener(new View.OnClickListener() {
            // stopSelf leads to onDestroy, which takes the overlay off the screen, so nothing else
            // is needed here.
            @Override
            public void onClick(View v) {
                //Close the service and remove the fab view from the xFlatingView


                stopSelf();
            }
        });

        // Move
        xFlatingView.setOnTouchListener(new View.OnTouchListener() {
            private int lastAction;
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;

            // Drags by the finger's offset. For example, DOWN at raw (200, 500) with params (0,
            // 100) and MOVE to (230, 480) gives params (30, 80). Raw coordinates are used because
            // the window moves under the finger.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        //remember the initial x and y of the xFlatingView
                        initialX = params.x;
                        initialY = params.y;
                        //get the touch location
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();

                        lastAction = event.getAction();
                        // Returning true on DOWN claims the gesture; without it, the MOVE events
                        // would not reach this listener.
                        return true;

                    case MotionEvent.ACTION_MOVE:

                        //Calculate the x and y of the xFlatingView
                        params.x = initialX + (int) (event.getRawX() - initialTouchX);
                        params.y = initialY + (int) (event.getRawY() - initialTouchY);
                        mWindowManager.updateViewLayout(xFlatingView, params);
                        lastAction = event.getAction();

                        return true;
                    default:
                        break;
                }
                // UP and any other action are left unhandled, so a tap without movement can still
                // reach the child views' own click listeners.
                return false;
            }
        });
    }


    /**
     * Flips the audio flag and saves it; turning sound on plays one click as a preview, and
     * turning it off only changes the label.
     */
    public void onOfAudio() {

        xAudio = !xAudio;
        if (xAudio) {
            textAudiox.setText("Stop");
            try {
                // The static player is released before being replaced, so only one is held at a
                // time across all instances of this class.
                if (sound != null) sound.release();
                // MediaPlayer.create returns null when it cannot build a player; start then
                // throws, and the catch below only logs it.
                sound = MediaPlayer.create(this, R.raw.but);

                sound.start();

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            textAudiox.setText("Star");
        }
        saveAudioStatePref(xAudio);

    }


    /**
     * Flips and saves the vibration flag; turning it on gives a 50 ms preview, and turning it off
     * cancels any vibration still running.
     */
    public void onOfVibrator() {
        xVib = !xVib;
        if (xVib) {
            xText_Vir.setText("Stop");
            // VibrationEffect only exists from API 26, so older devices use the millisecond
            // overload instead.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                xVibrator.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                //deprecated in API 26
                xVibrator.vibrate(50);
            }


        } else {
            xText_Vir.setText("Star");

            xVibrator.cancel();
        }
        saveVibratorStatePref(xVib);
    }

    /**
     * The per-tap path: raise the count, save it, then vibrate and play sound according to the two
     * flags. It also refreshes both toggle labels, so they match the flags after the first tap.
     */
    public void playC() {
        xNumpr++;
        xText.setText("" + xNumpr);

        SharedPreferences sharedPreferences = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("Namex", xNumpr);
        // apply saves in the background so a tap never waits on disk, while the toggle savers
        // below use a blocking commit.
        editor.apply();


        if (xVib) {
            xText_Vir.setText("Stop");
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                xVibrator.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                //deprecated in API 26
                xVibrator.vibrate(50);
            }


        } else {
            xText_Vir.setText("Star");
            xVibrator.cancel();
        }
        //audio
        if (xAudio) {
            textAudiox.setText("Stop");
            try {
                if (sound != null) sound.release();
                sound = MediaPlayer.create(this, R.raw.but);

                sound.start();

            } catch (Exception e) {
                e.printStackTrace();
            }


        } else {
            textAudiox.setText("Star");
        }
    }

    // Save the vibration state
    private void saveVibratorStatePref(boolean isxVib) {
        // This file ("xmyPref") is separate from ZeroService's "zmyPref", so each panel keeps its
        // own vibration setting.
        SharedPreferences pref = getSharedPreferences("xmyPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("xVib", isxVib);
        editor.commit();
    }

    private boolean getVibratorStatePref() {
        SharedPreferences pref = getSharedPreferences("xmyPref", MODE_PRIVATE);
        return pref.getBoolean("xVib", false);
    }


    private void saveAudioStatePref(boolean isxSound) {
        // "myAudio"/"Audio" is the same file and key that ZeroService uses, so the last panel to
        // toggle sound sets both panels' saved state.
        SharedPreferences pref = getSharedPreferences("myAudio", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("Audio", isxSound);
        editor.commit();
    }

    private boolean getAudioStatePref() {
        SharedPreferences pref = getSharedPreferences("myAudio", MODE_PRIVATE);
        return pref.getBoolean("Audio", false);
    }


    /**
     * Clears the shown text, the field and the saved "Namex" together, so a restart also begins at
     * 0.
     */
    public void ResetC() {
        xText.setText("0");
        xNumpr = 0;
        SharedPreferences sharedPreferences = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("Namex", xNumpr);
        editor.apply();

    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so it returns no binder.
        return null;
    }

    @Override
    public void onDestroy() {
        // Takes down everything onCreate set up: the overlay window, the clock loop and the sound
        // player.
        super.onDestroy();

        if (xFlatingView != null) mWindowManager.removeView(xFlatingView);
        // Passing null drops every pending post on this handler, which stops the clock from
        // re-posting itself after the view is gone.
        handler.removeCallbacksAndMessages(null);
        if (sound != null) sound.release();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if it is killed; onCreate then
        // rebuilds the panel from the saved count, colour and toggles.
        return Service.START_STICKY;
    }
}

/*
 * Runs a floating counter as an overlay window from a foreground service. onCreate inflates the
 * layout once, and onStartCommand sets the window parameters, adds the view, reloads state and
 * wires the buttons, which count, reset, cycle backgrounds, toggle a light cover or close the
 * overlay. The counts and toggles live in fields that ViewInit loads from SharedPreferences and
 * updateUI saves after each change. The display methods also update Fragment2's static views
 * whenever Fragment2.fragment2 is set. Each count change posts the ongoing notification again
 * through startForeground, and a clock label is refreshed every second until onDestroy.
 */
package com.valsavan.almusabahapro;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.res.ResourcesCompat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MyService_2 extends Service {

    /**
     * Serves as the notification channel id; showNotification passes the same text again as the
     * channel's visible name.
     */
    private static final String NOTIFICATION_CHANNEL_Msbaha = "اشعارات المسبحة";
    /**
     * A fixed id, so each showNotification call replaces the single ongoing notification instead
     * of adding another.
     */
    private static final int NOTIFICATION_Msbaha = 1;
    private TextView Number_Service2, Clock_Service2;
    private ImageView Play_Service2;
    private ImageButton Rest_Service2, Light_Service2;
    private LinearLayout Cover_Service2, Close_Service2, Color_Service2, cover_Light_Service2;
    private RelativeLayout Musbha_Service2;

    private View mFloatView;
    private WindowManager mWindowManager;
    /**
     * Static, so it is shared by every instance and readable from other classes; show and dismiss
     * flip it before posting their window work, so the view is never added twice or removed twice.
     */
    public static boolean mIsFloatViewShowing;
    /**
     * Created once and reused on later starts, so the x and y offsets built up by dragging survive
     * another onStartCommand; with CENTER gravity they are offsets from the screen centre.
     */
    private WindowManager.LayoutParams mFloatViewLayoutParams;
    /**
     * Raw screen coordinates of the latest touch event, used to get the delta for each move.
     */
    private int mFloatViewLastX, mFloatViewLastY;
    /**
     * Raw coordinates at ACTION_DOWN; their distance from the last point decides whether the
     * gesture has become a drag.
     */
    private int mFloatViewFirstX, mFloatViewFirstY;
    /**
     * True while a move has dragged the window, which makes onTouch return true and consume the
     * event.
     */
    private boolean mFloatViewTouchConsumedByMove = false;

    /**
     * Counts and toggles go to this file; the background index is kept in a separate file named by
     * IMAGI_KEY.
     */
    private static final String PREFS_NAME = "MyService_PREFS_2";
    private static final String LIGHT_KEY = "MyService_LIGHT_2";
    private static final String VIBRATION_KEY = "MyService_VIBRATION_2";
    private static final String SOUND_KEY = "MyService_SOUND_2";
    private static final String VALUE_KEY = "MyService_VALUE_2";
    /**
     * Holds the running total, which resetValue leaves untouched.
     */
    private static final String VALUE_All = "MyService_All_2";
    private static final String IMAGI_KEY = "MyService_IMABE_2";

    private SharedPreferences sharedPreferences;

    private Vibrator vibrator;
    private AudioManager audioManager;
    private SoundPool soundPool;
    private final Handler handler = new Handler();
    private int clickSoundId;

    /**
     * currentValue is the count that can be reset, and currentAll is the total that only grows.
     */
    private int currentValue = 0;
    private int currentAll = 0;
    private boolean isVibrationEnabled = true;
    private boolean isSoundEnabled = true;
    private boolean isLightEnabled = true;

    /**
     * Index into bgIds; nextImage wraps it with a modulo and changeImages saves it.
     */
    private int currentImageIndex = 0;
    /**
     * Backgrounds cycled by the colour button; the order of this array, not the resource names,
     * sets the sequence.
     */
    private int[] bgIds = {
            R.drawable.sbha_2_1,
            R.drawable.sbha_2_2,
            R.drawable.sbha_2_7,
            R.drawable.sbha_2_3,
            R.drawable.sbha_2_4,
            R.drawable.sbha_2_6,
            R.drawable.sbha_2_5,
            R.drawable.sbha_2_8,
            R.drawable.sbha_2_red2
    };

    /**
     * Returns the same LocalBinder each time; binding alone does not show the overlay, only
     * onStartCommand does.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private final IBinder binder = new LocalBinder();

    /**
     * Lets clients in the same process get the service object and call its public methods
     * directly.
     */
    public class LocalBinder extends Binder {
        MyService_2 getService() {

            return MyService_2.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Inflated without a parent; the layout parameters are supplied later, when showFloatView
        // adds the view to the window.
        mFloatView = LayoutInflater.from(this).inflate(R.layout.msbaha_2, null);

        // Runs here so the views and the state exist before the first start; onStartCommand calls
        // it again.
        ViewInit();
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed; the intent argument
     * is never read, so a null restart intent does no harm.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        mFloatView.setOnClickListener(mFloatViewOnClickListener);
        mFloatView.setOnTouchListener(mFloatViewOnTouchListener);
        if (mFloatViewLayoutParams == null) mFloatViewLayoutParams = new WindowManager.LayoutParams();
        mFloatViewLayoutParams.format = PixelFormat.TRANSLUCENT;
        // Not focusable, so key input stays with the app underneath; NO_LIMITS lets the window be
        // dragged partly off screen.
        mFloatViewLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;

        // showFloatView overwrites this type before adding the view, and below API 26 it picks
        // TYPE_PHONE rather than TYPE_TOAST.
        mFloatViewLayoutParams.type = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_TOAST;
        mFloatViewLayoutParams.gravity = Gravity.CENTER;
        mFloatViewLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mFloatViewLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // The add is posted to the main looper, so it runs after this method returns; ViewInit
        // then reloads the state and restarts the clock.
        showFloatView();
        ViewInit();

        // The bead image counts, the reset button clears the current count, the light button swaps
        // the cover, the colour area cycles backgrounds and the close area removes the overlay.
        Play_Service2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                increasePlay();
            }
        });

        Rest_Service2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetValue();
            }
        });

        Light_Service2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleLight();
            }
        });

        Color_Service2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextImage();
            }
        });

        Close_Service2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissFloatView();
            }
        });


        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Stops the clock loop and frees the SoundPool; the overlay window itself is removed only
        // by dismissFloatView.
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        soundPool.release();
    }

    public void toggleLight() {
        // Goes through updateUI, so the new state is shown on both views and saved at once.
        isLightEnabled = !isLightEnabled;
        updateUI();
    }

    /**
     * Needs mFloatView from onCreate. It rebuilds the sound pool, releasing any earlier one, and
     * reloads every count and toggle from preferences, overwriting the values in memory; updateUI
     * then writes them straight back.
     */
    private void ViewInit() {
        Number_Service2 = mFloatView.findViewById(R.id.Number_Service2);
        Clock_Service2 = mFloatView.findViewById(R.id.Clock_Service2);
        Play_Service2 = mFloatView.findViewById(R.id.Play_Service2);
        Rest_Service2 = mFloatView.findViewById(R.id.Rest_Service2);
        Cover_Service2 = mFloatView.findViewById(R.id.Cover_Service2);
        Close_Service2 = mFloatView.findViewById(R.id.Close_Service2);
        Color_Service2 = mFloatView.findViewById(R.id.Color_Service2);
        Musbha_Service2 = mFloatView.findViewById(R.id.Musbha_Service2);
        Light_Service2 = mFloatView.findViewById(R.id.Light_Service2);
        cover_Light_Service2 = mFloatView.findViewById(R.id.cover_Light_Service2);

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (soundPool != null) soundPool.release();
        soundPool = createSoundPool();
        // SoundPool.load works asynchronously, so a tap made before loading ends may play no
        // sound.
        clickSoundId = loadClickSound();

        sharedPreferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        Typeface typeface_MS = ResourcesCompat.getFont(this, R.font.ms);
        Number_Service2.setTypeface(typeface_MS);

        currentValue = sharedPreferences.getInt(VALUE_KEY, 0);
        currentAll = sharedPreferences.getInt(VALUE_All, 0);
        isVibrationEnabled = sharedPreferences.getBoolean(VIBRATION_KEY, true);
        isLightEnabled = sharedPreferences.getBoolean(LIGHT_KEY, true);
        isSoundEnabled = sharedPreferences.getBoolean(SOUND_KEY, true);

        updateUI();

        SharedPreferences preferences = getSharedPreferences(IMAGI_KEY, Context.MODE_PRIVATE);
        // The background index is read from its own preference file; changeImages applies it and
        // saves it again.
        currentImageIndex = preferences.getInt("currentImageIndex_2", 0);
        changeImages();

        // Does work only while Fragment2 is present.
        updateMediaData();

        // The Handler uses the main looper. Each ViewInit replaces the running clock loop, and
        // onDestroy removes it.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Date date = new Date();
                // A 12-hour pattern with an English locale keeps the digits Latin whatever the
                // device language is; the first tick comes after 10 ms, and each run then
                // schedules itself 1000 ms later.
                SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm:ss", Locale.ENGLISH);
                String time = dateFormat.format(date);
                Clock_Service2.setText(time);
                handler.postDelayed(this, 1000);
            }
        }, 10);

    }

    /**
     * Does nothing unless the overlay is showing. It clears the static flag at once, posts the
     * window removal to the main looper, stops the service and broadcasts the close action to
     * CloseReceiver.
     */
    public void dismissFloatView() {
        if (MyService_2.mIsFloatViewShowing) {
            MyService_2.mIsFloatViewShowing = false;
            new Handler(Looper.getMainLooper())
                    .post(new Runnable() {
                        @Override
                        public void run() {
                            if (mWindowManager != null) {
                                mWindowManager.removeViewImmediate(mFloatView);
                            }
                        }
                    });
            // stopSelf leads to onDestroy, which stops the clock and releases the sound pool.
            stopSelf();
            Intent intent = new Intent(this, CloseReceiver.class);
            intent.setAction("close_noti_musbaha");
            sendBroadcast(intent);
        }
    }

    /**
     * Marks the overlay as shown right away, then on the main looper adds the view and posts the
     * ongoing notification with the current count, which also puts the service in the foreground.
     */
    public void showFloatView() {
        if (!mIsFloatViewShowing) {
            mIsFloatViewShowing = true;
            new Handler(Looper.getMainLooper())
                    .post(new Runnable() {
                        @Override
                        public void run() {
                            mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
                            if (mWindowManager != null) {
                                WindowManager.LayoutParams layoutParams = mFloatViewLayoutParams;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                                } else {
                                    layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                                }
                                mWindowManager.addView(mFloatView, layoutParams);
                                showNotification("المسبحة الثانية", currentValue, R.drawable.ison_m_2);
                            }
                        }
                    });
        }
    }

    /**
     * Its click does nothing, but setting a listener makes the root view clickable.
     */
    private View.OnClickListener mFloatViewOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    public void toggleSound() {
        // Goes through updateUI, so the flag is shown and saved at once.
        isSoundEnabled = !isSoundEnabled;
        updateUI();
    }

    public void toggleVibration() {
        isVibrationEnabled = !isVibrationEnabled;
        updateUI();
    }

    /**
     * Each tap raises both counts, posts the notification again with the new count, refreshes and
     * saves the state, then plays the click and, when enabled, a 75 ms vibration.
     */
    public void increasePlay() {
        currentValue++;
        currentAll++;
        showNotification("المسبحة الثانية", currentValue, R.drawable.ison_m_2);
        updateUI();
        playClickSound();
        if (isVibrationEnabled) {
            vibrator.vibrate(75);
        }
    }

    /**
     * Allows one stream at a time, so fast taps do not pile up overlapping clicks.
     */
    private SoundPool createSoundPool() {
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        return new SoundPool.Builder()
                .setMaxStreams(1)
                .setAudioAttributes(audioAttributes)
                .build();
    }

    private int loadClickSound() {
        return soundPool.load(this, R.raw.but, 1);
    }

    private void playClickSound() {
        if (isSoundEnabled) {
            // Plays at full left and right volume, priority 1, with no loop and at normal rate.
            soundPool.play(clickSoundId, 1, 1, 1, 0, 1);
        }
    }

    /**
     * Every change of a toggle or count passes through here, so the shown values and the saved
     * ones stay the same.
     */
    private void updateUI() {
        updateValueTextView();
        updateButtonsState();
        savePreferences();
    }

    public void updateValueTextView() {

        // The overlay shows only the current count, while the fragment gets both the current count
        // and the total; the fragment's static views are touched only while Fragment2.fragment2 is
        // non-null.
        Number_Service2.setText(String.valueOf(currentValue));
        if (Fragment2.fragment2 != null) {
            Fragment2.Number_Fragment2.setText(String.valueOf(currentValue));
            Fragment2.NumberAll_Fragment2.setText(String.valueOf(currentAll));
        }
    }

    private void updateButtonsState() {
        // Picks sbhaa3 when the light is on and lith2 when it is off; the fragment gets the same
        // choice plus the vibration and sound icons.
        cover_Light_Service2.setBackgroundResource(isLightEnabled ? R.drawable.sbhaa3 : R.drawable.lith2);

        if (Fragment2.fragment2 != null) {
            Fragment2.Vibration_Fragment2.setImageResource(isVibrationEnabled ? R.drawable.ic_vibration : R.drawable.ic_vibration_off);
            Fragment2.Sound_Fragment2.setImageResource(isSoundEnabled ? R.drawable.ic_volume_up : R.drawable.ic_volume_off);
            Fragment2.cover_Light_Fragment2.setBackgroundResource(isLightEnabled ? R.drawable.sbhaa3 : R.drawable.lith2);
        }
    }

    private void savePreferences() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(VALUE_KEY, currentValue);
        editor.putInt(VALUE_All, currentAll);
        editor.putBoolean(VIBRATION_KEY, isVibrationEnabled);
        editor.putBoolean(LIGHT_KEY, isLightEnabled);
        editor.putBoolean(SOUND_KEY, isSoundEnabled);
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        editor.apply();
    }

    /**
     * Clears only the current count and saves only VALUE_KEY; the total and the toggles stay, so
     * the button states are not refreshed.
     */
    public void resetValue() {
        currentValue = 0;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(VALUE_KEY, currentValue);
        editor.apply();
        showNotification("المسبحة الثانية", currentValue, R.drawable.ison_m_2);
        updateValueTextView();
    }

    public void nextImage() {
        // With 9 backgrounds, index 8 gives (8+1)%9 = 0, back to the first one.
        currentImageIndex = (currentImageIndex + 1) % bgIds.length;
        changeImages();
    }

    public void changeImages() {
        // Loads the drawable once for each view, so the overlay and the fragment do not share one
        // Drawable object; the index is then saved.
        int resourceId = bgIds[currentImageIndex];
        Drawable newBackground = getResources().getDrawable(resourceId);
        Cover_Service2.setBackground(newBackground);

        if (Fragment2.fragment2 != null) {
            Fragment2.Cover_Fragment2.setBackground(getResources().getDrawable(resourceId));
        }
        SharedPreferences sharedPreferences = getSharedPreferences(IMAGI_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("currentImageIndex_2", currentImageIndex);
        editor.apply();
    }

    public void updateMediaData() {
        // Brings the fragment in line with the overlay: background, counts and icons, then the
        // size and alpha bars, given both containers and a separate key for each bar.
        if (Fragment2.fragment2 != null) {
            changeImages();
            updateValueTextView();
            updateButtonsState();

            // Update SeekBar
            SeekBarSize.setupSeekBar(this, Fragment2.SeekBar_Fragment2, Musbha_Service2, Fragment2.Musbha_Fragment2, "seekBar2");
            SeekBarAlpha.setupAlphaSeekBar(this, Fragment2.SeekBar_Alpha2, Musbha_Service2, Fragment2.Musbha_Fragment2, "alphaSeekBar2");
        }
    }

    //---------notification

    private void showNotification(String title, int number, int icon) {
        // Builds a low-importance, ongoing notification that opens ActivityHome; startForeground
        // with the fixed id replaces the previous one. Creating a channel with an existing id does
        // not add a second channel.
        String channelId = NOTIFICATION_CHANNEL_Msbaha;
        String channelName = "اشعارات المسبحة";
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        Intent intent = new Intent(this, ActivityHome.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // CLEAR_TOP with SINGLE_TOP reuses a running ActivityHome; FLAG_CANCEL_CURRENT replaces
        // any earlier PendingIntent, and FLAG_IMMUTABLE is required on API 31 and above.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification notification = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText("عدد التسبيحات (" + number + ")")
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .build();
        startForeground(NOTIFICATION_Msbaha, notification);
    }

    //---------touch

    private View.OnTouchListener mFloatViewOnTouchListener = new View.OnTouchListener() {
        // Moves the window by the finger's delta for each event once the gesture has gone 5 px
        // from the down point. The offset is computed before the switch, so it uses the previous
        // event's position. Example: down at (100,200); a move to (103,200) sees offset 0, a move
        // to (108,200) sees offset 3, and a move to (112,200) sees offset 8, shifting x by 4.
        // Moves with more than one pointer do not drag.
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            WindowManager.LayoutParams oldLayoutParams = mFloatViewLayoutParams;
            int offsetX = mFloatViewLastX - mFloatViewFirstX;
            int offsetY = mFloatViewLastY - mFloatViewFirstY;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mFloatViewLastX = (int) event.getRawX();
                    mFloatViewLastY = (int) event.getRawY();
                    mFloatViewFirstX = mFloatViewLastX;
                    mFloatViewFirstY = mFloatViewLastY;
                    break;
                case MotionEvent.ACTION_MOVE:
                    int currentX = (int) event.getRawX();
                    int currentY = (int) event.getRawY();
                    int touchSlop = 5;
                    int dx = currentX - mFloatViewLastX;
                    int dy = currentY - mFloatViewLastY;
                    mFloatViewLastX = (int) event.getRawX();
                    mFloatViewLastY = (int) event.getRawY();
                    // Drag only with a single pointer once the touch has moved past the slop
                    if (Math.abs(offsetX) < touchSlop && Math.abs(offsetY) < touchSlop) {
                        mFloatViewTouchConsumedByMove = false;
                    } else if (event.getPointerCount() == 1) {
                        oldLayoutParams.x += dx;
                        oldLayoutParams.y += dy;
                        mFloatViewTouchConsumedByMove = true;
                        if (mWindowManager != null) {
                            mWindowManager.updateViewLayout(mFloatView, oldLayoutParams);
                        }
                    } else {
                        mFloatViewTouchConsumedByMove = false;
                    }
                    break;
            }

            // The event is consumed only after a move has dragged the window, so taps and small
            // movements reach the view's normal handling.
            if (mFloatViewTouchConsumedByMove) {
                return true;
            }
            return false;
        }
    };

}

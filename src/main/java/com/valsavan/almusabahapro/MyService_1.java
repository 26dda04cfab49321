/*
 * Runs a draggable counter overlay drawn above other apps, kept alive as a foreground service
 * whose ongoing notification shows the current count. onCreate inflates the layout, and ViewInit
 * binds its views and reloads the count, the total, the sound and vibration switches and the color
 * index from preferences. onStartCommand sets the window parameters, adds the overlay and wires
 * the tap, reset and close buttons. Each change goes through updateUI, which refreshes the
 * overlay, mirrors values into Fragment1's static views only while Fragment1.fragment1 is set, and
 * saves to preferences. Bound callers reach this same instance through LocalBinder to toggle
 * switches, cycle colors or refresh the fragment.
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

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.res.ResourcesCompat;

public class MyService_1 extends Service {

    /**
     * Static, so it is shared across the process; it flips before the posted add or remove runs,
     * which keeps a second call made before the post executes from adding the view twice.
     */
    public static boolean mIsFloatViewShowing;
    /**
     * Raw screen coordinates of the touch-down point (First) and of the last handled event (Last);
     * the touch listener measures drag distance from them.
     */
    private int mFloatViewFirstX, mFloatViewFirstY, mFloatViewLastX, mFloatViewLastY;
    private View mFloatView;
    private WindowManager.LayoutParams mFloatViewLayoutParams;
    private WindowManager mWindowManager;
    /**
     * Return value of the touch listener; only move events change it, so down and up events return
     * whatever the previous move decided.
     */
    private boolean mFloatViewTouchConsumedByMove = false;
    private Vibrator vibrator;
    private TextView Number_Service1;
    private SharedPreferences sharedPreferences;
    private ImageView Play_Service1, Close_Service1;
    private ImageButton Rest_Service1;
    /**
     * Count since the last reset; currentAll is the running total, which resetValue leaves
     * unchanged.
     */
    private int currentValue = 0;
    private int currentAll = 0;
    private LinearLayout Cover_Service1;
    private RelativeLayout Musbha_Service1;
    private AudioManager audioManager;
    private boolean isVibrationEnabled = true;
    private boolean isSoundEnabled = true;
    private SoundPool soundPool;
    private int clickSoundId;
    /**
     * Used as both the channel id and its visible name.
     */
    private static final String NOTIFICATION_CHANNEL_Msbaha = "اشعارات المسبحة";
    private static final String PREFS_NAME = "MyService_PREFS_1";
    private static final String VALUE_KEY = "MyService_VALUE_1";
    private static final String VALUE_All = "MyService_All_1";
    private static final String VIBRATION_KEY = "MyService_VIBRATION_1";
    private static final String SOUND_KEY = "MyService_SOUND_1";
    /**
     * Every startForeground call reuses this id, so each new notification replaces the previous
     * one.
     */
    private static final int NOTIFICATION_Msbaha = 1;
    /**
     * Used as the name of a second preferences file that holds only the color index.
     */
    private static final String IMAGI_KEY = "MyService_IMABE_1";
    private int currentImageIndex = 0;
    /**
     * Background drawables; the same index also picks the button drawable in bgBtnIds, so both
     * arrays must keep equal length and matching order.
     */
    private int[] bgIds = new int[]{R.drawable.gold_puple, R.drawable.gold_pink,
            R.drawable.gold_blue, R.drawable.gold_yelow, R.drawable.gold_red,
            R.drawable.gold_bne, R.drawable.gold_green, R.drawable.gold_smaa};
    private int[] bgBtnIds = new int[]{R.drawable.gold_puple_btn, R.drawable.gold_pink_btn,
            R.drawable.gold_blue_btn, R.drawable.gold_yelow_btn, R.drawable.gold_red_btn,
            R.drawable.gold_bne_btn, R.drawable.gold_green_btn, R.drawable.gold_smaa_btn};

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Returned from onBind so callers in the same process can call the service's public methods
     * directly.
     */
    private final IBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {
        MyService_1 getService() {
            return MyService_1.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Inflated with no parent, so the real size and position come from the window parameters
        // set in onStartCommand.
        mFloatView = LayoutInflater.from(this).inflate(R.layout.msbaha_1, null);
        ViewInit();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mFloatView.setOnClickListener(mFloatViewOnClickListener);
        mFloatView.setOnTouchListener(mFloatViewOnTouchListener);

        // Created once and reused, so the x and y drag offsets survive repeated start commands.
        if (mFloatViewLayoutParams == null) mFloatViewLayoutParams = new WindowManager.LayoutParams();
        mFloatViewLayoutParams.format = PixelFormat.TRANSLUCENT;

        // NOT_FOCUSABLE lets key input keep going to the app underneath; NO_LIMITS lets the
        // overlay be dragged partly off screen.
        mFloatViewLayoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mFloatViewLayoutParams.type = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ?
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_TOAST;
        // With centered gravity, layoutParams.x and y are offsets from the screen center, which is
        // why the touch listener simply adds deltas to them.
        mFloatViewLayoutParams.gravity = Gravity.CENTER;
        mFloatViewLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mFloatViewLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // The add is posted to the main looper, so it runs after the rest of this method.
        showFloatView();
        // Each start re-reads the stored count, switches and color index from preferences and
        // builds a new SoundPool in place of the released one.
        ViewInit();
        Play_Service1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                increasePlay();
            }
        });
        Rest_Service1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetValue();
            }
        });
        Close_Service1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissFloatView();
            }
        });
        // The system recreates the service after killing it; the intent may then be null, and it
        // is not read here.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Reached after stopSelf in dismissFloatView; the pool rebuilt by the latest ViewInit call
        // is the one released.
        soundPool.release();
    }

    private void ViewInit() {
        Number_Service1 = mFloatView.findViewById(R.id.Number_Service1);
        Play_Service1 = mFloatView.findViewById(R.id.Play_Service1);
        Rest_Service1 = mFloatView.findViewById(R.id.Rest_Service1);
        Cover_Service1 = mFloatView.findViewById(R.id.Cover_Service1);
        Close_Service1 = mFloatView.findViewById(R.id.Close_Service1);
        Musbha_Service1 = mFloatView.findViewById(R.id.Musbha_Service1);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Each call to ViewInit builds a new pool, so the old one is freed first.
        if (soundPool != null) soundPool.release();
        soundPool = createSoundPool();
        clickSoundId = loadClickSound();
        sharedPreferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        Typeface typeface = ResourcesCompat.getFont(this, R.font.ms);
        Number_Service1.setTypeface(typeface);
        // Defaults apply on first run: count and total 0, sound and vibration on.
        currentValue = sharedPreferences.getInt(VALUE_KEY, 0);
        currentAll = sharedPreferences.getInt(VALUE_All, 0);
        isVibrationEnabled = sharedPreferences.getBoolean(VIBRATION_KEY, true);
        isSoundEnabled = sharedPreferences.getBoolean(SOUND_KEY, true);
        // updateUI also writes the values just read back into preferences.
        updateUI();
        // This local shadows the field and reads the separate color-index file, not PREFS_NAME.
        SharedPreferences sharedPreferences = getSharedPreferences(IMAGI_KEY, MODE_PRIVATE);
        currentImageIndex = sharedPreferences.getInt("currentImageIndex_1", 0);
        changeImages();
        updateMediaData();
    }

    public void dismissFloatView() {
        try {
            if (mIsFloatViewShowing) {
                mIsFloatViewShowing = false;
                // Removal is posted to the main thread, the same thread showFloatView uses for the
                // add.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (mWindowManager != null) {
                            mWindowManager.removeView(mFloatView);
                        }
                    }
                });
            }
            // Stops the service and broadcasts the close action whether or not the overlay was
            // showing.
            stopSelf();
            Intent closeIntent = new Intent(this, CloseReceiver.class);
            closeIntent.setAction("close_noti_musbaha");
            sendBroadcast(closeIntent);
        } catch (Exception e) {
        }
    }

    public void showFloatView() {
        if (!mIsFloatViewShowing) {
            mIsFloatViewShowing = true;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                    if (mWindowManager != null) {
                        WindowManager.LayoutParams layoutParams = mFloatViewLayoutParams;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // Overrides the type set in onStartCommand; below Android O the window
                            // is added as TYPE_PHONE, not TYPE_TOAST.
                            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                        } else {
                            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                        }
                        mWindowManager.addView(mFloatView, layoutParams);
                        // The first foreground notification is posted only after the view has been
                        // added.
                        showNotification("المسبحة الأولى", currentValue, R.drawable.ison_m_1);
                    }
                }
            });
        }
    }

    /**
     * Does nothing itself, but is attached so the view is clickable and receives touch events.
     */
    private View.OnClickListener mFloatViewOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        }
    };

    private View.OnTouchListener mFloatViewOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            final WindowManager.LayoutParams layoutParams = mFloatViewLayoutParams;
            // Computed from the fields before this event updates them, so the threshold sees the
            // distance as of the previous event.
            final int totalDeltaX = mFloatViewLastX - mFloatViewFirstX;
            final int totalDeltaY = mFloatViewLastY - mFloatViewFirstY;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mFloatViewLastX = (int) event.getRawX();
                    mFloatViewLastY = (int) event.getRawY();
                    mFloatViewFirstX = mFloatViewLastX;
                    mFloatViewFirstY = mFloatViewLastY;
                    break;
                case MotionEvent.ACTION_MOVE:
                    final int deltaX = (int) event.getRawX() - mFloatViewLastX;
                    final int deltaY = (int) event.getRawY() - mFloatViewLastY;
                    mFloatViewLastX = (int) event.getRawX();
                    mFloatViewLastY = (int) event.getRawY();
                    // Dragging starts only once that distance reaches 5 px on either axis.
                    // Example: down at (100,100); a move to (103,101) still sees (0,0), a move to
                    // (106,102) sees (3,1), and a move to (108,103) sees (6,2) and shifts the
                    // window by (2,1).
                    if (Math.abs(totalDeltaX) >= 5 || Math.abs(totalDeltaY) >= 5) {
                        // Multi-finger gestures never move the window.
                        if (event.getPointerCount() == 1) {
                            layoutParams.x += deltaX;
                            layoutParams.y += deltaY;
                            mFloatViewTouchConsumedByMove = true;
                            if (mWindowManager != null) {
                                mWindowManager.updateViewLayout(mFloatView, layoutParams);
                            }
                        } else {
                            mFloatViewTouchConsumedByMove = false;
                        }
                    } else {
                        mFloatViewTouchConsumedByMove = false;
                    }
                    break;
                default:
                    break;
            }
            // Returning true after a drag keeps the view from treating the gesture as a click.
            return mFloatViewTouchConsumedByMove;
        }
    };

    public void toggleSound() {
        isSoundEnabled = !isSoundEnabled;
        updateUI();
    }

    public void toggleVibration() {
        isVibrationEnabled = !isVibrationEnabled;
        updateUI();
    }

    public void increasePlay() {
        // Both counters rise together; only resetValue separates them.
        currentValue++;
        currentAll++;
        showNotification("المسبحة الأولى", currentValue, R.drawable.ison_m_1);
        updateUI();
        playClickSound();
        if (isVibrationEnabled) {
            // A fixed 75 ms pulse.
            vibrator.vibrate(75);
        }
    }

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
        // Loading is asynchronous; the returned id is kept for playClickSound.
        return soundPool.load(this, R.raw.but, 1);
    }

    private void playClickSound() {
        if (isSoundEnabled) {
            // Full volume on both channels, priority 1, no loop (0), normal rate (1).
            soundPool.play(clickSoundId, 1, 1, 1, 0, 1);
        }
    }

    private void updateUI() {
        updateValueTextView();
        updateButtonsState();
        savePreferences();
    }

    public void updateValueTextView() {
        Number_Service1.setText(String.valueOf(currentValue));
        // Fragment1's static views are touched only while Fragment1.fragment1 is non-null.
        if (Fragment1.fragment1 != null) {
            Fragment1.Number_Fragment1.setText(String.valueOf(currentValue));
            Fragment1.NumberAll_Fragment1.setText(String.valueOf(currentAll));
        }
    }

    /**
     * Only the fragment shows these switch icons; the overlay has none.
     */
    private void updateButtonsState() {
        if (Fragment1.fragment1 != null) {
            Fragment1.Vibration_Fragment1.setImageResource(isVibrationEnabled ?
                    R.drawable.ic_vibration : R.drawable.ic_vibration_off);
            Fragment1.Sound_Fragment1.setImageResource(isSoundEnabled ?
                    R.drawable.ic_volume_up : R.drawable.ic_volume_off);
        }
    }

    private void savePreferences() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(VALUE_KEY, currentValue);
        editor.putInt(VALUE_All, currentAll);
        editor.putBoolean(VIBRATION_KEY, isVibrationEnabled);
        editor.putBoolean(SOUND_KEY, isSoundEnabled);
        // apply writes in the background, so frequent taps do not block the UI thread.
        editor.apply();
    }

    public void resetValue() {
        currentValue = 0;
        // Only the count key is written here; the total and the switches keep their stored values.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(VALUE_KEY, currentValue);
        editor.apply();
        showNotification("المسبحة الأولى", currentValue, R.drawable.ison_m_1);
        updateValueTextView();
    }

    public void nextImage() {
        // Cycles through the eight colors; for example, index 7 gives (7 + 1) % 8 = 0.
        currentImageIndex = (currentImageIndex + 1) % bgIds.length;
        changeImages();
    }

    public void changeImages() {
        int bgId = bgIds[currentImageIndex];
        int bgBtnId = bgBtnIds[currentImageIndex];
        // The overlay's buttons share one drawable and its cover uses the matching background.
        Play_Service1.setBackground(getResources().getDrawable(bgBtnId));
        Rest_Service1.setBackground(getResources().getDrawable(bgBtnId));
        Cover_Service1.setBackground(getResources().getDrawable(bgId));
        if (Fragment1.fragment1 != null) {
            Fragment1.Play_Fragment1.setBackground(getResources().getDrawable(bgBtnId));
            Fragment1.Rest_Fragment1.setBackground(getResources().getDrawable(bgBtnId));
            Fragment1.Cover_Fragment1.setBackground(getResources().getDrawable(bgId));
        }
        // Same file and key that ViewInit reads, so the chosen color survives restarts.
        SharedPreferences sharedPreferences = getSharedPreferences(IMAGI_KEY, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("currentImageIndex_1", currentImageIndex);
        editor.apply();
    }

    public void updateMediaData() {
        if (Fragment1.fragment1 != null) {
            // Also re-saves the color index and mirrors count, total and icons into the fragment.
            changeImages();
            updateValueTextView();
            updateButtonsState();
            // The keys "seekBar1" and "alphaSeekBar1" are passed along with both the overlay root
            // and the fragment's root.
            SeekBarSize.setupSeekBar(this, Fragment1.SeekBar_Fragment1,
                    Musbha_Service1, Fragment1.Musbha_Fragment1, "seekBar1");
            SeekBarAlpha.setupAlphaSeekBar(this, Fragment1.SeekBar_Alpha1,
                    Musbha_Service1, Fragment1.Musbha_Fragment1, "alphaSeekBar1");
        }
    }

    private void showNotification(String contentTitle, int value, int iconResId) {
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from Android O; creating one with an existing id again does not
            // change its importance.
            notificationManagerCompat.createNotificationChannel(new NotificationChannel(
                    NOTIFICATION_CHANNEL_Msbaha, NOTIFICATION_CHANNEL_Msbaha, NotificationManager.IMPORTANCE_LOW));
        }
        String notificationText = "عدد التسبيحات (" + value + ")";
        Intent notificationIntent = new Intent(this, ActivityHome.class);
        // Brings an existing ActivityHome to the front instead of stacking a new copy.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_Msbaha)
                .setSmallIcon(iconResId)
                .setContentTitle(contentTitle)
                .setContentText(notificationText)
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .build();
        // Calling startForeground again with the same id updates the shown count and keeps the
        // service in the foreground.
        startForeground(NOTIFICATION_Msbaha, notification);
    }
}

/*
 * Counts taps in a floating overlay window that the service adds to the window manager, and keeps
 * the current count, running total, sound and vibration switches and cover index in
 * SharedPreferences. onCreate inflates the layout and ViewInit binds views, loads saved state,
 * builds the click sound and starts a one-second clock loop. onStartCommand then sets the window
 * parameters, shows the overlay, runs ViewInit again and wires the play, reset and close buttons.
 * Every count change re-posts the foreground notification with the new count, and Fragment4's
 * static views are mirrored only while fragment4 is non-null. Bound clients reach the same
 * instance through LocalBinder.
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

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.res.ResourcesCompat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static com.valsavan.almusabahapro.Fragment4.Cover_Fragment4;
import static com.valsavan.almusabahapro.Fragment4.Musbha_Fragment4;
import static com.valsavan.almusabahapro.Fragment4.NumberAll_Fragment4;
import static com.valsavan.almusabahapro.Fragment4.Number_Fragment4;
import static com.valsavan.almusabahapro.Fragment4.SeekBar_Alpha4;
import static com.valsavan.almusabahapro.Fragment4.SeekBar_Fragment4;
import static com.valsavan.almusabahapro.Fragment4.Sound_Fragment4;
import static com.valsavan.almusabahapro.Fragment4.Vibration_Fragment4;
import static com.valsavan.almusabahapro.Fragment4.fragment4;

public class MyService_4 extends Service {
    /**
     * Every startForeground call uses this id, so each update replaces the one notification
     * instead of adding another.
     */
    private static final int NOTIFICATION_Msbaha = 1;
    /**
     * Serves as both the channel id and its visible name.
     */
    private static final String NOTIFICATION_CHANNEL_Msbaha = "اشعارات المسبحة";
    /**
     * Static and set at once in show and dismiss, before the posted window work runs, so a second
     * call made in that gap is ignored.
     */
    public static boolean mIsFloatViewShowing = false;
    private TextView Number_Service4,Clock_Service4;
    private ImageButton Rest_Service4;
    private ImageView Play_Service4, Close_Service4;
    private LinearLayout Cover_Service4;
    private  RelativeLayout Musbha_Service4;

    private View mFloatView;
    /**
     * Raw screen coordinates: the First pair is fixed on ACTION_DOWN, the Last pair follows each
     * move, and their difference decides whether a drag has begun.
     */
    private int mFloatViewLastX, mFloatViewLastY,
            mFloatViewFirstX, mFloatViewFirstY; // 记录Touch事件的屏幕坐标
    /**
     * Returned from onTouch; true tells the view the gesture was taken as a drag.
     */
    private boolean mFloatViewTouchConsumedByMove = false; // 是否拦截了Touch事件
    private WindowManager.LayoutParams mFloatViewLayoutParams;
    private WindowManager mWindowManager;
    private Vibrator vibrator;
    private int currentValue = 0;
    /**
     * Running total; resetValue clears only currentValue, so this keeps growing across resets.
     */
    private int currentAll = 0;
    private SharedPreferences sharedPreferences;
    private boolean isVibrationEnabled = true;
    private boolean isSoundEnabled = true;
    private SoundPool soundPool;
    /**
     * Created with the service, which runs on the main thread, so the clock updates run there too.
     */
    private final Handler handler = new Handler();
    private int clickSoundId;
    private AudioManager audioManager;
    /**
     * Position in bgIds, saved in its own preferences file named by IMAGI_KEY rather than under a
     * key in PREFS_NAME.
     */
    private int currentImageIndex = 0;
    /**
     * The saved index points into this order, so reordering or removing entries changes which
     * cover a saved index shows.
     */
    private int[] bgIds = {R.drawable.cover_black,R.drawable.cover_blue,R.drawable.cover_bne,R.drawable.cover_bulpulo,
            R.drawable.cover_orange,R.drawable.cover_red,R.drawable.cover_smaoe,R.drawable.cover_whit,};
    private static final String PREFS_NAME = "MyService_PREFS_4";
    private static final String VALUE_KEY = "MyService_VALUE_4";
    private static final String VALUE_All = "MyService_All_4";
    private static final String VIBRATION_KEY = "MyService_VIBRATION_4";
    private static final String SOUND_KEY = "MyService_SOUND_4";
    private static final String IMAGI_KEY = "MyService_IMABE_4";
    private final IBinder binder = new LocalBinder();
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Inflated with no parent, so the window size and placement come only from
        // mFloatViewLayoutParams.
        mFloatView = LayoutInflater.from(this).inflate(R.layout.msbaha_4, null);
        // Binds the views early, so fields are non-null before the first onStartCommand.
        ViewInit();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mFloatView.setOnClickListener(mFloatViewOnClickListener);
        mFloatView.setOnTouchListener(mFloatViewOnTouchListener);

        // Kept across repeated start commands, so a dragged position in x and y survives.
        if (mFloatViewLayoutParams == null) mFloatViewLayoutParams = new WindowManager.LayoutParams();
        mFloatViewLayoutParams.format = PixelFormat.TRANSLUCENT;
        // NOT_FOCUSABLE leaves key input with the app underneath; NO_LIMITS lets the window be
        // dragged partly off screen.
        mFloatViewLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        mFloatViewLayoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_TOAST;
        // With CENTER gravity, x and y are offsets from the screen centre, and the drag handler
        // adds to them.
        mFloatViewLayoutParams.gravity = Gravity.CENTER;
        mFloatViewLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mFloatViewLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The add is posted to the main looper, so it runs after this method returns; ViewInit
        // re-binds the same inflated view that gets added.
        showFloatView();
        // Reloads saved values, replaces the SoundPool and restarts the clock on every start
        // command.
        ViewInit();
        Play_Service4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                increasePlay();
            }
        });
        Rest_Service4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetValue();
            }
        });
        Close_Service4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissFloatView();
            }
        });
        // START_STICKY asks the system to recreate the service after it is killed; the intent is
        // unused here, so a null restart intent changes nothing.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the clock loop so it doesn't keep posting to a destroyed service.
        handler.removeCallbacksAndMessages(null);
        soundPool.release();
    }
    /**
     * Order matters: preferences are read before updateUI because updateUI saves all four values,
     * and saving first would overwrite stored state with the field defaults.
     */
    private void ViewInit(){
        Number_Service4 = mFloatView.findViewById(R.id.Number_Service4);
        Clock_Service4 = mFloatView.findViewById(R.id.Clock_Service4);
        Play_Service4 = mFloatView.findViewById(R.id.Play_Service4);
        Rest_Service4 = mFloatView.findViewById(R.id.Rest_Service4);
        Cover_Service4 = mFloatView.findViewById(R.id.Cover_Service4);
        Close_Service4 = mFloatView.findViewById(R.id.Close_Service4);
        Musbha_Service4 = mFloatView.findViewById(R.id.Musbha_Service4);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Releases the previous pool first, since ViewInit runs from both onCreate and
        // onStartCommand.
        if (soundPool != null) soundPool.release();
        soundPool = createSoundPool();
        clickSoundId = loadClickSound();
        sharedPreferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        Typeface typeface = ResourcesCompat.getFont(this, R.font.ms);
        Number_Service4.setTypeface(typeface);
        currentValue = sharedPreferences.getInt(VALUE_KEY, 0);
        currentAll = sharedPreferences.getInt(VALUE_All, 0);
        isVibrationEnabled = sharedPreferences.getBoolean(VIBRATION_KEY, true);
        isSoundEnabled = sharedPreferences.getBoolean(SOUND_KEY, true);
        updateUI();
        SharedPreferences preferences=getSharedPreferences(IMAGI_KEY, MODE_PRIVATE);
        currentImageIndex =preferences.getInt("currentImageIndex_4",0);
        // Applies the loaded cover and writes the same index back.
        changeImages();
        updateMediaData();
        // The first tick runs after 10 ms, and each run reschedules itself one second later. Each
        // ViewInit replaces the running loop, and onDestroy removes it.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // "hh" is a 12-hour field with no AM/PM marker, so 15:04:05 shows as 03:04:05.
                SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss", Locale.ENGLISH);
                String currentTime = sdf.format(new Date());
                Clock_Service4.setText(currentTime);
                handler.postDelayed(this, 1000);
            }
        }, 10);
    }
    /**
     * Clears the flag, removes the view on the main looper, stops the service and broadcasts the
     * close action to CloseReceiver; a second call does nothing until showFloatView runs again.
     */
    public void dismissFloatView() {
        if (mIsFloatViewShowing) {
            mIsFloatViewShowing = false;
            // 主线程执行
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // mWindowManager is assigned only inside showFloatView's posted runnable,
                    // hence the check.
                    if (mWindowManager != null) {
                        mWindowManager.removeViewImmediate(mFloatView);
                    }
                }
            });
            this.stopSelf();

            Intent intent=new Intent(this,CloseReceiver.class);
            intent.setAction("close_noti_musbaha");
            sendBroadcast(intent);

        }
    }
    public void showFloatView() {
        if (!mIsFloatViewShowing) {
            mIsFloatViewShowing = true;
            // 主线程执行
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                    if (null != mWindowManager) {
                        // The same object the touch listener edits, so drags move this window.
                        final WindowManager.LayoutParams layoutParams = mFloatViewLayoutParams;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                        } else {
                            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                        }
                        mWindowManager.addView(mFloatView, layoutParams);
                        // First startForeground call, made once the overlay is added.
                        showNotification("المسبحة الرابعة",currentValue, R.drawable.ison_m_4);
                    }
                }
            });
        }
    }
    /**
     * The handler is empty, but registering it makes the root view clickable.
     */
    private View.OnClickListener mFloatViewOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {


        }
    };
    private View.OnTouchListener mFloatViewOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(final View v, final MotionEvent event) {
            final WindowManager.LayoutParams p = mFloatViewLayoutParams;
            final int MinDistance = 5;
            // Taken from the previous event's state, before this event updates the Last pair, so
            // the threshold test lags one move behind.
            final int deltaX = mFloatViewLastX - mFloatViewFirstX,
                    deltaY = mFloatViewLastY - mFloatViewFirstY;

            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Resets both pairs to the touch point, so the distance is measured from where
                    // the finger went down.
                    mFloatViewFirstX = mFloatViewLastX = (int) event.getRawX();
                    mFloatViewFirstY = mFloatViewLastY = (int) event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Movement since the previous event; only these steps are added to the window
                    // position.
                    final int x = (int) event.getRawX() - mFloatViewLastX;
                    final int y = (int) event.getRawY() - mFloatViewLastY;
                    mFloatViewLastX = (int) event.getRawX();
                    mFloatViewLastY = (int) event.getRawY();
                    // Within 5 px of the down point, e.g. down at (100,100) with Last at
                    // (103,101), deltas 3 and 1 leave the gesture unconsumed so a tap still counts
                    // as a click.
                    if (Math.abs(deltaX) < MinDistance
                            && Math.abs(deltaY) < MinDistance) {
                        mFloatViewTouchConsumedByMove = false;
                    } else if (event.getPointerCount() == 1) {
                        p.x = p.x + x;
                        p.y = p.y + y;
                        mFloatViewTouchConsumedByMove = true;
                        if (null != mWindowManager) {
                            mWindowManager.updateViewLayout(mFloatView, p);
                        }
                    } else {
                        mFloatViewTouchConsumedByMove = false;
                    }
                    break;
            }
            // ACTION_DOWN and ACTION_UP leave the flag alone, so they return whatever the last
            // move set.
            return mFloatViewTouchConsumedByMove;
        }
    };
    /**
     * Goes through updateUI, so the new switch state is saved and the fragment icons refresh.
     */
    public void toggleSound() {
        isSoundEnabled = !isSoundEnabled;
        updateUI();
    }

    public void toggleVibration() {
        isVibrationEnabled = !isVibrationEnabled;
        updateUI();
    }

    /**
     * Raises both counters, re-posts the notification, saves and refreshes, then gives click and
     * vibration feedback as the switches allow.
     */
    public void increasePlay() {
        currentValue++;
        currentAll++;
        showNotification("المسبحة الرابعة",currentValue, R.drawable.ison_m_4);
        updateUI();
        playClickSound();
        if (isVibrationEnabled) {
            // Vibrates for 75 ms.
            vibrator.vibrate(75); // 震动持续时间为75毫秒
        }
    }
    private SoundPool createSoundPool() {
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();

        // One stream, so at most one click sound plays at a time during rapid taps.
        return new SoundPool.Builder()
                .setMaxStreams(1)
                .setAudioAttributes(audioAttributes)
                .build();
    }

    private int loadClickSound() {
        // The returned sample id is what playClickSound plays.
        return soundPool.load(this, R.raw.but, 1);
    }

    private void playClickSound() {
        if (isSoundEnabled) {
            // Full left and right volume, priority 1, no loop, normal rate.
            soundPool.play(clickSoundId, 1, 1, 1, 0, 1f);
        }
    }

    /**
     * Every count or switch change passes through here, so the views and the four saved values
     * stay in step.
     */
    private void updateUI() {
        updateValueTextView();
        updateButtonsState();
        savePreferences();
    }

    public void updateValueTextView() {
        Number_Service4.setText(String.valueOf(currentValue));
        // Fragment4's static views are touched only while fragment4 is non-null.
        if (fragment4 !=null){
            Number_Fragment4.setText(String.valueOf(currentValue));
            NumberAll_Fragment4.setText(String.valueOf(currentAll));
        }

    }

    private void updateButtonsState() {
        if (fragment4 !=null) {
        Vibration_Fragment4.setImageResource(isVibrationEnabled ? R.drawable.ic_vibration : R.drawable.ic_vibration_off);
        Sound_Fragment4.setImageResource(isSoundEnabled ? R.drawable.ic_volume_up : R.drawable.ic_volume_off);
    }
    }

    private void savePreferences() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(VALUE_KEY, currentValue);
        editor.putInt(VALUE_All, currentAll);
        editor.putBoolean(VIBRATION_KEY, isVibrationEnabled);
        editor.putBoolean(SOUND_KEY, isSoundEnabled);
        // apply writes in the background without blocking the tap.
        editor.apply();
    }

    /**
     * Clears only the current count and saves just that key; the running total and switches are
     * unchanged.
     */
    public void resetValue() {
        currentValue = 0;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(VALUE_KEY, currentValue);
        editor.apply();
        showNotification("المسبحة الرابعة",currentValue, R.drawable.ison_m_4);
        updateValueTextView();
    }

    public void nextImage() {
        // Wraps around the eight covers: index 7 becomes (7+1) % 8 = 0.
        currentImageIndex = (currentImageIndex + 1) % bgIds.length;
        changeImages();
    }

    /**
     * Shows the cover on the overlay, and on the fragment when present, then saves the index.
     */
    public void changeImages() {
        int image = bgIds[currentImageIndex];
        Cover_Service4.setBackground(getResources().getDrawable(image));
        if (fragment4 !=null) {
            Cover_Fragment4.setBackground(getResources().getDrawable(image));
        }
        SharedPreferences sharedPreferences=getSharedPreferences(IMAGI_KEY,MODE_PRIVATE);
        SharedPreferences.Editor edit=sharedPreferences.edit();
        edit.putInt("currentImageIndex_4",currentImageIndex);
        edit.apply();
    }

    public void updateMediaData() {
        // Cover, count, switches and both seek bars are synced to the fragment only when
        // fragment4 is present.
        if (fragment4 !=null) {
            changeImages();
            updateValueTextView();
            updateButtonsState();
            SeekBarSize.setupSeekBar(this,SeekBar_Fragment4,Musbha_Service4,Musbha_Fragment4,"seekBar4");
            SeekBarAlpha.setupAlphaSeekBar(this,SeekBar_Alpha4,Musbha_Service4,Musbha_Fragment4,"alphaSeekBar4");
        }
    }
    /**
     * Called on every count change; each call recreates the channel, which keeps the existing one,
     * and builds a fresh notification.
     */
    private void showNotification(String titel,int value,int ic_notifc) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    MyService_4.NOTIFICATION_CHANNEL_Msbaha,
                    MyService_4.NOTIFICATION_CHANNEL_Msbaha,
                    NotificationManager.IMPORTANCE_LOW
            );
            notificationManager.createNotificationChannel(channel);
        }
        Intent intent2 = new Intent(this, ActivityHome.class);
        // Brings an existing ActivityHome forward and clears activities above it instead of
        // stacking a new one.
        intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this,
                0,
                intent2,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        // startForeground with the same id updates the visible notification in place.
        startForeground(MyService_4.NOTIFICATION_Msbaha, new NotificationCompat.Builder(this, MyService_4.NOTIFICATION_CHANNEL_Msbaha)
                .setSmallIcon(ic_notifc)
                .setContentTitle(titel)
                .setContentText("عدد التسبيحات ("+value+")")
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .setPriority(Notification.PRIORITY_LOW)
                .build());
    }
    /**
     * Hands same-process clients the running instance so they can call its public methods
     * directly.
     */
    public class LocalBinder extends Binder {
        MyService_4 getService() {
            return MyService_4.this;
        }
    }

}

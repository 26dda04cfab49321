/*
 * Runs a floating counter window over other apps, backed by a foreground service whose ongoing
 * notification shows the current count. onCreate inflates the view. onStartCommand builds the
 * window parameters, adds the view through the window manager and wires the play, reset and close
 * buttons. Each tap goes through increasePlay, which feeds updateUI, the notification, the click
 * sound and vibration, and the count, total, toggles and background index are kept in shared
 * preferences. Bound clients reach the same instance through LocalBinder, and while Fragment3's
 * static views exist the service writes its state into them too, so both screens show the same
 * values.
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

public class MyService_3 extends Service {
    /**
     * PREFS_NAME is the file holding the count, the total and both toggles; IMAGI_KEY is used as
     * the name of a second preferences file that holds only the background index.
     */
    private static final String PREFS_NAME = "MyService_PREFS_3";
    private static final String SOUND_KEY = "MyService_SOUND_3";
    private static final String VIBRATION_KEY = "MyService_VIBRATION_3";
    private static final String IMAGI_KEY = "MyService_IMABE_3";
    private static final String VALUE_KEY = "MyService_VALUE_3";
    private static final String VALUE_All = "MyService_All_3";
    private ImageButton Rest_Service3;
    private TextView Number_Service3;
    private ImageView Play_Service3;
    private LinearLayout Cover_Service3;
    private ImageView Close_Service3;
    private RelativeLayout Musbha_Service3;

    private SharedPreferences sharedPreferences;
    /**
     * currentValue is the count that resetValue sets back to 0, while currentAll only ever grows
     * here, so it keeps the total across resets.
     */
    private int currentValue = 0;
    private int currentAll = 0;
    private boolean isVibrationEnabled = true;
    private boolean isSoundEnabled = true;
    private Vibrator vibrator;
    private AudioManager audioManager;
    private SoundPool soundPool;
    private int clickSoundId;

    private int currentImageIndex = 0;
    /**
     * Twelve backgrounds; currentImageIndex selects one and nextImage wraps it back to 0 after the
     * last.
     */
    private int[] bgIds= new int[]{
            R.drawable.s_b_1,R.drawable.s_b_2,R.drawable.s_b_3,
            R.drawable.s_b_4,R.drawable.s_b_5,R.drawable.s_b_6,
            R.drawable.s_b_01,R.drawable.s_b_02,R.drawable.s_b_03,
            R.drawable.s_b_04,R.drawable.s_b_05,R.drawable.s_b_06,};



    private static final String NOTIFICATION_CHANNEL_Msbaha = "اشعارات المسبحة";


    //----------------------------تبعت الاشعارات-------------
    private static final int NOTIFICATION_Msbaha = 1;


    /**
     * Static, so any code can read it; it guards showFloatView and dismissFloatView so the view is
     * added or removed only once per show.
     */
    public static boolean mIsFloatViewShowing = false;
    private WindowManager mWindowManager;
    private View mFloatView;
    private WindowManager.LayoutParams mFloatViewLayoutParams;




    private final IBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {  //فئة داخلية تعمل كعميل للربط المحلي.
        /**
         * Package-private, so only classes in this package can get the running instance and call
         * its public methods such as toggleSound or nextImage.
         */
        MyService_3 getService() {
            return MyService_3.this;
        }
    }


    @Override   //يتم استدعاء هذه الطريقة عندما يتم ربط خدمة ما. ترجع عنصر IBinder يسمح للمكونات بالتفاعل مع الخدمة.
    public IBinder onBind(Intent intent) {
        return binder;
    }


    @Override  //يهيئ الخدمة ويعد النافذة العائمة.
    public void onCreate() {
        super.onCreate();
        // Inflated with no parent because it is attached directly to the window manager; ViewInit
        // runs here so the fields are bound before onStartCommand uses them.
        mFloatView = LayoutInflater.from(this).inflate(R.layout.msbaha_3, null); //يقوم بإنشاء وإعداد العرض العائم باستخدام التخطيط المحدد msbaha_3.xml.
        ViewInit(); //تهيئة العناصر المختلفة داخل العرض العائم.
    }

    @Override   //يتم استدعاء هذه الطريقة عندما يتم بدء الخدمة باستخدام startService.
    public int onStartCommand(Intent intent, int flags, int startId) {  //intent يحتوي على معلومات عن كيفية بدء الخدمة, عادة ما يُستخدم قيمة flags (عالمات لتشغيل الخدمة)
        mFloatView.setOnClickListener(mFloatViewOnClickListener);   //setOnClickListener: يحدد كيفية التعامل مع النقر على العرض العائم.
        mFloatView.setOnTouchListener(mFloatViewOnTouchListener); //setOnTouchListener: يحدد كيفية التعامل مع اللمس على العرض العائم.

        // Kept across later start commands, so the x and y offsets built up by dragging survive a
        // restart of the service.
        if (mFloatViewLayoutParams == null) mFloatViewLayoutParams = new WindowManager.LayoutParams();   //يقوم بإعداد وتكوين المواصفات الضرورية لعرض العرض العائم.

        mFloatViewLayoutParams.format = PixelFormat.TRANSLUCENT;  //غير معتم
        // Not focusable, so key input keeps going to the app underneath; no limits lets the window
        // be dragged partly past the screen edge.
        mFloatViewLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        // This type is overwritten in showFloatView before the view is added.
        mFloatViewLayoutParams.type= Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_TOAST;

        mFloatViewLayoutParams.gravity = Gravity.CENTER;//يتحكم في كيفية توضع العرض داخل النافذة
        mFloatViewLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mFloatViewLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;


        // showFloatView only posts the addView to the main looper, so the window is attached after
        // this method returns; ViewInit then re-reads preferences and rebuilds the sound pool.
        showFloatView(); //لتظهير في الشاشه
        ViewInit();


        // Listeners are set after the second ViewInit so they go on the button fields as that call
        // bound them.
        Play_Service3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                increasePlay();
            }
        });

        Rest_Service3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetValue();
            }
        });

        Close_Service3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissFloatView();
            }
        });

        return START_STICKY;  //تعني أن الخدمة ستُعاد إذا توقفت عن العمل.
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The pool is created in ViewInit; releasing it here frees its loaded click sound.
        soundPool.release();
    }



    private void ViewInit() {
        Number_Service3=mFloatView.findViewById(R.id.Number_Service3);
        Play_Service3=mFloatView.findViewById(R.id.Play_Service3);
        Rest_Service3=mFloatView.findViewById(R.id.Rest_Service3);
        Cover_Service3 =mFloatView.findViewById(R.id.Cover_Service3);
        Close_Service3 =mFloatView.findViewById(R.id.Close_Service3);
        Musbha_Service3 =mFloatView.findViewById(R.id.Musbha_Service3);

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // ViewInit runs on create and on every start command, so the previous pool is released
        // before a new one replaces it.
        if (soundPool != null) soundPool.release();
        soundPool = createSoundPool();
        clickSoundId = loadClickSound();

        sharedPreferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        Typeface typeface = ResourcesCompat.getFont(this, R.font.ms);
        Number_Service3.setTypeface(typeface);

        // Loading must come before updateUI, because updateUI saves the fields back; called first
        // it would overwrite the stored count and total with 0.
        currentValue = sharedPreferences.getInt(VALUE_KEY, 0);
        currentAll=sharedPreferences.getInt(VALUE_All, 0);
        isVibrationEnabled = sharedPreferences.getBoolean(VIBRATION_KEY, true);
        isSoundEnabled = sharedPreferences.getBoolean(SOUND_KEY, true);

        updateUI();

        SharedPreferences prefs = getSharedPreferences(IMAGI_KEY, Context.MODE_PRIVATE);
        // The index comes from the separate image file and defaults to 0, the first background.
        currentImageIndex = prefs.getInt("currentImageIndex_3", 0);
        changeImages();

        // Does nothing unless the fragment is showing.
        updateMediaData();

    }

    public void dismissFloatView() {
        if (mIsFloatViewShowing) {
            mIsFloatViewShowing = false;
            // Removal is posted to the main thread, and is skipped if the window manager was never
            // obtained in showFloatView.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (mWindowManager != null) {
                        mWindowManager.removeViewImmediate(mFloatView);
                    }
                }
            });
            // The service stops itself and then broadcasts the close action to CloseReceiver.
            stopSelf();
            // إرسال Intent لإغلاق الإشعار
            Intent intent = new Intent(this, CloseReceiver.class);
            intent.setAction("close_noti_musbaha");
            this.sendBroadcast(intent); // إرسال البث
        }
    }

    // تعريف وظيفة لإظهار العرض العائم
    public void showFloatView() {
        if (!mIsFloatViewShowing) {
            mIsFloatViewShowing = true;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                    if (mWindowManager != null) {
                        WindowManager.LayoutParams params = mFloatViewLayoutParams;
                        // Replaces the type chosen in onStartCommand, so before Android 8.0 the
                        // window is added as TYPE_PHONE.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // Android 8.0 (Oreo) أو أحدث
                            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                        } else {
                            // ما قبل Android 8.0 (Oreo)
                            params.type = WindowManager.LayoutParams.TYPE_PHONE;
                        }
                        mWindowManager.addView(mFloatView, params);

                        // Called only after addView, so the service enters the foreground once the
                        // window is attached, showing the current count.
                        showNotification("المسبحة الثالثة",currentValue,R.drawable.ison_m_3);
                    }
                }
            });
        }
    }

    /**
     * Going through updateUI saves the new flag and refreshes the fragment's icons.
     */
    public void toggleSound() {
        isSoundEnabled = !isSoundEnabled;
        updateUI();
    }

    public void toggleVibration() {
        isVibrationEnabled = !isVibrationEnabled;
        updateUI();
    }

    public void increasePlay() {
        // Both counters rise together: from count 9 and total 120, one tap gives 10 and 121, and
        // the notification shows (10).
        currentValue++;
        currentAll++;


        showNotification("المسبحة الثالثة",currentValue,R.drawable.ison_m_3);
        updateUI();
        playClickSound();
        // Vibrates for 75 milliseconds after the sound.
        if (isVibrationEnabled) {
            vibrator.vibrate(75);
        }
    }


    private SoundPool createSoundPool() {
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();

        // One stream only, so a fast new tap replaces a click that is still playing instead of
        // overlapping it.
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
            // Full volume on both channels, priority 1, loop 0 so it plays once, at normal rate.
            soundPool.play(clickSoundId, 1.0f, 1.0f, 1, 0, 1.0f);
        }
    }

    /**
     * Every refresh also persists, so counts and toggles survive the service being killed.
     */
    private void updateUI() {
        updateValueTextView();
        updateButtonsState();
        savePreferences();
    }
    /**
     * Fragment3 exposes its views as static fields; they are written only while
     * Fragment3.fragment3 is non-null.
     */
    public void updateValueTextView() {
        Number_Service3.setText(String.valueOf(currentValue));

        // تحديث القيم في الفرقمنت
        if (Fragment3.fragment3 != null) {
            Fragment3.Number_Fragment3.setText(String.valueOf(currentValue));
            Fragment3.NumberAll_Fragment3.setText(String.valueOf(currentAll)); // تحديث الرقم الثاني
        }
    }

    private void updateButtonsState() {
        if (Fragment3.fragment3 != null) {
            Fragment3.Vibration_Fragment3.setImageResource(isVibrationEnabled ? R.drawable.ic_vibration : R.drawable.ic_vibration_off);
            Fragment3.Sound_Fragment3.setImageResource(isSoundEnabled ? R.drawable.ic_volume_up : R.drawable.ic_volume_off);
        }
    }

    private void savePreferences() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(VALUE_KEY, currentValue);
        editor.putInt(VALUE_All, currentAll);
        editor.putBoolean(VIBRATION_KEY, isVibrationEnabled);
        editor.putBoolean(SOUND_KEY, isSoundEnabled);
        editor.apply();
    }
    /**
     * Resets only the count and writes only VALUE_KEY, so the total in currentAll and the stored
     * toggles are left as they were.
     */
    public void resetValue() {
        currentValue = 0;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(VALUE_KEY, currentValue);
        editor.apply();

        showNotification("المسبحة الثالثة",currentValue,R.drawable.ison_m_3);
        updateValueTextView();
    }
    public void nextImage() {
        // With 12 entries, index 11 gives (11 + 1) % 12 = 0, back to the first background.
        currentImageIndex = (currentImageIndex + 1) % (bgIds.length);
        changeImages();
    }
    /**
     * Sets the floating view's background and, when the fragment exists, its cover and numbers
     * too, then saves the index.
     */
    public void changeImages() {
        int imageResource = bgIds[currentImageIndex];
        Cover_Service3.setBackground(getResources().getDrawable(imageResource));

        if (Fragment3.fragment3 != null) {
            updateValueTextView();
            Fragment3.Cover_Fragment3.setBackground(getResources().getDrawable(imageResource));
        }

        SharedPreferences.Editor editor = getSharedPreferences(IMAGI_KEY, MODE_PRIVATE).edit();
        editor.putInt("currentImageIndex_3", currentImageIndex);
        editor.apply();
    }


    /**
     * Syncs the fragment only while it exists: background, numbers, icons, then the size and alpha
     * seek bars, each given both layouts and its own key.
     */
    public void updateMediaData(){
        if (Fragment3.fragment3 != null) {
            changeImages();
            updateValueTextView();
            updateButtonsState();

            // حجم المسبحة
            SeekBarSize.setupSeekBar(this,Fragment3.SeekBar_Fragment3
                    ,Musbha_Service3,Fragment3.Musbha_Fragment3,"seekBar3");

            // شفافية العمود
            SeekBarAlpha.setupAlphaSeekBar(this,Fragment3.SeekBar_Alpha3
                    ,Musbha_Service3,Fragment3.Musbha_Fragment3,"alphaSeekBar3");

        }
    }

//------دالة تبعت الاشعار
    private void showNotification(String title,int value,int iconResId) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);

        // Channels exist from Android 8.0; the channel is created on every call, and creating one
        // with an existing id does not add a duplicate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_Msbaha,
                    NOTIFICATION_CHANNEL_Msbaha, NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
        }

        Intent intent = new Intent(this, ActivityHome.class);
        // Clear-top with single-top reuses an existing ActivityHome instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        int flags = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        // Request code 0 with FLAG_CANCEL_CURRENT replaces the previous pending intent on each
        // update.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, flags);
        // A value of 7 becomes "(7)" in the notification text.
        String formattedValue = "(" + value + ")";
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_Msbaha)
                .setSmallIcon(iconResId)
                .setContentTitle(title)
                .setContentText("عدد التسبيحات "+formattedValue)
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_LOW);

        Notification notification = notificationBuilder.build();
        // Each call re-posts the foreground notification with the new count.
        startForeground(NOTIFICATION_Msbaha, notification);
    }

//----------إنهاء تبعت الاشعارات

private View.OnClickListener mFloatViewOnClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
        // Handle click events if needed
    }
};
    private int mFloatViewLastX;
    private int mFloatViewLastY;
    private int mFloatViewFirstX;
    private int mFloatViewFirstY;

    private boolean mFloatViewTouchConsumedByMove = false;
    /**
     * Drags the window with one finger once the pointer has moved at least 5 pixels on either axis
     * since ACTION_DOWN.
     */
    private final View.OnTouchListener mFloatViewOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            final WindowManager.LayoutParams params = mFloatViewLayoutParams;
            // Worked out from the positions saved by earlier events, before this event updates
            // them, so they lag by one event.
            int totalDeltaX = mFloatViewLastX - mFloatViewFirstX;
            int totalDeltaY = mFloatViewLastY - mFloatViewFirstY;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    mFloatViewLastX = (int) event.getRawX();
                    mFloatViewLastY = (int) event.getRawY();
                    mFloatViewFirstX = mFloatViewLastX;
                    mFloatViewFirstY = mFloatViewLastY;
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    int deltaX = (int) event.getRawX() - mFloatViewLastX;
                    int deltaY = (int) event.getRawY() - mFloatViewLastY;
                    mFloatViewLastX = (int) event.getRawX();
                    mFloatViewLastY = (int) event.getRawY();
                    // Down at x=100, moves to 103, 106, then 108: the total is 0, then 3, then 6,
                    // so only the move to 108 shifts params.x, by 2.
                    if (Math.abs(totalDeltaX) >= 5 || Math.abs(totalDeltaY) >= 5) {
                        if (event.getPointerCount() == 1) {
                            params.x += deltaX;
                            params.y += deltaY;
                            mFloatViewTouchConsumedByMove = true;
                            if (null != mWindowManager) {
                                mWindowManager.updateViewLayout(mFloatView, params);
                            }
                        } else {
                            mFloatViewTouchConsumedByMove = false;
                        }
                    } else {
                        mFloatViewTouchConsumedByMove = false;
                    }
                    break;
                }
            }
            // Returning true once a drag has moved the window consumes the touch, so it is not
            // also treated as a click.
            return mFloatViewTouchConsumedByMove;
        }
    };

}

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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.res.ResourcesCompat;

/**
 * Foreground service that shows a draggable floating counter over other apps. The session count,
 * running total, and vibration and sound flags live in PREFS_NAME; the background index lives in a
 * separate IMAGI_KEY file. When Fragment5.fragment5 is non-null, every change is mirrored into its
 * static views.
 */
public class MyService_5 extends Service {
    private static final String NOTIFICATION_CHANNEL_Msbaha = "اشعارات المسبحة";
    private static final int NOTIFICATION_Msbaha = 1;
    private static final String IMAGI_KEY = "MyService_IMABE_5";
    private static final String PREFS_NAME = "MyService_PREFS_5";
    private static final String VALUE_KEY = "MyService_VALUE_5";
    private static final String VALUE_All = "MyService_All_5";
    private static final String VIBRATION_KEY = "MyService_VIBRATION_5";
    private static final String SOUND_KEY = "MyService_SOUND_5";
    private View mFloatView;
    private WindowManager mWindowManager;
    private int mFloatViewFirstX;
    private int mFloatViewFirstY;
    private int mFloatViewLastX;
    private int mFloatViewLastY;
    private WindowManager.LayoutParams mFloatViewLayoutParams;
    private boolean mFloatViewTouchConsumedByMove = false;
    /**
     * Static, so it is shared by every instance of this service. It flips at once while the window
     * add or removal is only posted, which keeps a second start or close from adding or removing
     * the view twice.
     */
    public static boolean mIsFloatViewShowing;
    private TextView Number_Service5;
    private ImageView Play_Service5, Close_Service5;
    private ImageButton Rest_Service5;
    private LinearLayout Cover_Service5;
    private RelativeLayout Musbha_Service5;
    private SharedPreferences sharedPreferences;
    private Vibrator vibrator;
    private AudioManager audioManager;
    private int currentValue = 0, currentAll = 0, currentImageIndex = 0;
    private boolean isVibrationEnabled = true, isSoundEnabled = true;
    /**
     * Stored currentImageIndex values point into this array. Reordering it changes what a saved
     * index shows, and shrinking it below a saved index makes bgIds[currentImageIndex] throw.
     */
    private int[] bgIds = {R.drawable.smil_blue, R.drawable.smil_bne, R.drawable.smil_green, R.drawable.smil_buld, R.drawable.smil_puplle, R.drawable.smil_smaa, R.drawable.smil_red, R.drawable.smil_whit, R.drawable.smil_yellw};
    private SoundPool soundPool; // الصوت
    private int clickSoundId; // الصوت
    private final IBinder binder = new LocalBinder();
    @Override
    public IBinder onBind(Intent intent) {return binder;} // الارتباط مع الخدمة المحلية
    /**
     * Lets in-process callers reach this instance and call toggleSound, nextImage and the other
     * public methods directly.
     */
    public class LocalBinder extends Binder {
        MyService_5 getService() {return MyService_5.this;} // إرجاع المثيل الحالي من الخدمة
    }
    // المستمع فارغة للنقر
    private final View.OnClickListener mFloatViewOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };
    // إعداد مستمع لمسارات اللمس
    private final View.OnTouchListener mFloatViewOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // deltaX and deltaY are taken before the switch, so in ACTION_MOVE they measure the
            // distance from touch-down to the previous event, not to the current one.
            WindowManager.LayoutParams layoutParams = mFloatViewLayoutParams; // معلمات تخطيط العرض العائم
            int deltaX = mFloatViewLastX - mFloatViewFirstX; // الفرق بين الموقع الأخير والأول على المحور X
            int deltaY = mFloatViewLastY - mFloatViewFirstY; // الفرق بين الموقع الأخير والأول على المحور Y
            switch (motionEvent.getActionMasked()) { // الحصول على نوع الحدث الحالي
                case MotionEvent.ACTION_DOWN:
                    // عند بدء اللمس
                    mFloatViewLastX = (int) motionEvent.getRawX(); // تحديث الموقع الأخير على المحور X
                    mFloatViewLastY = (int) motionEvent.getRawY(); // تحديث الموقع الأخير على المحور Y
                    mFloatViewFirstX = mFloatViewLastX; // تخزين الموقع الأول على المحور X
                    mFloatViewFirstY = mFloatViewLastY; // تخزين الموقع الأول على المحور Y
                    break;
                case MotionEvent.ACTION_MOVE:
                    // عند التحرك
                    int moveX = (int) motionEvent.getRawX() - mFloatViewLastX; // حساب الحركة الأفقية
                    int moveY = (int) motionEvent.getRawY() - mFloatViewLastY; // حساب الحركة العمودية
                    mFloatViewLastX = (int) motionEvent.getRawX(); // تحديث الموقع الأخير على المحور X
                    mFloatViewLastY = (int) motionEvent.getRawY(); // تحديث الموقع الأخير على المحور Y
                    // This is a 5 px dead zone around the touch-down point. Example: down at (100,
                    // 100), then moves to (103, 100) and (108, 100). The first move sees delta 0
                    // and the second sees delta 3, so both are ignored and only the next move
                    // drags the view.
                    if (Math.abs(deltaX) < 5 && Math.abs(deltaY) < 5) {
                        // إذا كانت الحركة صغيرة
                        mFloatViewTouchConsumedByMove = false; // تحديد أن الحركة لم تُستهلك
                    } else if (motionEvent.getPointerCount() == 1) {
                        // إذا كانت حركة واحدة
                        layoutParams.x += moveX; // تحديث الموقع على المحور X
                        layoutParams.y += moveY; // تحديث الموقع على المحور Y
                        mFloatViewTouchConsumedByMove = true; // تحديد أن الحركة تم استهلاكها
                        if (mWindowManager != null) { // التحقق من وجود مدير النوافذ
                            mWindowManager.updateViewLayout(mFloatView, layoutParams); // تحديث تخطيط العرض
                        }
                    } else {
                        // إذا كانت حركات متعددة
                        mFloatViewTouchConsumedByMove = false; // تحديد أن الحركة لم تُستهلك
                    }
                    break;
            }
            // Returning true after a drag keeps the release from counting as a click on this view.
            return mFloatViewTouchConsumedByMove; // إرجاع ما إذا كانت الحركة قد تم استهلاكها
        }

    };

    @Override
    public void onCreate() {
        super.onCreate();
        // No parent is given because the view is attached to the WindowManager, not to a layout.
        mFloatView = LayoutInflater.from(this).inflate(R.layout.msbaha_5, null); // نفخ (inflating) ملف التخطيط وإنشاء عرض عائم
        // ViewInit runs again in onStartCommand. Each run releases the old SoundPool, creates a new
        // one and re-reads the counts from preferences.
        ViewInit(); // تهيئة مكونات الواجهة
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mFloatView.setOnClickListener(mFloatViewOnClickListener); // تعيين مستمع للنقر على العرض العائم
        mFloatView.setOnTouchListener(mFloatViewOnTouchListener); // تعيين مستمع للمس على العرض العائم
        // Rebuilt on every start. The touch listener reads this field, so drags after a later
        // start use the new object.
        if (mFloatViewLayoutParams == null) mFloatViewLayoutParams = new WindowManager.LayoutParams(); // إنشاء كائن جديد لمعلمات تخطيط العرض العائم
        mFloatViewLayoutParams.format = PixelFormat.TRANSLUCENT; // تعيين صيغة البكسل إلى شفافة
        mFloatViewLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS; // تعيين الأعلام لجعل العرض غير قابل للتركيز وغير مقيد بحدود الشاشة
        // showFloatView overwrites this type before addView, using TYPE_PHONE below Android O.
        mFloatViewLayoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY :
                WindowManager.LayoutParams.TYPE_TOAST; // تعيين نوع العرض بناءً على إصدار أندرويد
        mFloatViewLayoutParams.gravity = Gravity.CENTER; // ضبط موقع العرض في مركز الشاشة
        mFloatViewLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT; // تعيين عرض العرض ليكون مطابقًا للمحتوى
        mFloatViewLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT; // تعيين ارتفاع العرض ليكون مطابقًا للمحتوى
        showFloatView(); // إظهار العرض العائم
        // showFloatView only posts the add, so this ViewInit runs first and the posted
        // notification shows the count loaded here.
        ViewInit(); // تهيئة مكونات الواجهة
        // تعيين مستمع للنقر على زر التشغيل
        Play_Service5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                increasePlay(); // زيادة عدد التشغيلات
            }
        });
        // تعيين مستمع للنقر على زر إعادة التعيين
        Rest_Service5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetValue(); // إعادة تعيين القيمة
            }
        });
        // تعيين مستمع للنقر على زر الإغلاق
        Close_Service5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissFloatView(); // إغلاق العرض العائم
            }
        });
        // After a system restart the intent may be null; it is not read here.
        return START_STICKY; // إعادة تشغيل الخدمة
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        soundPool.release();
    }
    /**
     * sharedPreferences must be assigned and the counts read before updateUI, because updateUI
     * also saves. Calling it earlier would fail on the null field or write zeros over the stored
     * counts.
     */
    private void ViewInit() { // تهيئة مكونات الواجهة وإعداد مستمعي الأحداث
        Number_Service5 = mFloatView.findViewById(R.id.Number_Service5);
        Play_Service5 = mFloatView.findViewById(R.id.Play_Service5);
        Rest_Service5 = mFloatView.findViewById(R.id.Rest_Service5);
        Cover_Service5 = mFloatView.findViewById(R.id.Cover_Service5);
        Close_Service5 = mFloatView.findViewById(R.id.Close_Service5);
        Musbha_Service5 = mFloatView.findViewById(R.id.Musbha_Service5);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (soundPool != null) soundPool.release();
        soundPool = createSoundPool(); // إعداد SoundPool
        clickSoundId = loadClickSound(); // تحميل الصوت
        sharedPreferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        Typeface typeface = ResourcesCompat.getFont(this, R.font.ms);
        Number_Service5.setTypeface(typeface);
        currentValue = sharedPreferences.getInt(VALUE_KEY, 0);
        currentAll = sharedPreferences.getInt(VALUE_All, 0);
        isVibrationEnabled = sharedPreferences.getBoolean(VIBRATION_KEY, true);
        isSoundEnabled = sharedPreferences.getBoolean(SOUND_KEY, true);
        updateUI(); // تحديث الواجهة باستخدام البيانات المخزنة
        // This local shadows the field; the image index is kept in the IMAGI_KEY file, not in
        // PREFS_NAME.
        SharedPreferences sharedPreferences = getSharedPreferences(IMAGI_KEY, MODE_PRIVATE);
        currentImageIndex = sharedPreferences.getInt("currentImageIndex_5", 0);
        changeImages();
        updateMediaData(); // تحديث بيانات الوسائط
    }
    // إظهار العرض العائم
    public void showFloatView() {
        if (!mIsFloatViewShowing) { // التحقق مما إذا كان العرض لا يتم عرضه حاليًا
            mIsFloatViewShowing = true; // تحديث حالة العرض إلى أنه يتم عرضه
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE); // الحصول على مدير النوافذ
                    if (mWindowManager != null) { // التحقق مما إذا كان مدير النوافذ موجودًا
                        WindowManager.LayoutParams layoutParams = mFloatViewLayoutParams; // الحصول على معلمات التخطيط
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY; // تعيين نوع النافذة للإصدارات الأحدث
                        } else {
                            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE; // تعيين نوع النافذة للإصدارات الأقدم
                        }
                        mWindowManager.addView(mFloatView, layoutParams); // إضافة العرض العائم إلى مدير النوافذ
                        // showNotification calls startForeground, so the service becomes
                        // foreground only once the view is actually added.
                        showNotification("المسبحة الخامسة", currentValue, R.drawable.ison_m_5); // إظهار إشعار
                    }
                }
            });
        }
    }
    // إغلاق العرض العائم
    public void dismissFloatView() {
        if (mIsFloatViewShowing) { // التحقق مما إذا كان العرض يتم عرضه حاليًا
            mIsFloatViewShowing = false; // تحديث حالة العرض إلى أنه لم يعد يتم عرضه
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (mWindowManager != null) { // التحقق مما إذا كان مدير النوافذ موجودًا
                        mWindowManager.removeViewImmediate(mFloatView); // إزالة العرض العائم
                    }
                }
            });
            stopSelf(); // إيقاف الخدمة الحالية
            // إرسال بث لإلغاء الإشعار عند إغلاق المسبحة
            Intent intent = new Intent(this, CloseReceiver.class);
            intent.setAction("close_noti_musbaha");
            sendBroadcast(intent);
        }
    }
    public void toggleSound() { // تبديل إعداد الصوت
        isSoundEnabled = !isSoundEnabled; // عكس حالة الصوت
        updateUI(); // تحديث الواجهة
    }
    public void toggleVibration() { // تبديل إعداد الاهتزاز
        isVibrationEnabled = !isVibrationEnabled; // عكس حالة الاهتزاز
        updateUI(); // تحديث الواجهة
    }
    /**
     * Both counters are ints, so past Integer.MAX_VALUE they wrap to negative. Every tap reposts
     * the notification and saves all preferences.
     */
    public void increasePlay() { // زيادة عدد التشغيل
        currentValue++; // زيادة القيمة الحالية
        currentAll++; // زيادة القيمة الإجمالية
        showNotification("المسبحة الخامسة", currentValue, R.drawable.ison_m_5); // إظهار إشعار
        updateUI(); // تحديث الواجهة
        playClickSound(); // تشغيل الصوت عند النقر
        if (isVibrationEnabled) { // التحقق مما إذا كان الاهتزاز مفعلاً
            vibrator.vibrate(75); // تنفيذ اهتزاز
        }
    }
    /**
     * With one stream, a new click stops one still playing instead of overlapping it.
     */
    private SoundPool createSoundPool() { // إنشاء SoundPool مع إعدادات الصوت المختلفة
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        return new SoundPool.Builder()
                .setMaxStreams(1)
                .setAudioAttributes(audioAttributes)
                .build(); // إنشاء SoundPool
    }
    /**
     * Loading is asynchronous; a play before it finishes makes no sound.
     */
    private int loadClickSound() { // تحميل ملف الصوت من المصادر
        return soundPool.load(this, R.raw.but, 1);
    }
    private void playClickSound() { // تشغيل الصوت عند النقر
        if (isSoundEnabled) { // التحقق مما إذا كان الصوت مفعلاً
            // Left and right volume 1, priority 1, no loop, normal rate.
            soundPool.play(clickSoundId, 1, 1, 1, 0, 1);
        }
    }
    /**
     * Saves on every call, including the toggles and each tap.
     */
    private void updateUI() { // تحديث جميع مكونات الواجهة
        updateValueTextView();
        updateButtonsState();
        savePreferences();
    }

    /**
     * Only fragment5 is checked; the other static views of Fragment5 are assumed set whenever it
     * is.
     */
    public void updateValueTextView() { // تحديث النصوص في الواجهة
        Number_Service5.setText(String.valueOf(currentValue));
        if (Fragment5.fragment5 != null) {
            Fragment5.Number_Fragment5.setText(String.valueOf(currentValue));
            Fragment5.NumberAll_Fragment5.setText(String.valueOf(currentAll));
        }
    }

    private void updateButtonsState() { // تحديث حالة الأزرار في الواجهة
        if (Fragment5.fragment5 != null) {
            Fragment5.Vibration_Fragment5.setImageResource(isVibrationEnabled ? R.drawable.ic_vibration : R.drawable.ic_vibration_off);
            Fragment5.Sound_Fragment5.setImageResource(isSoundEnabled ? R.drawable.ic_volume_up : R.drawable.ic_volume_off);
        }
    }
    private void savePreferences() { // حفظ الإعدادات في SharedPreferences
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(VALUE_KEY, currentValue); // حفظ القيمة الحالية
        editor.putInt(VALUE_All, currentAll); // حفظ القيمة الإجمالية

        editor.putBoolean(VIBRATION_KEY, isVibrationEnabled); // حفظ حالة الاهتزاز
        editor.putBoolean(SOUND_KEY, isSoundEnabled); // حفظ حالة الصوت
        editor.apply(); // تطبيق التغييرات
    }
    /**
     * Clears only the session count. currentAll and the flags stay as they are, and only VALUE_KEY
     * is written.
     */
    public void resetValue() { // إعادة تعيين القيمة
        currentValue = 0;
        showNotification("المسبحة الخامسة", currentValue, R.drawable.ison_m_5);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(VALUE_KEY, currentValue);
        editor.apply();
        updateValueTextView(); // تحديث النص في الواجهة
    }
    public void nextImage() { // تغيير الصورة إلى الصورة التالية
        // Wraps round: with nine entries, index 8 goes back to 0.
        currentImageIndex = (currentImageIndex + 1) % bgIds.length;
        changeImages(); // تغيير الصورة إلى الصورة التالية
    }
    // تغيير الصورة
    public void changeImages() {
        int nextImageResource = bgIds[currentImageIndex]; // الحصول على ID للموارد بناءً على currentIndex
        Cover_Service5.setBackground(getResources().getDrawable(nextImageResource)); // تحديث الخلفية لـ Cover_Service5
        if (Fragment5.fragment5 != null) { // تحديث الصورة في الواجهة
            Fragment5.Cover_Fragment5.setBackground(getResources().getDrawable(nextImageResource)); // تحديث الخلفية لـ Cover_Fragment5
        }
        SharedPreferences sharedPreferences = getSharedPreferences(IMAGI_KEY, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("currentImageIndex_5", currentImageIndex);
        editor.apply();
    }
    // تحديث بيانات الوسائط في الواجهة
    public void updateMediaData() {
        if (Fragment5.fragment5 != null) {
            changeImages();
            updateValueTextView();
            updateButtonsState();
            // إعداد شريط التمرير لتغيير الحجم
            SeekBarSize.setupSeekBar(this, Fragment5.SeekBar_Fragment5, Musbha_Service5, Fragment5.Musbha_Fragment5, "seekBar5");
            // إعداد شريط التمرير لتغيير الشفافية
            SeekBarAlpha.setupAlphaSeekBar(this, Fragment5.SeekBar_Alpha5, Musbha_Service5, Fragment5.Musbha_Fragment5, "alphaSeekBar5");
        }
    }
    // إظهار الإشعار
    private void showNotification(String taskName, int currentValue, int iconResId) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // إنشاء قناة للإشعارات في الإصدارات الأحدث
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_Msbaha, NOTIFICATION_CHANNEL_Msbaha, NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        Intent intent = new Intent(this, ActivityHome.class); // إنشاء Intent لفتح الأنشطة
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Android 12 and later require a mutability flag. CANCEL_CURRENT replaces the previous
        // PendingIntent on each update.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_Msbaha)
                .setSmallIcon(iconResId) // استخدام الموارد المخصصة ك أيقونة
                .setContentTitle(taskName)
                .setContentText("عدد التسبيحات (" + currentValue + ")")
                .setContentIntent(pendingIntent) // استخدام PendingIntent الصحيح
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .build();
        // The same id is used each time, so the ongoing notification is replaced rather than
        // stacked.
        startForeground(NOTIFICATION_Msbaha, notification);
    }
}

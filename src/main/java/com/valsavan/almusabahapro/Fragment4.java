/*
 * Hosts a counter screen bound to MyService_4 that also shows a live clock. onStart binds to the
 * service and the connection callback caches it and sets mBound; onStop unbinds and clears the
 * flag. Every tap handler forwards to the service only while mBound is true. onCreateView inflates
 * the layout, publishes views and this instance through static fields, starts one interstitial ad
 * load, begins a self-reposting clock runnable on the fragment's Handler and wires the click
 * listeners. onDestroyView removes the clock runnable, and the show button checks overlay
 * permission and then notification permission before starting the service.
 */
package com.valsavan.almusabahapro;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Fragment4 extends Fragment {
    /**
     * Non-null only after a successful load and before the first show; a failed load or a
     * completed show leaves it null.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Attached to the looper of the thread that constructs the fragment; the clock runnable
     * re-posts itself here and updates a TextView on each run.
     */
    private final Handler handler = new Handler();
    /**
     * Public static so other code can reach these views; each onCreateView replaces them with
     * views from the newest layout.
     */
    public static TextView Number_Fragment4,NumberAll_Fragment4;
    public static ImageView Play_Fragment4,Vibration_Fragment4,Sound_Fragment4;
    public static ImageButton Rest_Fragment4;
    public static LinearLayout Cover_Fragment4;
    public static RelativeLayout Musbha_Fragment4;
    private LinearLayout Color_Fragment4,ShoW_Fragment4;
    private TextView Clock_Fragment4;
    private ImageButton Close_Fragment4;
    public static SeekBar SeekBar_Fragment4,SeekBar_Alpha4;
    private MyService_4 mService_Fragment4;
    /**
     * Set true only in onServiceConnected and cleared in onStop and onServiceDisconnected; taps
     * call the service only while it is true.
     */
    private boolean mBound = false;
    /**
     * Replaced by each instance when its view is created.
     */
    public static Fragment4 fragment4;

    @Override
    public void onStart() {
        super.onStart();
        // Bind to LocalService
        if (!mBound) {
            Intent intent = new Intent(getActivity(), MyService_4.class);
            // BIND_AUTO_CREATE creates the service when it is not running, so the counter controls
            // work before the show button has ever started it.
            getActivity().bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Matches the bind in onStart; mBound is reset here because unbinding does not call
        // onServiceDisconnected.
        getActivity().unbindService(connection);
        mBound = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A null token removes every pending callback on this handler, which ends the clock loop.
        // Without this, the runnable would keep re-posting itself after the view is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    private ServiceConnection connection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast holds only when the service runs in this process and its onBind returns
            // MyService_4.LocalBinder.
            MyService_4.LocalBinder binder = (MyService_4.LocalBinder) service;
            mService_Fragment4 = binder.getService();
            if (mService_Fragment4 != null) {
                mService_Fragment4.updateMediaData();
            }
            // Because callbacks and taps share the main thread, updateMediaData has returned
            // before any tap can see mBound as true.
            mBound = true;
        }

        public void onServiceDisconnected(ComponentName arg0) {
            // Called only if the service's process dies unexpectedly; the flag stops taps from
            // using the dead reference until a new connection arrives.
            mBound = false;
        }
    };
    /**
     * Request code 1 tags the notification permission prompt, and 5 tags the overlay settings
     * screen that onActivityResult matches.
     */
    private static final int REQUEST_NOTIFICATION_PERMISSION = 1;
    private static final int REQUEST_CODE_DRAW_OVERLAY_PERMISSION = 5;

    // method to ask user to grant the OVERLAY permission
    private boolean checkDrawOverlayPermission() {

        // Before API 23 (M) there is no runtime overlay grant, so the result is true. Otherwise, a
        // missing grant opens this package's overlay settings page and returns false, and the
        // current tap stops there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(getActivity())) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getActivity().getPackageName()));
            startActivityForResult(intent, REQUEST_CODE_DRAW_OVERLAY_PERMISSION);
            return false;
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_DRAW_OVERLAY_PERMISSION) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Settings.canDrawOverlays(getActivity());
            }
        }
    }

    private void requestNotificationPermission() {
        // Without notification permission this only prompts and shows a toast. The service is
        // started on a later tap, after the grant, through the else branch.
        if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{android.Manifest.permission.POST_NOTIFICATIONS},
                    REQUEST_NOTIFICATION_PERMISSION);
            Toast.makeText(getActivity(), "يجب السماح بإرسال الاشعارات لتشغيل المسبحة", Toast.LENGTH_SHORT).show();
        } else {

            // Starting the service, not only binding to it, keeps it alive after onStop drops the
            // binding.
            Intent iService = new Intent(getActivity(), MyService_4.class);
            getActivity().startService(iService);
        }
    }

    public Fragment4() {
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container.
        View view = inflater.inflate(R.layout.fragment_4, container, false);
        fragment4 = this;
        Number_Fragment4 = view.findViewById(R.id.Number_Service4);
        Clock_Fragment4 = view.findViewById(R.id.Clock_Service4);
        NumberAll_Fragment4 = view.findViewById(R.id.NumberAll_Fragment4);
        Play_Fragment4 = view.findViewById(R.id.Play_Service4);
        Rest_Fragment4 = view.findViewById(R.id.Rest_Service4);
        Cover_Fragment4 = view.findViewById(R.id.Cover_Service4);
        Musbha_Fragment4 = view.findViewById(R.id.Musbha_Service4);
        Color_Fragment4 = view.findViewById(R.id.Color_Fragment4);
        Close_Fragment4 = view.findViewById(R.id.Close_Service4);
        ShoW_Fragment4 = view.findViewById(R.id.ShoW_Fragment4);

        Vibration_Fragment4 = view.findViewById(R.id.Vibration_Fragment4);
        Sound_Fragment4 = view.findViewById(R.id.Sound_Fragment4);
        SeekBar_Fragment4 = view.findViewById(R.id.SeekBar_Fragment4);
        SeekBar_Alpha4 = view.findViewById(R.id.SeekBar_Alpha4);

        // The close button exists in the layout but stays hidden here, and no listener is attached
        // to it.
        Close_Fragment4.setVisibility(View.GONE);


        // One ad load runs per view creation; its callback may finish after the first taps, so a
        // colour tap before then shows nothing.
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(getActivity(), "ca-app-pub-0000000000000000/0000000000", adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        mInterstitialAd = interstitialAd;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        mInterstitialAd = null;
                    }
                });
        // The first tick comes after 10 ms and later ticks every 1000 ms, until onDestroyView
        // removes the runnable.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // hh is the 12-hour field with no AM/PM marker, so 13:05:09 displays as 01:05:09;
                // Locale.ENGLISH keeps Latin digits whatever the device locale is.
                String timeText = new SimpleDateFormat("hh:mm:ss", Locale.ENGLISH).format(new Date());
                // Each delay counts from the end of the previous run, so the ticks drift slightly
                // and do not align with whole seconds.
                Clock_Fragment4.setText(timeText);
                handler.postDelayed(this, 1000); // تكرار المهمة بعد ثانية واحدة
            }
        }, 10); // تنفيذ المهمة بعد 10 مللي ثانية


        Play_Fragment4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps made before the connection or after onStop are ignored without feedback.
                if (mBound) {
                    mService_Fragment4.increasePlay();
                }
            }
        });
        Rest_Fragment4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBound) {
                    mService_Fragment4.resetValue();
                }
            }
        });
        Color_Fragment4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mBound) {
                    mService_Fragment4.nextImage();
                }
                // The single loaded ad is shown once, on the next colour tap, and never reloaded in
                // this fragment.
                if (mInterstitialAd != null) {
                    mInterstitialAd.show(getActivity());
                    mInterstitialAd = null;
                }
            }
        });
        Vibration_Fragment4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBound) {
                    mService_Fragment4.toggleVibration();
                }
            }
        });
        Sound_Fragment4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBound) {
                    mService_Fragment4.toggleSound();
                }
            }
        });

        ShoW_Fragment4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A false result means the overlay settings screen was just opened, so nothing
                    // more happens on this tap.
                    if (checkDrawOverlayPermission()) {
                        // The toast appears only when the service is bound and its static flag
                        // says the floating view is showing; otherwise, including before the
                        // binding connects, the notification step runs.
                        if (mBound && MyService_4.mIsFloatViewShowing) {
                            Toast.makeText(getActivity(), "المسبحة ظاهرة مسبقاً", Toast.LENGTH_SHORT).show();
                        } else {
                            requestNotificationPermission();
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "حدث خطأ غير متوقع", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return view;
    }
}

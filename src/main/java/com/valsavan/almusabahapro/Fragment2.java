/*
 * Connects a second counter screen, with a clock and a light control, to the bound MyService_2 and
 * lets the user launch its floating overlay. onStart binds, the connection callback stores the
 * service and sets mBound, and each button forwards to the service only while mBound is true.
 * onStop unbinds and clears the flag. onCreateView publishes the inflated views through public
 * static fields, loads one interstitial ad, and starts a self-reposting clock runnable on handler2
 * that onDestroyView cancels. The show button checks the overlay permission, then the notification
 * permission, and starts MyService_2 only when both are granted.
 */
package com.valsavan.almusabahapro;

import android.Manifest;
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

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Fragment2 extends Fragment {
    /**
     * Reassigned on every onCreateView along with the static view fields, so they refer to the
     * most recently inflated layout.
     */
    public static Fragment2 fragment2;
    public static TextView Number_Fragment2,
            NumberAll_Fragment2;
    public static SeekBar SeekBar_Fragment2,
            SeekBar_Alpha2;

    private TextView Clock_Fragment2;

    public static RelativeLayout Musbha_Fragment2;
    public static LinearLayout Cover_Fragment2,
            cover_Light_Fragment2;
    private LinearLayout Color_Fragment2;
    private LinearLayout Cover_Button;
    private LinearLayout ShoW_Fragment2;

    public static ImageView Play_Fragment2,
            Sound_Fragment2,
            Vibration_Fragment2;
    public static ImageButton Rest_Fragment2,
            Light_Fragment2;

    /**
     * Set only in onServiceConnected; every handler checks mBound before using it, so no call is
     * made before the asynchronous bind completes or after onStop.
     */
    private MyService_2 mService_Fragment2;
    private boolean mBound = false;

    private static final int REQUEST_CODE_DRAW_OVERLAY_PERMISSION = 5;
    private static final int REQUEST_NOTIFICATION_PERMISSION = 1;

    private InterstitialAd mInterstitialAd;
    /**
     * Owns the clock runnable. Because it is a field, onDestroyView can remove every pending post,
     * stopping the loop before Clock_Fragment2 belongs to a destroyed view.
     */
    private final Handler handler2 = new Handler();

    @Override
    public void onStart() {
        super.onStart();

        // Bind to MyService_2 if not already bound
        if (!mBound) {
            Intent intent = new Intent(getActivity(), MyService_2.class);
            // Binding is asynchronous, so taps made before onServiceConnected runs are ignored.
            getActivity().bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The flag is cleared here because onServiceDisconnected is only called when the
        // connection is lost unexpectedly, not on a normal unbind.
        getActivity().unbindService(connection);
        mBound = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Passing null removes all callbacks and messages on this handler. Without it, the
        // runnable would keep reposting itself every second after the view is gone.
        handler2.removeCallbacksAndMessages(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_DRAW_OVERLAY_PERMISSION) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(getActivity())) {

                }
            }
        }
    }

    /**
     * Below API 23 it returns true. Otherwise it returns true only if the overlay grant is held;
     * if not, it opens the system overlay settings screen for this package and returns false, so
     * the caller stops there.
     */
    private boolean checkDrawOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(getActivity())) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getActivity().getPackageName()));
                startActivityForResult(intent, REQUEST_CODE_DRAW_OVERLAY_PERMISSION);
                return false;
            }
            return true;
        }
        return true;
    }

    /**
     * If POST_NOTIFICATIONS is missing, it requests it and shows a toast without starting
     * anything. Once it is granted, a later tap starts MyService_2 as a started service, on top of
     * the binding made in onStart.
     */
    private void requestNotificationPermission() {
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_NOTIFICATION_PERMISSION);
            Toast.makeText(getActivity(), "يجب السماح بإرسال الاشعارات لتشغيل المسبحة", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent2 = new Intent(getActivity(), MyService_2.class);
            getActivity().startService(intent2);
        }
    }

    public Fragment2() {
        // Required empty public constructor
    }

    /**
     * The same instance must reach both bindService and unbindService, so it is kept in a field.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            MyService_2.LocalBinder binder = (MyService_2.LocalBinder) service;
            mService_Fragment2 = binder.getService();
            if (mService_Fragment2 != null) {
                // Each successful connection asks the service to refresh its data once.
                mService_Fragment2.updateMediaData();
            }
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mBound = false;
        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_2, container, false);

        fragment2 = this;

        Number_Fragment2 = view.findViewById(R.id.Number_Service2);
        Clock_Fragment2 = view.findViewById(R.id.Clock_Service2);
        NumberAll_Fragment2 = view.findViewById(R.id.NumberAll_Fragment2);
        Play_Fragment2 = view.findViewById(R.id.Play_Service2);
        Rest_Fragment2 = view.findViewById(R.id.Rest_Service2);
        Light_Fragment2 = view.findViewById(R.id.Light_Service2);
        Cover_Fragment2 = view.findViewById(R.id.Cover_Service2);
        Musbha_Fragment2 = view.findViewById(R.id.Musbha_Service2);
        Color_Fragment2 = view.findViewById(R.id.Color_Fragment2);
        Cover_Button = view.findViewById(R.id.Cover_Button);
        ShoW_Fragment2 = view.findViewById(R.id.ShoW_Fragment2);
        Vibration_Fragment2 = view.findViewById(R.id.Vibration_Fragment2);
        Sound_Fragment2 = view.findViewById(R.id.Sound_Fragment2);
        SeekBar_Fragment2 = view.findViewById(R.id.SeekBar_Fragment2);
        SeekBar_Alpha2 = view.findViewById(R.id.SeekBar_Alpha2);
        cover_Light_Fragment2 = view.findViewById(R.id.cover_Light_Service2);

        // Initially hide the Cover_Button
        Cover_Button.setVisibility(View.GONE);

        // Load the interstitial ad
        AdRequest adRequest2 = new AdRequest.Builder().build();
        // The ad is stored on load and left null on failure; the color handler checks for null, so
        // a failed or pending load shows nothing.
        InterstitialAd.load(getActivity(), "ca-app-pub-0000000000000000/0000000000", adRequest2,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        mInterstitialAd = interstitialAd;
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        mInterstitialAd = null;
                    }
                });

        // Update clock every second
        // First tick after 10 ms, then every 1000 ms, until onDestroyView removes the runnable.
        handler2.postDelayed(new Runnable() {
            // Builds a new formatter on each tick. The hh pattern gives 12-hour time without an
            // AM/PM marker, so 14:05:09 displays as 02:05:09. Locale.ENGLISH keeps ASCII digits
            // whatever the device locale is.
            public void run() {
                Date date = new Date();
                String strDateFormat = "hh:mm:ss";
                SimpleDateFormat dateFormat = new SimpleDateFormat(strDateFormat, Locale.ENGLISH);
                String formattedDate = dateFormat.format(date);
                Clock_Fragment2.setText(formattedDate);

                // Reposting from inside run creates the loop. Each tick is scheduled 1000 ms after
                // the previous one ran, so the display can drift slightly from wall-clock seconds.
                handler2.postDelayed(this, 1000);
            }
        }, 10);

        // Add click listener for the Play button
        Play_Fragment2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mBound) {
                    mService_Fragment2.increasePlay();
                }
            }
        });

        // Add click listener for the Rest button
        Rest_Fragment2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mBound) {
                    mService_Fragment2.resetValue();
                }
            }
        });

        // Add click listener for toggling the light
        Light_Fragment2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mBound) {
                    // Forwarded to the service like the other toggles; the fragment itself keeps
                    // no light state.
                    mService_Fragment2.toggleLight();
                }
            }
        });

        // Add click listener for changing colors
        Color_Fragment2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (mBound) {
                    mService_Fragment2.nextImage();
                }
                // This runs whether or not the service is bound. The ad is nulled after showing
                // and no reload happens here, so at most one ad appears per onCreateView.
                if (mInterstitialAd != null) {
                    mInterstitialAd.show(getActivity());
                    mInterstitialAd = null;
                }
            }
        });

        // Add click listener for toggling Vibration
        Vibration_Fragment2.setOnClickListener(v -> {
            if (mBound)
                mService_Fragment2.toggleVibration();
        });

        // Add click listener for toggling Sound
        Sound_Fragment2.setOnClickListener(v -> {
            if (mBound)
                mService_Fragment2.toggleSound();
        });

        // Add click listener for showing the floating view
        ShoW_Fragment2.setOnClickListener(v -> {
            // The overlay permission is checked first, and a false result ends the tap after
            // opening settings. Next, an already showing floating view ends it with a toast. Only
            // then does the notification step run, which may start the service.
            try {
                if (checkDrawOverlayPermission()) {
                    // The static flag on MyService_2 is consulted only while bound; when unbound
                    // the flow goes straight to the notification step.
                    if (mBound && MyService_2.mIsFloatViewShowing) {
                        Toast.makeText(getActivity(), "المسبحة ظاهرة مسبقاً", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    requestNotificationPermission();
                }
            } catch (Exception e) {
                // Any exception from the permission checks, the settings intent or startService is
                // caught here and reported with a generic toast, so the click handler never
                // throws.
                Toast.makeText(getActivity(), "حدث خطأ غير متوقع", Toast.LENGTH_SHORT).show();
            }
        });

        return view;
    }

}

/*
 * Connects a counter screen to the bound MyService_1 and lets the user launch its floating
 * overlay. onStart binds to the service, the connection callback stores the service and sets
 * mBound, and every button handler forwards to the service only while mBound is true. onStop
 * unbinds and clears the flag, so clicks between onStop and the next connection do nothing.
 * onCreateView publishes the inflated views through public static fields and loads one
 * interstitial ad, which the color button shows once. The show button checks the overlay
 * permission, then the notification permission, and starts the service only when both are granted.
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

public class Fragment1 extends Fragment {

    /**
     * Reassigned on every onCreateView together with the static view fields below, so all of them
     * refer to the most recently inflated layout, not to any earlier one.
     */
    public static Fragment1 fragment1;
    public static TextView Number_Fragment1,
            NumberAll_Fragment1;
    public static ImageView Play_Fragment1,
            Sound_Fragment1,
            Vibration_Fragment1;

    public static ImageButton Rest_Fragment1;
    public static SeekBar SeekBar_Fragment1,
            SeekBar_Alpha1;

    public static LinearLayout Cover_Fragment1;
    public static RelativeLayout Musbha_Fragment1;

    private ImageButton Close_Fragment1;

    private LinearLayout Color_Fragment1;
    private LinearLayout ShoW_Fragment1;

    /**
     * Set only in onServiceConnected; mBound gates every use of it, so no call reaches the service
     * before the asynchronous bind completes or after onStop.
     */
    private MyService_1 mService;
    private boolean mBound = false;

    /**
     * Identifies the overlay settings result in onActivityResult; the notification code is passed
     * to requestPermissions, and no result handler for it appears here.
     */
    private static final int REQUEST_CODE_DRAW_OVERLAY_PERMISSION = 5;
    private static final int REQUEST_NOTIFICATION_PERMISSION = 1;

    private InterstitialAd mInterstitialAd;

    @Override
    public void onStart() {
        super.onStart();

        // Bind to MyService_1 if not already bound
        if (!mBound) {
            Intent intent = new Intent(getActivity(), MyService_1.class);
            // Binding is asynchronous: mBound stays false until onServiceConnected runs, so taps
            // right after onStart are ignored.
            getActivity().bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The flag is cleared here as well as in onServiceDisconnected, because Android calls
        // onServiceDisconnected only when the connection is lost unexpectedly, not on a normal
        // unbind.
        getActivity().unbindService(connection);
        mBound = false;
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
     * Returns true below API 23, where no runtime overlay grant exists, or when the grant is
     * already held. Otherwise it opens the system overlay settings screen for this package and
     * returns false, so the caller stops and the user must tap again after granting.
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
     * If POST_NOTIFICATIONS is not granted, it asks for it and shows a toast without starting the
     * service. Once the permission is held, a later tap reaches the else branch and starts
     * MyService_1 as a started service, separate from the binding done in onStart.
     */
    private void requestNotificationPermission() {
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_NOTIFICATION_PERMISSION);
            Toast.makeText(getActivity(), "يجب السماح بإرسال الاشعارات لتشغيل المسبحة", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent1 = new Intent(getActivity(), MyService_1.class);
            getActivity().startService(intent1);
        }
    }

    public Fragment1() {
        // Required empty public constructor
    }

    /**
     * Shared by bindService and unbindService; the same instance must be passed to both, which is
     * why it is a field.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            MyService_1.LocalBinder binder = (MyService_1.LocalBinder) service;
            mService = binder.getService();
            if (mService != null) {
                // Once connected, the service is asked to refresh its data, so the first
                // connection after each onStart triggers one update.
                mService.updateMediaData();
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

        View view = inflater.inflate(R.layout.fragment_1, container, false);

        fragment1 = this;

        Number_Fragment1 = view.findViewById(R.id.Number_Service1);
        NumberAll_Fragment1 = view.findViewById(R.id.NumberAll_Fragment1);
        Play_Fragment1 = view.findViewById(R.id.Play_Service1);
        Rest_Fragment1 = view.findViewById(R.id.Rest_Service1);
        Cover_Fragment1 = view.findViewById(R.id.Cover_Service1);
        Musbha_Fragment1 = view.findViewById(R.id.Musbha_Service1);
        Color_Fragment1 = view.findViewById(R.id.Color_Fragment1);
        Close_Fragment1 = view.findViewById(R.id.Close_Service1);
        ShoW_Fragment1 = view.findViewById(R.id.ShoW_Fragment1);
        Vibration_Fragment1 = view.findViewById(R.id.Vibration_Fragment1);
        Sound_Fragment1 = view.findViewById(R.id.Sound_Fragment1);
        SeekBar_Fragment1 = view.findViewById(R.id.SeekBar_Fragment1);
        SeekBar_Alpha1 = view.findViewById(R.id.SeekBar_Alpha1);

        // Initially hide the Close button
        Close_Fragment1.setVisibility(View.GONE);

        // Load the interstitial ad
        AdRequest adRequest1 = new AdRequest.Builder().build();
        // The callback keeps the loaded ad in mInterstitialAd or leaves it null on failure.
        // Handlers check for null before showing, so a failed or pending load simply shows
        // nothing.
        InterstitialAd.load(getActivity(), "ca-app-pub-0000000000000000/0000000000", adRequest1,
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

        // Add click listener for the Play button
        Play_Fragment1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mBound) {
                    mService.increasePlay();
                }
            }
        });

        // Add click listener for the Rest button
        Rest_Fragment1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mBound) {
                    mService.resetValue();
                }
            }
        });

        // Add click listener for changing colors
        Color_Fragment1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The ad does not depend on the binding: it can show even when mBound is false. It
                // is nulled after showing and nothing here reloads it, so at most one ad appears
                // per onCreateView.
                if (mBound) {
                    mService.nextImage();
                }
                if (mInterstitialAd != null) {
                    mInterstitialAd.show(getActivity());
                    mInterstitialAd = null;
                }
            }
        });

        // Add click listener for toggling Vibration
        Vibration_Fragment1.setOnClickListener(v -> {
            if (mBound)
                mService.toggleVibration();
        });

        // Add click listener for toggling Sound
        Sound_Fragment1.setOnClickListener(v -> {
            if (mBound)
                mService.toggleSound();
        });

        // Add click listener for showing the floating view
        ShoW_Fragment1.setOnClickListener(v -> {
            // Order of checks: the overlay permission comes first, and a false result ends the tap
            // after opening settings. Next, an already showing floating view ends it with a toast.
            // Only after both does the notification step run, and it may start the service.
            try {
                if (checkDrawOverlayPermission()) {
                    // The static flag is read from the service class directly but only trusted
                    // while bound; when unbound the flow falls through to
                    // requestNotificationPermission.
                    if (mBound && MyService_1.mIsFloatViewShowing) {
                        Toast.makeText(getActivity(), "المسبحة ظاهرة مسبقاً", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    requestNotificationPermission();
                }
            } catch (Exception e) {
                // Any exception thrown by the permission checks, the settings intent or
                // startService ends here with a generic toast instead of propagating out of the
                // click handler.
                Toast.makeText(getActivity(), "حدث خطأ غير متوقع", Toast.LENGTH_SHORT).show();
            }
        });

        return view;
    }

}

/*
 * Hosts a counter screen whose controls drive a MyService_3 instance through a local binding
 * instead of doing the work itself. onStart binds to the service. The connection callback caches
 * the service and sets mBound, and onStop unbinds and clears the flag, so each tap handler checks
 * mBound before it calls the service and does nothing otherwise. onCreateView inflates the layout,
 * stores the views and this instance in public static fields, starts one interstitial ad load and
 * wires the click listeners. The show button gates on overlay permission first and notification
 * permission second, and only then starts the service.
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

public class Fragment3 extends Fragment {
    /**
     * Holds the interstitial only between a successful load and its first show; it is null before
     * the load completes, after a failed load and after it has been shown.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * These public static fields let code outside the fragment reach these views; each
     * onCreateView reassigns them, so they point at the most recently inflated layout.
     */
    public static TextView Number_Fragment3,NumberAll_Fragment3;
    public static ImageView Play_Fragment3,Vibration_Fragment3,Sound_Fragment3;
    public static ImageButton Rest_Fragment3;
    public static LinearLayout Cover_Fragment3;
    public static RelativeLayout Musbha_Fragment3;
    private LinearLayout Color_Fragment3,ShoW_Fragment3;
    private ImageButton Close_Fragment3;
    public static SeekBar SeekBar_Fragment3,SeekBar_Alpha3;
    private MyService_3 mService_Fragment3;
    /**
     * True only from onServiceConnected until onStop or onServiceDisconnected; every tap handler
     * tests it so mService_Fragment3 is not called before the connection has delivered it.
     */
    private boolean mBound = false;
    /**
     * Overwritten with whichever instance last created its view.
     */
    public static Fragment3 fragment3;

    @Override
    public void onStart() {
        super.onStart();
        // Bind to LocalService
        if (!mBound) {
            Intent intent = new Intent(getActivity(), MyService_3.class);
            // BIND_AUTO_CREATE creates the service if it is not already running, so the counter
            // controls work even before the show button has started it.
            getActivity().bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // This pairs with the bind in onStart; the flag is cleared here because a normal unbind
        // does not trigger onServiceDisconnected.
        getActivity().unbindService(connection);
        mBound = false;
    }

    private ServiceConnection connection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast holds only for a same-process service whose onBind returns a
            // MyService_3.LocalBinder.
            MyService_3.LocalBinder binder = (MyService_3.LocalBinder) service;
            mService_Fragment3 = binder.getService();
            if (mService_Fragment3 != null) {
                mService_Fragment3.updateMediaData();
            }
            // All these callbacks run on the main thread, so no tap handler can see mBound true
            // before updateMediaData has returned.
            mBound = true;
        }

        public void onServiceDisconnected(ComponentName arg0) {
            // Called only when the service's process goes away unexpectedly; clearing the flag
            // makes taps ignore the stale reference until a new connection arrives.
            mBound = false;
        }
    };
    /**
     * Request codes match results to their requests: 1 for the runtime notification prompt and 5
     * for the overlay settings screen checked in onActivityResult.
     */
    private static final int REQUEST_NOTIFICATION_PERMISSION = 1;
    private static final int REQUEST_CODE_DRAW_OVERLAY_PERMISSION = 5;

    // method to ask user to grant the OVERLAY permission
    private boolean checkDrawOverlayPermission() {

        // Below API 23 (M) overlays need no runtime grant, so this returns true. On newer versions
        // without the grant, it opens this package's overlay settings page and returns false, and
        // the caller then does nothing until the user taps again.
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
        // When notification permission is missing, this prompts for it and shows a toast but does
        // not start the service; once granted, the next tap on the show button reaches the else
        // branch.
        if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{android.Manifest.permission.POST_NOTIFICATIONS},
                    REQUEST_NOTIFICATION_PERMISSION);
            Toast.makeText(getActivity(), "يجب السماح بإرسال الاشعارات لتشغيل المسبحة", Toast.LENGTH_SHORT).show();
        } else {

            // A started service keeps running after onStop releases the binding, unlike one that
            // only exists through bindService.
            Intent iService = new Intent(getActivity(), MyService_3.class);
            getActivity().startService(iService);
        }
    }

    public Fragment3() {
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_3, container, false);
        fragment3 = this;
        Number_Fragment3 = view.findViewById(R.id.Number_Service3);
        NumberAll_Fragment3 = view.findViewById(R.id.NumberAll_Fragment3);
        Play_Fragment3 = view.findViewById(R.id.Play_Service3);
        Rest_Fragment3 = view.findViewById(R.id.Rest_Service3);
        Cover_Fragment3 = view.findViewById(R.id.Cover_Service3);
        Musbha_Fragment3 = view.findViewById(R.id.Musbha_Service3);
        Color_Fragment3 = view.findViewById(R.id.Color_Fragment3);
        Close_Fragment3 = view.findViewById(R.id.Close_Service3);
        ShoW_Fragment3 = view.findViewById(R.id.ShoW_Fragment3);

        Vibration_Fragment3 = view.findViewById(R.id.Vibration_Fragment3);
        Sound_Fragment3 = view.findViewById(R.id.Sound_Fragment3);
        SeekBar_Fragment3 = view.findViewById(R.id.SeekBar_Fragment3);
        SeekBar_Alpha3 = view.findViewById(R.id.SeekBar_Alpha3);

        // The close button is in the layout but hidden on this screen, and no listener is attached
        // to it here.
        Close_Fragment3.setVisibility(View.GONE);

        // One load runs per view creation. The callback fills or clears mInterstitialAd whenever
        // it completes, which can be after the user has already started tapping.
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

        Play_Fragment3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that arrive before the connection or after onStop are dropped without
                // feedback.
                if (mBound) {
                    mService_Fragment3.increasePlay();
                }
            }
        });
        Rest_Fragment3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBound) {
                    mService_Fragment3.resetValue();
                }
            }
        });
        Color_Fragment3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mBound) {
                    mService_Fragment3.nextImage();
                }
                // A loaded ad is shown once, on the next colour tap, and it is never reloaded
                // here.
                if (mInterstitialAd != null) {
                    mInterstitialAd.show(getActivity());
                    mInterstitialAd = null;
                }
            }
        });
        Vibration_Fragment3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBound) {
                    mService_Fragment3.toggleVibration();
                }
            }
        });
        Sound_Fragment3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBound) {
                    mService_Fragment3.toggleSound();
                }
            }
        });

        ShoW_Fragment3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A false return means the settings screen was just opened, so the rest of
                    // this tap is skipped.
                    if (checkDrawOverlayPermission()) {
                        // The toast appears only when bound and the service's static flag reports
                        // the floating view showing; in every other case, including before the
                        // binding connects, the notification step runs.
                        if (mBound && MyService_3.mIsFloatViewShowing) {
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

/*
 * Fragment screen that drives a floating prayer-bead counter whose state and actions live in the
 * bound service MyService_5. It binds to the service in onStart and unbinds in onStop, and each
 * button forwards its tap to the service only while mBound is true. Its view references are kept
 * in public static fields, so code outside the fragment can reach the current views. The show
 * button first checks the draw-over-apps permission and then the notification permission, and only
 * then starts the service. One interstitial ad is requested each time the view is created and is
 * shown on a colour-button tap.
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

public class Fragment5 extends Fragment {
/**
 * Points to the most recently created instance, because onCreateView overwrites it each time it
 * runs.
 */
public static Fragment5 fragment5;
	// تعريف مدير الاعلانات
	private InterstitialAd mInterstitialAd;
    /**
     * Set in onServiceConnected; it is only dereferenced behind an mBound check.
     */
    private MyService_5 mService_Fragment5;
    /**
     * False until the connection callback runs, and false again after onStop or a service
     * disconnect; every button handler tests it.
     */
    private boolean mBound = false;
	private static final int REQUEST_NOTIFICATION_PERMISSION = 1;
	/**
	 * Matched in onActivityResult to recognise the return from the overlay settings screen.
	 */
	private static final int REQUEST_CODE_DRAW_OVERLAY_PERMISSION = 5;
  
/**
 * These static view fields are reassigned in every onCreateView, so they always refer to the
 * latest inflated layout.
 */
public static LinearLayout Cover_Fragment5;
public static TextView Number_Fragment5, NumberAll_Fragment5; 
public static ImageButton Rest_Fragment5;
public static ImageView Play_Fragment5;
public static RelativeLayout Musbha_Fragment5;
private LinearLayout Color_Fragment5, ShoW_Fragment5;
private ImageButton Close_Fragment5;
public static ImageView Vibration_Fragment5, Sound_Fragment5;
public static SeekBar SeekBar_Fragment5, SeekBar_Alpha5;
    
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_5, container, false);
        fragment5 = this;

		 Number_Fragment5 = view.findViewById(R.id.Number_Service5);
        NumberAll_Fragment5 = view.findViewById(R.id.NumberAll_Fragment5);
  
         Play_Fragment5 = view.findViewById(R.id.Play_Service5);
         Rest_Fragment5 = view.findViewById(R.id.Rest_Service5);
         
         Cover_Fragment5 = view.findViewById(R.id.Cover_Service5);
         Musbha_Fragment5 = view.findViewById(R.id.Musbha_Service5);

         Color_Fragment5 = view.findViewById(R.id.Color_Fragment5);
 		 Close_Fragment5  = view.findViewById(R.id.Close_Service5);
 		
 		ShoW_Fragment5 = view.findViewById(R.id.ShoW_Fragment5);
		Vibration_Fragment5 = view.findViewById(R.id.Vibration_Fragment5);
        Sound_Fragment5 = view.findViewById(R.id.Sound_Fragment5);
        
        SeekBar_Fragment5 = view.findViewById(R.id.SeekBar_Fragment5);
	    SeekBar_Alpha5 = view.findViewById(R.id.SeekBar_Alpha5);
	    
	    // The close control from the shared layout is hidden on this screen.
	    Close_Fragment5 .setVisibility(View.GONE);
				// The load is asynchronous: mInterstitialAd stays null until onAdLoaded runs, so a
				// colour tap made before that shows no ad.
				AdRequest adRequest1 = new AdRequest.Builder().build();
				// تقوم بتحميل الاعلان عن طريق ارسال طلب لجوجل
				InterstitialAd.load(getActivity(), "ca-app-pub-0000000000000000/0000000000",
						adRequest1, new InterstitialAdLoadCallback() {

							@Override
							public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
								// يحفظ نسخة من الاعلان البيني
								mInterstitialAd = interstitialAd;
							}

							@Override
							public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
								// A failed load leaves nothing to show, so the colour handler
								// skips the ad.
								mInterstitialAd = null;
							}
						});

				  
        Play_Fragment5.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View p1) {
				 
					// Taps made before the binding completes are ignored rather than queued.
					if (mBound) {
                        mService_Fragment5.increasePlay();
                    }

             }
           });
           
           
        Rest_Fragment5.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View p1) {
				 
					if (mBound) {
                        mService_Fragment5.resetValue();
                    }

             }
           });
           
             
        Color_Fragment5.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View p1) {
				 
				if (mBound) {
                        // The image changes before the ad check, so the change still happens when
                        // no ad is ready.
                        mService_Fragment5.nextImage();
                    }
                    // The interstitial shows after the image change whenever one is loaded; a
                    // shown ad is dropped, not reused on later taps.
                    if (mInterstitialAd != null) {
						mInterstitialAd.show(getActivity());
						mInterstitialAd = null;
					} 
             }
           });
           
           
        Vibration_Fragment5.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View p1) {
				 
				if (mBound) {
                        mService_Fragment5.toggleVibration();
                    }

             }
           });
           
        Sound_Fragment5.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View p1) {

				if (mBound) {
                        mService_Fragment5.toggleSound();
                    }
             }
           });

		// When the overlay permission is missing, checkDrawOverlayPermission opens the settings
		// screen and returns false, and this tap does nothing more; the user has to tap again
		// after granting it.
		ShoW_Fragment5.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View p1) {
				try {	 
					// تأكد من إذن العرض فوق التطبيقات
					if (checkDrawOverlayPermission()) {
						// The static showing flag is consulted only while bound; when unbound, the
						// flow goes on to the notification step.
						if (mBound && MyService_5.mIsFloatViewShowing) {
							Toast.makeText(getActivity(), "المسبحة ظاهرة مسبقاً", Toast.LENGTH_SHORT).show();
							return;
						}

						// إذن الإشعارات
						requestNotificationPermission();
					}
				} catch (Exception e) {
					// Any exception thrown in this flow produces a generic toast instead of
					// propagating.
					Toast.makeText(getActivity(), "حدث خطأ غير متوقع", Toast.LENGTH_SHORT).show();
				}
             }
           });
              
        return view;
		}
		
		// ==============================
	// ارتباط خدمة النوافذ العائمة
	// ==============================
	private ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The cast expects the service's LocalBinder; any other IBinder type would throw
			// ClassCastException here.
			MyService_5.LocalBinder binder = (MyService_5.LocalBinder) service;
			mService_Fragment5 = binder.getService();

			if (mService_Fragment5 != null) {
				// updateMediaData runs before mBound becomes true, so button taps cannot reach the
				// service in between.
				mService_Fragment5.updateMediaData();
			}

			mBound = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			// Called when the service's process is lost, not on a normal unbind; taps are ignored
			// until the next onStart rebinds.
			mBound = false;
		}
	};

	@Override
	public void onStart() {
		super.onStart();
		// BIND_AUTO_CREATE creates the service if it is not running, so it exists while the
		// fragment is started even before the show button is used.
		if (!mBound) {
			Intent intent = new Intent(getActivity(), MyService_5.class);
			getActivity().bindService(intent, connection, Context.BIND_AUTO_CREATE);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// The connection is released on every stop and the flag cleared, so the next onStart binds
		// afresh.
		getActivity().unbindService(connection);
		mBound = false;
	}

	// ==============================
	// إذن العرض فوق التطبيقات
	// ==============================
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_CODE_DRAW_OVERLAY_PERMISSION) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				Settings.canDrawOverlays(getActivity());
			}
		}
	}

	/**
	 * Returns true below API 23 (M), where no runtime check exists, or when the overlay is already
	 * allowed. Otherwise it opens the overlay settings page for this package and returns false.
	 */
	private boolean checkDrawOverlayPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (!Settings.canDrawOverlays(getActivity())) {
				Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
						Uri.parse("package:" + getActivity().getPackageName()));
				startActivityForResult(intent, REQUEST_CODE_DRAW_OVERLAY_PERMISSION);
				return false;
			}
		}
		return true;
	}

	// ==============================
	// إذن الإشعارات
	// ==============================
	private void requestNotificationPermission() {
		// When notifications are not granted, it only requests them and shows a toast, and the
		// service is not started on this tap. Once granted, startService keeps the service running
		// on its own, apart from the binding that onStop releases.
		if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.POST_NOTIFICATIONS)
				!= PackageManager.PERMISSION_GRANTED) {

			ActivityCompat.requestPermissions(getActivity(),
					new String[]{Manifest.permission.POST_NOTIFICATIONS},
					REQUEST_NOTIFICATION_PERMISSION);

			Toast.makeText(getActivity(),
					"يجب السماح بإرسال الاشعارات لتشغيل المسبحة",
					Toast.LENGTH_SHORT).show();
		} else {
			// الإذن ممنوح → بدء الخدمة مباشرة
			Intent intent = new Intent(getActivity(), MyService_5.class);
			getActivity().startService(intent);
		}
	}
}

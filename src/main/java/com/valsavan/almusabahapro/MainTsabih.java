/*
 * Full-screen tap counter for a set of prayer phrases. Twelve cards share one running count: each
 * tap shows that card's phrase, changes the background colour, adds one, and vibrates briefly.
 * tampil then updates the counter text, may show an interstitial, and saves the count to
 * SharedPreferences, from which onCreate restores it. A reset card sets the count to zero. Ads are
 * requested at creation and again 30 seconds later.
 */
package com.valsavan.almusabahapro;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class MainTsabih extends AppCompatActivity {
/**
 * Holds at most one loaded ad; it is cleared after the ad is shown or when a load fails.
 */
private InterstitialAd mInterstitialAd;

    /**
     * Name of the preferences file whose "idName" entry stores the count between launches.
     */
    public static final String MY_PREFS_NAME = "MyPrefsFile";
    /**
     * Root layout whose background colour shows which phrase card was tapped last.
     */
    FrameLayout noWhatsapp;
    
    TextView dzikir, titl;
    ImageView tsabih;
    Vibrator vibe;
    /**
     * Running total shared by all twelve cards, so switching phrases does not restart it: five
     * taps on bt_1 then one on bt_2 show 6.
     */
    int zikir = 0;
    /**
     * Created on the UI thread, so the delayed reload runs on that thread and can safely touch the
     * ad field.
     */
    Handler handler = new Handler();
    CardView bt_1, bt_2, bt_3, bt_4, bt_5, bt_6, bt_7, bt_8, bt_9, bt_10, bt_11, bt_12, crd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tsabih);
		mAdLoader();
		// The ad is requested again 30 seconds (30 * 1000 ms) after creation, replacing whatever
		// the first request stored, unless the screen is destroyed first.
		handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // This second load overwrites mInterstitialAd when it completes, so an ad from the
                // first request that was never shown is replaced, or dropped if this load fails.
                mAdLoader();
            }
        }, 30 * 1000); 
        
        noWhatsapp = findViewById(R.id.noWhatsapp);
        titl = findViewById(R.id.textV);
        dzikir = findViewById(R.id.dzikir);
        tsabih = findViewById(R.id.tsabih);
        vibe=(Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
        findViewById(R.id.closee).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        bt_1 = findViewById(R.id.bt_1);
        bt_2 = findViewById(R.id.bt_2);
        bt_3 = findViewById(R.id.bt_3);
        bt_4 = findViewById(R.id.bt_4);
        bt_5 = findViewById(R.id.bt_5);
        bt_6 = findViewById(R.id.bt_6);
        bt_7 = findViewById(R.id.bt_7);
        bt_8 = findViewById(R.id.bt_8);
        bt_9 = findViewById(R.id.bt_9);
        bt_10 = findViewById(R.id.bt_10);
        
        bt_11 = findViewById(R.id.bt_11);
        bt_12 = findViewById(R.id.bt_12);
        crd = findViewById(R.id.crd);
        
        
        // Restores the saved count; on a first launch the key is absent and the count starts at 0.
        SharedPreferences prefs = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
        zikir = prefs.getInt("idName", 0); //0 is the default value
        dzikir.setText(zikir + "");
        
       
        // The animation plays once on the bead image when the screen is created, not on each tap.
        Animation myAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.down);
        tsabih.startAnimation(myAnim);
        // bt_1 to bt_12 all follow the same order: background colour and phrase, then increment,
        // then tampil, which saves the new value, then a vibration.
        bt_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titl.setText("سُبْحَانَ اللهِ");
                noWhatsapp.setBackgroundColor(getResources().getColor(R.color.color1));
                zikir++;
                tampil(zikir);
                // A 10 ms pulse per tap; the reset card omits it.
                vibe.vibrate(10);
            }
        });
        bt_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noWhatsapp.setBackgroundColor(getResources().getColor(R.color.red));
                titl.setText("\u0627\u064e\u0644\u0652\u062d\u064e\u0645\u0652\u062f\u064f \u0650\u0644\u0644\u0647\u0650");
                zikir++;
                tampil(zikir);
                vibe.vibrate(10);
            }
        });

        bt_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noWhatsapp.setBackgroundColor(getResources().getColor(R.color.color3));
                titl.setText("لاَ إِلَهَ إِلاَّ اللهُ");
                zikir++;
                tampil(zikir);
                vibe.vibrate(10);
            }
        });

        bt_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noWhatsapp.setBackgroundColor(getResources().getColor(R.color.color4));
                titl.setText("اللهُ أَكْبَرُ");
                zikir++;
                tampil(zikir);
                vibe.vibrate(10);
            }
        });

        bt_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noWhatsapp.setBackgroundColor(getResources().getColor(R.color.blue));
                titl.setText("\u0633\u064f\u0628\u0652\u062d\u064e\u0627\u0646\u064e \u0627\u0644\u0644\u0651\u064e\u0647\u0650 \u0648\u064e\u0627\u0644\u0652\u062d\u064e\u0645\u0652\u062f\u064f \u0644\u0650\u0644\u0651\u064e\u0647\u0650\u064f");
                zikir++;
                tampil(zikir);
                vibe.vibrate(10);
            }
        });

        bt_6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noWhatsapp.setBackgroundColor(getResources().getColor(R.color.color6));
                titl.setText("سُبْحَانَ اللهِ العَظِيمِ وَبِحَمْدِهِ");
                zikir++;

                tampil(zikir);
                vibe.vibrate(10);
            }
        });

        bt_7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noWhatsapp.setBackgroundColor(getResources().getColor(R.color.color7));
                titl.setText("لا حَوْلَ وَلا قُوَّةَ إِلا بِاللَّهِ");
                zikir++;
                tampil(zikir);
                vibe.vibrate(10);
            }
        });

        bt_8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noWhatsapp.setBackgroundColor(getResources().getColor(R.color.color8));
                titl.setText("\u0627\u0644\u0652\u062d\u064e\u0645\u0652\u062f\u064f \u0644\u0644\u0651\u0647\u0650 \u0631\u064e\u0628\u0651\u0650 \u0627\u0644\u0652\u0639\u064e\u0627\u0644\u064e\u0645\u0650\u064a\u0646\u064e\u0650");
                zikir++;
                tampil(zikir);
                vibe.vibrate(10);
            }
        });

        bt_9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noWhatsapp.setBackgroundColor(getResources().getColor(R.color.color9));
                titl.setText("أستغفر الله");
                zikir++;
                tampil(zikir);
                vibe.vibrate(10);
            }
        });

        bt_10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noWhatsapp.setBackgroundColor(getResources().getColor(R.color.color10));
                titl.setText("اللهم صل على محمد");
                zikir++;
                tampil(zikir);
                vibe.vibrate(10);
            }
        });
        bt_11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noWhatsapp.setBackgroundColor(getResources().getColor(R.color.color11));
                titl.setText("اللهم اغفر لي");
                zikir++;
                tampil(zikir);
                vibe.vibrate(10);
            }
        });
        bt_12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same colour resource as bt_2, so these two cards cannot be told apart
                // by background.
                noWhatsapp.setBackgroundColor(getResources().getColor(R.color.red));
                titl.setText("اللهم ارزقني");
                zikir++;
                tampil(zikir);
                vibe.vibrate(10);
            }
        });

        crd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset clears the phrase and returns to the colour bt_3 uses. Because it also
                // goes through tampil, it saves 0 and can show a pending ad.
                noWhatsapp.setBackgroundColor(getResources().getColor(R.color.color3));
                titl.setText("");
                zikir =0;
                tampil(zikir);
            }
        });
    }

// تعريف جلب بيانات الاعلانات وارسالها لجوجل
	private void mAdLoader() {
		// Loading is asynchronous; the callbacks below run later and only update mInterstitialAd.
		AdRequest adRequest1 = new AdRequest.Builder().build();
		// تقوم بتحميل الاعلان عن طريق ارسال طلب لجوجل
		InterstitialAd.load(this, "ca-app-pub-0000000000000000/0000000000",
				adRequest1, new InterstitialAdLoadCallback() {

					@Override
					public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
						// يحفظ نسخة من الاعلان البيني
						mInterstitialAd = interstitialAd;
					}

					@Override
					public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
						// A failure also clears any earlier ad that has not been shown, for
						// example when the 30-second reload fails after the first load succeeded.
						mInterstitialAd = null;
					}
				});

	}



    /**
     * It saves the field zikir rather than nilai; every caller passes zikir, so the two values
     * agree. apply() writes in the background, so no tap waits on storage.
     */
    public void tampil(int nilai) {
        dzikir.setText(nilai + "");
        ShowInterstitialAd();
        SharedPreferences.Editor editor = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE).edit();
        editor.putInt("idName", zikir);
        editor.apply();
    }

	/**
	 * An ad is shown at most once and then dropped. Each creation makes only two load requests, so
	 * one activity instance shows at most two interstitials, on the first taps after each load
	 * completes.
	 */
	private void ShowInterstitialAd() {
		// تأكد من الإعلان البيني جاهز
		if (mInterstitialAd != null) {
			mInterstitialAd.show(this);
			mInterstitialAd = null;
		}
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending 30-second reload, so closing the screen earlier stops mAdLoader from
        // running on a destroyed activity.
        handler.removeCallbacksAndMessages(null);
    }

}

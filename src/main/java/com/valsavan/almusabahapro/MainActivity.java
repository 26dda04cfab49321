/*
 * Runs the app's home screen. It loads interstitial, banner and native ads, restores five saved
 * counters and the saved colour choices, and wires buttons that cycle colours, open content
 * screens with bundled arrays, or start one of five services once the draw-over-other-apps
 * permission is granted. Each colour section stores its chosen drawable resource id under "key" in
 * its own preferences file. The click handlers write that file and onCreate reads it back on the
 * next launch. A daily text is picked from R.array.douaa and cached, with the day it was picked,
 * in the PREFERENCE and TEXT files, so it changes at most once per calendar day. Back presses send
 * the task to the background rather than finishing the activity.
 */
package com.valsavan.almusabahapro;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;
import java.util.Random;

public class MainActivity extends AppCompatActivity {

    /**
     * Tapping a Color* layout cycles the background of the matching *Cover layout; for example,
     * ColorGold drives gCover, and also gPlay and gReset through applyGoldPlay.
     */
    LinearLayout ColorGold,ColorXLarge,ColorLarge,ColorCenter,ColorZero,
            gCover,xCover,lCover,cCover,zCover;
    /**
     * douaa shows the daily text; gText through zText show the five saved counters read in
     * onCreate.
     */
    TextView douaa,gText, xText,lText,cText,zText;


    static ImageView refreshIcon,busl,shakeIcon,gPlay,gReset,sleepIcon,morningIcon,morningArrow;


    /**
     * Refers to the banner AdView inflated from the layout, which is the one that receives a load
     * request.
     */
    private AdView mAdView;
    private InterstitialAd mInterstitialAd;

   /**
    * Name of the preferences file holding the five counters under the keys Nameg, Namex, Namel,
    * Namec and Namez; this class only reads them.
    */
   public static final String MY_PREFS_NAME = "MyPrefsFile";

    SharedPreferences.Editor edit;
    /**
     * Captured once, when the activity object is created. Both the daily-text check and Save_Date
     * format this same instant, so a screen left open past midnight still compares and saves the
     * earlier day.
     */
    Date date = new Date();
    private final SimpleDateFormat _sdfWatchTime = new SimpleDateFormat("HH:mm");

    @SuppressLint("SimpleDateFormat")
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");


    /**
     * The *Index fields start at 1 and pick the next drawable in each cycle. They live only in
     * this instance and are never saved, so after the activity is recreated the first tap shows a
     * cycle's first colour again, even if a later colour was saved. The *Value fields are never
     * assigned here, so they stay 0 and serve only as getInt defaults.
     */
    int
    //Gold
            goldCoverRes,
    gValue,
            goldPlayIndex = 1,
            goldCoverIndex = 1,
            goldPlayRes,
    gValue1,

    //Xlarge
    xLargeCoverRes,
    xValue,
            xLargeIndex = 1,

    //Large
    largeCoverRes,
    lValue,
            largeIndex = 1,

    //Center
    centerCoverRes,
    cValue,
            centerIndex = 1,

    //zero
    zeroCoverRes,
    zValue,
            zeroIndex = 1;

    private int gNumpr = 0, xNumpr = 0,lNumpr = 0, cNumpr = 0, zNumpr = 0;


    /**
     * Passed to startActivityForResult when opening the overlay settings screen, and matched again
     * in onActivityResult.
     */
    private static final int REQUEST_CODE_DRAW_OVERLAY_PERMISSION = 5;

    /**
     * Filled from R.array.douaa in onCreate. It must be non-empty, since both the modulo on first
     * run and Random.nextInt on later days fail when the length is 0.
     */
    String mDouaaArray[];
    TextView tvTarih;

    /**
     * PREFERENCE holds isFirstRun and the Date of the last text pick; TEXT holds the picked text
     * itself under "Text".
     */
    SharedPreferences preference_shared;
    SharedPreferences text_shared;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mDouaaArray = getResources().getStringArray(R.array.douaa);

        //InterstitialAd
        mInterstitialAd = new InterstitialAd(this);
        // The interstitial is loaded once here. Every handler shows it only if isLoaded() is true,
        // so taps made before loading finishes simply skip the ad.
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);



        //Banner
        AdView bannerView = new AdView(this);
        bannerView.setAdSize(AdSize.BANNER);
        bannerView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        // The banner that is displayed is the one from the layout, and it gets its own ad request.
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest2 = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest2);

        //Native
        MobileAds.initialize(this);
        // Each loaded native ad is inflated into a fresh native_ad_layout view, filled by
        // mapUnifiedNativeAdToLayout, and placed in the id_native_ad frame.
        AdLoader adLoader = new AdLoader.Builder(this, "YOUR_NATIVE_AD_UNIT_ID")
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(@NonNull UnifiedNativeAd unifiedNativeAd) {
                        UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                                .inflate(R.layout.native_ad_layout, null);

                        mapUnifiedNativeAdToLayout(unifiedNativeAd, adView);

                        FrameLayout frameLayout =
                                findViewById(R.id.id_native_ad);

                        // Clearing the frame first keeps at most one native ad view in it when a
                        // new ad arrives.
                        frameLayout.removeAllViews();
                        frameLayout.addView(adView);
                    }
                })
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());



        //text
        douaa = findViewById(R.id.douaa);

        gText = findViewById(R.id.gText);
        xText = findViewById(R.id.xText);
        lText = findViewById(R.id.lText);
        cText = findViewById(R.id.cText);
        zText = findViewById(R.id.zText);

        //---icon
        refreshIcon = findViewById(R.id.amr);
        morningIcon = findViewById(R.id.sbh);
        morningArrow = findViewById(R.id.sbha);
        busl = findViewById(R.id.busl);
        sleepIcon  = findViewById(R.id.nom);
        shakeIcon = findViewById(R.id.clo);


        //color
        ColorGold = findViewById(R.id.ColorGold);
        ColorXLarge = findViewById(R.id.ColorXLarge);
        ColorLarge = findViewById(R.id.ColorLarge);
        ColorCenter = findViewById(R.id.ColorCenter);
        ColorZero = findViewById(R.id.ColorZero);

        gCover = findViewById(R.id.gCover);
        xCover = findViewById(R.id.xCover);
        lCover = findViewById(R.id.lCover);
        cCover = findViewById(R.id.cCover);
        zCover = findViewById(R.id.zCover);

        //btn
        gPlay = findViewById(R.id.gPlay);
        gReset = findViewById(R.id.gReset);



        //saved counters
        SharedPreferences prefs = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
        // All five reads use the same MY_PREFS_NAME file. A missing key gives 0, so on a fresh
        // install every counter text shows 0.
        gNumpr = prefs.getInt("Nameg", 0); //0 is the default value
        gText.setText(gNumpr+"");

        SharedPreferences prefs1 = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
        xNumpr = prefs1.getInt("Namex", 0); //0 is the default value
        xText.setText(xNumpr+"");

        SharedPreferences prefs2 = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
        lNumpr = prefs2.getInt("Namel", 0); //0 is the default value
        lText.setText(lNumpr+"");

        SharedPreferences prefs3 = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
        cNumpr = prefs3.getInt("Namec", 0); //0 is the default value
        cText.setText(cNumpr+"");

        SharedPreferences prefs4 = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
        zNumpr = prefs4.getInt("Namez", 0); //0 is the default value
        zText.setText(""+zNumpr);



        // Gold
        try {
            // Restores the saved gold ids. If nothing was saved, getInt returns gValue (0),
            // getDrawable(0) throws, and the catch leaves the layout's own backgrounds. Because
            // both reads share one try, a missing gG value also skips restoring the button colour
            // from gG1. The play and reset buttons share the single id saved in gG1.
            SharedPreferences prefs5 = getSharedPreferences("gG", MODE_PRIVATE);
            goldCoverRes = prefs5.getInt("key", gValue);
            gCover.setBackground(getApplicationContext().getResources().getDrawable(goldCoverRes));

            SharedPreferences prefs6 = getSharedPreferences("gG1", MODE_PRIVATE);
            goldPlayRes = prefs6.getInt("key", gValue1);
            gPlay.setBackground(getApplicationContext().getResources().getDrawable(goldPlayRes));
            gReset.setBackground(getApplicationContext().getResources().getDrawable(goldPlayRes));
        } catch (Exception ignored) {
        }



        // Shows the interstitial if it is ready, then advances both gold cycles. Both indices
        // start at 1 and wrap at 9, so the cover and the buttons always land on matching colour
        // positions.
        ColorGold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
               applyGoldCover();
                applyGoldPlay();
            }
        });



        //Xlarge
        try {
            // Same restore pattern as gold, using the xX file; with no saved id, the exception
            // leaves the layout background.
            SharedPreferences prefs7 = getSharedPreferences("xX", MODE_PRIVATE);
            xLargeCoverRes = prefs7.getInt("key", xValue);
            xCover.setBackground(getApplicationContext().getResources().getDrawable(xLargeCoverRes));
        } catch (Exception ignored) {
        }

        ColorXLarge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
                // Eleven colours map to indices 1..11. Reaching 12 wraps to 1 before selection, so
                // resId is always set. For example, after the eleventh tap xLargeIndex is 12, and
                // the next tap resets it to 1 and shows x_black again.
                int resId=0;
                if(xLargeIndex==12)
                    xLargeIndex=1;
                if(xLargeIndex==1)
                    resId= R.drawable.x_black;
                if(xLargeIndex==2)
                    resId= R.drawable.x_blue;
                if(xLargeIndex==3)
                    resId= R.drawable.x_brouwn;
                if(xLargeIndex==4)
                    resId= R.drawable.x_green;
                if(xLargeIndex==5)
                    resId= R.drawable.x_orange;
                if(xLargeIndex==6)
                    resId= R.drawable.x_pink;
                if(xLargeIndex==7)
                    resId= R.drawable.x_purple;
                if(xLargeIndex==8)
                    resId= R.drawable.x_red;
                if(xLargeIndex==9)
                    resId= R.drawable.x_whit;
                if(xLargeIndex==10)
                    resId= R.drawable.x_yelow;
                if(xLargeIndex==11)
                    resId=R.drawable.x_zhr;

                xCover.setBackground(getResources().getDrawable(resId));
                xLargeIndex++;

                SharedPreferences.Editor editor = getSharedPreferences("xX", MODE_PRIVATE).edit();
                editor.putInt("key", resId);
                // commit writes synchronously, so the id is stored before the handler returns and
                // onCreate can restore it on the next launch.
                editor.commit();
            }
        });

        //Large
        try {
            // Restore for the large cover from the lL file; a missing value again falls into the
            // ignored exception.
            SharedPreferences prefs9 = getSharedPreferences("lL", MODE_PRIVATE);
            largeCoverRes = prefs9.getInt("key", lValue);
            lCover.setBackground(getApplicationContext().getResources().getDrawable(largeCoverRes));
        } catch (Exception ignored) {
        }


        ColorLarge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
                // Eight colours on indices 1..8, wrapping at 9 before selection, so resId is never
                // left at 0.
                int resId=0;
                if(largeIndex==9)
                    largeIndex=1;
                if(largeIndex==1)
                    resId=R.drawable.pinkk;
                if(largeIndex==2)
                    resId=R.drawable.greenn;
                if(largeIndex==3)
                    resId=R.drawable.yellw;
                if(largeIndex==4)
                    resId=R.drawable.bluee;
                if(largeIndex==5)
                    resId=R.drawable.pinkk2;
                if(largeIndex==6)
                    resId=R.drawable.greenn2;
                if(largeIndex==7)
                    resId=R.drawable.yellw2;
                if(largeIndex==8)
                    resId=R.drawable.bluee2;


                lCover.setBackground(getResources().getDrawable(resId));
                largeIndex++;

                SharedPreferences.Editor editor = getSharedPreferences("lL", MODE_PRIVATE).edit();
                editor.putInt("key", resId);
                editor.commit();
            }
        });


        //Center
        try {
            // Restore for the center cover from the cC file, following the same pattern.
            SharedPreferences prefs11 = getSharedPreferences("cC", MODE_PRIVATE);
            centerCoverRes = prefs11.getInt("key", cValue);
            cCover.setBackground(getApplicationContext().getResources().getDrawable(centerCoverRes));
        } catch (Exception ignored) {
        }
        ColorCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
                // Eight colours on indices 1..8, wrapping at 9; the chosen id is then saved to cC.
                int resId=0;
                if(centerIndex==9)
                    centerIndex=1;
                if(centerIndex==1)
                    resId=R.drawable.cover_black;
                if(centerIndex==2)
                    resId=R.drawable.cover_blue;
                if(centerIndex==3)
                    resId=R.drawable.cover_bne;
                if(centerIndex==4)
                    resId=R.drawable.cover_bulpulo;
                if(centerIndex==5)
                    resId=R.drawable.cover_orange;
                if(centerIndex==6)
                    resId=R.drawable.cover_red;
                if(centerIndex==7)
                    resId=R.drawable.cover_smaoe;
                if(centerIndex==8)
                    resId=R.drawable.cover_whit;


                cCover.setBackground(getResources().getDrawable(resId));
                centerIndex++;

                SharedPreferences.Editor editor = getSharedPreferences("cC", MODE_PRIVATE).edit();
                editor.putInt("key", resId);
                editor.commit();
            }
        });
        //Zero
        try {
            // Restore for the zero cover from the zZ file, following the same pattern.
            SharedPreferences prefs13 = getSharedPreferences("zZ", MODE_PRIVATE);
            zeroCoverRes = prefs13.getInt("key", zValue);
            zCover.setBackground(getApplicationContext().getResources().getDrawable(zeroCoverRes));
        } catch (Exception ignored) {
        }

        ColorZero.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
                // Nine colours on indices 1..9, wrapping at 10; for example, the tenth tap shows
                // smil_blue again.
                int resId=0;
                if(zeroIndex==10)
                    zeroIndex=1;
                if(zeroIndex==1)
                    resId=R.drawable.smil_blue;
                if(zeroIndex==2)
                    resId=R.drawable.smil_bne;
                if(zeroIndex==3)
                    resId=R.drawable.smil_green;
                if(zeroIndex==4)
                    resId=R.drawable.smil_buld;
                if(zeroIndex==5)
                    resId=R.drawable.smil_puplle;
                if(zeroIndex==6)
                    resId=R.drawable.smil_smaa;
                if(zeroIndex==7)
                    resId=R.drawable.smil_red;
                if(zeroIndex==8)
                    resId=R.drawable.smil_whit;
                if(zeroIndex==9)
                    resId=R.drawable.smil_yellw;

                zCover.setBackground(getResources().getDrawable(resId));
                zeroIndex++;

                SharedPreferences.Editor editor = getSharedPreferences("zZ", MODE_PRIVATE).edit();
                editor.putInt("key", resId);
                editor.commit();
            }
        });



        //---general animation
        Animation throbAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_refresh);
        throbAnimation.setRepeatCount(Animation.INFINITE);
        refreshIcon.startAnimation(throbAnimation);

        Animation blik = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.zoom_in);
        morningIcon.startAnimation(blik);

        Animation shake = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.shake);
        shakeIcon.startAnimation(shake);

        Animation dora = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.dora);
        busl.startAnimation(dora);

        // One Animation object drives both the morning arrow and the sleep icon, so they run with
        // shared timing.
        Animation down = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.down);
        morningArrow.startAnimation(down);
        sleepIcon.startAnimation(down);





        // The four content buttons share one pattern. Each shows the interstitial if it is ready,
        // then opens ViewPagerAct with four Sbah_Msah arrays under Array_title, Array_desc,
        // Array_numpr and Array_name, a title string under nem, and two drawable ids under icon
        // and toolbar. Only the arrays, title and drawables differ between sections.
        findViewById(R.id.sbah).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
                Intent intent = new Intent(getApplicationContext(), ViewPagerAct.class);
                Bundle bundle = new Bundle();

                bundle.putSerializable("Array_title", Sbah_Msah.titleSbah);
                bundle.putSerializable("Array_desc", Sbah_Msah.descriptionSbah);

                bundle.putSerializable("Array_numpr", Sbah_Msah.nmprsbah);
                bundle.putSerializable("Array_name", Sbah_Msah.nameSbah);

                intent.putExtra("nem","أذكار الصباح");
                intent.putExtra("icon",R.drawable.sbah);
                intent.putExtra("toolbar",R.drawable.bg_orange);
                // putExtras copies the bundle's entries into the intent, next to the three extras
                // put directly on it.
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });


        findViewById(R.id.msahh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
                Intent intent = new Intent(getApplicationContext(), ViewPagerAct.class);
                Bundle bundle = new Bundle();

                bundle.putSerializable("Array_title",Sbah_Msah.titleMsaa);
                bundle.putSerializable("Array_desc",Sbah_Msah.descriptionMsaa);

                bundle.putSerializable("Array_numpr", Sbah_Msah.nmpeMsaa);
                bundle.putSerializable("Array_name", Sbah_Msah.nameMsaa);

                intent.putExtra("nem","أذكار المساء");
                intent.putExtra("icon",R.drawable.msaa);
                intent.putExtra("toolbar",R.drawable.bg_rmade);

                intent.putExtras(bundle);
                startActivity(intent);
            }
        });


        findViewById(R.id.noom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
                Intent intent = new Intent(getApplicationContext(), ViewPagerAct.class);
                Bundle bundle = new Bundle();

                bundle.putSerializable("Array_title",Sbah_Msah.titleNoom);
                bundle.putSerializable("Array_desc",Sbah_Msah.descritionNoom);

                bundle.putSerializable("Array_numpr", Sbah_Msah.nmprNoom);
                bundle.putSerializable("Array_name", Sbah_Msah.nameNoom);

                intent.putExtra("nem","أذكار النوم");
                intent.putExtra("icon",R.drawable.nom);
                intent.putExtra("toolbar",R.drawable.bg_blue);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });


        findViewById(R.id.astead).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
                Intent intent = new Intent(getApplicationContext(), ViewPagerAct.class);
                Bundle bundle = new Bundle();

                bundle.putSerializable("Array_title", Sbah_Msah.titleAstead);
                bundle.putSerializable("Array_desc", Sbah_Msah.descriptionAstead);

                bundle.putSerializable("Array_numpr", Sbah_Msah.nmprAstead);
                bundle.putSerializable("Array_name", Sbah_Msah.nameAstead);

                intent.putExtra("nem","أذكار الأستيقاظ");
                intent.putExtra("icon",R.drawable.astead);
                intent.putExtra("toolbar",R.drawable.bg_rmade);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });


        // The About screen opens without the interstitial check that the other buttons perform.
        findViewById(R.id.about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this,About.class);
                startActivity(intent);

            }
        });




        findViewById(R.id.tsabiH).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
                Intent intent = new Intent(MainActivity.this, MainTsabih.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.busll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
                Intent intent = new Intent(MainActivity.this, Busla.class);
                startActivity(intent);
            }
        });



            findViewById(R.id.tsabiH).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    }
                    Intent intent = new Intent(MainActivity.this, MainTsabih.class);
                    startActivity(intent);
                }
            });

            findViewById(R.id.busll).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    }
                    Intent intent = new Intent(MainActivity.this, Busla.class);
                    startActivity(intent);
                }
            });





            // Each Stae* button starts its service only when checkDrawOverlayPermission returns
            // true. Without the permission, the first tap opens the settings screen instead, so
            // the user has to tap again after granting it. moveTaskToBack then hides this activity
            // without finishing it, and any exception from starting the service is swallowed.
            findViewById(R.id.StaeGold).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    }
                    try {
                        if (checkDrawOverlayPermission()) {
                            Intent intent = new Intent(MainActivity.this, GoldService.class);
                            startService(intent);
                            moveTaskToBack(true);

                        }
                    } catch (Exception ignored) {
                    }
                }
            });

            findViewById(R.id.StaeXLarge).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    }
                    try {
                        if (checkDrawOverlayPermission()) {
                            Intent intent = new Intent(MainActivity.this, XLargeService.class);
                            startService(intent);
                            moveTaskToBack(true);

                        }
                    } catch (Exception ignored) {
                    }
                }
            });

            findViewById(R.id.StaeLarge).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    }
                    try {
                        if (checkDrawOverlayPermission()) {
                            Intent intent = new Intent(MainActivity.this, LargeService.class);
                            startService(intent);
                            moveTaskToBack(true);

                        }
                    } catch (Exception ignored) {
                    }
                }
            });

            findViewById(R.id.StaeCenter).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    }
                    try {
                        if (checkDrawOverlayPermission()) {
                            Intent intent = new Intent(MainActivity.this, CenterService.class);
                            startService(intent);
                            moveTaskToBack(true);

                        }
                    } catch (Exception ignored) {
                    }
                }
            });

            findViewById(R.id.StaeZero).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    }
                    try {
                        if (checkDrawOverlayPermission()) {
                            Intent intent = new Intent(MainActivity.this, ZeroService.class);
                            startService(intent);
                            moveTaskToBack(true);

                        }
                    } catch (Exception ignored) {
                    }
                }
            });




        preference_shared = getSharedPreferences("PREFERENCE",MODE_PRIVATE);
        text_shared = getSharedPreferences("TEXT",MODE_PRIVATE);


        // isFirstRun defaults to true, so this branch runs only while that key is missing from
        // PREFERENCE.
        if(preference_shared.getBoolean("isFirstRun",true)){
            int douaaIndex=0;
            // On the first run douaaIndex is 0, so the first entry of R.array.douaa is always
            // shown. The modulo keeps the index inside the array.
            douaa.setText(mDouaaArray[douaaIndex++ % mDouaaArray.length]);

            text_shared.edit()
                    .putString("Text",douaa.getText().toString())
                    .apply();

            Save_Date();
        }else{
            // If the stored day differs from today's formatted date, a random entry is picked and
            // saved along with today's date. If the day matches, the cached text from TEXT is
            // shown unchanged.
            if(!Objects.equals(preference_shared.getString("Date", ""), dateFormat.format(date))){
                Random rando = new Random();
                // nextInt(length) returns 0..length-1; for example, an array of 30 entries gives
                // an index from 0 to 29.
                int randomIndex = rando.nextInt(mDouaaArray.length);
                douaa.setText(mDouaaArray[randomIndex]);

                text_shared.edit()
                        .putString("Text",douaa.getText().toString())
                        .apply();

                Save_Date();

            }else{
                douaa.setText(text_shared.getString("Text",""));
            }
        }

        // This must come after Save_Date, whose clear() wipes every key in PREFERENCE, including
        // isFirstRun. Writing false afterwards keeps later launches out of the first-run branch.
        preference_shared.edit().putBoolean("isFirstRun",false)
                .apply();

        }



    /**
     * Uses the same cycle scheme as the other sections: eight colours on indices 1..8, wrapping at
     * 9. resId starts at 1 but is always overwritten, because the wrap keeps the index in range.
     * The chosen id is committed to gG so that onCreate can restore it.
     */
    private void applyGoldCover()
    {
        if(goldCoverIndex==9)
            goldCoverIndex=1;
        int resId=1;
        if(goldCoverIndex==1)
            resId=R.drawable.gold_puple;

        if(goldCoverIndex==2)
            resId=R.drawable.gold_pink;
        if(goldCoverIndex==3)
            resId=R.drawable.gold_blue;
        if(goldCoverIndex==4)
            resId=R.drawable.gold_yelow;
        if(goldCoverIndex==5)
            resId=R.drawable.gold_red;
        if(goldCoverIndex==6)
            resId=R.drawable.gold_bne;
        if(goldCoverIndex==7)
            resId=R.drawable.gold_green;
        if(goldCoverIndex==8)
            resId=R.drawable.gold_smaa;


        gCover.setBackground(getResources().getDrawable(resId));
        goldCoverIndex++;

        SharedPreferences.Editor editor = getSharedPreferences("gG", MODE_PRIVATE).edit();
        editor.putInt("key", resId);
        editor.commit();
    }

    /**
     * Mirrors applyGoldCover for the button drawables. The same id is applied to both the play and
     * reset buttons and committed to gG1, which onCreate reads for both.
     */
    private void applyGoldPlay(){
        if(goldPlayIndex==9)
            goldPlayIndex=1;
        int resId=1;
        if(goldPlayIndex==1)
            resId=R.drawable.gold_puple_btn;
        if(goldPlayIndex==2)
            resId=R.drawable.gold_pink_btn;
        if(goldPlayIndex==3)
            resId=R.drawable.gold_blue_btn;
        if(goldPlayIndex==4)
            resId=R.drawable.gold_yelow_btn;
        if(goldPlayIndex==5)
            resId=R.drawable.gold_red_btn;
        if(goldPlayIndex==6)
            resId=R.drawable.gold_bne_btn;
        if(goldPlayIndex==7)
            resId=R.drawable.gold_green_btn;
        if(goldPlayIndex==8)
            resId=R.drawable.gold_smaa_btn;

        gPlay.setBackground(getResources().getDrawable(resId));
        gReset.setBackground(getResources().getDrawable(resId));
        goldPlayIndex++;

        SharedPreferences.Editor editor = getSharedPreferences("gG1", MODE_PRIVATE).edit();
        editor.putInt("key", resId);
        editor.commit();
    }







    /**
     * Points preference_shared and edit at the PREFERENCE file, clears it, and stores today's
     * formatted date. The clear also removes isFirstRun, which onCreate writes again right after.
     * apply writes asynchronously, unlike the commit used for colour ids.
     */
    public void Save_Date(){
        preference_shared = getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE);
        edit = preference_shared.edit();
        edit.clear();
        edit.putString("Date", dateFormat.format(date));
        edit.apply();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == REQUEST_CODE_DRAW_OVERLAY_PERMISSION && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(this)) {
            }
        }
    }

    /**
     * Returns true when overlays may be drawn: always below Android M, otherwise whenever
     * Settings.canDrawOverlays allows it. In the remaining case it opens the overlay settings
     * screen for this package and returns false, so the caller does nothing on that tap.
     */
    private boolean checkDrawOverlayPermission() {
        /** check if we already  have permission to draw over other apps */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                /** if not construct intent to request permission */
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                /** request permission via start activity for result */
                startActivityForResult(intent, REQUEST_CODE_DRAW_OVERLAY_PERMISSION);
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }


    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }



    /**
     * Registers each asset view with the native ad view, fills in or hides each one, and finally
     * attaches the ad. The casts below require the layout ids to be a TextView, Button, ImageView
     * or RatingBar, as each cast expects.
     */
    public void mapUnifiedNativeAdToLayout(UnifiedNativeAd adFromGoogle, UnifiedNativeAdView OurAdView) {

        // You need to map the View in your layout from ad to your ad
        OurAdView.setMediaView(OurAdView.findViewById(R.id.ad_media));
        OurAdView.setHeadlineView(OurAdView.findViewById(R.id.ad_headline));
        OurAdView.setBodyView(OurAdView.findViewById(R.id.ad_body));
        OurAdView.setCallToActionView(OurAdView.findViewById(R.id.ad_call_to_action));
        OurAdView.setIconView(OurAdView.findViewById(R.id.ad_icon));
        OurAdView.setPriceView(OurAdView.findViewById(R.id.ad_price));
        OurAdView.setStarRatingView(OurAdView.findViewById(R.id.ad_rating));
        OurAdView.setStoreView(OurAdView.findViewById(R.id.ad_store));
        OurAdView.setAdvertiserView(OurAdView.findViewById(R.id.ad_advertiser));


        // Some assets are guaranteed to be in every UnifiedNativeAd.
        ((TextView) OurAdView.getHeadlineView()).setText(adFromGoogle.getHeadline());

        // Missing optional assets get View.GONE so they take no space. Nothing makes these views
        // visible again, which causes no problem because each loaded ad inflates a fresh layout.
        if (adFromGoogle.getBody() == null) {
            OurAdView.getBodyView().setVisibility(View.GONE);
        } else {
            ((TextView) OurAdView.getBodyView()).setText(adFromGoogle.getBody());
        }

        if (adFromGoogle.getCallToAction() == null) {
            OurAdView.getCallToActionView().setVisibility(View.GONE);
        } else {
            ((Button) OurAdView.getCallToActionView()).setText(adFromGoogle.getCallToAction());
        }

        if (adFromGoogle.getIcon() == null) {
            OurAdView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) OurAdView.getIconView()).setImageDrawable(adFromGoogle.getIcon().getDrawable());
        }

        if (adFromGoogle.getPrice() == null) {
            OurAdView.getPriceView().setVisibility(View.GONE);
        } else {
            ((TextView) OurAdView.getPriceView()).setText(adFromGoogle.getPrice());
        }

        if (adFromGoogle.getStarRating() == null) {
            OurAdView.getStarRatingView().setVisibility(View.GONE);
        } else {
            ((RatingBar) OurAdView.getStarRatingView())
                    .setRating(adFromGoogle.getStarRating().floatValue());
        }

        if (adFromGoogle.getStore() == null) {
            OurAdView.getStoreView().setVisibility(View.GONE);
        } else {
            ((TextView) OurAdView.getStoreView()).setText(adFromGoogle.getStore());
        }

        if (adFromGoogle.getAdvertiser() == null) {
            OurAdView.getAdvertiserView().setVisibility(View.GONE);
        } else {
            ((TextView) OurAdView.getAdvertiserView()).setText(adFromGoogle.getAdvertiser());
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad. The SDK will populate the adView's MediaView
        // with the media content from this native ad.
        OurAdView.setNativeAd(adFromGoogle);

    }
}

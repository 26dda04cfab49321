/*
 * Shows a swipeable set of text cards supplied by the launching Intent, with a header text,
 * toolbar image and icon taken from the same extras, plus a native ad. The card arrays go to
 * ViewPagerAdapterPG. The pager and adapter sit in static fields so that the adapter's count-down
 * button can move the pager. The ad is requested in onCreate; when it arrives, the callback
 * inflates an ad layout, fills it through mapUnifiedNativeAdToLayout and swaps it into the frame.
 */
package com.valsavan.almusabahapro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

public class ViewPagerAct extends AppCompatActivity  {
    TextView nem;

    ImageView imageToolbar, iconToolbar,btn_black;
    /**
     * Static so the adapter can reach the pager without holding a reference; both are replaced
     * each time onCreate runs.
     */
    static PagerAdapter adapter;
    static ViewPager viewPager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pager);

        nem = findViewById(R.id.nem);

        btn_black = findViewById(R.id.btn_black);

        imageToolbar = findViewById(R.id.imageToolbar);
        iconToolbar = findViewById(R.id.iconToolbar);


        MobileAds.initialize(this);

        AdLoader adLoader = new AdLoader.Builder(this,"ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX")
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {

                        // This callback runs after the ad has loaded, and the inflated root must
                        // be a UnifiedNativeAdView for the cast to succeed.
                        UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.native_ad_layout, null);

                        mapUnifiedNativeAdToLayout(unifiedNativeAd, adView);

                        FrameLayout frameLayout = findViewById(R.id.id_native_ad);

                        // Clearing first means a later load replaces the previous ad instead of
                        // adding a second one.
                        frameLayout.removeAllViews();

                        frameLayout.addView(adView);

                    }
                }).build();

        adLoader.loadAd(new AdRequest.Builder().build());




        btn_black.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The Intent must carry extras, because getExtras() and the arrays are used without null
        // checks. The four arrays must be parallel, with index i of each describing page i.
        Bundle extras = getIntent().getExtras();
        String[]  Array_title= (String[]) extras.getSerializable("Array_title");
        String[]  Array_desc= (String[]) extras.getSerializable("Array_desc");
        int[]  Array_numpr= (int[]) extras.getSerializable("Array_numpr");
        String[]  Array_name= (String[]) extras.getSerializable("Array_name");
        String n=getIntent().getExtras().getString("nem");


            nem.setText(n);

        Intent layout = getIntent();

        Bundle passedLayoutSet = layout.getExtras();

        // toolbar and icon are drawable resource ids; a missing key gives 0, which
        // setImageResource treats as no image.
        int passedLayout = passedLayoutSet.getInt("toolbar");

        imageToolbar.setImageResource(passedLayout);

        int PassedIcon = passedLayoutSet.getInt("icon");

        iconToolbar.setImageResource(PassedIcon);

        viewPager = findViewById(R.id.pagi);

        // The arrays are passed as title, desc, numpr, name, but the adapter's constructor takes
        // desc before Title. Its desc field therefore holds Array_title and its Title field holds
        // Array_desc.
        adapter = new ViewPagerAdapterPG(this,Array_title,Array_desc,Array_numpr,Array_name);
        viewPager.setAdapter(adapter);
        // POS selects the starting page (0 if absent), and with smooth scrolling on the pager
        // animates to it.
        int POS = getIntent().getIntExtra("POS", 0);
        viewPager.setCurrentItem(POS, true);

        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_in);
        iconToolbar.startAnimation(animation);



        // Passing true makes the pager draw the pages from last to first while the transformer is
        // applied.
        viewPager.setPageTransformer(true, new CubeOutPageTransformer());


        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }


            @Override
            public void onPageSelected(int position) {


            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });




    }

    /**
     * Registers each asset view with the ad view, then fills each one from the ad. The headline is
     * always set; every other asset is optional, and its view is set to GONE when the ad lacks it.
     * The layout's views must match the casts, for example a Button for the call to action and a
     * RatingBar for the rating, or the casts throw.
     */
    public void  mapUnifiedNativeAdToLayout(UnifiedNativeAd ads, UnifiedNativeAdView adView){

        MediaView mediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);

        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_rating));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView)adView.getHeadlineView()).setText(ads.getHeadline());




        if(ads.getBody() == null){
            adView.getBodyView().setVisibility(View.GONE);
        }else {
            ((TextView)adView.getBodyView()).setText(ads.getBody());
        }

        if(ads.getCallToAction() == null){
            adView.getCallToActionView().setVisibility(View.GONE);
        }else {
            ((Button)adView.getCallToActionView()).setText(ads.getCallToAction());
        }

        if(ads.getIcon() == null){
            adView.getIconView().setVisibility(View.GONE);
        }else {
            ((ImageView)adView.getIconView()).setImageDrawable(ads.getIcon().getDrawable());
        }

        if(ads.getPrice() == null){
            adView.getPriceView().setVisibility(View.GONE);
        }else {
            ((TextView)adView.getPriceView()).setText(ads.getPrice());
        }


        if(ads.getStarRating() == null){
            adView.getStarRatingView().setVisibility(View.GONE);
        }else {
            ((RatingBar)adView.getStarRatingView()).setRating(ads.getStarRating().floatValue());
        }

        if(ads.getStore() == null){
            adView.getStoreView().setVisibility(View.GONE);
        }else {
            ((TextView)adView.getStoreView()).setText(ads.getStore());
        }

        if(ads.getAdvertiser() == null){
            adView.getAdvertiserView().setVisibility(View.GONE);
        }else {
            ((TextView)adView.getAdvertiserView()).setText(ads.getAdvertiser());
        }

        // Comes after all asset views are registered, and binds the ad to this view and those
        // asset views.
        adView.setNativeAd(ads);

    }



}

/*
 * Supplies one page per card, each showing two texts, a name and a remaining count. Each page has
 * buttons to count down, to share through a chooser and to open a send URL. instantiateItem
 * inflates each page on demand, adds it to the container and returns the view itself as the key.
 * That is why isViewFromObject compares by identity and destroyItem removes that same view.
 */
package com.valsavan.almusabahapro;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

public class ViewPagerAdapterPG extends PagerAdapter {
    ViewPagerAct context;
    String[] Title;
    String[] desc;
    int[] numpr;
    String[] name;
    LayoutInflater inflater;
    private int selectedViewPager = 0;

    /**
     * The arrays are stored as given, without copying, so the count-down below changes the
     * caller's numpr array.
     */
    public ViewPagerAdapterPG(ViewPagerAct context,String[]  desc,String[] Title,int[] numpr,String[] name) {
        this.context = context;
        this.Title = Title;
        this.desc = desc;
        this.numpr = numpr;
        this.name =name;

    }

    @Override
    public int getCount() {
        // The page count comes from Title; each of the other arrays must be at least as long, or
        // binding a page throws ArrayIndexOutOfBoundsException.
        return Title.length;

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return (view ==object);

    }

    @SuppressLint("SetTextI18n")
    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.itempagi, container, false);
        TextView dTitle = view.findViewById(R.id.dTitle);
        final TextView dDesc = view.findViewById(R.id.dDesc);
        final TextView dNumpr = view.findViewById(R.id.dNumpr);
        final TextView nameid = view.findViewById(R.id.nameid);
        LinearLayout dShar = view.findViewById(R.id.dShar);
        LinearLayout dWhatsapp = view.findViewById(R.id.dWhatsapp);
        final LinearLayout dBtn = view.findViewById(R.id.dBtn);
        dTitle.setText(desc[position]);
        dDesc.setText(Title[position]);
        nameid.setText(name[position]);
        dNumpr.setText("" + numpr[position]);
        dBtn.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View view) {

                // Each tap lowers this page's count. Example: a count of 3 shows 2, then 1, then 0
                // on the third tap; since 0 < 1, the pager moves one page past its current item,
                // or stays put on the last page because the pager clamps the target. Further taps
                // push the stored value below zero, but the label is rewritten to 0.
                numpr[position] = numpr[position] - 1;
                dNumpr.setText("" + numpr[position]);
                if (numpr[position] < 1) {
                    ViewPagerAct.viewPager.setCurrentItem(getItem(1), true);
                    dNumpr.setText("0");

                }

            }
        });
        dShar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");

                // The shared text is the name, a blank line, the desc entry and a fixed footer.
                String i = name[position] + "\n\n" + desc[position] + "\nبواسطة تطبيق المسبحة الذهبية \nhttps://play.google.com/store/apps/details?id=com.example.counterapp";

                share.putExtra(Intent.EXTRA_SUBJECT, "تطبيق المسبحة الذهبية");
                share.putExtra(Intent.EXTRA_TEXT, i);

                context.startActivity(Intent.createChooser(share, ""));
            }
        });
        dWhatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String s = "https://api.whatsapp.com/send?text=" + name[position] + "\n\n" + desc[position] + "\n\nبواسطة تطبيق المسبحة الذهبية \nhttps://play.google.com/store/apps/details?id=com.example.counterapp";
                Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(s));
                context.startActivity(in);

            }
        });

        container.addView(view);
        return view;


    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires the itempagi root to be a LinearLayout.
        container.removeView((LinearLayout) object);
    }


    // Index of the page that is the given offset away from the current one
    private int getItem(int i) {
        // Counts from the pager's current item, not from the page whose button was tapped.
        return ViewPagerAct.viewPager.getCurrentItem() + i;
    }

}

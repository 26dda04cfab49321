package com.valsavan.almusabahapro;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Turns the pages like the outside of a cube: each page pivots on the edge it shares with its
 * neighbour.
 */
public class CubeOutPageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        // Pages left of centre (position < 0) pivot on their right edge, the others on their left
        // edge.
        page.setPivotX(position < 0f ? page.getWidth() : 0f);
        page.setPivotY(page.getHeight() * 0.5f);
        // Position -1..1 maps to -90..90 degrees, so half a drag gives -45 and 45.
        page.setRotationY(90f * position);
    }
}

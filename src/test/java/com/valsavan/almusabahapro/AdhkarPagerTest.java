/*
 * Drives the adhkar screens end to end under Robolectric. Each test taps a section button on
 * MainActivity, rebuilds ViewPagerAct from the intent that tap started, and checks the pages
 * against the Sbah_Msah arrays. open passes the intent through a Parcel so the activity receives
 * it the way it would across processes. idle runs a second of main-looper time so pending pager
 * layout and posts finish. ViewPager keeps only the current page and its neighbours as children,
 * so page finds a page by its nameid heading rather than by position.
 */
package com.valsavan.almusabahapro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdhkarPagerTest {

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * setup runs create, start and resume, so MainActivity's buttons exist and respond to clicks.
     * The intent the click starts is the one ViewPagerAct receives.
     */
    private static ViewPagerAct open(int button) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(button).performClick();
        Intent sent = shadowOf(main).getNextStartedActivity();
        // parcelled as Android passes it, so the pages count down a copy of Sbah_Msah's counts
        Parcel p = Parcel.obtain();
        sent.writeToParcel(p, 0);
        p.setDataPosition(0);
        // Intent.CREATOR builds a new Intent from the parcel. The extras the activity sees are
        // therefore copies of those that were sent.
        ViewPagerAct act = Robolectric.buildActivity(ViewPagerAct.class, Intent.CREATOR.createFromParcel(p)).setup().get();
        idle();
        return act;
    }

    /**
     * Searches only the pages the pager currently holds as children. Callers set the current item
     * first so the wanted page is attached; otherwise this throws.
     */
    private static View page(ViewPagerAct act, String name) {
        ViewGroup pager = act.findViewById(R.id.pagi);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (name.equals(text(pager.getChildAt(i), R.id.nameid))) return pager.getChildAt(i);
        }
        throw new AssertionError("no page " + name);
    }

    @Test
    public void eachSectionShowsHeadingImagesAndOnePagePerEntry() {
        // Each row holds the button id, toolbar heading, icon drawable and background drawable,
        // followed by the section's four parallel arrays.
        Object[][] sections = {
                {R.id.sbah, "أذكار الصباح", R.drawable.sbah, R.drawable.bg_orange,
                        Sbah_Msah.titleSbah, Sbah_Msah.descriptionSbah, Sbah_Msah.nmprsbah, Sbah_Msah.nameSbah},
                {R.id.msahh, "أذكار المساء", R.drawable.msaa, R.drawable.bg_rmade,
                        Sbah_Msah.titleMsaa, Sbah_Msah.descriptionMsaa, Sbah_Msah.nmpeMsaa, Sbah_Msah.nameMsaa},
                {R.id.noom, "أذكار النوم", R.drawable.nom, R.drawable.bg_blue,
                        Sbah_Msah.titleNoom, Sbah_Msah.descritionNoom, Sbah_Msah.nmprNoom, Sbah_Msah.nameNoom},
                {R.id.astead, "أذكار الأستيقاظ", R.drawable.astead, R.drawable.bg_rmade,
                        Sbah_Msah.titleAstead, Sbah_Msah.descriptionAstead, Sbah_Msah.nmprAstead, Sbah_Msah.nameAstead}};
        for (Object[] s : sections) {
            ViewPagerAct act = open((Integer) s[0]);
            assertEquals(s[1], text(act.getWindow().getDecorView(), R.id.nem));
            // getCreatedFromResId gives the resource the drawable was loaded from, so these checks
            // are on which image is shown, not on its pixels.
            assertEquals(s[2], shadowOf(((ImageView) act.findViewById(R.id.iconToolbar)).getDrawable()).getCreatedFromResId());
            assertEquals(s[3], shadowOf(((ImageView) act.findViewById(R.id.imageToolbar)).getDrawable()).getCreatedFromResId());
            String[] title = (String[]) s[4], desc = (String[]) s[5], name = (String[]) s[7];
            int[] count = (int[]) s[6];
            ViewPager pager = act.findViewById(R.id.pagi);
            assertEquals(title.length, pager.getAdapter().getCount());
            for (int i = 0; i < title.length; i++) {
                // Jumps without a smooth scroll, so after idle page i and its neighbours are laid
                // out for page to find.
                pager.setCurrentItem(i, false);
                idle();
                View p = page(act, name[i]);
                assertEquals(title[i], text(p, R.id.dTitle));
                assertEquals(desc[i], text(p, R.id.dDesc));
                // Compares the starting count as text; for example, the third morning entry shows
                // "100".
                assertEquals("" + count[i], text(p, R.id.dNumpr));
            }
        }
    }

    @Test
    public void tapsCountDownAndBelowOneMoveToTheNextPageShowingZero() {
        ViewPagerAct act = open(R.id.sbah);
        ViewPager pager = act.findViewById(R.id.pagi);
        View first = page(act, Sbah_Msah.nameSbah[0]), second = page(act, Sbah_Msah.nameSbah[1]);
        // Taps count − 1 times, leaving the first page one tap short, so the pager must not move
        // yet. With nmprsbah[0] = 1 this loop runs zero times.
        for (int n = Sbah_Msah.nmprsbah[0]; n > 1; n--) first.findViewById(R.id.dBtn).performClick();
        assertEquals(0, pager.getCurrentItem());
        // The tap that takes the counter below one advances the pager to page 1 and leaves the
        // first page showing 0.
        first.findViewById(R.id.dBtn).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("0", text(first, R.id.dNumpr));
        second.findViewById(R.id.dBtn).performClick();
        // The second page counts down on its own: 3 becomes 2 and the pager stays on page 1.
        assertEquals("" + (Sbah_Msah.nmprsbah[1] - 1), text(second, R.id.dNumpr));
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void shareSendsAChooserAndWhatsappViewsTheLinkWithTheEntry() {
        ViewPagerAct act = open(R.id.msahh);
        View p = page(act, Sbah_Msah.nameMsaa[0]);
        p.findViewById(R.id.dShar).performClick();
        Intent chooser = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text must begin with the name, a blank line and the dhikr. Anything after
        // that is not checked.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(Sbah_Msah.nameMsaa[0] + "\n\n" + Sbah_Msah.titleMsaa[0]));
        p.findViewById(R.id.dWhatsapp).performClick();
        Intent view = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The WhatsApp link must carry the same text directly after text=, with the newlines and
        // Arabic characters as they stand.
        assertTrue(view.getDataString().startsWith("https://api.whatsapp.com/send?text=" + Sbah_Msah.nameMsaa[0] + "\n\n" + Sbah_Msah.titleMsaa[0]));
    }

    @Test
    public void backButtonClosesTheScreen() {
        ViewPagerAct act = open(R.id.noom);
        act.findViewById(R.id.btn_black).performClick();
        assertTrue(act.isFinishing());
    }

    @Test
    public void pagesTurnLikeACubeAsThePagerIsDragged() {
        ViewPagerAct act = open(R.id.astead);
        View first = page(act, Sbah_Msah.nameAstead[0]), second = page(act, Sbah_Msah.nameAstead[1]);
        ViewPager pager = act.findViewById(R.id.pagi);
        // A fake drag of half a page width puts the first page at position -0.5 and the second at
        // 0.5. CubeOutPageTransformer then gives 90 × -0.5 = -45° with the pivot on the right
        // edge, and 45° with the pivot on the left edge.
        pager.beginFakeDrag();
        pager.fakeDragBy(-first.getWidth() / 2f);
        assertEquals(-45f, first.getRotationY(), 0.01f);
        assertEquals(first.getWidth(), first.getPivotX(), 0.01f);
        assertEquals(45f, second.getRotationY(), 0.01f);
        assertEquals(0f, second.getPivotX(), 0.01f);
    }
}

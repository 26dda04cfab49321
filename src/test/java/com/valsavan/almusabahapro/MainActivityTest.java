package com.valsavan.almusabahapro;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void douaaOfTheDayIsTheFirstEntryThenTheSavedText() {
        Context app = RuntimeEnvironment.getApplication();
        String first = app.getResources().getStringArray(R.array.douaa)[0];
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(first, ((TextView) main.findViewById(R.id.douaa)).getText().toString());

        app.getSharedPreferences("TEXT", Context.MODE_PRIVATE).edit().putString("Text", "saved").commit();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("saved", ((TextView) again.findViewById(R.id.douaa)).getText().toString());
    }
}

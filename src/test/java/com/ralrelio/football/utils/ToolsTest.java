package com.ralrelio.football.utils;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** Tools' screen helpers on an activity with no focused view and a width that is no multiple of the base. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    @Test
    public void screenHelpers() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Tools.hideKeyboard(activity);
        View v = new View(activity);
        Tools.setViewShowStyle(activity, v, 200, 750);
        assertEquals(320, Utility.getScreenWidth(activity));
        assertEquals(85, v.getLayoutParams().height);
    }
}

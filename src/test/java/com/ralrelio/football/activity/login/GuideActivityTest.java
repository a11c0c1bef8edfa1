/*
 * Checks the guide screen under Robolectric across two launches in one test: the first shows the
 * pager with its button hidden until the last page, and the button opens login and closes the
 * guide. The second launch is expected to skip the guide at once. It relies on state the first run
 * leaves behind, so the two halves must stay in this order.
 */
package com.ralrelio.football.activity.login;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ralrelio.football.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    /** First start: the guide's button shows on the last page and leads to login; a later start skips the guide. */
    @Test
    public void firstStartShowsGuideThenLogin() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        View button = guide.findViewById(R.id.bt_guide);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.view_pager);
        assertEquals(View.GONE, button.getVisibility());
        // The last page index is count - 1; a three-page adapter, for example, goes to index 2.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        // Runs work queued on the main looper by setCurrentItem, so the page-change handling has
        // run before visibility is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());

        // No tap here: the guide must forward to login on its own during setup, so the next
        // started activity is read straight away.
        GuideActivity again = Robolectric.buildActivity(GuideActivity.class).setup().get();
        Intent next = shadowOf(again).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(again.isFinishing());
    }
}

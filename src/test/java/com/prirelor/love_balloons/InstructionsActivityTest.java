/*
 * Opens InstructionsActivity through its whole start-up lifecycle and checks that pressing its own
 * back button finishes the activity.
 */
package com.prirelor.love_balloons;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InstructionsActivityTest {
    @Test
    public void opensAndBackLeaves() {
        InstructionsActivity activity = Robolectric.buildActivity(InstructionsActivity.class).setup().get();
        activity.findViewById(R.id.btn_back_instructions).performClick();
        assertTrue(activity.isFinishing());
    }
}

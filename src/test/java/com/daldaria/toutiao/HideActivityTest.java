/*
 * Checks under Robolectric that the generated HideActivity_ is already finishing right after its
 * create step, with no view or intent involved.
 */
package com.daldaria.toutiao;

import com.daldaria.toutiao.activity.HideActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** J11: HideActivity starts and finishes at once. */
@RunWith(RobolectricTestRunner.class)
public class HideActivityTest {

    @Test
    public void itFinishesAtOnce() {
        assertTrue(Robolectric.buildActivity(HideActivity_.class).create().get().isFinishing());
    }
}

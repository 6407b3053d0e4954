package com.daldaria.toutiao;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.daldaria.toutiao.activity.GuideActivity_;
import com.daldaria.toutiao.activity.LoginActivity_;
import com.daldaria.toutiao.activity.MainActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1: the launcher start, its delay, the first-run guide and its buttons. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    static Activity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.daldaria.toutiao");
        return Robolectric.buildActivity(StartActivity_.class, launcher).setup().get();
    }

    static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void firstStartOpensGuideAfterDelayThenMain() {
        Activity first = launch();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertNull(next(first));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(GuideActivity_.class.getName(), next(first));
        assertTrue(first.isFinishing());

        Activity second = launch();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(MainActivity_.class.getName(), next(second));
    }

    @Test
    public void guideButtonsAndBackOpenTheirScreens() {
        GuideActivity_ guide = Robolectric.setupActivity(GuideActivity_.class);
        guide.findViewById(R.id.skip).performClick();
        assertEquals(MainActivity_.class.getName(), next(guide));
        assertTrue(guide.isFinishing());

        guide = Robolectric.setupActivity(GuideActivity_.class);
        guide.findViewById(R.id.login).performClick();
        assertEquals(LoginActivity_.class.getName(), next(guide));

        guide = Robolectric.setupActivity(GuideActivity_.class);
        guide.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(MainActivity_.class.getName(), next(guide));
    }
}

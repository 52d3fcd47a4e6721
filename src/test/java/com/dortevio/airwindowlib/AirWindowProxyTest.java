/*
 * Tests that each static setter of AirWindowProxy sends exactly one broadcast with the air-window
 * action, the app's package as app_name and only its own extra keys. Robolectric records every
 * broadcast sent by the test application, and takeOnlyBroadcast reads that record and then empties
 * it, so one test can check several setters in turn. The proxy keeps its context in static state,
 * so each test first gives it the application, and one test takes it away to show that nothing is
 * sent without a context.
 */
package com.dortevio.airwindowlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AirWindowProxyTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The context is static and one test sets it to null, so every test must set it again
        // here, before any setter runs.
        AirWindowProxy.setAppContext(app);
    }

    /**
     * Asserts that exactly one air-window broadcast was sent, holding app_name and the given keys
     * only, then clears the record and returns the broadcast's extras.
     */
    static Bundle takeOnlyBroadcast(Application app, String... keys) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Checking for exactly one broadcast also catches a setter that sends twice, or a value
        // left over from an earlier call.
        assertEquals(1, sent.size());
        Intent intent = sent.get(0);
        assertEquals("com.dortevio.action.AIRWINDOW_RECEIVER", intent.getAction());
        Bundle extras = intent.getExtras();
        assertEquals(app.getPackageName(), extras.getString("app_name"));
        assertKeys(extras, keys, "app_name");
        // Without this clear, a second call in the same test would find two broadcasts and fail
        // the size check.
        shadowOf(app).clearBroadcastIntents();
        return extras;
    }

    /** Asserts that the extras hold exactly the given keys and the fixed ones. */
    static void assertKeys(Bundle extras, String[] keys, String... fixed) {
        Set<String> expected = new HashSet<>(Arrays.asList(keys));
        expected.addAll(Arrays.asList(fixed));
        assertEquals(expected, extras.keySet());
    }

    @Test
    public void setFunsIdSendsTheIdsAsOneIntArray() {
        AirWindowProxy.setFunsId(AirWindowProxy.ID_STUDY_NOTE, AirWindowProxy.ID_SEARCH_WORD);
        // The two id constants are expected to be sent as 1 and 3, in the order they were passed.
        assertArrayEquals(new int[] {1, 3}, takeOnlyBroadcast(app, "fund_ids").getIntArray("fund_ids"));

        AirWindowProxy.setFunsId();
        // Calling with no ids still sends a broadcast, with an empty array rather than no key.
        assertArrayEquals(new int[0], takeOnlyBroadcast(app, "fund_ids").getIntArray("fund_ids"));
    }

    @Test
    public void booleanSettersSendTheirOwnFlag() {
        AirWindowProxy.setNeedShowAirWindow(true);
        assertTrue(takeOnlyBroadcast(app, "need_show_airwin").getBoolean("need_show_airwin"));

        AirWindowProxy.setNeedShowAirPoint(false);
        // The default of true means this passes only when false was really stored under the key,
        // not when the key is merely absent.
        assertFalse(takeOnlyBroadcast(app, "need_show_airpoint").getBoolean("need_show_airpoint", true));

        AirWindowProxy.setGoSSNoteDirectly(true);
        assertTrue(takeOnlyBroadcast(app, "goto_ssnote_directly").getBoolean("goto_ssnote_directly"));
    }

    @Test
    public void setNotShowAreaSendsTheRectAsLeftTopRightBottom() {
        AirWindowProxy.setNotShowArea(new Rect(10, 20, 110, 220));
        // A Rect built from 10, 20, 110, 220 is sent back as those same four numbers, so the array
        // holds the edges and not a width or height.
        assertArrayEquals(new int[] {10, 20, 110, 220},
                takeOnlyBroadcast(app, "not_show_area").getIntArray("not_show_area"));

        assertThrows(NullPointerException.class, () -> AirWindowProxy.setNotShowArea(null));
        // A null rect fails before any broadcast is sent.
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }

    @Test
    public void withoutAppContextNothingIsSent() {
        AirWindowProxy.setAppContext(null);
        AirWindowProxy.setNeedShowAirWindow(true);
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }
}

/*
 * Tests SSNoteProxy, whose float-window calls start a service and whose setters send air-window
 * broadcasts through AirWindowProxy's static context. setUp registers a note app's float service
 * with the Robolectric package manager. The started intents are expected to name that service's
 * package. setUp also clears the static package override, so an earlier test cannot change which
 * package later tests expect. takeOnlyService checks service intents in the same way that
 * AirWindowProxyTest.takeOnlyBroadcast, reused here, checks broadcasts.
 */
package com.dortevio.airwindowlib;

import static com.dortevio.airwindowlib.AirWindowProxyTest.assertKeys;
import static com.dortevio.airwindowlib.AirWindowProxyTest.takeOnlyBroadcast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SSNoteProxyTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The float service as the note app on the device would declare it.
        ComponentName service = new ComponentName("com.example.note", "com.example.note.Float");
        // Adding the component alone is not enough: the intent filter with the float-service
        // action is what lets an implicit intent for that action resolve to com.example.note.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(
                service, new IntentFilter("com.dortevio.action.FLOAT_SERVICE"));
        // The override is cleared while the context is null, so that this reset is expected to
        // send no package broadcast that a later takeOnlyBroadcast would count. Only after that is
        // the context set again.
        AirWindowProxy.setAppContext(null);
        SSNoteProxy.setPackageName(null);
        AirWindowProxy.setAppContext(app);
    }

    /**
     * Asserts that exactly one intent was started, for the float service's package, with the
     * operation flag set, the package and the given keys only; returns its extras.
     */
    private Bundle takeOnlyService(String packageName, String oper, String... keys) {
        Intent intent = shadowOf(app).getNextStartedService();
        // getNextStartedService removes each intent as it returns it, so a second null result
        // proves exactly one service was started. It also leaves the queue empty for the next
        // call.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals("com.dortevio.action.FLOAT_SERVICE", intent.getAction());
        assertEquals("com.example.note", intent.getPackage());
        Bundle extras = intent.getExtras();
        assertTrue(extras.getBoolean(oper));
        assertEquals(packageName, extras.getString("package"));
        // The operation flag and package are always present, so they are passed as fixed keys, and
        // the caller names only the call's own extras.
        assertKeys(extras, keys, oper, "package");
        return extras;
    }

    @Test
    public void showFloatWindowSendsGroup2OnlyWhenSetAndDifferent() {
        String pkg = app.getPackageName();
        SSNoteProxy.showFloatWindow(app, "math");
        Bundle extras = takeOnlyService(pkg, "oper_show_float_window", "group");
        assertEquals("math", extras.getString("group"));

        SSNoteProxy.showFloatWindow(app, "math", "physics");
        // A second group that differs from the first is sent as group2 beside group.
        extras = takeOnlyService(pkg, "oper_show_float_window", "group", "group2");
        assertEquals("math", extras.getString("group"));
        assertEquals("physics", extras.getString("group2"));

        SSNoteProxy.showFloatWindow(app, "math", "math");
        // An equal second group is dropped, so only group is sent.
        takeOnlyService(pkg, "oper_show_float_window", "group");

        SSNoteProxy.showFloatWindow(app, null, "physics");
        extras = takeOnlyService(pkg, "oper_show_float_window", "group", "group2");
        // A null first group still leaves the group key present with a null value, which is why
        // group is listed in the expected keys.
        assertNull(extras.getString("group"));
        assertEquals("physics", extras.getString("group2"));
    }

    @Test
    public void dismissCallsSendTheirGroupOrNone() {
        SSNoteProxy.dismissFloatWindow(app, "math");
        Bundle extras = takeOnlyService(app.getPackageName(), "oper_dismiss_float_window", "group");
        assertEquals("math", extras.getString("group"));

        SSNoteProxy.dismissAllFloatWindow(app);
        takeOnlyService(app.getPackageName(), "oper_dismiss_all_float_window");
    }

    @Test
    public void setPackageNameReplacesTheContextsPackageUntilCleared() {
        SSNoteProxy.setPackageName("com.example.reader");
        assertEquals("com.example.reader", takeOnlyBroadcast(app, "package").getString("package"));
        SSNoteProxy.showFloatWindow(app, "math");
        takeOnlyService("com.example.reader", "oper_show_float_window", "group");
        SSNoteProxy.dismissFloatWindow(app, "math");
        takeOnlyService("com.example.reader", "oper_dismiss_float_window", "group");
        SSNoteProxy.dismissAllFloatWindow(app);
        takeOnlyService("com.example.reader", "oper_dismiss_all_float_window");

        SSNoteProxy.setPackageName(null);
        takeOnlyBroadcast(app, "package");
        SSNoteProxy.showFloatWindow(app, "math");
        takeOnlyService(app.getPackageName(), "oper_show_float_window", "group");
    }

    @Test
    public void setGroupNameFormsSendTheirKeys() {
        SSNoteProxy.setGroupName("math");
        Bundle extras = takeOnlyBroadcast(app, "group", "is_half_max_note");
        assertEquals("math", extras.getString("group"));
        assertFalse(extras.getBoolean("is_half_max_note", true));

        // The one-argument form still sends is_half_max_note, as false. The default of true above
        // proves that false was really stored.
        SSNoteProxy.setGroupName("math", true);
        assertTrue(takeOnlyBroadcast(app, "group", "is_half_max_note").getBoolean("is_half_max_note"));

        // Unlike showFloatWindow, this form sends group2 even when it equals group.
        SSNoteProxy.setGroupName("math", "math");
        extras = takeOnlyBroadcast(app, "group", "group2");
        assertEquals("math", extras.getString("group"));
        assertEquals("math", extras.getString("group2"));
    }

    @Test
    public void setShareTextSendsContent() {
        SSNoteProxy.setShareText("a = b + c");
        assertEquals("a = b + c", takeOnlyBroadcast(app, "content").getString("content"));
    }

    @Test
    public void studyPositionSendsGradeBookChapterAndSection() {
        SSNoteProxy.setEduGrade("g7");
        assertEquals("g7", takeOnlyBroadcast(app, "edu_grade").getString("edu_grade"));

        SSNoteProxy.setBook("b12", "Algebra");
        Bundle extras = takeOnlyBroadcast(app, "book_id", "book_name");
        assertEquals("b12", extras.getString("book_id"));
        assertEquals("Algebra", extras.getString("book_name"));

        SSNoteProxy.setChapter(3, "Equations");
        extras = takeOnlyBroadcast(app, "chapter_id", "chapter_name");
        // Chapter and section ids are read back as ints, while the book id is a string.
        assertEquals(3, extras.getInt("chapter_id"));
        assertEquals("Equations", extras.getString("chapter_name"));

        SSNoteProxy.setSection(4, "Quadratics");
        extras = takeOnlyBroadcast(app, "section_id", "section_name");
        assertEquals(4, extras.getInt("section_id"));
        assertEquals("Quadratics", extras.getString("section_name"));
    }
}

package com.dortevio.airwindowlib;

import static com.dortevio.airwindowlib.AirWindowProxyTest.assertKeys;
import static com.dortevio.airwindowlib.AirWindowProxyTest.takeOnlyBroadcast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SSNoteProxyTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Intent> started = new ArrayList<>();

    /** Robolectric refuses implicit service intents, so this context keeps them for the test. */
    private final Context context = new ContextWrapper(app) {
        @Override
        public ComponentName startService(Intent service) {
            started.add(service);
            return null;
        }
    };

    @Before
    public void setUp() {
        AirWindowProxy.setAppContext(null);
        SSNoteProxy.setPackageName(null);
        AirWindowProxy.setAppContext(app);
    }

    /**
     * Asserts that exactly one float-service intent was started, with the operation flag set, the
     * package and the given keys only; returns its extras.
     */
    private Bundle takeOnlyService(String packageName, String oper, String... keys) {
        assertEquals(1, started.size());
        Intent intent = started.remove(0);
        assertEquals("com.dortevio.action.FLOAT_SERVICE", intent.getAction());
        Bundle extras = intent.getExtras();
        assertTrue(extras.getBoolean(oper));
        assertEquals(packageName, extras.getString("package"));
        assertKeys(extras, keys, oper, "package");
        return extras;
    }

    @Test
    public void showFloatWindowSendsGroup2OnlyWhenSetAndDifferent() {
        String pkg = app.getPackageName();
        SSNoteProxy.showFloatWindow(context, "math");
        Bundle extras = takeOnlyService(pkg, "oper_show_float_window", "group");
        assertEquals("math", extras.getString("group"));

        SSNoteProxy.showFloatWindow(context, "math", "physics");
        extras = takeOnlyService(pkg, "oper_show_float_window", "group", "group2");
        assertEquals("math", extras.getString("group"));
        assertEquals("physics", extras.getString("group2"));

        SSNoteProxy.showFloatWindow(context, "math", "math");
        takeOnlyService(pkg, "oper_show_float_window", "group");

        SSNoteProxy.showFloatWindow(context, null, "physics");
        extras = takeOnlyService(pkg, "oper_show_float_window", "group", "group2");
        assertNull(extras.getString("group"));
        assertEquals("physics", extras.getString("group2"));
    }

    @Test
    public void dismissCallsSendTheirGroupOrNone() {
        SSNoteProxy.dismissFloatWindow(context, "math");
        Bundle extras = takeOnlyService(app.getPackageName(), "oper_dismiss_float_window", "group");
        assertEquals("math", extras.getString("group"));

        SSNoteProxy.dismissAllFloatWindow(context);
        takeOnlyService(app.getPackageName(), "oper_dismiss_all_float_window");
    }

    @Test
    public void setPackageNameReplacesTheContextsPackageUntilCleared() {
        SSNoteProxy.setPackageName("com.example.reader");
        assertEquals("com.example.reader", takeOnlyBroadcast(app, "package").getString("package"));
        SSNoteProxy.showFloatWindow(context, "math");
        takeOnlyService("com.example.reader", "oper_show_float_window", "group");
        SSNoteProxy.dismissFloatWindow(context, "math");
        takeOnlyService("com.example.reader", "oper_dismiss_float_window", "group");
        SSNoteProxy.dismissAllFloatWindow(context);
        takeOnlyService("com.example.reader", "oper_dismiss_all_float_window");

        SSNoteProxy.setPackageName(null);
        takeOnlyBroadcast(app, "package");
        SSNoteProxy.showFloatWindow(context, "math");
        takeOnlyService(app.getPackageName(), "oper_show_float_window", "group");
    }

    @Test
    public void setGroupNameFormsSendTheirKeys() {
        SSNoteProxy.setGroupName("math");
        Bundle extras = takeOnlyBroadcast(app, "group", "is_half_max_note");
        assertEquals("math", extras.getString("group"));
        assertFalse(extras.getBoolean("is_half_max_note", true));

        SSNoteProxy.setGroupName("math", true);
        assertTrue(takeOnlyBroadcast(app, "group", "is_half_max_note").getBoolean("is_half_max_note"));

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
        assertEquals(3, extras.getInt("chapter_id"));
        assertEquals("Equations", extras.getString("chapter_name"));

        SSNoteProxy.setSection(4, "Quadratics");
        extras = takeOnlyBroadcast(app, "section_id", "section_name");
        assertEquals(4, extras.getInt("section_id"));
        assertEquals("Quadratics", extras.getString("section_name"));
    }
}

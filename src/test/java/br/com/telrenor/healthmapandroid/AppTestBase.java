package br.com.telrenor.healthmapandroid;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.concurrent.Callable;

import br.com.telrenor.healthmapandroid.automacao.CDatabase;
import br.com.telrenor.healthmapandroid.automacao.ConfigEmpresaResources;
import standin.StandInServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test starts a fresh stand-in server from its seed and a fresh app database, and points the
 * app's token lookup at the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(0);
        System.setProperty("healthmap.token.url", server.tokenUrl());
        ConfigEmpresaResources.loadResources("DorConsultoria");
        ConfigEmpresaResources.clear();
        new File(CDatabase.DATABASE_NAME).delete();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (the app's work runs on real threads). */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) return;
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what);
    }

    protected static <T extends Activity> T start(Class<T> type) {
        ActivityController<T> c = Robolectric.buildActivity(type).setup();
        return c.get();
    }

    protected static boolean shown(Activity a, int id) {
        View v = a.findViewById(id);
        return v != null && v.isShown();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The visible texts of a screen, in order. */
    protected static String screenText(View v) {
        StringBuilder sb = new StringBuilder();
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(((TextView) v).getText()).append(" | ");
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(screenText(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }
}

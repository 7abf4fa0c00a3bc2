package br.com.telrenor.healthmapandroid;

import org.junit.Test;

import br.com.telrenor.healthmapandroid.automacao.Util;
import br.com.telrenor.healthmapandroid_Dor.R;

/**
 * The README's start command: the stand-in server, then the launcher ActLogin under Robolectric;
 * prints what the first screen shows, and again once the company step is done.
 */
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        System.out.println("stand-in server: " + server.baseUrl());
        final ActLogin login = start(ActLogin.class);
        System.out.println("first screen: " + screenText(login.getWindow().getDecorView()));
        waitFor("the login fields", () -> login.findViewById(R.id.etUSUARIO).isShown());
        System.out.println("after the company step: " + screenText(login.getWindow().getDecorView()));
        System.out.println("company url stored: " + Util.verifyNull(text(login, R.id.tvAmbiente)));
    }
}

/*
 * Drives ExampleGameActivity through init and login, a cancelled purchase and a confirmed exit.
 * After each step it checks that the expected line reached the game's log. waitFor pumps the main
 * looper so that the SDK's posted callbacks get to run.
 */
package com.solmetor.example;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.solmetor.eyudomesticsdk.activity.ResourceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import eyuserver.EyuStubServer;

import static org.junit.Assert.assertTrue;

/** Runs the example game under Robolectric (the host) against the stand-in server, printing what it received. */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameRun {

    @Test
    public void run() throws Exception {
        // The server must be running before setup, because onCreate sends init at once.
        EyuStubServer.start(18090, ExampleGameActivity.SIGN_KEY);
        ActivityController<ExampleGameActivity> controller = Robolectric.buildActivity(ExampleGameActivity.class).setup();
        ExampleGameActivity game = controller.get();
        waitFor(game, "uid ");

        game.buy();
        waitFor(game, null);
        Dialog pay = ShadowDialog.getLatestDialog();
        // The test expects a click on the cancel way of the pay dialog to end in the pay fail
        // callback.
        pay.findViewById(ResourceUtil.getId(game, "eyu_pay_cancel")).performClick();
        waitFor(game, "pay failed");

        game.quit();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(game, "exit confirmed");
        controller.pause().stop().destroy();
    }

    private static void waitFor(ExampleGameActivity game, String text) throws InterruptedException {
        // Runs up to 500 rounds of a 10 ms sleep plus a looper idle, about 5 s, and stops once
        // text appears. A null text waits a fixed 50 rounds and always passes the assert.
        for (int i = 0; i < 500 && (text == null ? i < 50 : !game.log.toString().contains(text)); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("no " + text + " in\n" + game.log, text == null || game.log.toString().contains(text));
    }
}

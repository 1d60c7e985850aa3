/*
 * Base for the app's Robolectric tests. Before each test it resets SDK and dialog state and serves
 * a fresh copy of the sample folder with GameServer on port 18080; after each test it stops
 * download threads and the server. Subclasses launch through the welcome screen (launch,
 * launchGame), wait for engines, dialogs and SDK results with waitFor, which idles the main looper
 * while polling, and check what reached the server with posted. The fields controller and main
 * stay null until launch runs.
 */
package com.solvomex.shendu.ewan;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import cn.ewan.supersdk.open.SuperPlatform;

import com.ixsania.mi.WelcomeActivity;
import com.solvomex.shendu.ewan.utils.PackageUtils;

import gameserver.GameServer;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/** Serves a copy of the sample folder and launches the app from its welcome screen. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * A fresh temporary folder per test holds the served copy, so files that tests change or add
     * on the server don't leak into later tests or into the sample folder.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    protected File root;
    protected GameServer server;
    protected ActivityController<MainActivity> controller;
    protected MainActivity main;

    @Before
    public void serveSample() throws Exception {
        // SuperPlatform and ShadowAlertDialog keep static state; resetting it here stops a
        // previous test's SDK results or latest dialog from satisfying this test's waits.
        SuperPlatform.reset();
        ShadowAlertDialog.reset();
        root = tmp.newFolder("server");
        Path from = new File("stubs/server/sample").toPath();
        // Files.walk lists a directory before its contents, so each directory is created before
        // files are copied into it; try-with-resources closes the walk's directory handles.
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path p : (Iterable<Path>) paths::iterator) {
                Path to = root.toPath().resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(to);
                else Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        server = GameServer.start(root, 18080);
    }

    @After
    public void stopServer() {
        // The singleton manager's download threads are stopped before the server goes down, so
        // none of them outlives the test.
        ResManifestManager.getInstance().stopAllThreads();
        if (server != null) server.stop();
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * commit() writes synchronously, so the flag is stored before the next launch reads it.
     */
    protected static void agreed() {
        app().getSharedPreferences("userData", Context.MODE_PRIVATE).edit().putBoolean("hasEnter", true).commit();
    }

    /** Welcome screen: a preset, an environment, Enter; then MainActivity starts with what Enter sent. */
    protected MainActivity launch(int presetId, int envId) {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(presetId).performClick();
        welcome.findViewById(envId).performClick();
        welcome.findViewById(com.solvomex.shendu.mi.R.id.ewan_supersdk_activity_login_username_et).performClick();
        // Robolectric records startActivity instead of running it, so the intent Enter sent is
        // taken from the shadow and handed to a new MainActivity.
        Intent next = shadowOf(welcome).getNextStartedActivity();
        // The controller is kept so that subclasses can drive lifecycle steps such as pause,
        // resume and newIntent.
        controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        return main = controller.get();
    }

    /** Launches in the formal environment (is_show 0) and waits for the engine to start. */
    protected EgretNativeAndroid launchGame() {
        // getCurrent() is static and survives across launches, so the engine present before this
        // launch is remembered and engineAfter waits for a different one.
        EgretNativeAndroid before = EgretNativeAndroid.getCurrent();
        agreed();
        launch(com.solvomex.shendu.mi.R.id.forever, com.solvomex.shendu.mi.R.id.ewan_supersdk_activity_sdkversion);
        return engineAfter(before);
    }

    protected static EgretNativeAndroid engineAfter(EgretNativeAndroid before) {
        // A new engine counts only once it also reports a URL.
        waitFor(() -> EgretNativeAndroid.getCurrent() != before && EgretNativeAndroid.getCurrent().getUrl() != null);
        return EgretNativeAndroid.getCurrent();
    }

    protected static void waitFor(BooleanSupplier condition) {
        // 20-second deadline; when it passes, the assertion fails with "timed out".
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // Results come both from work posted to the main looper and from background threads,
            // so each pass idles the looper and then sleeps 20 ms.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // A final idle flushes work posted by whatever made the condition true, so callers also
        // see its follow-up effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a showing dialog with this title. */
    protected static AlertDialog dialog(int titleId) {
        // Titles are compared with contentEquals because the shadow returns a CharSequence, not
        // necessarily a String.
        String title = app().getString(titleId);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && title.contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    protected File preload(String name) {
        // The name is appended with no separator, so preloadAbsPath has to end with one;
        // preload("res") is then the res directory under the preload root.
        return new File(PackageUtils.preloadAbsPath + name);
    }

    protected boolean posted(String path, String part) {
        // Each recorded post starts with its path and a space; requiring that space keeps "/log"
        // from matching a longer path such as "/logs".
        return server.posts().stream().anyMatch(p -> p.startsWith(path + " ") && p.contains(part));
    }
}

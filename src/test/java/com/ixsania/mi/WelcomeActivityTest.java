/*
 * Drives the launcher's welcome screen under Robolectric through AppTestBase: it picks presets and
 * environments by clicking views, then checks field values, which fields are editable, and what
 * MainActivity receives once Enter is pressed. By the tests' use,
 * ewan_supersdk_activity_login_tip_tv holds the app id, groups the sign key and fill_horizontal
 * the packet id; frameLayout and forever pick the portrait and landscape presets, fill_vertical
 * makes the fields editable, fill and ewan_supersdk_activity_sdkversion pick the test and formal
 * environments, and ewan_supersdk_activity_login_username_et is Enter.
 */
package com.ixsania.mi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import cn.ewan.supersdk.open.InitInfo;
import cn.ewan.supersdk.open.SuperPlatform;

import com.solvomex.shendu.ewan.AppTestBase;
import com.solvomex.shendu.ewan.MainActivity;
import com.solvomex.shendu.ewan.utils.PackageUtils;
import com.solvomex.shendu.mi.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;

public class WelcomeActivityTest extends AppTestBase {

    /**
     * setup() takes the activity through create, start and resume.
     */
    private WelcomeActivity welcome() {
        return Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    }

    private static String text(WelcomeActivity welcome, int id) {
        return ((TextView) welcome.findViewById(id)).getText().toString();
    }

    @Test
    public void enterStartsMainActivityWithTheTrimmedValuesAndCloses() {
        // agreed() writes hasEnter to userData before MainActivity starts, so its launch goes on
        // to the SDK init checked below.
        agreed();
        WelcomeActivity welcome = welcome();
        // Editable mode unlocks the fields so the values below can be typed. Each value has spaces
        // around it, and Enter must trim them: "  app1 " arrives as "app1".
        welcome.findViewById(R.id.fill_vertical).performClick();
        ((EditText) welcome.findViewById(R.id.ewan_supersdk_activity_login_tip_tv)).setText("  app1 ");
        ((EditText) welcome.findViewById(R.id.groups)).setText(" key1");
        ((EditText) welcome.findViewById(R.id.fill_horizontal)).setText("20001  ");
        welcome.findViewById(R.id.fill).performClick();
        welcome.findViewById(R.id.ewan_supersdk_activity_login_username_et).performClick();
        // Enter both starts MainActivity and finishes the welcome screen.
        assertTrue(welcome.isFinishing());
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, next).setup();
        // PackageUtils.versionUrl is static, so it reflects the last MainActivity set up; the test
        // environment maps to version_url_test.
        assertEquals(app().getString(com.solvomex.shendu.ewan.R.string.version_url_test), PackageUtils.versionUrl);
        // SDK init runs after setup through the main looper, so its InitInfo is polled for.
        waitFor(() -> SuperPlatform.getInstance().getLastInitInfo() != null);
        InitInfo info = SuperPlatform.getInstance().getLastInitInfo();
        assertEquals("app1", info.getAppId());
        assertEquals("key1", info.getSignKey());
        assertEquals("20001", info.getPacketId());
    }

    @Test
    public void presetsFillAndLockTheFieldsAndTheFormalEnvironmentPicksTheFormalServer() {
        WelcomeActivity welcome = welcome();
        // The label shows the target SDK level, expected to be 34.
        assertEquals("TargetSdkVersion: 34", text(welcome, R.id.icon));
        // Fields are locked before the user makes any editable choice.
        assertFalse(welcome.findViewById(R.id.groups).isEnabled());
        welcome.findViewById(R.id.frameLayout).performClick();
        assertEquals("YOUR_APP_ID_PORT", text(welcome, R.id.ewan_supersdk_activity_login_tip_tv));
        // A second preset overwrites the first one's values: app id, sign key and packet id become
        // the landscape set.
        welcome.findViewById(R.id.forever).performClick();
        assertEquals("YOUR_APP_ID_LAND", text(welcome, R.id.ewan_supersdk_activity_login_tip_tv));
        assertEquals("YOUR_SIGN_KEY_LAND", text(welcome, R.id.groups));
        assertEquals("10000", text(welcome, R.id.fill_horizontal));
        assertFalse(welcome.findViewById(R.id.ewan_supersdk_activity_login_tip_tv).isEnabled());
        // The formal environment sets versionUrl to version_url_formal once MainActivity is set
        // up.
        welcome.findViewById(R.id.ewan_supersdk_activity_sdkversion).performClick();
        welcome.findViewById(R.id.ewan_supersdk_activity_login_username_et).performClick();
        Robolectric.buildActivity(MainActivity.class, shadowOf(welcome).getNextStartedActivity()).setup();
        assertEquals(app().getString(com.solvomex.shendu.ewan.R.string.version_url_formal), PackageUtils.versionUrl);
    }

    @Test
    public void editableTakesTheInitFileLinesAndKeepsFieldsForBlankLinesOrNoFile() throws Exception {
        WelcomeActivity welcome = welcome();
        // Switching to editable after the landscape preset, with no init file present, keeps the
        // preset's values and unlocks the fields.
        welcome.findViewById(R.id.forever).performClick();
        welcome.findViewById(R.id.fill_vertical).performClick();
        assertTrue(welcome.findViewById(R.id.groups).isEnabled());
        assertEquals("YOUR_APP_ID_LAND", text(welcome, R.id.ewan_supersdk_activity_login_tip_tv));
        // init.txt in external storage under supersdk/test/ gives one value per line: app id, sign
        // key, packet id.
        File init = new File(Environment.getExternalStorageDirectory(), "supersdk/test/init.txt");
        init.getParentFile().mkdirs();
        // The blank second line keeps whatever the sign key field holds. The portrait preset is
        // picked before editable mode, so that value is YOUR_SIGN_KEY_PORT, while the first and
        // third lines replace the app id and the packet id.
        Files.write(init.toPath(), "fileApp\n  \nfilePacket\n".getBytes("UTF-8"));
        welcome.findViewById(R.id.frameLayout).performClick();
        welcome.findViewById(R.id.fill_vertical).performClick();
        assertEquals("fileApp", text(welcome, R.id.ewan_supersdk_activity_login_tip_tv));
        assertEquals("YOUR_SIGN_KEY_PORT", text(welcome, R.id.groups));
        assertEquals("filePacket", text(welcome, R.id.fill_horizontal));
    }

    @Test
    public void backDoesNothingAndPermissionResultsGoToTheSdk() {
        WelcomeActivity welcome = welcome();
        // Back is swallowed, and the activity is not finishing afterwards.
        welcome.onBackPressed();
        assertFalse(welcome.isFinishing());
        // Permission results are passed on to SuperPlatform, which records the callback name in
        // its event list.
        welcome.onRequestPermissionsResult(1, new String[]{"p"}, new int[]{0});
        assertTrue(SuperPlatform.getInstance().getEvents().contains("onRequestPermissionsResult"));
    }
}

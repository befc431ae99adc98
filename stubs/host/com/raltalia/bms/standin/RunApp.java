// The start command (host, not app code): Robolectric stands in for a 1080 x 1920 phone, StandInBms
// for the battery and StandInServer for the servers. Test scope only.
package com.raltalia.bms.standin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.raltalia.bms.R;
import com.raltalia.bms.ui.MainActivity;
import com.raltalia.bms.ui.device.DeviceListActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.nio.file.Paths;

/**
 * The start command: Robolectric stands in for the phone, StandInBms for the battery and StandInServer
 * for the app's servers. It launches MainActivity; on this first start the device list opens, finds the
 * stand-in and connects to it on a tap; then it prints the texts the home screen shows and saves a picture
 * of it (target/app.png).
 * Run: mvn -q test-compile exec:exec@run-app
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class RunApp {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(RunApp.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.out.println(result.wasSuccessful() ? "app ran" : "app failed");
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        StandInHost.enableBluetooth();
        StandInBms bms = new StandInBms("AA:BB:CC:00:00:01", "ANT-BMS-1").install();
        bms.cells = new int[]{3312, 3325, 3298, 3320, 3317, 3309, 3331, 3305};
        bms.temps = new int[]{24, 25, 25, 23};
        bms.packVoltage = 2652;
        bms.current = -52;
        bms.power = -138;
        bms.soc = 76;
        bms.runTime = 93784;
        bms.balanceFlags = 1L << 6;
        bms.warningFlags = 1L << 4;
        StandInHost.bindableService();
        try (StandInServer server = new StandInServer(Paths.get("target/standin-server"))) {
            System.out.println("stand-in server: https://www.upgrade-server.example:10000 serving " + server.files.toAbsolutePath());
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            StandInHost.idleFor(200);
            Intent next;
            do {
                next = Shadows.shadowOf(activity).getNextStartedActivity();
            } while (next != null && next.getComponent() == null);
            DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, next).setup().get();
            RecyclerView devices = list.findViewById(R.id.list);
            StandInHost.idleUntil(() -> devices.getChildCount() > 0, 5000);
            System.out.println("device list: " + devices.getChildCount() + " device(s)");
            devices.getChildAt(0).performClick();
            StandInHost.idleUntil(list::isFinishing, 5000);
            StandInHost.idleFor(1500);
            show(activity);
        }
    }

    private static void show(MainActivity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String file = System.getProperty("screenshot", "target/app.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file + " " + bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    private static void printTexts(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}

package com.xc.hdscreen;

import android.app.Activity;

import com.xc.hdscreen.ui.activity.SplashWithAD2Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The README's start command: the stand-in servers come up, then the launcher (or the activity
 * named by -Dstart.activity) runs under Robolectric until the screen settles; the activity in front
 * is printed and drawn to target/screen.png (or -Dstart.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    static {
        AppDriver.server();
        AppDriver.web();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        String name = System.getProperty("start.activity", SplashWithAD2Activity.class.getName());
        long ms = Long.parseLong(System.getProperty("start.ms", "8000"));
        AppDriver driver = new AppDriver();
        driver.launch((Class<? extends Activity>) Class.forName(name));
        Activity front = driver.settle(ms);
        File png = driver.screenshot(new File(System.getProperty("start.png", "target/screen.png")));
        System.out.println("Activity in front: " + front.getClass().getName());
        System.out.println("Screen: " + png.getAbsolutePath());
    }
}

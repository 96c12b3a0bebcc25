package com.drabero.fanyun;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServiceStartTest {
    @Test
    public void keyboardOpensWithRingFromEngine() {
        ImeHarness h = ImeHarness.start();
        System.out.println("labels " + h.labels());
        System.out.println("ring " + h.ring());
        assertFalse(h.ring().isEmpty());
        h.tap("か行");
        System.out.println("after ka: " + h.labels());
        ImeHarness.savePng(h.view, new File("target/test-png/start.png"));
        assertTrue(true);
    }
}

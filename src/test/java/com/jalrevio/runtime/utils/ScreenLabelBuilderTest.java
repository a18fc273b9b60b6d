/*
 * Checks the label ScreenLabelBuilder builds for each edition, which is chosen through the
 * runtime.edition system property and cleared after each test.
 */
package com.jalrevio.runtime.utils;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreenLabelBuilderTest {

    @After
    public void tearDown() {
        System.clearProperty("runtime.edition");
    }

    private static String label(String edition, String uid) {
        System.setProperty("runtime.edition", edition);
        return ScreenLabelBuilder.buildLabel(RuntimeEnvironment.getApplication(), uid);
    }

    @Test
    public void eachEditionGetsItsLabel() {
        // The uid "a1b2c3" is cut to its last three characters, 2c3. A shorter uid such as 7 or 42
        // stays whole, a null uid becomes 000, and an empty edition gives an empty label.
        assertEquals("小柚投屏(1.0) 2c3", label("cast", "a1b2c3"));
        assertEquals("UC网盘TV版 000", label("ucdrive", null));
        assertEquals("小柚投屏(1.0) 7", label("cast", "7"));
        assertEquals("UC网盘TV版 42", label("ucdrive", "42"));
        assertEquals("", label("", "a1b2c3"));
    }
}

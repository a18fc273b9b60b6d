package com.jalrevio.runtime.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrefsStoreTest {

    @Test
    public void defaultsBeforeAnythingIsSaved() {
        assertEquals(3, PrefsStore.getHomeMenuPkg());
        assertEquals("NONE", PrefsStore.getAppLicense("com.a.b"));
        assertNull(PrefsStore.getPpPackage());
        assertFalse(PrefsStore.isPpShown());
        assertEquals("", PrefsStore.getUserLogin());
        assertEquals("", PrefsStore.getHomeStartApp());
    }

    @Test
    public void hidingThePpStoresAnEmptyPackage() {
        PrefsStore.setPpState("com.a.b", true);
        assertEquals("com.a.b", PrefsStore.getPpPackage());
        PrefsStore.setPpState("com.a.b", false);
        assertEquals("", PrefsStore.getPpPackage());
        assertFalse(PrefsStore.isPpShown());
    }
}

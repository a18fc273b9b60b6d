/*
 * Robolectric tests that drive the UserModule instance held in the host's module registry. Each
 * call hands its result to one shared promise, which appends it to a list, and each test reads the
 * newest entry right after the call. The tests cover the login, getUserId and logout round trip, a
 * refused empty login, string storage by key, and the version info the host reports.
 */
package com.jalrevio.runtime.helper;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import eskit.sdk.core.f;
import eskit.sdk.support.EsPromise;
import eskit.sdk.support.args.EsMap;

@RunWith(RobolectricTestRunner.class)
public class UserModuleTest {

    private final List<Object> resolved = new ArrayList<>();
    /**
     * Each resolved value is appended to the list. The assertions read it right after each call
     * returns, so every call used here must resolve before it returns.
     */
    private final EsPromise promise = resolved::add;
    private UserModule module;

    @Before
    public void setUp() {
        // the module as the app registers it with the host
        module = (UserModule) f.a().getModules().get(UserModule.class.getName());
    }

    private Object last() {
        // Gives the newest resolved value. It throws if nothing has resolved yet, because the
        // index would be -1.
        return resolved.get(resolved.size() - 1);
    }

    @Test
    public void loginThenGetUserId() {
        module.login("{\"uid\":\"u42\"}", promise);
        assertEquals(true, last());
        module.getUserId(promise);
        assertEquals("{\"uid\":\"u42\"}", last());
    }

    @Test
    public void logoutClearsTheUser() {
        // A plain string is accepted as the user id just as the JSON text in the test above is.
        module.login("u42", promise);
        module.logout(promise);
        assertEquals(true, last());
        module.getUserId(promise);
        assertEquals("", last());
    }

    @Test
    public void emptyLoginResolvesFalseAndKeepsTheUser() {
        module.login("u42", promise);
        module.login("", promise);
        assertEquals(false, last());
        module.getUserId(promise);
        assertEquals("u42", last());
    }

    @Test
    public void pushStringThenGetString() {
        module.pushString("theme", "dark");
        module.getString("theme", promise);
        assertEquals("dark", last());
        module.getString("unset", promise);
        assertEquals("", last());
        // A value pushed under the empty key is not kept, so getString("") still resolves "".
        module.pushString("", "lost");
        module.getString("", promise);
        assertEquals("", last());
    }

    @Test
    public void getEsInfoReportsTheHostVersions() {
        module.getEsInfo(promise);
        EsMap info = (EsMap) last();
        // assertEquals compares with equals on the boxed values, so the types matter: version must
        // be the Integer 1 and eskit_ver_code the Double 1.0.
        assertEquals(1, info.get("version"));
        assertEquals(1.0, info.get("eskit_ver_code"));
    }
}

/*
 * Checks that AccountPreference keeps several signed-in accounts with exactly one current.
 * Registering makes that user current, and registering a saved id again makes it current without a
 * second copy, listed first. Removing the current account leaves the others saved, and
 * completeLogout clears everything.
 */
package com.fenravo.fenravo.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenravo.fenravo.Model.User;
import com.fenravo.fenravo.StudentApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = StudentApp.class)
public class AccountPreferenceTest {

    private static User user(String id) {
        User u = new User();
        u.setId(id);
        // The token is derived from the id so each assertion shows which account getAccessToken
        // belongs to.
        u.setAccessToken("token-" + id);
        return u;
    }

    @Test
    public void severalAccountsOneCurrent() {
        AccountPreference.registerData(user("a"));
        AccountPreference.registerData(user("b"));
        assertEquals("b", AccountPreference.getUser().getId());
        assertEquals("token-b", AccountPreference.getAccessToken());

        AccountPreference.registerData(user("a")); // switch back: no second copy of a
        ArrayList<User> saved = AccountPreference.getSavedAccounts();
        assertEquals(2, saved.size());
        assertEquals("a", saved.get(0).getId());
        assertTrue(saved.get(0).isCurrentlyLogged());
        assertEquals(false, saved.get(1).isCurrentlyLogged());
        assertEquals("token-a", AccountPreference.getAccessToken());

        AccountPreference.removeCurrentAccount();
        // With the current account removed, none is current: getUser gives null even though b is
        // still saved.
        assertNull(AccountPreference.getUser());
        saved = AccountPreference.getSavedAccounts();
        assertEquals(1, saved.size());
        assertEquals("b", saved.get(0).getId());

        AccountPreference.completeLogout();
        assertEquals(0, AccountPreference.getSavedAccounts().size());
        assertNull(AccountPreference.getUser());
        assertEquals("", AccountPreference.getAccessToken());
    }
}

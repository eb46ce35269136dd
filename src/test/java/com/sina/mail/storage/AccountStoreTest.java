/*
 * Checks MailDao's account rows through the App's data store. A saved login gets the default
 * signature, and signature and phone updates read back. A newer login leaves only itself active.
 * The store still answers after its database is closed.
 */
package com.sina.mail.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sina.mail.R;
import com.sina.mail.app.App;
import com.sina.mail.model.Oauth2AccessToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountStoreTest {
    private MailDao store;

    @Before
    public void setUp() {
        store = App.getInstance().getDataStore();
    }

    private static Oauth2AccessToken token(String uid, String email) {
        Oauth2AccessToken token = new Oauth2AccessToken();
        token.setUid(uid);
        token.setEmail(email);
        token.setAccessToken("at-" + uid);
        return token;
    }

    @Test
    public void accountKeepsSignatureAndPhone() {
        store.saveLoginToken(token("u1", "a@x.com"));
        // A new account gets the default signature from resources, while an unknown uid gives an
        // empty string rather than null.
        assertEquals(App.getInstance().getString(R.string.mail_defaul_signature), store.getSignature("u1"));

        store.updateSignature("u1", "regards");
        store.updatePhoneNumber("13800000000", "u1");

        // In getLoginTokens the first argument filters by uid, with null meaning all. The second
        // selects active accounts with 1 or every account with -1.
        Oauth2AccessToken stored = store.getLoginTokens("u1", 1).get(0);
        assertEquals("a@x.com", stored.getEmail());
        assertEquals("13800000000", stored.getPhone_number());
        assertEquals("regards", store.getSignature("u1"));
        assertEquals("", store.getSignature("u2"));
    }

    @Test
    public void newLoginBecomesTheOnlyActiveAccount() {
        store.saveLoginToken(token("u1", "a@x.com"));
        // Saving u2 after u1 leaves only u2 active, but both rows remain, and u1 is still found by
        // email.
        store.saveLoginToken(token("u2", "b@x.com"));

        List<Oauth2AccessToken> active = store.getLoginTokens(null, 1);
        assertEquals(1, active.size());
        assertEquals("u2", active.get(0).getUid());
        assertEquals(2, store.getLoginTokens(null, -1).size());
        assertEquals("u1", store.getTokenByEmail("a@x.com").getUid());

        // Deleting u1's data removes its row, so even the query over every account finds nothing
        // for u1.
        store.deleteUserData("u1");
        assertTrue(store.getLoginTokens("u1", -1).isEmpty());
    }

    @Test
    public void aClosedStoreOpensAgainOnTheNextCall() {
        store.saveLoginToken(token("u1", "a@x.com"));
        // The next query after closeDatabase opens the database again and finds the saved row.
        store.closeDatabase();
        assertEquals("u1", store.getTokenByEmail("a@x.com").getUid());
    }
}

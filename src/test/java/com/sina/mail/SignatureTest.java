/*
 * Drives the signature screen for a signed-in account: it opens showing the default signature,
 * saves an edited one, and refuses one over the length limit. A save that passes shows a success
 * toast and finishes the screen; a refused save shows the length prompt, keeps the screen open and
 * leaves the stored signature as it was, which each test confirms through AccountManager.
 */
package com.sina.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.sina.mail.mailops.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The signature screen. */
@RunWith(RobolectricTestRunner.class)
public class SignatureTest extends SettingsTestSupport {

    @Test
    public void showsAndSavesTheSignature() throws Exception {
        signIn("alice@mail.example", "alice123");
        SetingSignatureActivity screen = start(SetingSignatureActivity.class);
        EditText edit = (EditText) screen.findViewById(R.id.edit);
        // No signature has been saved yet, so the edit box shows the default signature string,
        // compared after trimming.
        assertEquals(app.getString(R.string.mail_defaul_signature), edit.getText().toString().trim());

        edit.setText("Alice\nMail team");
        screen.findViewById(R.id.btnSave).performClick();

        assertEquals(app.getString(R.string.save_to_success), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        String saved = new AccountManager(app).getCurrentSignature();
        // Only the presence of both typed lines is checked here; the exact stored form is checked
        // by reopening the screen below.
        assertTrue(saved, saved.contains("Alice") && saved.contains("Mail team"));
        EditText shown = (EditText) start(SetingSignatureActivity.class).findViewById(R.id.edit);
        // A fresh screen shows the two typed lines with an empty line between them: "Alice\nMail
        // team" comes back as "Alice\n\nMail team", so the save and load round trip adds a line
        // break.
        assertEquals("Alice\n\nMail team", shown.getText().toString().trim());
    }

    @Test
    public void aSignatureOver512CharactersIsRefused() throws Exception {
        signIn("alice@mail.example", "alice123");
        SetingSignatureActivity screen = start(SetingSignatureActivity.class);
        StringBuilder longText = new StringBuilder();
        // 520 characters is 8 over the 512 limit the test name states.
        for (int i = 0; i < 520; i++) {
            longText.append('x');
        }
        ((EditText) screen.findViewById(R.id.edit)).setText(longText);
        screen.findViewById(R.id.btnSave).performClick();

        assertEquals(app.getString(R.string.signature_faild_length_prompt), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        // The refused text never reaches the store, which still holds the default signature.
        assertEquals(app.getString(R.string.mail_defaul_signature), new AccountManager(app).getCurrentSignature());
    }
}

/*
 * Checks that picking a skin in the grid stores its index and recolors title bars, both of screens
 * already open and of views themed later. The hub and about screens are started before the pick so
 * the test shows that open screens repaint, and a new View passed to MailItemThemeHelper shows the
 * same color.
 */
package com.sina.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.sina.mail.model.SkinBean;
import com.sina.mail.storage.AppSettings;
import com.sina.mail.style.MailItemThemeHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The skins. */
@RunWith(RobolectricTestRunner.class)
public class SkinTest extends SettingsTestSupport {

    private int color(View view) {
        // Title backgrounds are expected to be plain ColorDrawables; any other drawable makes this
        // cast throw.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void aChosenSkinIsStoredAndAppliedEverywhere() throws Exception {
        signIn("alice@mail.example", "alice123");
        SetingActivity hub = start(SetingActivity.class);
        SetingAboutActivity about = start(SetingAboutActivity.class);
        SettingSkinActivity skins = start(SettingSkinActivity.class);
        GridView grid = (GridView) skins.findViewById(R.id.gridView);
        // The grid offers ten skins and the first one starts checked.
        assertEquals(10, grid.getAdapter().getCount());
        assertTrue(((SkinBean) grid.getAdapter().getItem(0)).isCheck());

        // Only position 2 matters here; the view is null and the id 0.
        grid.performItemClick(null, 2, 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, new AppSettings(app).getSkinIndex());
        assertTrue(((SkinBean) grid.getAdapter().getItem(2)).isCheck());
        // Index 2 is the skin whose title color is R.color.green, as the stored index and the
        // three title bars bear out together.
        int green = app.getResources().getColor(R.color.green);
        assertEquals(green, color(hub.findViewById(R.id.rlTitle)));
        assertEquals(green, color(about.findViewById(R.id.titleLayout)));
        assertEquals(green, color(skins.findViewById(R.id.rlTitle)));
        // A view made after the pick gets the same color, so the choice holds for later views too,
        // not only for screens open when it was made.
        View fresh = new View(app);
        MailItemThemeHelper.applyTitleBackground(fresh);
        assertEquals(green, color(fresh));
    }
}

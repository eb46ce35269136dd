/*
 * Tests the file preview screen and the attachment screen under Robolectric. Each preview test
 * signs in, picks a file from the network disk listing by name, points its download path at a
 * local file the test wrote, and starts the preview screen with that file. A picture is checked
 * through its decoded bitmap and its title. Any other file is checked through its name and size
 * rows and its open button, whose outcome depends on whether the package manager offers an
 * activity for the file's type.
 */
package com.sina.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.mail.model.DiskFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The preview of a downloaded picture or file, the attachment screen. */
@RunWith(RobolectricTestRunner.class)
public class PreviewTest extends FilesTestSupport {

    /**
     * Builds the screen the way a caller would: the disk file goes in the "diskfile" extra, and
     * setup() runs it through create, start and resume so its views are filled before the test
     * reads them.
     */
    private static PreviewActivity preview(DiskFile file) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), PreviewActivity.class)
                .putExtra("diskfile", file);
        return Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
    }

    /** A disk file of the stand-in's list, as downloaded to path. */
    private DiskFile downloaded(String name, File path) throws Exception {
        // The disk's folder is named by a string resource with a leading slash, so the listing is
        // asked for the same path the app itself uses.
        final String folder = "/" + app.getText(R.string.email_network_disk);
        // Scans the listing for the first file with this exact name and sets its download path to
        // the local file, so the preview screen reads bytes the test controls instead of fetching
        // them.
        for (DiskFile file : ((com.sina.mail.model.Disk) call(api -> api.listDiskFiles(folder)).value).getFiles()) {
            if (name.equals(file.getFilename())) {
                file.setDownload(path.getPath());
                return file;
            }
        }
        // A missing name fails the test with the name as its message, so a changed listing shows
        // which file was not found.
        throw new AssertionError(name);
    }

    /** Native graphics decode the file itself, as the device does. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aDownloadedPictureShows() throws Exception {
        signIn("alice@mail.example", "alice123");
        // Writes a real 32 by 24 PNG into the cache directory; the size checks further down only
        // pass if the screen decoded this very file.
        File png = new File(app.getCacheDir(), "beach.png");
        Bitmap picture = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        final PreviewActivity screen = preview(downloaded("beach.png", png));
        // rlEnable is the picture layout; the non-picture case in the next test checks rlDisable
        // instead.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rlEnable).getVisibility());
        final ImageView image = (ImageView) screen.findViewById(R.id.ivEnable);
        // The drawable may be set after setup returns, so the test waits for it rather than
        // reading it straight away.
        waitFor("picture loaded", () -> image.getDrawable() != null);
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(32, shown.getWidth());
        assertEquals(24, shown.getHeight());
        // For a picture the title bar carries the file name, not a separate name row.
        assertEquals("beach.png", ((TextView) screen.findViewById(R.id.tvTitle)).getText().toString());
    }

    @Test
    public void anotherFileShowsItsNameAndOpensInAnAppThatTakesIt() throws Exception {
        signIn("alice@mail.example", "alice123");
        File text = file("readme.txt", "Files kept on the mail disk.\n".getBytes("UTF-8"));
        DiskFile file = downloaded("readme.txt", text);

        PreviewActivity screen = preview(file);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rlDisable).getVisibility());
        assertEquals("readme.txt", ((TextView) screen.findViewById(R.id.tvFilename)).getText().toString());
        // The size row shows the DiskFile's size text exactly as stored, with no reformatting.
        assertEquals(file.getSize(), ((TextView) screen.findViewById(R.id.tvFilesize)).getText().toString());

        // no app takes text files yet
        screen.findViewById(R.id.btnPreview).performClick();
        // With no activity resolving the view intent, the screen shows the "cannot open" dialog
        // and starts nothing.
        assertEquals(app.getString(R.string.preview_no_open), dialogMessage());
        assertNull(shadowOf(screen).getNextStartedActivity());

        // Registers a viewer accepting ACTION_VIEW with the default category, the file scheme and
        // text/plain; the button only launches once such a match exists.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("file");
        filter.addDataType("text/plain");
        ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.View");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);
        screen.findViewById(R.id.btnPreview).performClick();
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertNotNull(view);
        // The launched intent carries the local file as a file URI and the type text/plain, which
        // is what the filter above matches on.
        assertEquals(Uri.fromFile(text), view.getData());
        assertEquals("text/plain", view.getType());
    }

    @Test
    public void theAttachmentScreenShowsItsLayout() {
        AttachmentActivity screen = Robolectric.buildActivity(AttachmentActivity.class).setup().get();
        assertNotNull(screen.findViewById(android.R.id.content));
        // The attachment screen's content root holds exactly one child view, its inflated layout.
        assertEquals(1, ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildCount());
    }
}

package com.sina.mail;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.sina.mail.app.App;
import com.sina.mail.service.MailService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stub.mail.MailServer;
import stub.push.PushServer;
import stub.push.PushServiceHost;

/**
 * The start command (README): plays the host's part for the app under Robolectric. It starts the
 * stand-in servers, launches the manifest's launcher activity, runs the activities and services the
 * app starts, prints each screen and saves its picture under target/screens. Where a screen waits for
 * the user, it does what a user would on the way to the mail list: the guide's last page, "log in",
 * the seed account alice@mail.example, the first mail.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private final List<Activity> screens = new ArrayList<>();
    private final File out = new File("target/screens");
    private boolean mailOpened;
    private int shown;

    @Test
    public void start() throws Exception {
        App app = App.getInstance();
        MailServer mailServer = new MailServer();
        mailServer.start(Uri.parse(app.getString(R.string.api_base_url)).getPort());
        PushServer.start();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        ShadowAlarmManager.setAutoSchedule(true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        out.mkdirs();
        try {
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Intent next = launch;
            while (next != null && shown < 12) {
                Activity screen = show(next);
                act(screen);
                next = waitForNextScreen();
            }
        } finally {
            PushServer.shutdown();
            mailServer.stop();
        }
    }

    private Activity show(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(type, intent).setup().get();
        screens.add(screen);
        idle(Duration.ofMillis(300));
        System.out.println("screen " + ++shown + ": " + type.getName());
        View root = screen.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        try (FileOutputStream file = new FileOutputStream(new File(out, shown + "-" + type.getSimpleName() + ".png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, file);
        }
        return screen;
    }

    /** What a user does on the screen, on the way to the mail list. */
    private void act(Activity screen) throws Exception {
        if (screen instanceof GuideActivity) {
            android.support.v4.view.ViewPager pager = screen.findViewById(R.id.viewPager);
            pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
            idle(Duration.ofMillis(100));
            for (View button : find(screen.getWindow().getDecorView(), R.id.btnNext)) {
                if (button.isShown()) {
                    button.performClick();
                }
            }
        } else if (screen instanceof PreLoadActivity) {
            screen.findViewById(R.id.btnLogin).performClick();
        } else if (screen instanceof LoginActivity) {
            ((EditText) screen.findViewById(R.id.etAccount)).setText("alice@mail.example");
            ((EditText) screen.findViewById(R.id.etPassword)).setText("alice123");
            screen.findViewById(R.id.btnLogin).performClick();
        } else if (screen instanceof MainActivity && !mailOpened) {
            ListView list = null;
            long end = System.currentTimeMillis() + 15000;
            while ((list == null || list.getCount() <= list.getHeaderViewsCount() + list.getFooterViewsCount())
                    && System.currentTimeMillis() < end) {
                idle(Duration.ofMillis(200));
                list = screen.findViewById(R.id.listView);
            }
            if (list != null && list.getCount() > list.getHeaderViewsCount()) {
                mailOpened = true;
                int first = list.getHeaderViewsCount();
                list.performItemClick(list.getAdapter().getView(first, null, list), first, list.getAdapter().getItemId(first));
            }
        }
        idle(Duration.ofMillis(100));
    }

    /** Runs the app until it opens another screen; null when it opens none for a while. */
    private Intent waitForNextScreen() throws Exception {
        for (int i = 0; i < 200; i++) {
            Intent next = shadowOf(App.getInstance()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            deliverResults();
            idle(Duration.ofMillis(100));
        }
        return null;
    }

    /** A screen opened for a result hands it back to the screen that opened it when it finishes. */
    private void deliverResults() {
        for (int i = screens.size() - 1; i > 0; i--) {
            Activity done = screens.get(i);
            if (done.isFinishing()) {
                try {
                    shadowOf(screens.get(i - 1)).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                } catch (RuntimeException notForResult) {
                    // it was opened without asking for a result
                }
                screens.remove(i);
            }
        }
    }

    /** Lets time pass on the main thread, runs the started services and lets replies arrive. */
    private static void idle(Duration time) throws InterruptedException {
        Intent service;
        while ((service = shadowOf(App.getInstance()).getNextStartedService()) != null) {
            if (!PushServiceHost.deliver(service) && new ComponentName(App.getInstance(), MailService.class).equals(service.getComponent())) {
                Robolectric.buildService(MailService.class, service).create().startCommand(0, 1);
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(time);
        Thread.sleep(20);
    }

    private static List<View> find(View view, int id) {
        List<View> found = new ArrayList<>();
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) view).getChildAt(i), id));
            }
        }
        return found;
    }
}

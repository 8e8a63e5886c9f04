package com.evsalio.lequan;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

import mall.MallServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the host's part only. Starts the mall stand-in, points the app's URLs at it through the JVM's proxy
 * properties, lets Robolectric create the app from its manifest, starts the LAUNCHER screen and follows every screen
 * that the app itself starts; a screen that finishes with a result hands it to the screen that asked for it. Steps
 * (-Dsteps, ';'-separated) act on the screen in front: tap:ID (tap:android:ID for a framework view such as a
 * dialog's button1), tap:text:TEXT (the shown view with that text, or the row or control that holds it),
 * type:ID=TEXT, item:LIST_ID:POSITION (item:android:select_dialog_listview:POSITION for a dialog's list; the row is
 * brought into view first), hold:ID or hold:LIST_ID:POSITION (a long press),
 * pull:REFRESH_ID:LIST_ID and more:REFRESH_ID:LIST_ID (a refresh layout pulled down at the list's top, up at its
 * end; pull:LIST_ID and more:LIST_ID drag a list that pulls itself, such as an XListView), back (the back key, to the
 * window in front), wait:SECONDS, pick:FILE (answers the picker, camera or crop intent that the screen last started,
 * as the gallery or camera would), push:KEY=VALUE,... (a tapped push notification with those extras, handed to the
 * click handler that the app registered). A service that the app starts is created and run as Android does. After
 * the start and each step it prints the screen's class, its visible texts and those of each dialog and popup still
 * showing over it, the toasts shown and the outside apps started since the last step, and saves its picture under
 * target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    /** for each screen, the request code that the screen below started it with (-1: not for a result) */
    private final Deque<Integer> requestCodes = new ArrayDeque<>();
    /** the last intent that a screen started for another app (picker, camera, crop), with its request code */
    private ShadowActivity.IntentForResult outside;
    private int shot;
    private Object answeredPermissions;
    /** the services that the app started and that run until they stop themselves */
    private final List<ServiceController<? extends Service>> services = new ArrayList<>();
    private int startId;
    /** the toasts already printed */
    private int toasts;
    /** what happened outside the screens since the last report (apps started) */
    private final StringBuilder events = new StringBuilder();

    @Test
    public void run() throws Exception {
        MallServer mall = MallServer.start();
        mall.useAsProxy();
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
            launch.setClassName(RuntimeEnvironment.getApplication(), found.get(0).activityInfo.name);
            open(launch, -1);
            report("start");
            String steps = System.getProperty("steps", "");
            for (String step : steps.split(";")) {
                if (!step.trim().isEmpty()) {
                    act(step.trim());
                    report(step.trim());
                }
            }
        } finally {
            mall.stop();
        }
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent, int requestCode) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        if (!screens.isEmpty()) {
            screens.peek().pause().stop();
        }
        screens.push(Robolectric.buildActivity(type, intent).setup());
        requestCodes.push(requestCode);
    }

    private Activity front() {
        return screens.peek().get();
    }

    /** Lets the main looper and the app's requests run for the given seconds, following started and finished screens. */
    private void settle(double seconds) throws Exception {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                ShadowActivity.IntentForResult started = shadowOf(front()).getNextStartedActivityForResult();
                int requestCode = started != null && started.intent.filterEquals(next) ? started.requestCode : -1;
                if (next.getComponent() != null) {
                    open(next, requestCode);
                } else if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) { // asked below
                    outside = new ShadowActivity.IntentForResult(next, requestCode);
                    events.append("   started outside the app: ").append(next.getAction()).append(' ')
                            .append(next.getType() == null ? "" : next.getType() + " ").append(next.getData()).append('\n');
                }
                continue;
            }
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (service != null) {
                startService(service);
                continue;
            }
            for (Iterator<ServiceController<? extends Service>> running = services.iterator(); running.hasNext(); ) {
                ServiceController<? extends Service> controller = running.next();
                if (shadowOf(controller.get()).isStoppedBySelf()) {
                    running.remove();
                    controller.destroy();
                }
            }
            ShadowActivity.PermissionsRequest asked = shadowOf(front()).getLastRequestedPermission();
            if (asked != null && asked != answeredPermissions) {
                // the user allows what the system's permission dialog asks
                answeredPermissions = asked;
                int[] granted = new int[asked.requestedPermissions.length];
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
                front().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
                continue;
            }
            // a screen below the front that finished is gone at once, as Android destroys it
            Iterator<ActivityController<? extends Activity>> below = screens.iterator();
            Iterator<Integer> belowCodes = requestCodes.iterator();
            below.next();
            belowCodes.next();
            while (below.hasNext()) {
                ActivityController<? extends Activity> screen = below.next();
                belowCodes.next();
                if (screen.get().isFinishing()) {
                    below.remove();
                    belowCodes.remove();
                    screen.destroy();
                }
            }
            if (front().isFinishing() && screens.size() > 1) {
                ShadowActivity finished = shadowOf(front());
                int requestCode = requestCodes.pop();
                screens.pop().pause().stop().destroy();
                screens.peek().restart();
                if (requestCode >= 0) {
                    shadowOf(front()).callOnActivityResult(requestCode, finished.getResultCode(), finished.getResultIntent());
                }
                screens.peek().resume();
                continue;
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /** Creates the service that the intent names, or finds it running, and hands it the intent, as Android does. */
    @SuppressWarnings("unchecked")
    private void startService(Intent intent) throws ClassNotFoundException {
        Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        for (ServiceController<? extends Service> running : services) {
            if (running.get().getClass() == type) {
                running.withIntent(intent).startCommand(0, ++startId);
                return;
            }
        }
        services.add(Robolectric.buildService(type, intent).create().startCommand(0, ++startId));
    }

    private void act(String step) throws Exception {
        if (step.equals("back")) {
            // the back key, pressed and let go, to the window in front that takes keys (a dialog, a focusable popup or the screen)
            View window = null;
            for (View root : roots()) {
                if ((((WindowManager.LayoutParams) root.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
                    window = root;
                    break;
                }
            }
            window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else if (step.startsWith("wait:")) {
            settle(Double.parseDouble(step.substring(5)));
            return;
        } else if (step.startsWith("tap:text:")) {
            tapText(step.substring(9));
        } else if (step.startsWith("tap:")) {
            find(step.substring(4)).performClick();
        } else if (step.startsWith("type:")) {
            String[] idText = step.substring(5).split("=", 2);
            ((EditText) find(idText[0])).setText(idText[1]);
        } else if (step.startsWith("pull:") || step.startsWith("more:")) {
            String[] ids = step.substring(5).split(":");
            // a list that pulls itself (an XListView) is both the layout and the list
            View list = find(ids[ids.length - 1]);
            if (step.startsWith("pull:")) {
                Gestures.pullDownAtTheTop(find(ids[0]), list);
            } else {
                Gestures.pullUpAtTheEnd(find(ids[0]), list);
            }
        } else if (step.startsWith("pick:")) {
            pick(new File(step.substring(5)));
        } else if (step.startsWith("push:")) {
            UMessage message = new UMessage();
            for (String pair : step.substring(5).split(",")) {
                String[] keyValue = pair.split("=", 2);
                message.extra.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
            }
            PushAgent.getInstance(RuntimeEnvironment.getApplication()).notificationClicked(RuntimeEnvironment.getApplication(), message);
        } else if (step.startsWith("item:") || step.startsWith("hold:")) {
            boolean hold = step.startsWith("hold:");
            // the position after the last colon (an android:ID has one of its own)
            String[] idPosition = step.substring(5).split(":(?=\\d+$)");
            if (hold && idPosition.length == 1) {
                find(idPosition[0]).performLongClick();
            } else {
                item(find(idPosition[0]), Integer.parseInt(idPosition[1]), hold);
            }
        } else {
            throw new IllegalArgumentException("unknown step " + step);
        }
        settle(0.5);
    }

    /** Taps, or holds (a long press), the row at the position of a list. */
    private void item(View list, int position, boolean hold) {
        if (list instanceof RecyclerView) {
            View row = Gestures.row((RecyclerView) list, position);
            if (hold) {
                row.performLongClick();
            } else {
                row.performClick();
            }
        } else {
            AdapterView<?> adapterView = (AdapterView<?>) list;
            View shown = adapterView.getChildAt(position - adapterView.getFirstVisiblePosition());
            if (adapterView instanceof AbsListView && (shown == null || shown.getTop() < 0 || shown.getBottom() > adapterView.getHeight())) {
                // scrolled until the whole row shows
                ((AbsListView) adapterView).setSelection(position);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            View row = adapterView.getChildAt(position - adapterView.getFirstVisiblePosition());
            long id = adapterView.getItemIdAtPosition(position);
            if (!hold) {
                adapterView.performItemClick(row, position, id);
            } else if (adapterView.getOnItemLongClickListener() != null) {
                // as the list does on a long press of a row
                adapterView.getOnItemLongClickListener().onItemLongClick(adapterView, row, position, id);
            }
        }
    }

    /** Answers the picker, camera or crop intent that the screen in front last started with the picture. */
    private void pick(File picture) throws Exception {
        if (outside == null) {
            throw new IllegalStateException("no picker or camera was started");
        }
        Intent asked = outside.intent;
        Intent data = new Intent().setData(Uri.fromFile(picture.getAbsoluteFile()));
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(asked.getAction())) {
            // the camera writes its picture where the screen asked
            Uri target = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            try (OutputStream out = front().getContentResolver().openOutputStream(target)) {
                out.write(Files.readAllBytes(picture.toPath()));
            }
            data = null;
        } else if ("com.android.camera.action.CROP".equals(asked.getAction())) {
            // the crop screen hands the cropped picture back in the extras
            byte[] bytes = Files.readAllBytes(picture.toPath());
            data.putExtra("data", BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
        }
        int requestCode = outside.requestCode;
        outside = null;
        shadowOf(front()).callOnActivityResult(requestCode, Activity.RESULT_OK, data);
    }

    /** Taps the shown view with the text, topmost window first: the control or the list row that holds it. */
    private void tapText(String text) {
        for (View root : roots()) {
            View view = shownText(root, text);
            if (view == null) {
                continue;
            }
            for (View at = view; at.getParent() instanceof View; at = (View) at.getParent()) {
                if (at.isClickable()) {
                    at.performClick();
                    return;
                }
                if (at.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) at.getParent();
                    int position = list.getPositionForView(at);
                    list.performItemClick(at, position, list.getItemIdAtPosition(position));
                    return;
                }
            }
            view.performClick();
            return;
        }
        throw new IllegalArgumentException("no visible text " + text + " on " + front().getClass().getSimpleName());
    }

    private View shownText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shownText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The windows over the screen in front, topmost first (its popups and dialogs still showing), then the screen's. */
    private List<View> roots() {
        View screen = front().getWindow().getDecorView();
        // a dialog's window carries its screen's token, a popup the window token of the window it shows over
        List<IBinder> tokens = new ArrayList<>();
        tokens.add(front().getWindow().getAttributes().token);
        tokens.add(screen.getWindowToken());
        List<View> roots = new ArrayList<>();
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (window != screen && window.isShown() && window.getLayoutParams() instanceof WindowManager.LayoutParams
                    && tokens.contains(((WindowManager.LayoutParams) window.getLayoutParams()).token)) {
                roots.add(0, window);
                tokens.add(window.getWindowToken());
            }
        }
        roots.add(screen);
        return roots;
    }

    private View find(String idName) {
        boolean framework = idName.startsWith("android:");
        int id = front().getResources().getIdentifier(framework ? idName.substring(8) : idName, "id",
                framework ? "android" : front().getPackageName());
        for (View root : roots()) {
            View view = shown(root, id);
            if (view != null) {
                return view;
            }
        }
        throw new IllegalArgumentException("no visible view " + idName + " on " + front().getClass().getSimpleName());
    }

    /** The first shown view with the id under the root (several views, hidden or not, may share one id). */
    private View shown(View view, int id) {
        if (!view.isShown()) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shown(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void report(String step) throws Exception {
        StringBuilder texts = new StringBuilder();
        List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toasts < shown.size(); toasts++) {
            texts.append("   toast: ").append((String) ReflectionHelpers.getField(shadowOf(shown.get(toasts)), "text")).append('\n');
        }
        texts.append(events);
        events.setLength(0);
        View screen = front().getWindow().getDecorView();
        for (View root : roots()) {
            if (root != screen) {
                texts.append(root.getClass().getName().contains("Popup") ? "   [popup]\n" : "   [dialog]\n");
            }
            collect(root, texts);
        }
        System.out.println("== " + step + " -> " + front().getClass().getName() + (front().isFinishing() ? " (finished: the app is closed)" : ""));
        System.out.println(texts);
        Bitmap picture = Bitmap.createBitmap(Math.max(screen.getWidth(), 1), Math.max(screen.getHeight(), 1), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, String.format("%02d-%s.png", shot++, front().getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   picture: " + file);
    }

    private void collect(View view, StringBuilder texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("   ").append(((TextView) view).getText().toString().replace('\n', ' ')).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}

package com.evsalio.lequan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import mall.MallServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the host's part only. Starts the mall stand-in, points the app's URLs at it through the JVM's proxy
 * properties, lets Robolectric create the app from its manifest, starts the LAUNCHER screen and follows every screen
 * that the app itself starts. Steps (-Dsteps, ';'-separated) act on the screen in front: tap:ID, type:ID=TEXT,
 * item:LIST_ID:POSITION, back, wait:SECONDS. After the start and each step it prints the screen's class and its
 * visible texts, and saves its picture under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    private int shot;
    private Object answeredPermissions;

    @Test
    public void run() throws Exception {
        MallServer mall = MallServer.start();
        mall.useAsProxy();
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
            launch.setClassName(RuntimeEnvironment.getApplication(), found.get(0).activityInfo.name);
            open(launch);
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
    private void open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        if (!screens.isEmpty()) {
            screens.peek().pause().stop();
        }
        screens.push(Robolectric.buildActivity(type, intent).setup());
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
            if (next != null && next.getComponent() != null) {
                open(next);
                continue;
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
            if (front().isFinishing() && screens.size() > 1) {
                screens.pop().pause().stop().destroy();
                screens.peek().restart().resume();
                continue;
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    private void act(String step) throws Exception {
        if (step.equals("back")) {
            front().onBackPressed();
        } else if (step.startsWith("wait:")) {
            settle(Double.parseDouble(step.substring(5)));
            return;
        } else if (step.startsWith("tap:")) {
            find(step.substring(4)).performClick();
        } else if (step.startsWith("type:")) {
            String[] idText = step.substring(5).split("=", 2);
            ((EditText) find(idText[0])).setText(idText[1]);
        } else if (step.startsWith("item:")) {
            String[] idPosition = step.substring(5).split(":");
            View list = find(idPosition[0]);
            int position = Integer.parseInt(idPosition[1]);
            if (list instanceof RecyclerView) {
                ((RecyclerView) list).findViewHolderForAdapterPosition(position).itemView.performClick();
            } else {
                AdapterView<?> adapterView = (AdapterView<?>) list;
                View item = adapterView.getChildAt(position - adapterView.getFirstVisiblePosition());
                adapterView.performItemClick(item, position, adapterView.getItemIdAtPosition(position));
            }
        } else {
            throw new IllegalArgumentException("unknown step " + step);
        }
        settle(0.5);
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            roots.add(popup.getContentView());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            roots.add(dialog.getWindow().getDecorView());
        }
        roots.add(front().getWindow().getDecorView());
        return roots;
    }

    private View find(String idName) {
        int id = front().getResources().getIdentifier(idName, "id", front().getPackageName());
        for (View root : roots()) {
            View view = root.findViewById(id);
            if (view != null && view.isShown()) {
                return view;
            }
        }
        throw new IllegalArgumentException("no visible view " + idName + " on " + front().getClass().getSimpleName());
    }

    private void report(String step) throws Exception {
        StringBuilder texts = new StringBuilder();
        for (View root : roots()) {
            collect(root, texts);
        }
        System.out.println("== " + step + " -> " + front().getClass().getName());
        System.out.println(texts);
        View root = front().getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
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

package com.evsalio.lequan;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import mall.MallServer;
import mall.Store;

import static org.robolectric.Shadows.shadowOf;

/**
 * The tests' fixture: a fresh mall stand-in for each test, the app's URLs pointed at it, and waiting on the main
 * looper while the app's requests are under way (no fixed sleeps).
 */
public class MallRule extends ExternalResource {
    private MallServer mall;

    @Override
    protected void before() {
        mall = MallServer.start().useAsProxy();
        // FileProvider keeps the roots it read in a static cache, but each test has directories of its own
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    @Override
    protected void after() {
        mall.stop();
    }

    public Store store() {
        return mall.store();
    }

    public Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Signs the user with this phone in as LoginActivity does with the login's answer: userId and a new token. */
    public String signIn(String phone) {
        Store.User user = store().userByPhone(phone);
        MyApplication app = (MyApplication) app();
        app.setUserToken(user.userId);
        app.setInterfaceToken(store().login(user));
        return user.userId;
    }

    /** Runs the main looper, letting the app's requests answer, until the condition holds (at most a minute). */
    public void idleUntil(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("never came: " + what);
    }

    /** Idles until the latest toast says the text. */
    public void waitForToast(final String text) throws Exception {
        idleUntil("the toast " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Idles until the app starts a screen of this type, and takes its intent off the list of started ones. */
    public Intent waitForStarted(final Class<? extends Activity> screen) throws Exception {
        idleUntil(screen.getSimpleName() + " started", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next = shadowOf(app()).peekNextStartedActivity();
                if (next != null && (next.getComponent() == null || !next.getComponent().getClassName().equals(screen.getName()))) {
                    shadowOf(app()).getNextStartedActivity(); // another screen first: passed over
                    return false;
                }
                return next != null;
            }
        });
        return shadowOf(app()).getNextStartedActivity();
    }
}

/*
 * Checks what happens at launch: the services the application sets up, the splash screen's timed
 * hand-off to MainActivity, its relaunch after a notification is opened, the exit screen's timer,
 * and whether ApplovinAppOpenManager tries to load an app-open ad when the process comes to the
 * foreground. Timers are driven by idling Robolectric's main looper for set durations. The
 * app-open test rewires shared process state, meaning the ProcessLifecycleOwner's observers and
 * AndroidX Startup's initializer, and leaves the process stopped so later tests in the same JVM
 * begin from the same state.
 */
package com.zenneza.avatarmaker.emojipuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OneSignal;
import com.orhanobut.hawk.Hawk;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Launch, the exit screen and app-open ads on process start. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppTest {

    /**
     * Hawk must be built, and remote config must already answer ads_type with 1.0, before any
     * activity runs.
     */
    @Test
    public void startSetsUpServicesAndSplashOpensMainAfterThreeSeconds() {
        assertTrue(Hawk.isBuilt());
        assertEquals(1.0, FirebaseRemoteConfig.getInstance().getDouble("ads_type"), 0);

        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // At 2900 ms nothing has started yet; the next 200 ms bring the total to 3100 ms, past the
        // three-second delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // A second poll that returns null proves MainActivity was started just once.
        assertNull("opened once", shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void openedNotificationWithDataRelaunchesSplash() throws Exception {
        // Opening a notification with a JSON data payload sets the application's
        // is_open_app_from_noti flag.
        OneSignal.fireNotificationOpened(new OSNotificationOpenedResult(
                new OSNotification(new JSONObject("{\"screen\":\"main\"}"))));
        assertTrue(MyApplication.is_open_app_from_noti);

        // The splash clears the flag, starts a new SplashScreenActivity instead of MainActivity,
        // and finishes itself.
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertEquals(SplashScreenActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertFalse(MyApplication.is_open_app_from_noti);
        assertTrue("the relaunching splash closes", splash.isFinishing());
    }

    @Test
    public void exitScreenIgnoresBackAndFinishesAfterThreeSeconds() {
        ActivityController<BeforeExitActivity> exit = Robolectric.buildActivity(BeforeExitActivity.class).setup();
        // Back does nothing on this screen; only the timer closes it, which is checked after 3100
        // ms.
        exit.get().onBackPressed();
        assertFalse(exit.get().isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertTrue(exit.get().isFinishing());
    }

    /**
     * An ad load should start on a process start only when the top activity is not one of the
     * listed ones; with no ad available the load fails and calls the listener's onError, which the
     * test counts.
     */
    @Test
    public void appOpenAdIsLoadedOnProcessStartUnlessAListedActivityIsOnTop() throws Exception {
        // The process lifecycle outlives earlier tests' applications: keep only this one's observer.
        ApplovinAppOpenManager manager = ((MyApplication) app).appOpenManager;
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        // The registry keeps its observers in the private mObserverMap, which iterates as entries;
        // they are collected first and removed afterwards so the map is not changed while it is
        // walked.
        Field observers = LifecycleRegistry.class.getDeclaredField("mObserverMap");
        observers.setAccessible(true);
        List<LifecycleObserver> stale = new ArrayList<>();
        for (Map.Entry<LifecycleObserver, ?> entry : (Iterable<Map.Entry<LifecycleObserver, ?>>) observers.get(process)) {
            if (entry.getKey() != manager) {
                stale.add(entry.getKey());
            }
        }
        stale.forEach(process::removeObserver);
        // Clearing AppInitializer's instance lets the InitializationProvider setup run the startup
        // initializers again, so ProcessLifecycleOwner is attached to this test's application.
        setStatic(AppInitializer.class, "sInstance", null);
        Robolectric.setupContentProvider(InitializationProvider.class);

        AtomicInteger errors = new AtomicInteger();
        Field listener = ApplovinAppOpenManager.class.getDeclaredField("openAdsListener");
        listener.setAccessible(true);
        // Replaces the manager's private listener with one that counts only errors.
        listener.set(manager, new ApplovinAppOpenManager.OpenAdsListener() {
            public void onLoaded() { }
            public void onClosed() { }
            public void onError() { errors.incrementAndGet(); }
        });

        // With SplashScreenActivity on top no ad may load, so starting an activity moves the
        // process to STARTED without any error.
        onTop(SplashScreenActivity.class);
        ActivityController<BeforeExitActivity> first = Robolectric.buildActivity(BeforeExitActivity.class).setup();
        idle();
        assertTrue(ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED));
        assertEquals("no ad over the splash", 0, errors.get());

        first.pause().stop();
        // Idling one second lets the process lifecycle's delayed stop take effect, so the next
        // start counts as a new foreground start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        onTop(MainActivity.class);
        first.start();
        idle();
        // With MainActivity on top, the start triggers a load that fails and reaches onError once.
        assertEquals("the failed load reaches the listener", 1, errors.get());
        // Leave the process stopped for the tests that follow in this JVM.
        process.setCurrentState(Lifecycle.State.CREATED);
    }

    private void onTop(Class<?> activity) {
        // Fakes the running task list with one task whose top activity is the given class.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, activity);
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
    }

    /**
     * Sets a static field by reflection, so the owner passed to set is null.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}

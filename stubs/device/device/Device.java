// Stand-in for the device's part in running the app under Robolectric: it traps System.exit as
// the process end that it is, runs the main looper while an activity's background work goes on,
// and builds the activity that another one started from the intent it started.
package device;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.security.Permission;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

public final class Device {

    /** Thrown where the app asks System.exit to end the process. */
    public static final class ProcessEnd extends SecurityException {
    }

    private static boolean ended;

    private Device() {
    }

    /** Whether the app has ended the process since this was last asked. */
    public static boolean ended() {
        boolean e = ended;
        ended = false;
        return e;
    }

    /** Runs job on the device, where System.exit ends it as the process end. */
    public static void run(Runnable job) {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new ProcessEnd();
            }
        });
        try {
            job.run();
        } catch (RuntimeException e) {
            for (Throwable t = e; t != null; t = t.getCause()) {
                if (t instanceof ProcessEnd) {
                    ended = true;
                    return;
                }
            }
            throw e;
        } finally {
            System.setSecurityManager(null);
        }
    }

    /** Runs the main looper, while background work goes on, until done holds (10 s at most). */
    public static void await(BooleanSupplier done) {
        run(() -> {
            long end = System.currentTimeMillis() + 10000;
            while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        });
    }

    /** Builds and shows an activity of type from intent (null for the launcher's), as the device starts it. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        run(controller::setup);
        return controller.get();
    }

    /** Starts the activity that from started last, from the intent it started. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new IllegalStateException(from.getClass().getSimpleName() + " started no " + type.getSimpleName());
        }
        return start(type, intent);
    }
}

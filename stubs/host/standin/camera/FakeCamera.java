// Stand-in for the phone's camera (android.hardware.Camera) and the preview surface it shows on, which this machine
// lacks. It plugs into Robolectric's own ShadowCamera and ShadowSurfaceView (no custom shadow classes): install() adds
// a back-facing camera; a screen's SurfaceViews get their surface once the screen is resumed (Robolectric never makes
// one); while the screen is resumed, the camera it opened and is previewing gets a preview frame every 33 ms on the
// main looper, from the camera's own clock thread: an NV21 frame of the camera's preview size showing the picture in
// front of the lens (show()), fitted into the middle of a white view.
package standin.camera;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.robolectric.Shadows.shadowOf;

public class FakeCamera implements Application.ActivityLifecycleCallbacks {

    static final long FRAME_MS = 33;

    private final Application app;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "fake-camera");
        t.setDaemon(true);
        return t;
    });
    private final AtomicBoolean framePending = new AtomicBoolean();
    private final Set<SurfaceHolder> surfaces = Collections.newSetFromMap(new WeakHashMap<>());
    private volatile Bitmap picture;
    private Activity resumed;
    // the last frame made and what it was made from
    private Bitmap framePicture;
    private int frameWidth, frameHeight;
    private byte[] frame;

    private FakeCamera(Application app) {
        this.app = app;
    }

    /** A back-facing camera on the phone; the screens' surfaces and the camera's frames from now on. */
    public static FakeCamera install(Application app) {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        FakeCamera camera = new FakeCamera(app);
        app.registerActivityLifecycleCallbacks(camera);
        camera.clock.scheduleWithFixedDelay(camera::tick, FRAME_MS, FRAME_MS, TimeUnit.MILLISECONDS);
        return camera;
    }

    /** What the lens sees from now on (null: nothing, a white view). */
    public void show(Bitmap picture) {
        this.picture = picture;
    }

    /** The camera stops delivering frames. */
    public void uninstall() {
        clock.shutdownNow();
        app.unregisterActivityLifecycleCallbacks(this);
    }

    private void tick() {
        if (framePending.compareAndSet(false, true)) {
            main.post(() -> {
                framePending.set(false);
                Camera camera = resumed == null || resumed.isFinishing() ? null : openedBy(resumed);
                if (camera != null) {
                    Camera.Size size = camera.getParameters().getPreviewSize();
                    shadowOf(camera).invokePreviewCallback(frame(picture, size.width, size.height));
                }
            });
        }
    }

    /** The camera that the screen opened (kept in one of its fields) while it is previewing. */
    private static Camera openedBy(Activity screen) {
        for (Class<?> c = screen.getClass(); c != Activity.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == Camera.class) {
                    try {
                        f.setAccessible(true);
                        Camera camera = (Camera) f.get(screen);
                        if (camera != null && shadowOf(camera).isPreviewing() && !shadowOf(camera).isReleased()) {
                            return camera;
                        }
                    } catch (IllegalAccessException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
        return null;
    }

    /** NV21: a luminance byte per pixel (full range), then neutral chroma. */
    private byte[] frame(Bitmap picture, int width, int height) {
        if (frame != null && picture == framePicture && width == frameWidth && height == frameHeight) {
            return frame;
        }
        byte[] nv21 = new byte[width * height * 3 / 2];
        Arrays.fill(nv21, 0, width * height, (byte) 255);
        Arrays.fill(nv21, width * height, nv21.length, (byte) 128);
        if (picture != null) {
            int pw = picture.getWidth(), ph = picture.getHeight();
            int[] pixels = new int[pw * ph];
            picture.getPixels(pixels, 0, pw, 0, 0, pw, ph);
            float scale = Math.min((float) width / pw, (float) height / ph);
            int dw = (int) (pw * scale), dh = (int) (ph * scale);
            int left = (width - dw) / 2, top = (height - dh) / 2;
            for (int y = 0; y < dh; y++) {
                for (int x = 0; x < dw; x++) {
                    int c = pixels[(int) (y / scale) * pw + (int) (x / scale)];
                    int luma = (299 * Color.red(c) + 587 * Color.green(c) + 114 * Color.blue(c)) / 1000;
                    nv21[(top + y) * width + left + x] = (byte) luma;
                }
            }
        }
        framePicture = picture;
        frameWidth = width;
        frameHeight = height;
        return frame = nv21;
    }

    /** The screen is shown: its SurfaceViews get a surface (once), so a preview can be drawn on them. */
    @Override
    public void onActivityResumed(Activity activity) {
        resumed = activity;
        main.post(() -> {
            if (resumed == activity) {
                surfaces(activity.getWindow().getDecorView(), true);
            }
        });
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (resumed == activity) {
            resumed = null;
        }
    }

    /** The screen is hidden: its surfaces go. */
    @Override
    public void onActivityStopped(Activity activity) {
        surfaces(activity.getWindow().getDecorView(), false);
    }

    private void surfaces(View view, boolean create) {
        if (view instanceof SurfaceView) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
            if (create ? surfaces.add(holder) : surfaces.remove(holder)) {
                for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                    if (create) {
                        callback.surfaceCreated(holder);
                    } else {
                        callback.surfaceDestroyed(holder);
                    }
                }
                if (create) {
                    holder.emitSurfaceChanged(PixelFormat.RGBX_8888, view.getWidth(), view.getHeight());
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                surfaces(((ViewGroup) view).getChildAt(i), create);
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}

// Host (phone driver): the phone's cameras, a back one with flash and a front one, both offering HDR; as on
// a phone, opening one needs the CAMERA permission. Robolectric's camera takes no picture and no preview
// surface is ever made, so this plays that part: a SurfaceView gets its surface once it is attached to a
// window, and a camera that takes a picture while previewing hands over, as JPEG, the picture of what it
// is pointed at: the file given with "camera <file>", else a plain grey scene. The two shadows below are
// in the Robolectric config (robolectric.properties, HostMain).
package standin.host;

import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import javax.imageio.ImageIO;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

public final class CameraStandIn {
    private static File scene;

    private CameraStandIn() {
    }

    public static void install(Phone phone) {
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        Shadows.shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Shadows.shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        Shadows.shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        scene = null;
        phone.command("camera", args -> {
            File file = new File(args.trim());
            if (!file.isFile()) {
                throw new Phone.ScriptError("no file " + file.getAbsolutePath());
            }
            scene = file;
            return "camera: pointed at " + file;
        });
    }

    /** The picture the camera takes now, as JPEG bytes. */
    static byte[] picture() throws IOException {
        if (scene != null) {
            byte[] bytes = Files.readAllBytes(scene.toPath());
            if (bytes.length > 2 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8) {
                return bytes;
            }
            BufferedImage image = ImageIO.read(scene);
            if (image == null) {
                throw new IOException("the camera can't see " + scene);
            }
            return jpeg(image);
        }
        BufferedImage grey = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = grey.getGraphics();
        g.setColor(new Color(0x80, 0x80, 0x80));
        g.fillRect(0, 0, 640, 480);
        g.dispose();
        return jpeg(grey);
    }

    private static byte[] jpeg(BufferedImage image) throws IOException {
        BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
        rgb.getGraphics().drawImage(image, 0, 0, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(rgb, "jpg", out);
        return out.toByteArray();
    }

    /** A camera of the phone: flash on the back one, HDR on both, and a real picture when taking one. */
    @Implements(Camera.class)
    public static class PhoneCamera extends ShadowCamera {
        @RealObject
        private Camera camera;

        @Implementation
        protected static Camera open(int cameraId) {
            if (RuntimeEnvironment.getApplication().checkSelfPermission(android.Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                throw new RuntimeException("Fail to connect to camera service");
            }
            Camera opened = ShadowCamera.open(cameraId);
            Camera.Parameters parameters = opened.getParameters();
            if (parameters.get("scene-mode-values") == null) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(cameraId, info);
                parameters.set("scene-mode-values", "auto,hdr");
                parameters.set("scene-mode", "auto");
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    parameters.set("flash-mode-values", "off,auto,on,torch");
                    parameters.set("flash-mode", "off");
                }
            }
            return opened;
        }

        /** As a phone: only while previewing; the preview stops and the callbacks come on the looper. */
        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                                   Camera.PictureCallback jpeg) {
            if (!isPreviewing()) {
                throw new RuntimeException("takePicture failed");
            }
            stopPreview();
            byte[] picture;
            try {
                picture = picture();
            } catch (IOException e) {
                throw new RuntimeException("takePicture failed", e);
            }
            new Handler(Looper.getMainLooper()).post(() -> {
                if (shutter != null) {
                    shutter.onShutter();
                }
                if (raw != null) {
                    raw.onPictureTaken(null, camera);
                }
                if (jpeg != null) {
                    jpeg.onPictureTaken(picture, camera);
                }
            });
        }
    }

    /** The window gives a SurfaceView its surface when the view is attached to it. */
    @Implements(SurfaceView.class)
    public static class PhoneSurfaceView extends ShadowSurfaceView {
        @RealObject
        private SurfaceView view;

        @Implementation
        @Override
        protected void onAttachedToWindow() {
            FakeSurfaceHolder holder = getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                callback.surfaceCreated(holder);
                callback.surfaceChanged(holder, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
            }
        }
    }
}

package fenbezo.criado.pablo.flattimeswatchface;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.complications.ComplicationManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: `mvn test -Dtest=Start`. Robolectric is Android's host; this class plays the part of
 * the launcher and of the Wear OS system, and saves what each screen shows as a PNG under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws IOException {
        Activity phone = Robolectric.buildActivity(WatchFaceSettingsActivity.class).setup().get();
        save(drawWindow(phone), "phone.png");

        Activity watchSettings = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        save(drawWindow(watchSettings), "watch-settings.png");

        // The Wear OS system: it creates the watch face's engine, gives it a 400 x 400 surface, binds
        // DataProvider to slot 3 and hands the provider's data to the engine.
        final TimeTableWatchface.Engine engine = Robolectric.setupService(TimeTableWatchface.class).onCreateEngine();
        engine.onCreate(null);
        engine.onSurfaceChanged(null, PixelFormat.RGBA_8888, 400, 400);
        engine.onVisibilityChanged(true);
        ComplicationManager system = new ComplicationManager() {
            @Override
            public void updateComplicationData(int complicationId, ComplicationData data) {
                engine.onComplicationDataUpdate(complicationId, data);
            }
        };
        DataProvider provider = Robolectric.setupService(DataProvider.class);
        provider.onComplicationActivated(3, ComplicationData.TYPE_SHORT_TEXT, system);
        provider.onComplicationUpdate(3, ComplicationData.TYPE_SHORT_TEXT, system);
        Bitmap face = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        engine.onDraw(new Canvas(face), new Rect(0, 0, 400, 400));
        save(face, "watch-face.png");
    }

    private static Bitmap drawWindow(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void save(Bitmap bitmap, String name) throws IOException {
        File file = new File("target/start", name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + file.getAbsolutePath());
    }
}

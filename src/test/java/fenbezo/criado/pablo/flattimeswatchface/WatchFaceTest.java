/*
 * Robolectric tests that draw the watch face engine into 400 x 400 bitmaps and probe pixels.
 * Complication data is fed straight into onComplicationDataUpdate for slots 0 to 4, and taps go
 * through onTapCommand. Ambient fades and timers are driven by advancing the main looper. Hands
 * are found by turning the current time into angles with pixel, arcs by scanning rings with
 * ringHas, and colours are compared with a per-channel tolerance through close. The last test
 * covers ConfigActivity, which opens the provider chooser for each slot.
 */
package fenbezo.criado.pablo.flattimeswatchface;

import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Icon;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.complications.ComplicationText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Calendar;
import java.util.TimeZone;

import static fenbezo.criado.pablo.flattimeswatchface.Rows.idle;
import static fenbezo.criado.pablo.flattimeswatchface.Rows.row;
import static fenbezo.criado.pablo.flattimeswatchface.TimeTableWatchface.TAP_TYPE_TAP;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The watch face engine as TimeTableWatchface hands it out, on a 400 x 400 surface. It draws from
 * the real clock, so the hands are looked for where the time puts them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchFaceTest {

    private static final int VIBRANT_GREEN = Color.GREEN;
    /**
     * The background image shows at half opacity over black.
     */
    private static final int HALF_GREEN = Color.rgb(0, 128, 0);

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
    private final TimeZone zone = TimeZone.getDefault();
    private TimeTableWatchface.Engine engine;

    @Before
    public void startEngine() {
        // Every test starts from a fresh engine that has already been created and sized.
        engine = Robolectric.setupService(TimeTableWatchface.class).onCreateEngine();
        engine.onCreate(null);
        engine.onSurfaceChanged(null, PixelFormat.RGBA_8888, 400, 400);
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void drawsHandsDateSecondsAndEachSlotType() {
        engine.onComplicationDataUpdate(0, new ComplicationData.Builder(ComplicationData.TYPE_RANGED_VALUE)
                .setMinValue(0).setMaxValue(100).setValue(50).build());
        engine.onComplicationDataUpdate(1, new ComplicationData.Builder(ComplicationData.TYPE_ICON)
                .setIcon(image(Color.RED)).build());
        engine.onComplicationDataUpdate(2, new ComplicationData.Builder(ComplicationData.TYPE_SHORT_TEXT)
                .setShortText(ComplicationText.plainText("88")).build());
        engine.onComplicationDataUpdate(3, new ComplicationData.Builder(ComplicationData.TYPE_SMALL_IMAGE)
                .setSmallImage(image(Color.RED)).build());
        engine.onComplicationDataUpdate(4, new ComplicationData.Builder(ComplicationData.TYPE_LARGE_IMAGE)
                .setLargeImage(image(VIBRANT_GREEN)).build());
        Bitmap face = frame();

        assertHands(face);
        assertTrue(hasWhite(face, 160, 180, 240, 222));
        assertTrue(ringHas(face, VIBRANT_GREEN));
        // The ring takes its colour from the background image, so the first palette colour must
        // not appear.
        assertFalse(ringHas(face, colors()[0]));
        assertEquals(Color.WHITE, face.getPixel(137, 200));
        assertTrue(close(face.getPixel(63, 200), HALF_GREEN));
        assertEquals(Color.WHITE, face.getPixel(200, 300));
        assertTrue(hasWhite(face, 280, 205, 320, 225));
        assertEquals(Color.RED, face.getPixel(175, 75));
        assertTrue(close(face.getPixel(300, 80), HALF_GREEN));
    }

    @Test
    public void aBackgroundImageThatIsNoBitmapStillGivesTheAccentColour() {
        engine.onComplicationDataUpdate(4, new ComplicationData.Builder(ComplicationData.TYPE_LARGE_IMAGE)
                .setLargeImage(Icon.createWithResource(app, R.drawable.edit_time)).build());
        // The ring still shows a colour, here the resource colour R.color.edit_time.
        assertTrue(ringHas(frame(), app.getColor(R.color.edit_time)));
    }

    @Test
    public void tapsOnFreeSpaceOrEmptySlotsCycleTheSavedAccentColour() {
        engine.onComplicationDataUpdate(1, new ComplicationData.Builder(ComplicationData.TYPE_NO_DATA).build());
        // Slot 1 holds NO_DATA and slot 0 holds nothing, so taps on free space and on empty slots
        // each move the saved position on by one. The fifth tap wraps from 4 back to 0.
        int[][] taps = {{200, 200}, {100, 200}, {200, 300}, {200, 200}, {200, 200}};
        int[] positions = {1, 2, 3, 4, 0};
        for (int i = 0; i < taps.length; i++) {
            engine.onTapCommand(TAP_TYPE_TAP, taps[i][0], taps[i][1], 0);
            assertEquals(positions[i], preferences.getInt("colorPosition", -1));
        }
        // Advancing the looper 300 ms runs the work posted by the taps before the frame is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(ringHas(frame(), colors()[0]));
    }

    @Test
    public void tapsOnSlotsWithDataSendTheirActionOrAskForPermission() {
        Intent action = new Intent(app, ElementsActivity.class);
        engine.onComplicationDataUpdate(2, new ComplicationData.Builder(ComplicationData.TYPE_SHORT_TEXT)
                .setTapAction(PendingIntent.getActivity(app, 0, action, PendingIntent.FLAG_IMMUTABLE)).build());
        engine.onComplicationDataUpdate(0, new ComplicationData.Builder(ComplicationData.TYPE_NO_PERMISSION).build());

        // A tap at (300,200) hits slot 2 and starts its PendingIntent. A tap at (100,200) hits
        // slot 0, whose NO_PERMISSION data leads to the permission request.
        engine.onTapCommand(TAP_TYPE_TAP, 300, 200, 0);
        assertEquals(action.getComponent(), shadowOf(app).getNextStartedActivity().getComponent());
        engine.onTapCommand(TAP_TYPE_TAP, 100, 200, 0);
        assertEquals("android.support.wearable.complications.ACTION_REQUEST_PERMISSION",
                shadowOf(app).getNextStartedActivity().getAction());
        // Neither tap on a slot with data touched the accent colour, so the key was never written.
        assertFalse(preferences.contains("colorPosition"));
    }

    @Test
    public void ambientFadesArcsAndImagesOutAndBackIn() {
        engine.onComplicationDataUpdate(4, new ComplicationData.Builder(ComplicationData.TYPE_LARGE_IMAGE)
                .setLargeImage(image(VIBRANT_GREEN)).build());
        engine.onAmbientModeChanged(true);
        // Right after the switch, the image is still shown, so the fade takes time.
        assertTrue(close(frame().getPixel(300, 80), HALF_GREEN));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        Bitmap ambient = frame();
        assertEquals(Color.BLACK, ambient.getPixel(300, 80));
        assertFalse(ringHas(ambient, VIBRANT_GREEN));

        engine.onAmbientModeChanged(false);
        // Leaving ambient also starts from black and needs the same 700 ms to fade back in.
        assertEquals(Color.BLACK, frame().getPixel(300, 80));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        Bitmap awake = frame();
        assertTrue(close(awake.getPixel(300, 80), HALF_GREEN));
        assertTrue(ringHas(awake, VIBRANT_GREEN));
    }

    @Test
    public void timeTicksRedrawAndTheTimeZoneIsFollowedWhileVisible() {
        // Idling first empties the looper, so a non-idle looper afterwards can only come from
        // onTimeTick.
        idle();
        engine.onTimeTick();
        assertFalse(shadowOf(Looper.getMainLooper()).isIdle());

        engine.onVisibilityChanged(true);
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+06:00"));
        app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        // The receiver registered on becoming visible handles the broadcast. assertHands then
        // reads the same new default zone through Calendar.getInstance.
        idle();
        assertHands(frame());
        engine.onVisibilityChanged(false);
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_TIMEZONE_CHANGED)));
    }

    @Test
    public void theFirstEngineStartPostsTheColourHintOnce() {
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // The notification comes from the engine created in startEngine.
        assertEquals(app.getString(R.string.change_watchface_color),
                shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentTitle().toString());
        notifications.cancelAll();
        // A second engine posts nothing after cancelAll, so the hint is tied to the first start,
        // not to each engine.
        Robolectric.setupService(TimeTableWatchface.class).onCreateEngine().onCreate(null);
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void complicationSettingsListTheSlotsAndOpenTheChooserForEach() {
        ConfigActivity settings = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        RecyclerView slots = settings.findViewById(R.id.recyclerView);
        String[] names = app.getResources().getStringArray(R.array.complications);
        for (int i = 0; i < 5; i++) {
            assertEquals(names[i], ((TextView) row(slots, i)).getText().toString());
        }
        row(slots, 3).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(settings).getNextStartedActivityForResult();
        // Each row click starts the chooser for a result, with the watch face component, the slot
        // id and that slot's accepted types as extras.
        assertEquals(new ComponentName(app, TimeTableWatchface.class), chooser.intent.getParcelableExtra("watch_face"));
        assertEquals(3, chooser.intent.getIntExtra("complication_id", -1));
        assertArrayEquals(new int[]{ComplicationData.TYPE_SHORT_TEXT, ComplicationData.TYPE_ICON,
                ComplicationData.TYPE_RANGED_VALUE, ComplicationData.TYPE_SMALL_IMAGE},
                chooser.intent.getIntArrayExtra("supported_types"));

        row(slots, 4).performClick();
        chooser = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(4, chooser.intent.getIntExtra("complication_id", -1));
        // Slot 4 takes only large images, which the face uses as its background.
        assertArrayEquals(new int[]{ComplicationData.TYPE_LARGE_IMAGE}, chooser.intent.getIntArrayExtra("supported_types"));
    }

    private Bitmap frame() {
        Bitmap face = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        engine.onDraw(new Canvas(face), new Rect(0, 0, 400, 400));
        return face;
    }

    private int[] colors() {
        return app.getResources().getIntArray(R.array.colors);
    }

    private static Icon image(int color) {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return Icon.createWithBitmap(bitmap);
    }

    /**
     * The hour hand runs 60 to 116 px out from the middle and the minute hand 60 to 144.
     */
    private static void assertHands(Bitmap face) {
        Calendar now = Calendar.getInstance();
        float minutes = now.get(Calendar.MINUTE) + now.get(Calendar.SECOND) / 60f;
        // Calendar.HOUR runs 0 to 11. At 3:30:00 the hour hand is at (3 + 0.5) * 30 = 105 degrees
        // and the minute hand at 30 * 6 = 180 degrees. Radii 90 and 135 lie inside the lengths in
        // the comment above.
        assertEquals(Color.WHITE, pixel(face, (now.get(Calendar.HOUR) + minutes / 60) * 30, 90));
        assertEquals(Color.WHITE, pixel(face, minutes * 6, 135));
    }

    private static int pixel(Bitmap face, double degrees, double radius) {
        double angle = Math.toRadians(degrees);
        // Degrees run clockwise from 12 o'clock, and y is subtracted because bitmap rows grow
        // downward. For example, 90 degrees at radius 135 gives (335, 200).
        return face.getPixel((int) Math.round(200 + radius * Math.sin(angle)), (int) Math.round(200 - radius * Math.cos(angle)));
    }

    /**
     * Looks along the seconds arc (190 px out) and the seconds streak (197 px out).
     */
    private static boolean ringHas(Bitmap face, int color) {
        // Scanning all 360 whole degrees at both radii finds a colour anywhere along the arc,
        // however far the seconds have moved.
        for (int degrees = 0; degrees < 360; degrees++) {
            if (close(pixel(face, degrees, 190), color) || close(pixel(face, degrees, 197), color)) {
                return true;
            }
        }
        return false;
    }

    private static boolean close(int pixel, int color) {
        // Each RGB channel may differ by less than 40, and alpha is not compared. This absorbs
        // blending and antialiasing.
        return Math.abs(Color.red(pixel) - Color.red(color)) < 40 && Math.abs(Color.green(pixel) - Color.green(color)) < 40
                && Math.abs(Color.blue(pixel) - Color.blue(color)) < 40;
    }

    private static boolean hasWhite(Bitmap face, int left, int top, int right, int bottom) {
        // Right and bottom are excluded from the box.
        for (int x = left; x < right; x++) {
            for (int y = top; y < bottom; y++) {
                if (face.getPixel(x, y) == Color.WHITE) {
                    return true;
                }
            }
        }
        return false;
    }
}

/*
 * Draws an Android Wear watch face with hour and minute hands that start away from the center, the
 * weekday and date in the middle, a ring of seconds arcs around the edge, and four complications
 * plus a full-screen background image complication. The service hands out one Engine. The Engine
 * builds its paints and complication slots in onCreate, sizes everything in onSurfaceChanged,
 * stores incoming complication data by slot id and renders it all in onDraw. Taps either run a
 * complication's action or cycle the accent color of the seconds arcs; that color is saved in
 * default shared preferences and blended in over 250 ms. A ValueAnimator shared by
 * onAmbientModeChanged and onDraw fades the arcs and images across ambient transitions, and onDraw
 * keeps scheduling itself while interactive or while that fade runs.
 */
package fenbezo.criado.pablo.flattimeswatchface;

import android.animation.ValueAnimator;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v7.graphics.Palette;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.complications.ComplicationHelperActivity;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.support.wearable.watchface.WatchFaceStyle;
import android.view.Gravity;
import android.view.SurfaceHolder;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Watch face service whose only work is to return a new Engine; all drawing state lives in the
 * engine.
 */
public class TimeTableWatchface extends CanvasWatchFaceService {

    @Override
    public Engine onCreateEngine() {
        return new Engine();
    }

    /**
     * Holds all per-face state. The system calls onCreate before onSurfaceChanged, so paints exist
     * before sizes are set, and complicationRects are filled before onDraw and onTapCommand read
     * them.
     */
    class Engine extends CanvasWatchFaceService.Engine {

        private static final String TAG = "WatchFaceService";

        /**
         * Also used as the line height between the weekday and the "day month" line in onDraw.
         */
        private static final float DATE_TEXT_SIZE = 20f;
        private static final float COMPLICATIONS_TEXT_SIZE = 16f;

        private static final float SECONDS_BAR_WIDTH = 8f;
        private static final float SECOND_BAR_WIDTH = 3f;
        private static final float COMPLICATIONS_BAR_WIDTH = 3f;

        private static final float HOUR_STROKE_WIDTH = 8f;
        private static final float MINUTE_STROKE_WIDTH = 5f;

        /**
         * Ambient state as of the last onAmbientModeChanged call; compared there with the incoming
         * value to detect a real transition.
         */
        private boolean mAmbient;

        /**
         * Created in onCreate; the time zone receiver and onVisibilityChanged both reset its zone,
         * so it must exist before visibility changes.
         */
        private Calendar mCalendar;

        private float mCenterX;
        private float mCenterY;
        private int mWatchHourMinuteColor;
        private int mWatchDateColor;
        private int mWatchSecondsColor;
        private Paint mHourPaint;
        private Paint mMinutePaint;
        private Paint mSecondsPaint;
        private Paint mSecondPaint;
        private Paint mDatePaint;
        private Paint mComplicationsPaint;
        private Paint mComplicationsBarPaint;
        /**
         * Gap between the center and the inner end of each hand, set in onSurfaceChanged to 30% of
         * the half width.
         */
        private float centerOffset;
        private float hourHandLength;
        private float minuteHandLength;

        /**
         * Drives the ambient fades. Its animated fraction scales the seconds arc sweeps and the
         * image alpha in onDraw, and isRunning keeps frames coming in ambient until the fade ends.
         * A new instance replaces it on each transition.
         */
        private ValueAnimator ambientAnimator;

        /**
         * Accent colors loaded from R.array.colors, indexed by currentColorPosition.
         */
        private int[] colors;

        /**
         * Keeps mCalendar in the device time zone; registered only while the face is visible.
         */
        private final BroadcastReceiver mTimeZoneReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                mCalendar.setTimeZone(TimeZone.getDefault());
                invalidate();
            }
        };

        private boolean mRegisteredTimeZoneReceiver = false;

        /**
         * Index into colors for the current seconds color; restored from and written to the
         * "colorPosition" preference.
         */
        private int currentColorPosition = 0;

        /**
         * Indexed by complication id 0 to 4, matching the ids passed to setActiveComplications; a
         * null entry means no data has arrived for that slot yet.
         */
        private ComplicationData[] complicationDatas = new ComplicationData[5];
        private Rect[] complicationRects = new Rect[5];

        @Override
        public void onComplicationDataUpdate(int watchFaceComplicationId, ComplicationData data) {
            super.onComplicationDataUpdate(watchFaceComplicationId, data);
            // The id is used directly as the array index, so only ids 0 to 4 fit.
            complicationDatas[watchFaceComplicationId] = data;
            // Slot 4 is the background image, and its vibrant color overrides the seconds color
            // while drawing. Palette's getVibrantColor(0) returns 0 when it finds no vibrant
            // swatch, the same value as having no image, and onDraw treats 0 as no override.
            if (watchFaceComplicationId == 4) {
                if (data.getLargeImage() == null) {
                    vibrantColor = 0;
                } else {
                    Drawable image = data.getLargeImage().loadDrawable(getBaseContext());
                    Bitmap bitmap;
                    if (image instanceof BitmapDrawable) {
                        bitmap = ((BitmapDrawable) image).getBitmap();
                    } else {
                        // Other drawables, such as vectors and shapes, are drawn into a bitmap at
                        // their own size, or 1 px where they have none.
                        bitmap = Bitmap.createBitmap(Math.max(1, image.getIntrinsicWidth()),
                                Math.max(1, image.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
                        image.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                        image.draw(new Canvas(bitmap));
                    }
                    vibrantColor = new Palette.Builder(bitmap).generate().getVibrantColor(0);
                }
            }
            invalidate();
        }

        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);

            setWatchFaceStyle(new WatchFaceStyle.Builder(TimeTableWatchface.this)
                    .setCardPeekMode(WatchFaceStyle.PEEK_MODE_SHORT)
                    .setAmbientPeekMode(WatchFaceStyle.AMBIENT_PEEK_MODE_HIDDEN)
                    .setBackgroundVisibility(WatchFaceStyle.BACKGROUND_VISIBILITY_INTERRUPTIVE)
                    .setPeekOpacityMode(WatchFaceStyle.PEEK_OPACITY_MODE_TRANSLUCENT)
                    .setStatusBarGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL)
                    .setHotwordIndicatorGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL)
                    .setShowSystemUiTime(false)
                    .setAcceptsTapEvents(true)
                    .build());

            // Slots 0 to 2 get system providers and slot 3 gets this package's DataProvider, all
            // as short text.
            setDefaultSystemComplicationProvider(
                    0, 1, ComplicationData.TYPE_SHORT_TEXT
            );
            setDefaultSystemComplicationProvider(
                    1, 7, ComplicationData.TYPE_SHORT_TEXT
            );
            setDefaultSystemComplicationProvider(
                    2, 4, ComplicationData.TYPE_SHORT_TEXT
            );

            setDefaultComplicationProvider(
                    3, new ComponentName(TimeTableWatchface.this, DataProvider.class), ComplicationData.TYPE_SHORT_TEXT
            );

            // Complication 4 is the background image
            setActiveComplications(0, 1, 2, 3, 4);

            // The hint shows only once. The flag is saved before the notification is built and
            // posted, so the hint is not shown again on a later onCreate.
            if (!PreferenceManager.getDefaultSharedPreferences(TimeTableWatchface.this).getBoolean("change_color_recommendation_shown", false)) {
                PreferenceManager.getDefaultSharedPreferences(TimeTableWatchface.this)
                        .edit().putBoolean("change_color_recommendation_shown", true).apply();

                NotificationCompat.Builder notificationBuilder =
                        new NotificationCompat.Builder(TimeTableWatchface.this)
                                .setSmallIcon(R.mipmap.ic_launcher)
                                .setContentTitle(getString(R.string.change_watchface_color))
                                .setContentText(getString(R.string.try_now_by_touching))
                                .extend(new NotificationCompat.WearableExtender().setHintHideIcon(true));

                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(TimeTableWatchface.this);
                // Posted with the fixed id 1, so a repeated post replaces the earlier one instead
                // of stacking.
                notificationManager.notify(1, notificationBuilder.build());
            }

            // The TypedArray is recycled after reading; an entry that is not a color reads as 0.
            TypedArray ta = getResources().obtainTypedArray(R.array.colors);
            colors = new int[ta.length()];
            for (int i = 0; i < ta.length(); i++) {
                colors[i] = ta.getColor(i, 0);
            }
            ta.recycle();

            // Falls back to the field's initial 0 when nothing has been saved yet.
            currentColorPosition = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getInt("colorPosition", currentColorPosition);

            mWatchHourMinuteColor = Color.WHITE;
            mWatchDateColor = Color.WHITE;
            // Only the seconds arcs take the accent color; hands, date and complication text stay
            // white.
            mWatchSecondsColor = colors[currentColorPosition];
            mHourPaint = new Paint();
            mHourPaint.setColor(mWatchHourMinuteColor);
            mHourPaint.setStrokeWidth(HOUR_STROKE_WIDTH);
            mHourPaint.setAntiAlias(true);
            mHourPaint.setStrokeCap(Paint.Cap.ROUND);

            mMinutePaint = new Paint();
            mMinutePaint.setColor(mWatchHourMinuteColor);
            mMinutePaint.setStrokeWidth(MINUTE_STROKE_WIDTH);
            mMinutePaint.setAntiAlias(true);
            mMinutePaint.setStrokeCap(Paint.Cap.ROUND);

            // mSecondsPaint draws the wide progress arc and mSecondPaint the thin moving streak;
            // both use STROKE style, so drawArc draws outlines, not filled wedges.
            mSecondsPaint = new Paint();
            mSecondsPaint.setColor(mWatchSecondsColor);
            mSecondsPaint.setStrokeWidth(SECONDS_BAR_WIDTH);
            mSecondsPaint.setAntiAlias(true);
            mSecondsPaint.setStrokeCap(Paint.Cap.ROUND);
            mSecondsPaint.setStyle(Paint.Style.STROKE);

            mSecondPaint = new Paint();
            mSecondPaint.setColor(mWatchSecondsColor);
            mSecondPaint.setStrokeWidth(SECOND_BAR_WIDTH);
            mSecondPaint.setAntiAlias(true);
            mSecondPaint.setStrokeCap(Paint.Cap.ROUND);
            mSecondPaint.setStyle(Paint.Style.STROKE);

            mDatePaint = new Paint();
            mDatePaint.setColor(mWatchDateColor);
            mDatePaint.setTextAlign(Paint.Align.CENTER);
            mDatePaint.setTextSize(DATE_TEXT_SIZE);
            mDatePaint.setAntiAlias(true);

            mComplicationsPaint = new Paint();
            mComplicationsPaint.setColor(mWatchDateColor);
            mComplicationsPaint.setTextAlign(Paint.Align.CENTER);
            mComplicationsPaint.setTextSize(COMPLICATIONS_TEXT_SIZE);
            mComplicationsPaint.setAntiAlias(true);

            mComplicationsBarPaint = new Paint();
            mComplicationsBarPaint.setColor(mWatchDateColor);
            mComplicationsBarPaint.setAntiAlias(true);
            mComplicationsBarPaint.setStrokeWidth(COMPLICATIONS_BAR_WIDTH);
            mComplicationsBarPaint.setStrokeCap(Paint.Cap.ROUND);
            mComplicationsBarPaint.setStyle(Paint.Style.STROKE);

            mCalendar = Calendar.getInstance();

            // Started and then jumped to fraction 1, so getAnimatedFraction reads 1 from the first
            // frame and arcs and images draw at full strength before any ambient change.
            ambientAnimator = new ValueAnimator();
            ambientAnimator.setIntValues(0, 1);
            ambientAnimator.start();
            ambientAnimator.setCurrentFraction(1);
        }

        @Override
        public void onTimeTick() {
            super.onTimeTick();
            // In ambient, onDraw does not re-invalidate itself, so this once-a-minute tick is what
            // moves the hands.
            invalidate();
        }

        @Override
        public void onAmbientModeChanged(boolean inAmbientMode) {
            super.onAmbientModeChanged(inAmbientMode);
            // Leaving ambient plays the fraction from 0 up to 1 over 600 ms, growing the arcs and
            // fading the images in. Entering ambient plays it in reverse, so they shrink and fade
            // out. A call with an unchanged mode starts no animation.
            if (mAmbient && !inAmbientMode) {
                ambientAnimator = new ValueAnimator();
                ambientAnimator.setInterpolator(new FastOutSlowInInterpolator());
                ambientAnimator.setDuration(600);
                ambientAnimator.setIntValues(0, 1);
                ambientAnimator.start();
            } else if (!mAmbient && inAmbientMode) {
                ambientAnimator = new ValueAnimator();
                ambientAnimator.setInterpolator(new FastOutSlowInInterpolator());
                ambientAnimator.setDuration(600);
                ambientAnimator.setIntValues(0, 1);
                ambientAnimator.reverse();
            }
            // Updated only after the comparison above, which needs the old value.
            mAmbient = inAmbientMode;
            invalidate();
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            // Example for a 400 by 400 surface: center 200, centerOffset 60, hourHandLength (200 -
            // 60) * 0.4 = 56 and minuteHandLength 84. The hour hand then runs from 60 to 116 px
            // out from the center, and the minute hand from 60 to 144.
            mCenterX = width / 2f;
            mCenterY = height / 2f;
            centerOffset = mCenterX * .3f;
            hourHandLength = (mCenterX - centerOffset) * .4f;
            minuteHandLength = (mCenterX - centerOffset) * .6f;
            final float complicationDistance = .35f;
            // The four slots are squares around the center, scaled by the half sizes. At center
            // 200 with distance 0.35, slot 0 spans x 70..130 and y 170..230 (left of center), slot
            // 1 spans 170..230 by 270..330 (below), slot 2 spans 270..330 by 170..230 (right) and
            // slot 3 spans 170..230 by 70..130 (above).
            complicationRects[0] = new Rect((int) (mCenterX * complicationDistance), (int) (mCenterY * (.5f + complicationDistance)), (int) (mCenterX * (.5f + .5f - complicationDistance)), (int) (mCenterY * (1 + .5f - complicationDistance)));
            complicationRects[1] = new Rect((int) (mCenterX * (.5f + complicationDistance)), (int) (mCenterY * (1 + complicationDistance)), (int) (mCenterX * (1 + .5f - complicationDistance)), (int) (mCenterY * (2 - complicationDistance)));
            complicationRects[2] = new Rect((int) (mCenterX * (1.5f - .5f + complicationDistance)), (int) (mCenterY * (.5f + complicationDistance)), (int) (mCenterX * (2 - complicationDistance)), (int) (mCenterY * (1 + .5f - complicationDistance)));
            complicationRects[3] = new Rect((int) (mCenterX * (.5f + complicationDistance)), (int) (mCenterY * complicationDistance), (int) (mCenterX * (1 + .5f - complicationDistance)), (int) (mCenterY * (.5f + .5f - complicationDistance)));
            // Slot 4 gets an empty rect: it never contains a tap point, and its large image is
            // drawn full-screen regardless.
            complicationRects[4] = new Rect();
        }

        /**
         * Advances to the next accent color, wrapping to 0 after the last one, saves the index and
         * blends the seconds paints toward the new color.
         */
        private void changeColor() {
            currentColorPosition++;
            if (currentColorPosition >= colors.length) {
                currentColorPosition = 0;
            }
            PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit().putInt("colorPosition", currentColorPosition).apply();
            mWatchSecondsColor = colors[currentColorPosition];
            // A blend that is still running is cancelled so two listeners don't both write the
            // paints; the new blend starts from whatever mid-blend color mSecondPaint holds.
            if (animator != null) {
                if (animator.isRunning()) {
                    animator.cancel();
                }
            }
            animator = ValueAnimator.ofFloat(0, 1);
            animator.setInterpolator(new FastOutSlowInInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                // Both endpoints are captured when the listener is created, before start, so
                // oldColor is the paint's color at the moment of the tap.
                int newColor = mWatchSecondsColor;
                int oldColor = mSecondPaint.getColor();

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Blend each RGB channel from the old color to the new one
                    int[] channels = new int[3];
                    // Linear blend per channel, truncated to int. Example: red 0xFF0000 to blue
                    // 0x0000FF at fraction 0.5 gives red 127, green 0, blue 127.
                    channels[0] = (int) (((newColor >> 16 & 0xff) * animation.getAnimatedFraction()) + ((oldColor >> 16 & 0xff) * (1 - animation.getAnimatedFraction())));
                    channels[1] = (int) (((newColor >> 8 & 0xff) * animation.getAnimatedFraction()) + ((oldColor >> 8 & 0xff) * (1 - animation.getAnimatedFraction())));
                    channels[2] = (int) (((newColor & 0xff) * animation.getAnimatedFraction()) + ((oldColor & 0xff) * (1 - animation.getAnimatedFraction())));
                    // The mask sets the alpha byte to fully opaque, so any alpha in either color
                    // is dropped.
                    int resultColor = 0b11111111000000000000000000000000 | (channels[0] << 16) | (channels[1] << 8) | channels[2];
                    mSecondPaint.setColor(resultColor);
                    mSecondsPaint.setColor(resultColor);
                }
            });
            // The paints change in place; the next onDraw picks up the blended color.
            animator.setDuration(250);
            animator.start();
        }

        @Override
        public void onTapCommand(int tapType, int x, int y, long eventTime) {
            // Only plain taps act; other tap types skip to the invalidate at the end.
            switch (tapType) {
                case TAP_TYPE_TAP:
                    // Only slots 0 to 2 are hit-tested; a tap anywhere else, including inside slot
                    // 3's rect, cycles the color.
                    for (int i = 0; i < 3; i++) {
                        if (complicationRects[i].contains(x, y)) {
                            if (complicationDatas[i] != null) {
                                // A slot with no usable content acts like empty space and changes
                                // the color.
                                if (complicationDatas[i].getType() == ComplicationData.TYPE_NOT_CONFIGURED || complicationDatas[i].getType() == ComplicationData.TYPE_EMPTY || complicationDatas[i].getType() == ComplicationData.TYPE_NO_DATA) {
                                    changeColor();
                                } else {
                                    // A tap action wins. Only when there is none does a
                                    // no-permission slot start the permission request for this
                                    // watch face.
                                    if (complicationDatas[i].getTapAction() != null) {
                                        try {
                                            complicationDatas[i].getTapAction().send();
                                        } catch (PendingIntent.CanceledException e) {
                                            e.printStackTrace();
                                        }
                                    } else if (complicationDatas[i].getType() == ComplicationData.TYPE_NO_PERMISSION) {
                                        startActivity(ComplicationHelperActivity.createPermissionRequestHelperIntent(getBaseContext(),
                                                new ComponentName(getBaseContext(), TimeTableWatchface.class)));
                                    }
                                }
                            } else {
                                changeColor();
                            }
                            // Returns before the invalidate at the end of the method, so a tap on
                            // a slot never reaches it.
                            return;
                        }
                    }
                    changeColor();
                    break;
            }
            invalidate();
        }

        /**
         * Vibrant color of the background image, or 0 for none; set in onComplicationDataUpdate
         * and read in onDraw.
         */
        int vibrantColor;

        /**
         * Bounds, half sizes and center of the slot being drawn, refreshed for each slot inside
         * onDraw's loop.
         */
        int compLeft;
        int compRight;
        int compTop;
        int compBottom;
        int halfWidth;
        int halfHeight;
        int compCenterX;
        int compCenterY;

        @Override
        public void onDraw(Canvas canvas, Rect bounds) {
            // Each frame is repainted from black, so nothing carries over between frames.
            canvas.drawColor(Color.BLACK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Counts down so slot 4, the full-screen background, is drawn first and the other
                // slots paint over it.
                for (int compNum = 4; compNum > -1; compNum--) {
                    ComplicationData data = complicationDatas[compNum];
                    if (data != null) {
                        compLeft = complicationRects[compNum].left;
                        compTop = complicationRects[compNum].top;
                        compRight = complicationRects[compNum].right;
                        compBottom = complicationRects[compNum].bottom;
                        halfWidth = complicationRects[compNum].width() / 2;
                        halfHeight = complicationRects[compNum].height() / 2;
                        compCenterX = complicationRects[compNum].centerX();
                        compCenterY = complicationRects[compNum].centerY();

                        Icon icon;
                        Drawable drawable;
                        CharSequence text;
                        switch (data.getType()) {
                            // Ranged value layout: an icon (the burn-in variant in ambient when
                            // one exists) or a short title in the upper area, short text near the
                            // bottom, and a progress ring around the slot.
                            case ComplicationData.TYPE_RANGED_VALUE:
                                if (data.getIcon() != null) {
                                    icon = null;
                                    if (mAmbient) {
                                        icon = data.getBurnInProtectionIcon();
                                    }
                                    if (icon == null) {
                                        icon = data.getIcon();
                                    }
                                    drawable = icon.loadDrawable(getBaseContext());
                                    if (data.getShortText() != null) {
                                        // With text below it, the icon shrinks into the upper
                                        // middle. For a 60 px slot halfWidth is 30, so the icon
                                        // starts 15 px in from each side and runs from the top to
                                        // the vertical center, a 30 by 30 box.
                                        drawable.setBounds(compLeft + halfWidth / 2, compTop, compRight - halfWidth / 2, compCenterY);
                                    } else {
                                        drawable.setBounds(compLeft, compTop, compRight, compBottom);
                                    }
                                    // SRC_IN keeps the drawable's shape and alpha but paints it
                                    // white, so icons match the white text.
                                    drawable.setTint(Color.WHITE);
                                    drawable.setTintMode(PorterDuff.Mode.SRC_IN);
                                    drawable.draw(canvas);
                                } else if (data.getShortTitle() != null) {
                                    text = data.getShortTitle().getText(getBaseContext(), System.currentTimeMillis());
                                    canvas.drawText(text, 0, text.length(), compCenterX, compCenterY, mDatePaint);
                                }
                                if (data.getShortText() != null) {
                                    text = data.getShortText().getText(getBaseContext(), System.currentTimeMillis());
                                    // The baseline sits a quarter of the half height above the
                                    // bottom; for a 60 px slot that is 7 px up (30 / 4 in integer
                                    // math).
                                    canvas.drawText(text, 0, text.length(), compCenterX, compBottom - halfHeight / 4, mComplicationsPaint);
                                }
                                // The ring sits outside the slot by a quarter of the half width,
                                // starts at 12 o'clock (-90 degrees) and sweeps clockwise by the
                                // value's share of its range. Example: value 25 in 0..100 sweeps
                                // 90 degrees.
                                canvas.drawArc(compLeft - halfWidth / 4, compTop - halfHeight / 4, compRight + halfWidth / 4, compBottom + halfHeight / 4, -90, ((data.getValue() - data.getMinValue()) / (data.getMaxValue() - data.getMinValue())) * 360, false, mComplicationsBarPaint);
                                break;
                            // Icon-only slots fill the whole slot rect, with the same burn-in
                            // choice and white tint as above.
                            case ComplicationData.TYPE_ICON:
                                icon = null;
                                if (mAmbient) {
                                    icon = data.getBurnInProtectionIcon();
                                }
                                if (icon == null) {
                                    icon = data.getIcon();
                                }
                                drawable = icon.loadDrawable(getBaseContext());
                                drawable.setBounds(compLeft, compTop, compRight, compBottom);
                                drawable.setTint(Color.WHITE);
                                drawable.setTintMode(PorterDuff.Mode.SRC_IN);
                                drawable.draw(canvas);
                                break;
                            // No-permission data shares the short-text layout.
                            case ComplicationData.TYPE_SHORT_TEXT:
                            case ComplicationData.TYPE_NO_PERMISSION:
                                if (data.getIcon() != null) {
                                    icon = null;
                                    if (mAmbient) {
                                        icon = data.getBurnInProtectionIcon();
                                    }
                                    if (icon == null) {
                                        icon = data.getIcon();
                                    }
                                    drawable = icon.loadDrawable(getBaseContext());
                                    drawable.setBounds(compLeft + halfWidth / 2, compTop, compRight - halfWidth / 2, compCenterY);
                                    drawable.setTintMode(PorterDuff.Mode.SRC_IN);
                                    drawable.setTint(Color.WHITE);
                                    drawable.draw(canvas);
                                } else if (data.getShortTitle() != null) {
                                    text = data.getShortTitle().getText(getBaseContext(), System.currentTimeMillis());
                                    canvas.drawText(text, 0, text.length(), compCenterX, compCenterY, mDatePaint);
                                }
                                if (data.getShortText() != null) {
                                    text = data.getShortText().getText(getBaseContext(), System.currentTimeMillis());
                                    canvas.drawText(text, 0, text.length(), compCenterX, compBottom - halfHeight / 4, mComplicationsPaint);
                                }
                                break;
                            case ComplicationData.TYPE_LARGE_IMAGE:
                                // Images are skipped in ambient once the fade has finished; during
                                // the fade their alpha follows the animator.
                                if (mAmbient && !ambientAnimator.isRunning()) break;
                                drawable = data.getLargeImage().loadDrawable(getBaseContext());
                                drawable.setBounds(0, 0, (int) mCenterX * 2, (int) mCenterY * 2);
                                // The background peaks at half opacity, 128 of 255, at fraction 1
                                // and reaches 0 with the fraction.
                                drawable.setAlpha((int) (128f * ambientAnimator.getAnimatedFraction()));
                                drawable.draw(canvas);
                                break;
                            case ComplicationData.TYPE_SMALL_IMAGE:
                                if (mAmbient && !ambientAnimator.isRunning()) break;
                                drawable = data.getSmallImage().loadDrawable(getBaseContext());
                                drawable.setBounds(compLeft, compTop, compRight, compBottom);
                                drawable.setAlpha((int) (255f * ambientAnimator.getAnimatedFraction()));
                                drawable.draw(canvas);
                                break;
                        }
                    }
                }
            }

            // Fractional parts carry down so the hands move smoothly. At 10:15:30.500, seconds is
            // 30.5, minutes 15.508 and hours 10.258, giving rotations of 183, 93.05 and 307.75
            // degrees. Calendar.HOUR is 0 to 11, so 30 degrees per hour makes one turn in 12
            // hours.
            now = System.currentTimeMillis();
            mCalendar.setTimeInMillis(now);
            milliseconds = mCalendar.get(Calendar.MILLISECOND);
            seconds = mCalendar.get(Calendar.SECOND) + (milliseconds / 1000f);
            minutes = mCalendar.get(Calendar.MINUTE) + (seconds / 60f);
            hours = mCalendar.get(Calendar.HOUR) + (minutes / 60f);

            secondsRotation = seconds * 6f;
            minutesRotation = minutes * 6f;
            hoursRotation = hours * 30f;

            dayOfWeek = mCalendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
            dayOfMonth = String.valueOf(mCalendar.get(Calendar.DAY_OF_MONTH));
            month = mCalendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
            // The weekday sits on the center baseline with "day month" one text size below, both
            // in the default locale.
            canvas.drawText(dayOfWeek, mCenterX, mCenterY, mDatePaint);
            canvas.drawText(dayOfMonth + " " + month, mCenterX, mCenterY + DATE_TEXT_SIZE, mDatePaint);

            // Each hand is drawn pointing straight up after rotating the canvas. The second rotate
            // adds only the difference, so the net turn is minutesRotation, and the third undoes
            // it so the arcs below are drawn unrotated.
            canvas.rotate(hoursRotation, mCenterX, mCenterY);
            canvas.drawLine(mCenterX, mCenterY - centerOffset, mCenterX, mCenterY - centerOffset - hourHandLength, mHourPaint);
            canvas.rotate(minutesRotation - hoursRotation, mCenterX, mCenterY);
            canvas.drawLine(mCenterX, mCenterY - centerOffset, mCenterX, mCenterY - centerOffset - minuteHandLength, mMinutePaint);
            canvas.rotate(-minutesRotation, mCenterX, mCenterY);

            // Seconds arcs appear when interactive, and in ambient only while the fade runs; every
            // sweep is scaled by the animated fraction.
            if (!mAmbient || ambientAnimator.isRunning()) {
                // Temporarily tint the seconds arcs with the background image's vibrant color
                if (vibrantColor != 0) {
                    // The accent color is saved here and restored after drawing, so the override
                    // never replaces the color changeColor chose.
                    preVibrantColor = mSecondPaint.getColor();
                    mSecondPaint.setColor(vibrantColor);
                    mSecondsPaint.setColor(vibrantColor);
                }
                // On odd minutes the seconds arc empties instead of filling
                inverse = ((int) minutes) % 2 == 1;
                // Arc angles start at 3 o'clock and run clockwise, so -90 is 12 o'clock. On even
                // minutes the arc grows from 12 to the current second; on odd minutes it runs from
                // the second on to 12 and shrinks. At 30 s the even arc covers the right half and
                // the odd arc the left half.
                canvas.drawArc(10, 10, (int) mCenterX * 2 - 10, mCenterY * 2 - 10, inverse ? secondsRotation - 90 : -90, (inverse ? 360 - secondsRotation : secondsRotation) * ambientAnimator.getAnimatedFraction(), false, mSecondsPaint);

                // A streak that lives for the first 900 ms of each second: milliseconds / 2 is
                // integer division giving 0 to 499, and values of 450 and up draw nothing.
                secondAng = milliseconds / 2;
                if (secondAng < 450) {
                    // The head stays at secondsRotation + secondAng until it is a full lap ahead,
                    // then stops while the tail catches up. At 100 ms (50) start is
                    // secondsRotation and size 50; at 400 ms (200) start is +110 and size 90; at
                    // 800 ms (400) start is +310 and size 50.
                    if (secondAng < 90) {
                        secondStart = secondsRotation;
                    } else {
                        secondStart = secondsRotation + secondAng - 90;
                    }
                    if (secondAng < 90) {
                        secondSize = secondAng;
                    } else if (secondAng > 360) {
                        secondSize = 450 - secondAng;
                    } else {
                        secondSize = 90;
                    }
                    // Drawn 3 px inside the edge, outside the progress arc at 10 px, and offset by
                    // -90 so angle 0 is 12 o'clock.
                    canvas.drawArc(3, 3, (int) mCenterX * 2 - 3, mCenterY * 2 - 3, secondStart - 90, secondSize * ambientAnimator.getAnimatedFraction(), false, mSecondPaint);
                }
                if (vibrantColor != 0) {
                    mSecondPaint.setColor(preVibrantColor);
                    mSecondsPaint.setColor(preVibrantColor);
                }
            }

            // Redraws on every frame while visible and interactive, and in any mode while the
            // ambient fade runs, so the fade plays to its end.
            if ((isVisible() && !mAmbient) || ambientAnimator.isRunning()) {
                invalidate();
            }
        }

        /**
         * inverse through secondSize hold the seconds-arc layout for the current frame.
         */
        boolean inverse;
        float secondAng;
        float secondStart;
        float secondSize;
        long now;
        String nextThing;
        String nextTime;
        /**
         * Holds the accent color across the vibrant-color override within one onDraw pass.
         */
        int preVibrantColor;
        /**
         * Time parts and rotations for the current frame, rewritten at the start of each onDraw
         * time section.
         */
        int milliseconds;
        float seconds;
        float minutes;
        float hours;
        float secondsRotation;
        float minutesRotation;
        float hoursRotation;
        String dayOfWeek;
        String dayOfMonth;
        String month;

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);

            // Becoming visible re-reads the default zone, since no change is received while the
            // receiver is unregistered.
            if (visible) {
                registerReceiver();

                mCalendar.setTimeZone(TimeZone.getDefault());
                invalidate();
            } else {
                unregisterReceiver();
            }
        }

        /**
         * The flag makes registering and unregistering idempotent; unregistering a receiver that
         * is not registered throws IllegalArgumentException.
         */
        private void registerReceiver() {
            if (mRegisteredTimeZoneReceiver) {
                return;
            }
            mRegisteredTimeZoneReceiver = true;
            IntentFilter filter = new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED);
            TimeTableWatchface.this.registerReceiver(mTimeZoneReceiver, filter);
        }

        private void unregisterReceiver() {
            if (!mRegisteredTimeZoneReceiver) {
                return;
            }
            mRegisteredTimeZoneReceiver = false;
            TimeTableWatchface.this.unregisterReceiver(mTimeZoneReceiver);
        }

        /**
         * Color-blend animator from changeColor; null until the first color change.
         */
        ValueAnimator animator = null;
    }
}

/*
 * Stand-in for the Wear OS support library (android.support.wearable), which no registry serves
 * here: only the members that this app calls. A plain text, or the time left until a period
 * starts, worked out when the text is drawn.
 */
package android.support.wearable.complications;

import android.content.Context;

public class ComplicationText {

    public static final int DIFFERENCE_STYLE_SHORT_SINGLE_UNIT = 3;

    private static final long MINUTE = 60000;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    private final CharSequence text;
    private final long periodStart;
    private final long periodEnd;

    private ComplicationText(CharSequence text, long periodStart, long periodEnd) {
        this.text = text;
        this.periodStart = periodStart;
        this.periodEnd = periodEnd;
    }

    public static ComplicationText plainText(CharSequence text) {
        return new ComplicationText(text, 0, 0);
    }

    /**
     * A time difference shows the distance to the period in its largest whole unit, rounded up
     * (25m, 3h, 2d), and "Now" inside the period.
     */
    public CharSequence getText(Context context, long currentTimeMillis) {
        if (text != null) {
            return text;
        }
        if (currentTimeMillis >= periodStart && currentTimeMillis <= periodEnd) {
            return "Now";
        }
        long difference = currentTimeMillis < periodStart ? periodStart - currentTimeMillis : currentTimeMillis - periodEnd;
        if (roundUp(difference, MINUTE) < 60) {
            return roundUp(difference, MINUTE) + "m";
        }
        if (roundUp(difference, HOUR) < 24) {
            return roundUp(difference, HOUR) + "h";
        }
        return roundUp(difference, DAY) + "d";
    }

    private static long roundUp(long difference, long unit) {
        return (difference + unit - 1) / unit;
    }

    public static final class TimeDifferenceBuilder {

        private long periodStart;
        private long periodEnd;

        public TimeDifferenceBuilder setReferencePeriodStart(long periodStart) {
            this.periodStart = periodStart;
            return this;
        }

        public TimeDifferenceBuilder setReferencePeriodEnd(long periodEnd) {
            this.periodEnd = periodEnd;
            return this;
        }

        /**
         * Only DIFFERENCE_STYLE_SHORT_SINGLE_UNIT, the style this app asks for, is known here.
         */
        public TimeDifferenceBuilder setStyle(int style) {
            return this;
        }

        public ComplicationText build() {
            return new ComplicationText(null, periodStart, periodEnd);
        }
    }
}

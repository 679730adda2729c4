/*
 * Stand-in for the Wear OS support library (android.support.wearable), which no registry serves
 * here: only the members that this app calls. Holds what a provider gives one complication slot.
 */
package android.support.wearable.complications;

import android.app.PendingIntent;
import android.graphics.drawable.Icon;

public class ComplicationData {

    public static final int TYPE_NOT_CONFIGURED = 1;
    public static final int TYPE_EMPTY = 2;
    public static final int TYPE_SHORT_TEXT = 3;
    public static final int TYPE_LONG_TEXT = 4;
    public static final int TYPE_RANGED_VALUE = 5;
    public static final int TYPE_ICON = 6;
    public static final int TYPE_SMALL_IMAGE = 7;
    public static final int TYPE_LARGE_IMAGE = 8;
    public static final int TYPE_NO_PERMISSION = 9;
    public static final int TYPE_NO_DATA = 10;

    private final int type;
    private ComplicationText shortTitle;
    private ComplicationText shortText;
    private Icon icon;
    private Icon burnInProtectionIcon;
    private float value;
    private float minValue;
    private float maxValue;
    private PendingIntent tapAction;
    private Icon smallImage;
    private Icon largeImage;

    private ComplicationData(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public ComplicationText getShortTitle() {
        return shortTitle;
    }

    public ComplicationText getShortText() {
        return shortText;
    }

    public Icon getIcon() {
        return icon;
    }

    public Icon getBurnInProtectionIcon() {
        return burnInProtectionIcon;
    }

    public float getValue() {
        return value;
    }

    public float getMinValue() {
        return minValue;
    }

    public float getMaxValue() {
        return maxValue;
    }

    public PendingIntent getTapAction() {
        return tapAction;
    }

    public Icon getSmallImage() {
        return smallImage;
    }

    public Icon getLargeImage() {
        return largeImage;
    }

    public static final class Builder {

        private final ComplicationData data;

        public Builder(int type) {
            data = new ComplicationData(type);
        }

        public Builder setShortTitle(ComplicationText shortTitle) {
            data.shortTitle = shortTitle;
            return this;
        }

        public Builder setShortText(ComplicationText shortText) {
            data.shortText = shortText;
            return this;
        }

        public Builder setIcon(Icon icon) {
            data.icon = icon;
            return this;
        }

        public Builder setBurnInProtectionIcon(Icon burnInProtectionIcon) {
            data.burnInProtectionIcon = burnInProtectionIcon;
            return this;
        }

        public Builder setValue(float value) {
            data.value = value;
            return this;
        }

        public Builder setMinValue(float minValue) {
            data.minValue = minValue;
            return this;
        }

        public Builder setMaxValue(float maxValue) {
            data.maxValue = maxValue;
            return this;
        }

        public Builder setTapAction(PendingIntent tapAction) {
            data.tapAction = tapAction;
            return this;
        }

        public Builder setSmallImage(Icon smallImage) {
            data.smallImage = smallImage;
            return this;
        }

        public Builder setLargeImage(Icon largeImage) {
            data.largeImage = largeImage;
            return this;
        }

        /**
         * Unlike the support library, whose build() makes a separate instance and throws
         * IllegalStateException when a field the type requires (such as the short text for
         * TYPE_SHORT_TEXT) is missing, this stub checks nothing. It returns the very object the
         * Builder fills, so any later setter call changes it.
         */
        public ComplicationData build() {
            return data;
        }
    }
}

package com.garmevex.libs.centericonbutton;

public final class R {
    private R() {
    }

    public static final class attr {
        private attr() {
        }

        public static int drawableSize = 2130969067;
        public static int drawableTint = 2130969069;
    }

    public static final class dimen {
        private dimen() {
        }

        public static int omega_default_drawable_padding = 2131166120;
    }

    public static final class string {
        private string() {
        }

        public static int app_name = 2132017183;
    }

    public static final class styleable {
        private styleable() {
        }

        public static int[] OmegaCenterIconButton = {16843121, 2130969067, 2130969069};
        public static int OmegaCenterIconButton_android_drawablePadding = 0;
        public static int OmegaCenterIconButton_drawableSize = 1;
        public static int OmegaCenterIconButton_drawableTint = 2;
    }
}

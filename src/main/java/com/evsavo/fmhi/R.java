package com.evsavo.fmhi;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int defaultlegal=0x7f020000;
        public static final int defaultsplash=0x7f020001;
        public static final int icon=0x7f020002;
        public static final int install=0x7f020003;
    }
    public static final class layout {
        public static final int main=0x7f030000;
        public static final int splashlegal=0x7f030001;
        public static final int splashscreen=0x7f030002;
    }
    public static final class raw {
        public static final int click=0x7f040000;
    }
    public static final class string {
        public static final int app_name=0x7f050001;
        public static final int main_name=0x7f050000;
        public static final int splashSi_name=0x7f050002;
        public static final int splashlegal_name=0x7f050003;
    }
}

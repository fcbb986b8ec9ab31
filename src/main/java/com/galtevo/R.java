package com.galtevo;

public final class R {
    private R() {}

    public static final class anim {
        public static final int myanimation = 0x7f010003;
        private anim() {}
    }
    public static final class array {
        public static final int androidversion = 0x7f020000;
        public static final int androidversion_values = 0x7f020001;
        private array() {}
    }
    public static final class drawable {
        public static final int animimage = 0x7f07001c;
        public static final int ic_launcher = 0x7f070103;
        public static final int th_welcome = 0x7f070192;
        private drawable() {}
    }
    public static final class id {
        public static final int p1 = 0x7f080190;
        public static final int p2 = 0x7f080191;
        public static final int p3 = 0x7f080192;
        public static final int r1 = 0x7f0801ab;
        public static final int r2 = 0x7f0801ac;
        public static final int r3 = 0x7f0801ad;
        public static final int result = 0x7f0801ba;
        private id() {}
    }
    public static final class layout {
        public static final int main = 0x7f0a005b;
        public static final int myshape1 = 0x7f0a005c;
        public static final int wheel_bg = 0x7f0a007d;
        public static final int wheel_val = 0x7f0a007e;
        private layout() {}
    }
    public static final class string {
        public static final int app_name = 0x7f0d0079;
        private string() {}
    }
}

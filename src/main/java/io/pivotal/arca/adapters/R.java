package io.pivotal.arca.adapters;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static int ic_launcher=0x7f020000;
    }
    public static final class id {
        public static int test_id_1=0x7f030000;
        public static int test_id_2=0x7f030001;
    }
    public static final class string {
        public static int app_name=0x7f040000;
    }
}

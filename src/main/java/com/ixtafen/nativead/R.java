package com.ixtafen.nativead;

/**
 * The native-ad library's R, as its build would generate it: the ids its ad cells use. Four are
 * the app R's; native_ad_brief, which the app R lacks, is pinned in res/values/sdk_h4_public.xml.
 */
public final class R {
    public static final class id {
        public static final int native_ad_background = 0x7f0b0385;
        public static final int native_ad_brief = 0x7f0b0386;
        public static final int native_ad_button = 0x7f0b0387;
        public static final int native_ad_image = 0x7f0b0388;
        public static final int native_ad_title = 0x7f0b0389;
    }
}

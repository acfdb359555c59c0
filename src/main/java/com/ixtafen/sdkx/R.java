package com.ixtafen.sdkx;

/**
 * The sdkx library's R, as its build would generate it: ResourcesX reads only dummy_string (to
 * learn the package its resources live in). res/values/h18_public.xml pins the resource at this id.
 */
public final class R {
    public static final class string {
        public static int dummy_string = 0x7f130d80;
    }
}

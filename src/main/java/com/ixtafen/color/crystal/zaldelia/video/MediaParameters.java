/*
 * Holds default encoder settings and packed frame sizes that FrameEncodeMp4's Builder reads.
 */
package com.ixtafen.color.crystal.zaldelia.video;

public interface MediaParameters {
    // Sizes: width in the high 32 bits, height in the low 32 bits
    int DEFAULT_FRAMES_PER_SECOND = 24;
    /**
     * I-frame interval in seconds, used when the Builder is given none.
     */
    int DEFAULT_I_FRAME_INTERVAL = 5;
    /**
     * Each constant is width << 32 | height; the Builder's long constructor splits it back into
     * width and height.
     */
    long WH240X320 = 240L << 32 | 320;
    long WH320X240 = 320L << 32 | 240;
    long WH320X480 = 320L << 32 | 480;
    long WH360X360 = 360L << 32 | 360;
    long WH360X640 = 360L << 32 | 640;
    long WH480X320 = 480L << 32 | 320;
    long WH480X640 = 480L << 32 | 640;
    long WH640X360 = 640L << 32 | 360;
    long WH640X480 = 640L << 32 | 480;
    long WH640X640 = 640L << 32 | 640;
    long WH720X1280 = 720L << 32 | 1280;
    long WH720X960 = 720L << 32 | 960;
    long WH960X720 = 960L << 32 | 720;
    long WH1080X1920 = 1080L << 32 | 1920;
    long WH1200X1600 = 1200L << 32 | 1600;
    long WH1280X720 = 1280L << 32 | 720;
    long WH1440X1920 = 1440L << 32 | 1920;
    long WH1440X2560 = 1440L << 32 | 2560;
    long WH1600X1200 = 1600L << 32 | 1200;
    long WH1920X1080 = 1920L << 32 | 1080;
    long WH1920X1440 = 1920L << 32 | 1440;
    long WH2560X1440 = 2560L << 32 | 1440;
}

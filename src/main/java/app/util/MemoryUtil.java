/*
 * Reports memory figures without throwing. Total RAM comes from the first line of /proc/meminfo,
 * with ActivityManager as the fallback; the other methods give the VM heap ceiling and the system
 * low-memory flag. Failures give -1 or false.
 */
package app.util;

import android.app.ActivityManager;
import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public abstract class MemoryUtil {

    public static float getTotalMemoryMb(Context context) {
        int totalMemoryKb = readTotalMemKb();
        float totalMemoryInMb;
        // -1 from readTotalMemKb selects the ActivityManager path; MemoryInfo.totalMem is in
        // bytes, so dividing it by 1024 puts it in kilobytes like the file path.
        if (totalMemoryKb == -1) {
            ActivityManager activityManager = (ActivityManager) context.getApplicationContext()
                    .getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            if (activityManager == null) {
                return -1;
            }

            try {
                activityManager.getMemoryInfo(memoryInfo);
                totalMemoryInMb = 1F * memoryInfo.totalMem / 1024;
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }

        } else {
            totalMemoryInMb = totalMemoryKb * 1F;
        }
        // Both paths hold kilobytes here, which are divided by 1024 twice: 8388608 kB returns 8.0.
        return totalMemoryInMb / 1024 / 1024;
    }

    private static int parseMemValue(String[] strings, int offset) {
        // A value token at offset and a unit token at offset + 1 are both required; with fewer
        // tokens the result is -1.
        if (strings.length < offset + 2) {
            return -1;
        }

        String value = strings[offset++].trim();
        String unit = strings[offset].trim();
        try {
            // The unit is matched ignoring case and converted to kilobytes by shifts, so 2 GB
            // gives 2 << 20 = 2097152; an unknown unit or a number that won't parse gives -1.
            switch (unit.toUpperCase()) {
                case "KB":
                    return Integer.valueOf(value);
                case "B":
                case "BYTE":
                    return (int) (Long.valueOf(value) >> 10);
                case "MB":
                    return Integer.valueOf(value) << 10;
                case "GB":
                    return Integer.valueOf(value) << 20;
                case "TB":
                    return Integer.valueOf(value) << 30;
            }
        } catch (NumberFormatException e) {
            return -1;
        }
        return -1;
    }

    public static float getMaxMemoryMb() {
        long maxMemoryByte = Runtime.getRuntime().maxMemory();
        // maxMemory is this process's heap limit in bytes; 268435456 returns 256.0.
        return maxMemoryByte * 1F / 1024 / 1024;
    }

    private static int readTotalMemKb() {
        BufferedReader bufferedReader = null;
        FileReader fileReader = null;
        try {
            fileReader = new FileReader("/proc/meminfo");
            bufferedReader = new BufferedReader(fileReader);
            String line = bufferedReader.readLine();
            if (line == null) {
                return -1;
            }

            // For "MemTotal: 8388608 kB" the tokens are MemTotal:, 8388608 and kB, so offset 1 is
            // parsed; offset 2 covers a colon that was split off as its own token.
            String[] split = line.split("\\s+");
            if (split.length == 0 ||
                    split[0] == null ||
                    split[1] == null ||
                    split[1].trim().equals("")) {
                return -1;
            }

            return split[1].trim().equals(":") ? parseMemValue(split, 2)
                    : parseMemValue(split, 1);
        } catch (IOException ignored) {
        } finally {
            StreamUtil.closeQuietly(bufferedReader, fileReader);
        }
        // An IOException, including a failed open, ends here with -1, after the finally block has
        // closed both readers quietly.
        return -1;
    }

    public static boolean isLowMemory(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        if (activityManager != null) {
            try {
                activityManager.getMemoryInfo(memoryInfo);
                return memoryInfo.lowMemory;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}

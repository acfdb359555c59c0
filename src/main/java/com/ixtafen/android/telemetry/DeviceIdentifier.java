/*
 * Produces one stable device identifier by trying several sources in turn and caching the first
 * that works in a static field. getIdentifier returns that cache or calls resolveIdentifier.
 * resolveIdentifier refuses the main thread, then tries the DRM unique ID, the Android ID, the
 * advertising ID, and finally a random UUID kept in shared preferences. Each source turns its
 * value into 20 bytes and formats them as a 32-character base-32 string in Identifier.id, with the
 * source value in raw. The GUID step returns an identifier unless it throws, so resolution ends
 * there at the latest.
 */
package com.ixtafen.android.telemetry;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaDrm;
import android.os.Build;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public abstract class DeviceIdentifier {

  /**
   * Immutable result of one source, holding the type code, the 32-character id and the source
   * value; it can be written to and read from a Parcel.
   */
  public static final class Identifier implements Parcelable {
    /** 0 - Android Id, 1 - Drm Id, 2 - Android Ads Id, 3 - GUID */
    public final int type;
    public final String id;
    /**
     * Source value before conversion: the hex DRM bytes, the Android ID string, or the UUID
     * string.
     */
    public final String raw;

    public Identifier(int type, String id, String raw) {
      this.type = type;
      this.id = id;
      this.raw = raw;
    }

    /**
     * Set by cache() and read by getIdentifier; once set, later calls skip resolution for the rest
     * of the process.
     */
    private static Identifier cachedInstance = null;

    /**
     * Records this instance as the process-wide result and returns it, so resolveIdentifier can
     * cache and return in one expression.
     */
    private Identifier cache() {
      cachedInstance = this;
      return this;
    }

    /**
     * Maps the type code to a label for toString; any code outside 0 to 3 gives Unknown.
     */
    public String typeName() {
      switch (type) {
        case 0: return "Android Id";
        case 1: return "Drm Id";
        case 2: return "Android Ads Id";
        case 3: return "GUID";
        default: return "Unknown";
      }
    }

    @Override
    public String toString() {
      return "Identifier{" +
          "type=" + typeName() +
          ", id='" + id + '\'' +
          ", raw='" + raw + '\'' +
          '}';
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      // Write order must match the Parcel constructor, which reads type, id and raw back in this
      // same order.
      dest.writeInt(type);
      dest.writeString(id);
      dest.writeString(raw);
    }

    public static final Creator<Identifier> CREATOR = new Creator<Identifier>() {
      @Override public Identifier createFromParcel(Parcel in) { return new Identifier(in); }
      @Override public Identifier[] newArray(int size) { return new Identifier[size]; }
    };

    Identifier(Parcel in) {
      type = in.readInt();
      id = in.readString();
      raw = in.readString();
    }
  }

  /**
   * 根据可用性依次尝试：
   *  1. Android DRM Device Unique Id (Widevine)
   *  2. Settings.Secure.ANDROID_ID
   *  3. Google Ads Identifier
   *  4. 本地存储的 GUID
   */
  private static Identifier resolveIdentifier(Context context) {
    // Blocking lookups such as the advertising ID call must run off the UI thread, so the whole
    // chain throws when called there.
    if (Looper.myLooper() == Looper.getMainLooper()) throw new IllegalStateException("Don't run main thread!");

    // Sources are tried in a fixed order, and the first non-null result is cached.
    Identifier id = fromDrm();
    if (id != null) return id.cache();

    id = fromAndroidId(context);
    if (id != null) return id.cache();

    id = fromAdvertisingId(context);
    if (id != null) return id.cache();

    // Last resort: this step creates and stores a GUID when none exists, so it does not return
    // null.
    id = fromStoredGuid(context);
    return id.cache();
  }

  static Identifier fromDrm() {
    MediaDrm mediaDrm = null;
    try {
      // The two long halves form the UUID that selects the DRM scheme passed to MediaDrm.
      UUID wvUuid = new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);
      mediaDrm = new MediaDrm(wvUuid);
      byte[] drmUniqueId = mediaDrm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID);
      // A null or empty property falls through to return null. Example: 32 unique-ID bytes give a
      // raw value of 64 hex characters, and their 20-byte SHA-1 gives the 32-character id.
      if (drmUniqueId != null && drmUniqueId.length > 0) return new Identifier(
          1,
          toBase32Hex(sha1(drmUniqueId)),
          toHex(drmUniqueId)
      );
    } catch (Throwable e) {
      // Any failure, including an unsupported scheme in the constructor, is printed and treated as
      // having no DRM id.
      e.printStackTrace();
    } finally {
      // Runs on both success and failure, so the MediaDrm object is released before the method
      // returns.
      closeDrm(mediaDrm);
    }
    return null;
  }

  private static void closeDrm(MediaDrm mediaDrm) {
    if (mediaDrm == null) return;
    // runQuietly swallows any exception from release, so cleanup cannot replace the method's
    // result with an error.
    runQuietly(it -> releaseDrm(mediaDrm, (MediaDrm) it), mediaDrm);
  }

  private static void releaseDrm(MediaDrm mediaDrm, MediaDrm other) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) mediaDrm.release();
    else mediaDrm.release();
  }

  static Identifier fromAndroidId(Context context) {
    try {
      String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
      if (androidId == null) return null;
      // Only 16-character values pass; anything else counts as unavailable.
      if (androidId.length() != 16) return null;
      // This one specific value is also rejected.
      if ("9774d56d682e549c".equals(androidId)) return null;

      // Sixteen hex digits are exactly 64 bits, so longValue keeps every bit. A non-hex character
      // throws, lands in the catch below, and gives null.
      long id = new BigInteger(androidId, 16).longValue();
      // The 8 id bytes are followed by 12 zero bytes, giving the 20 bytes toBase32Hex is used with
      // elsewhere; unlike the DRM path, no digest is applied.
      byte[] bytes = ByteBuffer.allocate(20)
          .order(ByteOrder.BIG_ENDIAN)
          .putLong(id)
          .putLong(0L)
          .putInt(0)
          .array();
      return new Identifier(
          0,
          toBase32Hex(bytes),
          androidId
      );
    } catch (Throwable e) {
      e.printStackTrace();
    }
    return null;
  }

  static Identifier fromAdvertisingId(Context context) {
    try {
      // Any failure of the lookup, including a null info object, is caught below and gives null.
      String advertisingIdString = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();

      // A null or malformed ID string parses to null and skips this source.
      UUID u = parseUuid(advertisingIdString);
      if (u == null) return null;
      // hashUuid mixes in type 2, so this id can never equal the id a type-3 stored GUID with the
      // same UUID would give.
      return new Identifier(
          2,
          hashUuid(u, 2),
          advertisingIdString
      );
    } catch (Throwable e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Returns null for null or unparsable input instead of throwing, so callers treat bad values as
   * missing.
   */
  private static UUID parseUuid(String s) {
    if (s == null) return null;
    try {
      return UUID.fromString(s);
    } catch (Throwable ignored) {
      return null;
    }
  }

  /**
   * Synchronized so two threads in one process cannot both find no GUID and store different ones.
   */
  static synchronized Identifier fromStoredGuid(Context context) {
    SharedPreferences prefs = context.getSharedPreferences("ew.general.parameters", Context.MODE_PRIVATE);
    String guidString = prefs.getString("device.identifier", null);
    UUID u = parseUuid(guidString);
    // A missing or unparsable stored value is replaced by a fresh random UUID. apply writes it
    // asynchronously, while the returned identifier uses the new value at once.
    if (u == null) {
      u = UUID.randomUUID();
      guidString = u.toString();
      prefs.edit().putString("device.identifier", guidString).apply();
    }
    return new Identifier(3, hashUuid(u, 3), guidString);
  }

  /**
   * Packs the UUID's 16 bytes and the 4-byte type, big-endian, into 20 bytes and formats them in
   * base 32.
   */
  private static String hashUuid(UUID u, int type) {
    ByteBuffer buffer = ByteBuffer.allocate(20)
        .order(ByteOrder.BIG_ENDIAN)
        .putLong(u.getMostSignificantBits())
        .putLong(u.getLeastSignificantBits())
        .putInt(type);
    return toBase32Hex(buffer.array());
  }

  /**
   * %02x prints a byte as two unsigned hex digits, so -1 becomes ff and 10 becomes 0a; the output
   * is twice the input length.
   */
  private static String toHex(byte[] bin) {
    StringBuilder builder = new StringBuilder(bin.length * 2);
    for (byte b : bin) {
      builder.append(String.format("%02x", b));
    }
    return builder.toString();
  }

  public static byte[] sha1(byte[] input) {
    try {
      MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
      return messageDigest.digest(input);
    } catch (NoSuchAlgorithmException e) {
      // Only the message is kept; the caught exception is not attached as the cause.
      throw new RuntimeException(e.getMessage());
    }
  }

  /**
   * Reads the bytes, through a hex string, as one non-negative number and writes it in radix 32
   * using the digits 0-9 then a-v.
   */
  private static String toBase32Hex(byte[] bin) {
    StringBuilder builder = new StringBuilder(bin.length * 2);
    for (byte b : bin) {
      builder.append(String.format("%02x", b));
    }

    BigInteger bigInt = new BigInteger(builder.toString(), 16);
    String str = bigInt.toString(32);

    // Twenty bytes are 160 bits and each radix-32 digit carries 5 bits, so the result has at most
    // 32 digits; longer output comes only from longer input.
    if (str.length() >= 32) return str;

    // Leading zero bytes vanish from the number, so zeros are added at the front until the string
    // is 32 long. Example: a value of 31 gives 31 zeros followed by v.
    builder.setLength(0);
    builder.append(str);
    while (builder.length() < 32) builder.insert(0, '0');
    return builder.toString();
  }

  public static Identifier getIdentifier(Context context) {
    // Resolution, and with it the main-thread check, happens only while the cache is empty.
    if (Identifier.cachedInstance != null) return Identifier.cachedInstance;
    return resolveIdentifier(context);
  }

  /**
   * Single-method callback with an untyped argument, which lets runQuietly wrap any action.
   */
  public interface ConsumerCallback {
    void apply(Object seed);
  }

  /**
   * Runs the callback and discards any Throwable it raises, Errors included.
   */
  private static void runQuietly(ConsumerCallback callback, Object seed) {
    try {
      callback.apply(seed);
    } catch (Throwable ignored) { }
  }
}

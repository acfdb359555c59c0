package app.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import com.digitalturbine.ignite.authenticator.events.b_2;
import com.digitalturbine.ignite.authenticator.events.c_2;
import com.digitalturbine.ignite.authenticator.events.d_2;

import app.crypto.Encryptor;
import app.errors.ErrorInfo;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Keeps one encrypted string in private preferences "odt_storage" under key "odt", as a
 * two-element JSON array.
 */
public final class EncryptedStore {
  public final SharedPreferences preferences;
  public final Encryptor encryptor;

  public EncryptedStore(Context context) {
    preferences = context.getSharedPreferences("odt_storage", Context.MODE_PRIVATE);
    encryptor = new Encryptor();
  }

  /**
   * Loads the previously saved data from shared preferences. Reads the stored JSON array, decodes
   * its first entry from Base64 and decrypts it together with the second entry.
   *
   * @return The decrypted data, or an empty string if no data is found or if reading fails.
   */
  public String loadData() {
    String encryptedData = "";
    String base64 = preferences.getString("odt", null);
    // A missing or empty value returns the empty string without decrypting.
    if (!TextUtils.isEmpty(base64)) {
      try {
        JSONArray jsonArray = new JSONArray(base64);
        String encryptedBase64 = jsonArray.getString(0);
        // Only entry 0 is Base64-decoded; entry 1 goes to decrypt as stored.
        String ivBase64 = jsonArray.getString(1);
        byte[] payload = Base64.decode(encryptedBase64, Base64.DEFAULT);
        encryptedData = encryptor.decrypt(ivBase64, payload);
      } catch (IOException | JSONException | InvalidAlgorithmParameterException | NoSuchAlgorithmException
               | NoSuchPaddingException | InvalidKeyException e) {
        // Failures are reported and the empty string returned, so callers cannot tell failure from
        // absence.
        b_2.if__2(d_2.ENCRYPTION_EXCEPTION, ErrorInfo.create(e, c_2.FAILED_EXTRACT_ENCRYPTED_DATA));
      } catch (Exception e) {
        // Also covers runtime errors, such as malformed Base64 input to decode.
        b_2.if__2(d_2.ENCRYPTION_EXCEPTION, ErrorInfo.create(e, c_2.FAILED_EXTRACT_ENCRYPTED_DATA));
      }
    }

    return encryptedData;
  }

  /**
   * Encrypts the given data using the stored encryptor and saves both parts of the result as a
   * JSON array in shared preferences.
   *
   * @param data The data to be saved.
   */
  public void saveData(final String data) {
    try {
      Pair encrypted = encryptor.encrypt(data);
      JSONArray json = new JSONArray();
      // Element order must match loadData: first at index 0, second at index 1.
      json.put(encrypted.first).put(encrypted.second);
      // apply updates the in-memory preferences at once, so loadData sees the value before the
      // disk write.
      preferences.edit().putString("odt", json.toString()).apply();
    } catch (IOException | InvalidAlgorithmParameterException | NoSuchAlgorithmException | NoSuchPaddingException
             | InvalidKeyException e) {
      // Nothing is written on failure, so any earlier stored value stays.
      b_2.if__2(d_2.ENCRYPTION_EXCEPTION, ErrorInfo.create(e, c_2.FAILED_STORE_ENCRYPTED_DATA));
    } catch (Exception e) {
      b_2.if__2(d_2.ENCRYPTION_EXCEPTION, ErrorInfo.create(e, c_2.FAILED_STORE_ENCRYPTED_DATA));
    }
  }
}

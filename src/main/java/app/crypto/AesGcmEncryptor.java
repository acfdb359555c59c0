/*
 * Encrypts a UTF-8 string with AES-GCM under a fresh random IV and returns both the IV and the
 * ciphertext as Base64 text, with the IV first in the pair.
 */
package app.crypto;

import android.util.Base64;
import android.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public final class AesGcmEncryptor {
    public static Pair<String, String> encrypt(SecretKey key, String plainText)
            throws IOException, InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, NoSuchPaddingException {
        // Each call makes a new 12-byte IV. Callers must keep it, because decryption rebuilds the
        // cipher from it.
        byte[] iv = new SecureRandom().generateSeed(12);
        Cipher cipher = AesGcmDecryptor.createCipher(Cipher.ENCRYPT_MODE, iv, key);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        CipherOutputStream cipherOutputStream = new CipherOutputStream(outputStream, cipher);
        cipherOutputStream.write(plainText.getBytes("UTF-8"));
        // Closing finishes the cipher, which writes the final block and the GCM tag. Reading the
        // buffer before this step would lose them.
        cipherOutputStream.close();
        byte[] encryptedData = outputStream.toByteArray();
        outputStream.close();
        String encodedData = Base64.encodeToString(encryptedData, Base64.DEFAULT);
        String encodedIv = Base64.encodeToString(iv, Base64.DEFAULT);
        return new Pair<>(encodedIv, encodedData);
    }
}

/*
 * Decrypts Base64 text with an AES-GCM cipher stream and builds the GCM ciphers that both this
 * class and AesGcmEncryptor use, so encryption and decryption share one transformation and one tag
 * length.
 */
package app.crypto;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public abstract class AesGcmDecryptor {

    /**
     * The cipher must already be in decrypt mode with the same key and IV used to encrypt. Bytes
     * are read one at a time until the stream returns -1, copied into an array and decoded as
     * UTF-8.
     */
    public static String decrypt(Cipher cipher, String encryptedData) throws IOException {
        byte[] decoded = Base64.decode(encryptedData, Base64.DEFAULT);
        ByteArrayInputStream inputStream = new ByteArrayInputStream(decoded);
        CipherInputStream cipherInputStream = new CipherInputStream(inputStream, cipher);

        List<Byte> byteList = new ArrayList<>();
        int nextByte;
        while ((nextByte = cipherInputStream.read()) != -1) {
            byteList.add((byte) nextByte);
        }

        byte[] decryptedBytes = new byte[byteList.size()];
        for (int i = 0; i < byteList.size(); i++) {
            decryptedBytes[i] = byteList.get(i);
        }

        return new String(decryptedBytes, "UTF-8");
    }

    public static Cipher createCipher(int mode, byte[] iv, SecretKey secretKey)
            throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // The tag is 128 bits. The IV is used as given, which is 12 bytes when it comes from
        // AesGcmEncryptor.
        GCMParameterSpec gcmSpec = new GCMParameterSpec(128, iv);
        cipher.init(mode, secretKey, gcmSpec);
        return cipher;
    }
}

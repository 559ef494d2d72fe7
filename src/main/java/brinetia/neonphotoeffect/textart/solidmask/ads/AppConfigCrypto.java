/*
 * Turns Base64 text into plain strings with AES in CBC mode with PKCS5 padding, and holds the
 * results in public static fields for other classes to read. decryptString decodes the Base64 text
 * and pads or cuts the key string's UTF-8 bytes to 16 through toKeyBytes. It then passes those
 * same 16 bytes to aesDecrypt as both key and IV. The plain URL fields stay empty until a caller
 * assigns decryptString's results to them.
 */
package brinetia.neonphotoeffect.textart.solidmask.ads;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AppConfigCrypto {

    // Api End Point
    public static String appListUrl = "";
    public static String imageBaseUrl = "";
    /**
     * Base64 ciphertexts meant for decryptString; the concatenated pieces are joined at compile
     * time into one constant.
     */
    public static String encryptedAppListUrl = "uJh2F3O3iTU9N8cgdvzAyyfZMS+4z2/TKU0Z6hlpupF8bfpDFeGeiT0CPYTo7/+f" +
            "Cp" +
            "yEuY36za0g                                                           wqmt5MmN7g==";
    public static String encryptedImageBaseUrl = "uJh2F3O3iTU9N8cgdvzAyyfZMS+4z2/TKU0Z6hlpupGBEq0SJDAHqhv+" +
            "1u" +
            "n/yp5TUq1Ib8sOfqjP                                                           svCQ4fNnaQ==";

    public static String encryptedAltUrl = "uJh2F3O3iTU9N8cgdvzAyxpq58NyDRf4EiNkSYnEsY9M6IoK8JOoRIidVLSTRYAY";


    public static String unusedValue = "";

    public static String decryptString(String cipher, String cryptoKey) throws UnsupportedEncodingException,
            InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        // An Android Base64 decode that fails on bad input throws IllegalArgumentException, which
        // is outside the declared checked exceptions.
        byte[] decodedValue = Base64.decode(cipher, Base64.DEFAULT);
        byte[] keybytes = toKeyBytes(cryptoKey);
        // The same array serves as key and IV, and CBC with AES needs a 16-byte IV, which
        // toKeyBytes always returns.
        byte[] iv = keybytes;
        return new String(aesDecrypt(decodedValue, keybytes, iv), "UTF-8");
    }

    private static byte[] toKeyBytes(String cryptoKey) throws UnsupportedEncodingException {
        byte[] keyBytes = cryptoKey.getBytes("UTF-8");
        // Fixes the key at 16 bytes, which is AES-128: a 5-byte key becomes those 5 bytes plus 11
        // zero bytes, and a 20-byte key keeps only its first 16.
        byte[] newKeyBytes = new byte[16];
        System.arraycopy(keyBytes, 0, newKeyBytes, 0, Math.min(keyBytes.length, newKeyBytes.length));
        return newKeyBytes;
    }

    public static byte[] aesDecrypt(byte[] encryptedData, byte[] symmetricKey, byte[] AesIV) throws
            InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        Cipher decryptCipher = null;
        SecretKeySpec key = new SecretKeySpec(symmetricKey, "AES");
        decryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

        IvParameterSpec ivSpec = new IvParameterSpec(AesIV);

        decryptCipher.init(Cipher.DECRYPT_MODE, key, ivSpec);
        // doFinal removes the PKCS5 padding; a wrong key or IV typically shows up here as
        // BadPaddingException.
        return decryptCipher.doFinal(encryptedData);
    }
}

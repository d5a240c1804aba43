/*
 * Hashes, signs and reversibly masks strings. cryptMD5 returns an MD5 digest as a signed decimal
 * string. cryptAndEncodeMAC computes an HMAC-SHA256 over UTF-8 bytes and Base64-encodes it on one
 * line. encodeXor and decodeXor are inverses built on the shared xorWithKey, with Base64 added on
 * the encoded side.
 */
package com.garrinia.levoyage.util;

import android.util.Base64;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class SecurityUtils {

    private static final String MD5_ALGORITHM = "MD5";

    private static final String MAC_ALGORITHM = "HMACSHA256";

    /**
     * Encode the specified string with the md5 algorithm
     *
     * @param param Le texte à encoder
     * @return le texte encodé
     */
    public static String cryptMD5(String param) {
        String result;
        // A null input gives an empty string instead of a hash.
        if (param == null) {
            result = "";
        } else {
            try {
                final MessageDigest md = MessageDigest.getInstance(MD5_ALGORITHM);
                md.reset();
                // getBytes() uses the platform default charset, so the hash of non-ASCII text
                // depends on that charset.
                md.update(param.getBytes());
                byte[] digest = md.digest();
                // BigInteger(byte[]) reads the 16 digest bytes as a two's-complement number, so
                // the result is negative whenever the first digest byte has its top bit set, and
                // it has no fixed length.
                BigInteger bigInt = new BigInteger(digest);

                result = bigInt.toString();
            } catch (NoSuchAlgorithmException e) {
                // If MD5 is unavailable, the input itself is returned unchanged.
                result = param;
            }
        }
        return result;
    }

    public static String cryptAndEncodeMAC(String data, String secretKey) throws Exception {
        byte[] mac = cryptMAC(data, secretKey);
        // NO_WRAP keeps the output on a single line; when cryptMAC fails and returns an empty
        // array, this encodes to an empty string.
        return Base64.encodeToString(mac, Base64.NO_WRAP);
    }

    private static byte[] cryptMAC(String data, String secretKey) throws Exception {
        byte[] keyBytes;
        byte[] result;
        try {
            // Both key and data use UTF-8. A null key or data throws out of this method, since
            // only the two listed exceptions are caught and turned into an empty result.
            keyBytes = secretKey.getBytes("UTF-8");
            byte[] dataBytes = data.getBytes("UTF-8");
            Mac mac = Mac.getInstance(MAC_ALGORITHM);
            SecretKey signingKey = new SecretKeySpec(keyBytes, MAC_ALGORITHM);
            mac.init(signingKey);
            result = mac.doFinal(dataBytes);
        } catch (NoSuchAlgorithmException e) {
            LogUtils.logError(SecurityUtils.class, e);
            result = new byte[0];
        } catch (InvalidKeyException e) {
            LogUtils.logError(SecurityUtils.class, e);
            result = new byte[0];
        }
        return result;
    }

    /**
     * Encode a string with a key (XOR, then Base64 without whitespace)
     *
     * @param chaineADecoder string to encode
     * @param key            XOR key
     * @return encoded string
     */
    public static String encodeXor(String chaineADecoder, String key) {
        final byte[] charOut = chaineADecoder.getBytes();
        final byte[] keyChar = key.getBytes();

        byte[] result = xorWithKey(charOut, keyChar);

        // Base64.DEFAULT inserts line breaks, and replaceAll removes every whitespace character so
        // the result is one unbroken string.
        final String ret = Base64.encodeToString(result, Base64.DEFAULT).replaceAll("\\s", "");

        return ret;
    }

    public static String decodeXor(String chaineADecoder, String key) {
        // Reverses encodeXor: decodes Base64, then XORs with the same key, because XOR with the
        // same byte twice restores the original.
        final byte[] result64 = Base64.decode(chaineADecoder, Base64.DEFAULT);

        final byte[] keyChar = key.getBytes();

        final byte[] resultat = xorWithKey(result64, keyChar);

        return new String(resultat);
    }

    private static byte[] xorWithKey(byte[] input, byte[] key) {
        final byte[] inputLenth64 = new byte[input.length];
        final int keyLenth = key.length;

        for (int i = 0; i < inputLenth64.length; i++) {
            // The key repeats cyclically: with a 3-byte key, index 4 uses key[1]. The output has
            // the input's length, and an empty key throws ArithmeticException from i % 0 unless
            // the input is also empty.
            inputLenth64[i] = (byte) (input[i] ^ key[i % keyLenth]);
        }
        return inputLenth64;
    }
}

/*
 * Encrypts and decrypts strings with AES/CBC and passes the ciphertext as single-line Base64. The
 * first getInstance call derives the key and IV from the SHA-256 hex digest of BuildConfig.SECRET
 * and stores them in static fields. Encrypt and decrypt read those fields, so getInstance must run
 * first. Null input returns null, empty input returns empty, and any exception is printed and
 * returns null.
 */
package tw.com.meldarix.wghserieslibrary.crypto;

import android.util.Base64;

import java.math.BigInteger;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import tw.com.meldarix.wghserieslibrary.BuildConfig;

public class CryptoUtil {
    private static final String encode = "UTF-8";
    private static String sk;
    private static String iv;
    private static CryptoUtil INSTANCE;

    private CryptoUtil(){}
    public static CryptoUtil getInstance(){
        if(INSTANCE == null) {
            INSTANCE = new CryptoUtil();
            sk = getSHA256(BuildConfig.SECRET);
            // Key and IV are both prefixes of the same 64-character hex digest. The IV is its
            // first 16 characters and the key its first 32, whose ASCII bytes give a 32-byte AES
            // key.
            iv = sk.substring(0, 16);
            sk = sk.substring(0, 32);
        }

        return INSTANCE;
    }

    public String encrypt(String rawText) {
        if(rawText == null)
            return null;
        else
        if (rawText.equals(""))
            return "";

        try{
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            int blockSize = cipher.getBlockSize();

            byte[] dataBytes = rawText.getBytes();
            int plaintextLength = dataBytes.length;
            // NoPadding needs whole blocks, so the length is rounded up to a multiple of the block
            // size. For example, 20 bytes with a 16-byte block become 20 + (16 - 4) = 32, and the
            // new array leaves the extra bytes as zeros.
            if (plaintextLength % blockSize != 0) {
                plaintextLength = plaintextLength + (blockSize - (plaintextLength % blockSize));
            }

            byte[] plaintext = new byte[plaintextLength];
            System.arraycopy(dataBytes, 0, plaintext, 0, dataBytes.length);

            IvParameterSpec ivspec = new IvParameterSpec(iv.getBytes());
            SecretKeySpec keyspec = new SecretKeySpec(sk.getBytes(), "AES");
            cipher.init(Cipher.ENCRYPT_MODE, keyspec, ivspec);

            byte[] encrypted = cipher.doFinal(plaintext);
            String encryptstring = android.util.Base64.encodeToString(encrypted, android.util.Base64.DEFAULT);
            // Base64.DEFAULT wraps long output with line breaks, so these are stripped to give one
            // line.
            encryptstring = encryptstring.replaceAll("\r|\n","").trim();

            return encryptstring;
        }
        catch(Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public String decrypt(String decryptString) {
        if(decryptString == null)
            return null;
        else
        if (decryptString.equals(""))
            return "";

        try {
            byte[] encrypted_bytes = android.util.Base64.decode(decryptString, android.util.Base64.DEFAULT);

            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            IvParameterSpec ivspec = new IvParameterSpec(iv.getBytes());
            SecretKeySpec keyspec = new SecretKeySpec(sk.getBytes(), "AES");
            cipher.init(Cipher.DECRYPT_MODE, keyspec, ivspec);

            byte[] original = cipher.doFinal(encrypted_bytes);

            // trim drops characters up to U+0020, which covers the zero padding but also any
            // leading or trailing whitespace of the original text.
            return new String(original,encode).trim(); //Remove trailing zeroes
        }
        catch(Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private static String getSHA256(String rawText){ //hash via SHA-256, as 64 hex digits
        MessageDigest digest = null;
        String encrypted = null;
        try {
            digest = MessageDigest.getInstance("SHA-256");
            digest.reset();
            byte[] bytes = digest.digest(rawText.getBytes(encode));
            // %064x left-pads with zeros, so a digest with small leading bytes still gives exactly
            // 64 digits; signum 1 keeps the value non-negative.
            encrypted = String.format("%064x", new BigInteger(1, bytes));
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return encrypted;
    }
}

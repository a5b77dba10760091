// Stand-in for org.kobjects.base64.Base64 (kObjects, not served): encode(byte[]) as plain Base64
// text, as the app sends images.
package org.kobjects.base64;

public class Base64 {
    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }
}

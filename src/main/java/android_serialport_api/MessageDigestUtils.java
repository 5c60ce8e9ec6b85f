/*
 * Turns a string into a map key: the hex text of the MD5 digest of its bytes in the platform
 * default charset, or, if MD5 is unavailable, the decimal String.hashCode value.
 */
package android_serialport_api;

import com.android.internal.util.HexDump;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MessageDigestUtils {
    public static String getHashKeyByMD5(String key) {
        String cacheKey;
        try {
            final MessageDigest mDigest = MessageDigest.getInstance("MD5");
            mDigest.update(key.getBytes());
            cacheKey = HexDump.toHexString(mDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace() ;
            cacheKey = String.valueOf(key.hashCode());
        }
        return cacheKey;
    }
}

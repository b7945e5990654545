/*
 * Turns an app key back into plain text: the Base64 text is decoded to bytes, which are decrypted
 * with AES under the fixed key held in the class and read as UTF-8. Every failure on the way ends
 * in null instead of an exception, so callers must test the result for null.
 */
package com.brinovio.lib;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decodes app keys: Base64 text of bytes encrypted with AES under the SDK's own secret.
 */
class BrinovioAesUtils {

    /**
     * Sixteen bytes, which makes the cipher AES-128; SecretKeySpec takes this array as the key on
     * every call.
     */
    private static final byte[] SECRET = {
            (byte) 0x44, (byte) 0xf7, (byte) 0x04, (byte) 0x1A, (byte) 0xf7, (byte) 0xee, (byte) 0x39, (byte) 0xc4,
            (byte) 0xD7, (byte) 0xed, (byte) 0x76, (byte) 0x24, (byte) 0x1F, (byte) 0x7e, (byte) 0x4b, (byte) 0xC8};

    /**
     * @return the key's plain text, or null for null, empty, bad Base64 or bytes that do not
     * decrypt
     */
    static String aesDecode(String content) {
        if (content == null || content.isEmpty()) {
            return null;
        }
        try {
            // A new Cipher is made on each call, so calls from several threads share no cipher
            // state.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(SECRET, "AES"));
            // Base64.decode throws IllegalArgumentException on text that is not Base64, and
            // doFinal throws when the padding does not check out; the catch below takes both.
            return new String(cipher.doFinal(Base64.decode(content, Base64.DEFAULT)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // The catch covers every exception, including a cipher the platform lacks, so all of
            // them end as null.
            return null;
        }
    }
}

// Stand-in for the xmiles scene ad SDK (com.xmiles.sceneadsdk): its obfuscated AAR is not served by any registry; ad services are not rebuilt.
package com.xmiles.sceneadsdk.encode;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** AES/CBC/PKCS5Padding with the stand-in's own 16-byte key and IV; Base64 (NO_WRAP) output. */
public class AESUtils {
    private static final byte[] KEY = "StandInSceneKey1".getBytes(StandardCharsets.UTF_8);
    private static final byte[] IV = "StandInSceneIv01".getBytes(StandardCharsets.UTF_8);

    public static String encrypt(String text) throws Exception {
        if (text == null || text.isEmpty()) {
            return "";
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        byte[] out = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }
}

// Stand-in for the security library (the maker's library is not to be had here): static data
// encryption in mode 16 is AES with a key derived from the app key, over Base64 text.
package com.alibaba.wireless.security.open;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class SecurityGuardManager {
    public static final int ERROR_NO_CONTEXT = 101;
    public static final int ERROR_UNKNOWN_MODE = 301;
    public static final int ERROR_BAD_INPUT = 302;
    public static final int ERROR_DECRYPT = 303;

    private static final int MODE_AES = 16;
    private static final int IV_LENGTH = 16;
    private static final SecurityGuardManager INSTANCE = new SecurityGuardManager();

    private final Initializer initializer = new Initializer();
    private final StaticDataEncryptComp staticDataEncryptComp = new StaticDataEncryptComp();

    public static Initializer getInitializer() {
        return INSTANCE.initializer;
    }

    public static SecurityGuardManager getInstance(Context context) {
        return INSTANCE;
    }

    public StaticDataEncryptComp getStaticDataEncryptComp() {
        return staticDataEncryptComp;
    }

    public static final class Initializer {
        /** Returns 0 once the library is ready for the given context. */
        public int initialize(Context context) throws SecException {
            if (context == null) {
                throw new SecException("context is null", ERROR_NO_CONTEXT);
            }
            return 0;
        }
    }

    public static final class StaticDataEncryptComp {
        /** Base64 of a random IV followed by the AES/CBC cipher text of the UTF-8 input. */
        public String staticSafeEncrypt(int mode, String appKey, String data, String authCode) throws SecException {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            byte[] cipherText = run(Cipher.ENCRYPT_MODE, mode, appKey, iv, data.getBytes(StandardCharsets.UTF_8));
            byte[] out = Arrays.copyOf(iv, IV_LENGTH + cipherText.length);
            System.arraycopy(cipherText, 0, out, IV_LENGTH, cipherText.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        }

        public String staticSafeDecrypt(int mode, String appKey, String data, String authCode) throws SecException {
            byte[] in;
            try {
                in = Base64.decode(data, Base64.DEFAULT);
            } catch (RuntimeException e) {
                throw new SecException("not Base64: " + e.getMessage(), ERROR_BAD_INPUT);
            }
            if (in.length <= IV_LENGTH) {
                throw new SecException("input too short", ERROR_BAD_INPUT);
            }
            byte[] plain = run(Cipher.DECRYPT_MODE, mode, appKey, Arrays.copyOf(in, IV_LENGTH),
                    Arrays.copyOfRange(in, IV_LENGTH, in.length));
            return new String(plain, StandardCharsets.UTF_8);
        }

        private static byte[] run(int cipherMode, int mode, String appKey, byte[] iv, byte[] input) throws SecException {
            if (mode != MODE_AES) {
                throw new SecException("unknown mode " + mode, ERROR_UNKNOWN_MODE);
            }
            try {
                byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256")
                        .digest(String.valueOf(appKey).getBytes(StandardCharsets.UTF_8)), 16);
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(cipherMode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
                return cipher.doFinal(input);
            } catch (GeneralSecurityException e) {
                throw new SecException(e.toString(), ERROR_DECRYPT);
            }
        }
    }
}

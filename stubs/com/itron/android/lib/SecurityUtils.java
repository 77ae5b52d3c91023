// Stand-in for the itron reader SDK: session key derivation and triple-DES CBC encryption for PIN transfer.
package com.itron.android.lib;

import com.calrotia.stubs.TestCard;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SecurityUtils {
    /** 16-byte session key: the random (8 bytes) and its complement, each encrypted under the key. */
    public byte[] subKey(byte[] key, byte[] random) {
        byte[] r = TestCard.sub(random, 0, 8);
        byte[] n = new byte[8];
        for (int i = 0; i < 8; i++) n[i] = (byte) ~r[i];
        byte[] out = new byte[16];
        System.arraycopy(TestCard.des3(true, key, r), 0, out, 0, 8);
        System.arraycopy(TestCard.des3(true, key, n), 0, out, 8, 8);
        return out;
    }

    public byte[] encryptoCBCKey2(byte[] data, byte[] key) {
        return cbc(Cipher.ENCRYPT_MODE, data, key);
    }

    public byte[] decryptoCBCKey2(byte[] data, byte[] key) {
        return cbc(Cipher.DECRYPT_MODE, data, key);
    }

    private static byte[] cbc(int mode, byte[] data, byte[] key) {
        try {
            byte[] k = new byte[24];
            System.arraycopy(key, 0, k, 0, 16);
            System.arraycopy(key, 0, k, 16, 8);
            Cipher c = Cipher.getInstance("DESede/CBC/NoPadding");
            c.init(mode, new SecretKeySpec(k, "DESede"), new IvParameterSpec(new byte[8]));
            return c.doFinal(data);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }
}

package tw.com.lorratix.imosstyle.aes;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 in ECB mode on whole 16-byte blocks; input that is not a block multiple is zero-filled
 * up to the next one, so the output is never shorter than the input. Key 1 protects the device
 * settings, key 2 the WiFi password.
 */
public class AgAES {

    private static final int BLOCK = 16;

    public static final byte[][] aes_key = {
        "imOsStyle-key-00".getBytes(),
        "imOsStyle-dev-01".getBytes(),
        "imOsStyle-pwd-02".getBytes(),
    };

    private final SecretKeySpec mKey;

    public AgAES(byte[] key) {
        mKey = new SecretKeySpec(key, "AES");
    }

    public byte[] Encrypt(byte[] dat) {
        return run(Cipher.ENCRYPT_MODE, dat);
    }

    public byte[] Decrypt(byte[] dat) {
        return run(Cipher.DECRYPT_MODE, dat);
    }

    private byte[] run(int mode, byte[] dat) {
        // Rounds the length up to whole 16-byte blocks, so 21 bytes become 32, 32 stay 32 and 0
        // stays 0. Arrays.copyOf fills the added bytes with zeros, which the NoPadding cipher
        // needs.
        int len = ((dat.length + BLOCK - 1) / BLOCK) * BLOCK;
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(mode, mKey);
            // Decrypt does not strip the zero fill, so a round trip returns the input followed by
            // up to 15 zero bytes.
            return cipher.doFinal(Arrays.copyOf(dat, len));
        } catch (Exception e) {
            // Any cipher failure, such as a key whose length AES does not accept, surfaces here as
            // an unchecked exception.
            throw new IllegalStateException(e);
        }
    }
}

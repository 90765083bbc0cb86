/*
 * Checks that a 21-byte input encrypts to two whole blocks, (21 + 15) / 16 × 16 = 32 bytes, and
 * decrypts to the input followed by 11 zero bytes.
 */
package tw.com.lorratix.imosstyle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;

import tw.com.lorratix.imosstyle.aes.AgAES;

public class AgAESTest {

    @Test
    public void lengthNotABlockMultipleIsZeroFilledToWholeBlocks() {
        byte[] plain = "twenty-one bytes long".getBytes();
        AgAES aes = new AgAES(AgAES.aes_key[1]);

        byte[] enc = aes.Encrypt(plain);

        assertEquals(32, enc.length);
        assertArrayEquals(Arrays.copyOf(plain, 32), aes.Decrypt(enc));
    }
}

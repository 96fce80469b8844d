/*
 * Tests WAFTokenReader, a stream that gives back the plain bytes of 8-byte cipher blocks read from
 * another stream. Each test builds its ciphertext with encrypt, the forward rounds written out
 * here, and reads it back. The first test covers plain blocks, trailing padding, skip and a
 * truncated input. The second covers chained mode, where each plain block is XORed with the
 * previous cipher block, starting from the IV.
 */
package com.selvarel.stream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import org.junit.Test;

public class WAFTokenReaderTest {
    private static final int[] KEY = {0x01234567, 0x89abcdef};

    /** The forward rounds of the reader's block function, with the reader's own key words. */
    private static byte[] encrypt(WAFTokenReader r, byte[] plain) {
        ByteBuffer out = ByteBuffer.allocate(plain.length);
        ByteBuffer in = ByteBuffer.wrap(plain);
        while (in.hasRemaining()) {
            // Each block is two big-endian ints, which is ByteBuffer's default order. So plain
            // must be a multiple of 8 bytes, or getInt throws BufferUnderflowException.
            int left = in.getInt(), right = in.getInt();
            for (int t = r.rounds - 1; t >= 0; --t) {
                // t only sets the sum: the first pass (t = rounds - 1) uses 1 × mixConstant and
                // the last (t = 0) uses rounds × mixConstant.
                int sum = (r.rounds - t) * WAFTokenReader.mixConstant;
                // In Java, + binds tighter than ^, so this is ((right << 4) + keyA) ^ (sum +
                // right) ^ ((right >>> 5) + keyB). keyA and keyB feed left, and keyC and keyD feed
                // right.
                left += ((right << 4) + r.keyA ^ sum + right ^ (right >>> 5) + r.keyB);
                right += ((left << 4) + r.keyC ^ sum + left ^ (left >>> 5) + r.keyD);
            }
            out.putInt(left).putInt(right);
        }
        return out.array();
    }

    @Test
    public void readsBlocksDropsPaddingAndReportsShortInput() throws Exception {
        byte[] plain = {'W', 'A', 'F', '-', 't', 'o', 'k', 'e', 'n', '!', 0, 0, 0, 0, 0, 6};
        // The reader on an empty stream only supplies the key words and round count that encrypt
        // reads.
        byte[] cipher = encrypt(new WAFTokenReader(InputStream.nullInputStream(), KEY, null, 7, 12, 0), plain);
        WAFTokenReader reader = new WAFTokenReader(new ByteArrayInputStream(cipher), KEY, null, 7, 12, 0);
        assertEquals('W', reader.read());
        // available counts only what is left of the current decrypted block: 8 - 1 = 7.
        assertEquals(7, reader.available());
        byte[] rest = new byte[16];
        // The second block gives only 'n' and '!'. Its last plain byte, 6, equals the number of
        // padding bytes dropped, so 7 + 2 = 9 bytes come back.
        assertEquals(9, reader.read(rest, 0, 16));
        assertArrayEquals("AF-token!".getBytes(), java.util.Arrays.copyOf(rest, 9));
        assertEquals(-1, reader.read());

        // Eleven bytes make one whole block plus 3 bytes of the second.
        byte[] shortInput = java.util.Arrays.copyOf(cipher, 11);
        WAFTokenReader cut = new WAFTokenReader(new ByteArrayInputStream(shortInput), KEY, null, 0, 12, 0);
        // The 8 skipped bytes come from the complete first block. The error appears only when the
        // next read meets the 3-byte remainder.
        assertEquals(8, cut.skip(8));
        IllegalStateException e = assertThrows(IllegalStateException.class, cut::read);
        assertEquals("unexpected block size", e.getMessage());
    }

    @Test
    public void chainedModeStartsFromTheIvAndChainsTheCipherBlocks() throws Exception {
        byte[] iv = {1, 2, 3, 4, 5, 6, 7, 8};
        byte[] plain = {'c', 'h', 'a', 'i', 'n', 'e', 'd', '!', 'W', 'A', 'F', 0, 0, 0, 0, 5};
        // As in the first test, this reader only lends its key words to encrypt. The loop does the
        // chaining by hand: XOR with the previous cipher block (the IV for the first block), then
        // encrypt.
        WAFTokenReader keys = new WAFTokenReader(InputStream.nullInputStream(), KEY, iv, 0, 12, 3);
        byte[] cipher = new byte[16];
        byte[] previous = iv;
        for (int b = 0; b < 16; b += 8) {
            byte[] block = new byte[8];
            for (int i = 0; i < 8; i++) {
                block[i] = (byte) (plain[b + i] ^ previous[i]);
            }
            previous = encrypt(keys, block);
            System.arraycopy(previous, 0, cipher, b, 8);
        }
        WAFTokenReader reader = new WAFTokenReader(new ByteArrayInputStream(cipher), KEY, iv, 0, 12, 3);
        // Eleven data bytes come back. The final five bytes, the last of which is 5, are dropped
        // as padding.
        assertArrayEquals("chained!WAF".getBytes(), reader.readAllBytes());
    }
}

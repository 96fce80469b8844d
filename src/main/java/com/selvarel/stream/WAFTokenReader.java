/*
 * Decrypts an underlying stream in 8-byte blocks using a TEA-like inverse round. It serves the
 * plaintext through the same block cursor and lookahead scheme as a buffered filter stream. The
 * constructor folds the first two key words into one 64-bit value and derives four 32-bit subkeys;
 * variant picks one of two derivations. fillBuffer reads a full ciphertext block and undoes the
 * rounds with a round sum that counts down. In mode 3 it XORs the result with the previous
 * ciphertext block, starting from the IV. A one-byte read-ahead marks the last block, whose final
 * byte gives the number of padding bytes to drop.
 */
package com.selvarel.stream;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class WAFTokenReader extends FilterInputStream {
    /**
     * Only the value 3 turns on chaining; other values decrypt each block on its own.
     */
    public final int mode;
    public final byte[] block;
    public final byte[] chain;
    public final byte[] prevCipher;
    public final int keyA;
    public final int keyB;
    public final int keyC;
    public final int keyD;
    public final int rounds;
    /**
     * The product is about 40503, above Short.MAX_VALUE, so the cast wraps it to a negative short
     * (-25033). It is widened back to int wherever it is used.
     */
    public static final short mixConstant = (short) (Math.pow(2.0, 15.0) * (Math.sqrt(5.0) - 1.0));
    /**
     * Integer.MAX_VALUE means nothing has been read yet; a negative value means the underlying
     * stream has ended.
     */
    public int peekedByte;
    public int pos;
    public int len;

    public WAFTokenReader(InputStream in, int[] keyWords, byte[] iv, int variant, int rounds, int mode) {
        super(new BufferedInputStream(in, 4096));
        this.peekedByte = Integer.MAX_VALUE;
        this.block = new byte[8];
        this.chain = new byte[8];
        this.prevCipher = new byte[8];
        this.pos = 8;
        this.len = 8;
        // Clamps rounds into 5..16, for example 2 becomes 5 and 32 becomes 16.
        this.rounds = Math.min(Math.max(rounds, 5), 16);
        this.mode = mode;
        // In mode 3, iv must hold at least 8 bytes or arraycopy throws; in other modes iv is not
        // read.
        if (mode == 3) {
            System.arraycopy(iv, 0, this.chain, 0, 8);
        }
        // keyWords[0] forms the high half and keyWords[1] the low half; masking stops a negative
        // low word from sign-extending over the high half.
        long tempKey = ((long) keyWords[0] & 0xFFFFFFFFL) << 32 | (long) keyWords[1] & 0xFFFFFFFFL;
        if (variant == 0) {
            // With variant 0, keyB is the top 32 bits of the shifted key times the constant, and
            // keyD is the low word of the shifted key plus the constant.
            this.keyA = (int) tempKey;
            this.keyB = (int) ((tempKey >> 3) * mixConstant >> 32);
            this.keyC = (int) (tempKey >> 32);
            this.keyD = (int) (tempKey >> 3) + (int) mixConstant;
        } else {
            // Any other variant mixes it into the low word, multiplying for keyB and XORing for
            // keyC; the multiply wraps silently on overflow.
            this.keyA = (int) tempKey;
            this.keyB = (int) tempKey * variant;
            this.keyC = (int) tempKey ^ variant;
            this.keyD = (int) (tempKey >> 32);
        }
    }

    // Decrypts the next 8-byte block once the current one has been consumed.
    public void fillBuffer() throws IOException {
        if (this.peekedByte == Integer.MAX_VALUE) {
            this.peekedByte = this.in.read();
        }
        if (this.pos == 8) {
            this.block[0] = (byte) this.peekedByte;
            if (this.peekedByte < 0) {
                throw new IllegalStateException("unexpected block size");
            }
            // A single read may return fewer bytes than asked, so this loops until the block is
            // full or the input ends.
            int n = 1;
            do {
                int r;
                if ((r = this.in.read(this.block, n, 8 - n)) <= 0) break;
                n += r;
            } while (n < 8);
            // Input whose length is not a multiple of 8 ends here with an exception.
            if (n < 8) {
                throw new IllegalStateException("unexpected block size");
            }
            byte[] prevBlock = this.prevCipher;
            byte[] block = this.block;
            if (this.mode == 3) {
                // Saves the ciphertext before the in-place decrypt overwrites it, since it becomes
                // the next chain value.
                System.arraycopy(block, 0, prevBlock, 0, block.length);
            }
            // Big-endian packing; the masks cancel sign extension of each byte.
            int left = (block[0] << 24 & -16777216) + (block[1] << 16 & 16711680) + (block[2] << 8 & 65280) + (block[3] & 255);
            int right = (block[4] << 24 & -16777216) + (block[5] << 16 & 16711680) + (block[6] << 8 & 65280) + (block[7] & 255);
            // Inverse TEA-style rounds; the round sum counts down from rounds * constant.
            for (int t = 0; t < this.rounds; ++t) {
                // With 5 rounds, sum runs 5c, 4c, 3c, 2c, c for constant c; the int multiply may
                // wrap.
                int sum = (this.rounds - t) * mixConstant;
                // Because + binds tighter than ^, each line XORs three terms: (x<<4)+k, sum+x and
                // (x>>>5)+k'. Right is undone before left, the reverse of the forward order.
                right -= (left << 4) + this.keyC ^ sum + left ^ (left >>> 5) + this.keyD;
                left -= (right << 4) + this.keyA ^ sum + right ^ (right >>> 5) + this.keyB;
            }
            block[0] = (byte) (left >> 24);
            block[1] = (byte) (left >> 16);
            block[2] = (byte) (left >> 8);
            block[3] = (byte) left;
            block[4] = (byte) (right >> 24);
            block[5] = (byte) (right >> 16);
            block[6] = (byte) (right >> 8);
            block[7] = (byte) right;
            int i = 0;
            // Chained mode: XOR with the previous ciphertext block.
            if (this.mode == 3) {
                while (i < 8) {
                    block[i] = (byte) (block[i] ^ this.chain[i]);
                    ++i;
                }
                // Chain is updated only after the XOR, so this block used the previous ciphertext.
                System.arraycopy(prevBlock, 0, this.chain, 0, prevBlock.length);
            }
            // Read ahead one byte; at end of stream the last block's final byte holds the padding length.
            this.peekedByte = this.in.read();
            this.pos = 0;
            // For example, a last block whose final byte is 2 gives len 6, which hides 2 padding
            // bytes.
            this.len = (this.peekedByte < 0) ? (8 - (this.block[7] & 255)) : 8;
        }
    }

    @Override
    public int available() throws IOException {
        // May block on the underlying read; it reports only what is left in the current block.
        this.fillBuffer();
        return this.len - this.pos;
    }

    @Override
    public int read() throws IOException {
        this.fillBuffer();
        if (this.pos >= this.len) {
            return -1;
        }
        return this.block[this.pos++] & 255;
    }

    @Override
    public long skip(long numBytes) throws IOException {
        // Skips through read so every skipped block is still decrypted and the chain stays in
        // step.
        long count = 0L;
        while (count < numBytes) {
            int r = this.read();
            if (r == -1) {
                break;
            }
            count += 1L;
        }
        return count;
    }

    @Override
    public int read(byte[] output, int ofs, int len) throws IOException {
        int i = ofs;
        int end = ofs + len;
        while (i < end) {
            this.fillBuffer();
            if (this.pos >= this.len) {
                // Returns -1 only if nothing was copied; otherwise the count i - ofs.
                return i == ofs ? -1 : len - (end - i);
            }
            output[i] = this.block[this.pos++];
            ++i;
        }
        return len;
    }

    @Override
    public boolean markSupported() {
        // Chain and buffer state cannot be rewound, so mark and reset are not offered.
        return false;
    }
}

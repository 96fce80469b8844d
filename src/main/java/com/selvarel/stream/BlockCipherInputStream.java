/*
 * Decrypts an underlying stream in 8-byte blocks and serves the plaintext one block at a time.
 * Each block is packed big-endian into two ints and run through FeistelCipher.process with the
 * subkeys and S-boxes of a FeistelKey built from keyWords. The result is written back into the
 * same array. In mode 2 each block is also XORed with the previous ciphertext block, starting from
 * the IV. fillBuffer refills only when the current block is used up, and the read methods share
 * the bufPos/bufLen cursor. One byte is always read ahead, so the last block is recognised and its
 * final byte can trim the padding.
 */
package com.selvarel.stream;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import lombok.SneakyThrows;

public final class BlockCipherInputStream extends FilterInputStream {
    /**
     * Only the value 2 changes behaviour; any other value decrypts every block on its own.
     */
    public final int mode;
    /**
     * Holds ciphertext first and is then overwritten in place with the plaintext that the read
     * methods return.
     */
    public final byte[] inBlock;
    /**
     * The value to XOR into the next decrypted block: the IV at first, then the previous
     * ciphertext block.
     */
    public final byte[] chain;
    public final byte[] prevCipher;
    public final int rounds;
    public final FeistelKey key;
    public final int[] result;
    /**
     * Integer.MAX_VALUE means nothing has been read yet; a negative value means the underlying
     * stream has ended.
     */
    public int peekedByte;
    public int bufPos;
    public int bufLen;

    /**
     * In mode 2, iv must hold at least 8 bytes or arraycopy throws; in other modes iv is not read.
     */
    public BlockCipherInputStream(InputStream in, int[] keyWords, byte[] iv, int rounds, boolean unused, int mode) throws IOException {
        super(new BufferedInputStream(in, 4096));
        this.peekedByte = Integer.MAX_VALUE;
        // Clamps rounds into 3..16, so 1 becomes 3 and 20 becomes 16; the key is built after this
        // so both use the same count.
        this.rounds = Math.min(Math.max(rounds, 3), 16);
        this.inBlock = new byte[8];
        this.chain = new byte[8];
        this.prevCipher = new byte[8];
        this.result = new int[2];
        // Starting both at 8 makes the first read trigger a decrypt.
        this.bufPos = 8;
        this.bufLen = 8;
        this.mode = mode;
        if (mode == 2) {
            System.arraycopy(iv, 0, this.chain, 0, 8);
        }
        this.key = new FeistelKey(keyWords, this.rounds, true);
    }

    // Decrypts the next 8-byte block once the current one has been consumed.
    @SneakyThrows
    public void fillBuffer() {
        if (this.peekedByte == Integer.MAX_VALUE) {
            this.peekedByte = this.in.read();
        }
        // Refills only when all 8 bytes of the current block have been consumed; otherwise the
        // call does nothing.
        if (this.bufPos == 8) {
            this.inBlock[0] = (byte) this.peekedByte;
            if (this.peekedByte < 0) {
                throw new IllegalStateException("unexpected block size");
            }
            int n = 1;
            // A single read may return fewer bytes than asked, so this loops until the block is
            // full or the input ends.
            do {
                int r = this.in.read(this.inBlock, n, 8 - n);
                if (r <= 0) {
                    break;
                }
                n += r;
            } while (n < 8);
            // Input whose length is not a multiple of 8 ends here with an exception.
            if (n < 8) {
                throw new IllegalStateException("unexpected block size");
            }
            byte[] prevBlock = this.prevCipher;
            byte[] block = this.inBlock;
            if (this.mode == 2) {
                // The ciphertext must be saved before the in-place decrypt overwrites it, because
                // it becomes the next chain value.
                System.arraycopy(block, 0, prevBlock, 0, block.length);
            }
            // The masks cancel sign extension, so a byte 0xFF adds 255 rather than -1.
            int left = (block[0] << 24 & -16777216) + (block[1] << 16 & 16711680) + (block[2] << 8 & 65280) + (block[3] & 255);
            int right = (block[4] << 24 & -16777216) + (block[5] << 16 & 16711680) + (block[6] << 8 & 65280) + (block[7] & 255);
            FeistelCipher.process(left, right, false, this.rounds, this.key.subkeys, this.key.sboxes, this.result);
            int v0 = this.result[0];
            int v1 = this.result[1];
            block[0] = (byte) (v0 >> 24);
            block[1] = (byte) (v0 >> 16);
            block[2] = (byte) (v0 >> 8);
            block[3] = (byte) v0;
            block[4] = (byte) (v1 >> 24);
            block[5] = (byte) (v1 >> 16);
            block[6] = (byte) (v1 >> 8);
            block[7] = (byte) v1;
            int i = 0;
            // Chained mode: XOR with the previous ciphertext block.
            if (this.mode == 2) {
                while (i < 8) {
                    block[i] = (byte) (block[i] ^ this.chain[i]);
                    ++i;
                }
                // Chain is updated only after the XOR, so this block used the previous ciphertext.
                System.arraycopy(prevBlock, 0, this.chain, 0, prevBlock.length);
            }
            // Read ahead one byte; at end of stream the last block's final byte holds the padding length.
            this.peekedByte = this.in.read();
            this.bufPos = 0;
            // For example, a last block whose final byte is 3 gives bufLen 5, which hides the 3
            // padding bytes.
            this.bufLen = (this.peekedByte < 0) ? (8 - (this.inBlock[7] & 255)) : 8;
        }
    }

    @Override
    public int available() {
        // This may block on the underlying read; it counts only what is left in the current block.
        this.fillBuffer();
        return this.bufLen - this.bufPos;
    }

    @Override
    public int read() {
        this.fillBuffer();
        if (this.bufPos >= this.bufLen) {
            return -1;
        }
        return this.inBlock[this.bufPos++] & 255;
    }

    @Override
    public long skip(long numBytes) {
        // Skips by reading byte by byte, so skipped blocks are still decrypted and the chain stays
        // in step.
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
    public int read(byte[] output, int ofs, int len) {
        int i = ofs;
        int end = ofs + len;
        while (i < end) {
            this.fillBuffer();
            if (this.bufPos >= this.bufLen) {
                // The copied count equals i - ofs; for example, ofs 2, len 10, stopping at i 7
                // returns 5.
                return i == ofs ? -1 : len - (end - i);
            }
            output[i] = this.inBlock[this.bufPos++];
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

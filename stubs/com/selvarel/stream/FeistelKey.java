package com.selvarel.stream;

import java.io.IOException;

/**
 * Stand-in: the key schedule of BlockCipherInputStream's cipher. The files say only its shape (subkeys, and four
 * S-boxes of 256 words that CipherUtil.substitute reads); how subkeys and S-boxes are made from the key words is not
 * part of this source, so making a key reports that as an IOException, which the stream's constructor declares.
 */
public final class FeistelKey {
    public static FeistelKey shared;
    public final int[] subkeys;
    public final int[][] sboxes;

    public FeistelKey(int[] keyWords, int rounds, boolean decrypt) throws IOException {
        throw new IOException("the cipher's key schedule and S-boxes are not part of this source");
    }
}

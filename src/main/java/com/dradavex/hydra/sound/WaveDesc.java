/*
 * Parses a RIFF/WAVE byte buffer in place. parse checks the 12-byte header, then walks the chunk
 * list from offset 12 until both a "fmt " and a "data" chunk are found, reading the format fields
 * from the first and only recording the offset and length of the second instead of copying
 * samples. The little-endian helpers read straight from the array, and name appears only in error
 * messages, so it should be set before parse.
 */
package com.dradavex.hydra.sound;

import java.io.IOException;

/**
 * Header of a RIFF/WAVE file: the "fmt " fields and where the "data" chunk lies in the buffer.
 */
public final class WaveDesc {
	public String name;
	public int format;
	public int channels;
	public int sampleRate;
	public int bitsPerSample;
	public int dataOffset;
	public int dataLength;

	public void parse(byte[] wav) throws IOException {
		if(wav == null || wav.length < 12 || !isTag(wav, 0, "RIFF") || !isTag(wav, 8, "WAVE")) {
			throw new IOException("ERROR: Not a RIFF/WAVE file '" + name + "'");
		}

		boolean haveFmt = false;
		boolean haveData = false;
		int pos = 12;
		// Each chunk: 4-byte tag, 4-byte little-endian size, then the body padded to an even size
		while(pos + 8 <= wav.length && !(haveFmt && haveData)) {
			// Masked to an unsigned value so that a size with the top bit set stays a large
			// positive number instead of turning negative.
			long size = readInt(wav, pos + 4) & 0xffffffffL;
			int body = pos + 8;
			if(isTag(wav, pos, "fmt ")) {
				if(size < 16 || body + 16 > wav.length) {
					throw new IOException("ERROR: Truncated fmt chunk in '" + name + "'");
				}
				format = readShort(wav, body);
				channels = readShort(wav, body + 2);
				sampleRate = readInt(wav, body + 4);
				// Body offset 14; the four-byte byte rate and the two-byte block align at offsets
				// 8 to 13 are skipped.
				bitsPerSample = readShort(wav, body + 14);
				haveFmt = true;
			} else if(isTag(wav, pos, "data")) {
				dataOffset = body;
				// Clamp to what the buffer really holds
				dataLength = (int)Math.min(size, (long)(wav.length - body));
				haveData = true;
			}
			// Odd sizes carry one pad byte, e.g. a chunk at 12 with size 5 has its body at 20 and
			// the next tag at 20+5+1=26; the sum is kept in long so a huge size cannot overflow
			// int.
			long next = body + size + (size & 1);
			// A chunk claiming to run past the buffer ends the walk; the checks after the loop
			// then decide whether enough was found.
			if(next > wav.length) break;
			pos = (int)next;
		}

		if(!haveFmt) throw new IOException("ERROR: No fmt chunk in '" + name + "'");
		if(!haveData) throw new IOException("ERROR: No data chunk in '" + name + "'");
	}

	private static boolean isTag(byte[] b, int pos, String tag) {
		for(int i = 0; i < 4; ++i) {
			if(b[pos + i] != (byte)tag.charAt(i)) return false;
		}
		return true;
	}

	private static int readShort(byte[] b, int pos) {
		return (b[pos] & 0xff) | ((b[pos + 1] & 0xff) << 8);
	}

	private static int readInt(byte[] b, int pos) {
		return (b[pos] & 0xff) | ((b[pos + 1] & 0xff) << 8) | ((b[pos + 2] & 0xff) << 16) | ((b[pos + 3] & 0xff) << 24);
	}
}

// Stand-in for the APK-expansion zip library: indexes an uncompressed zip and hands out its
// stored entries as AssetFileDescriptors.
package com.android.vending.expansion.zipfile;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;

public class ZipResourceFile {
	private final static int LOCAL_SIG = 0x04034b50;
	private final static int CENTRAL_SIG = 0x02014b50;
	private final static int END_SIG = 0x06054b50;
	private final static int STORED = 0;

	public String mFileName;
	// Entry name -> {data offset, length}, stored entries only
	private final HashMap<String, long[]> mEntries = new HashMap<String, long[]>();

	public ZipResourceFile() {
	}

	/**
	 * Reads the central directory (it has the sizes even when a local header defers them to a
	 * data descriptor), then each stored entry's local header for the real data offset.
	 * The parent argument is unused.
	 */
	public void open(Object parent, String zipPath) throws IOException {
		mFileName = zipPath;
		mEntries.clear();
		RandomAccessFile file = new RandomAccessFile(zipPath, "r");
		try {
			long end = findEndRecord(file);
			file.seek(end + 10);
			int count = readShort(file);
			file.seek(end + 16);
			long pos = readInt(file) & 0xffffffffL;

			for(int i = 0; i < count; ++i) {
				file.seek(pos);
				if(readInt(file) != CENTRAL_SIG) throw new IOException("Bad central directory in '" + zipPath + "'");
				file.seek(pos + 10);
				int method = readShort(file);
				file.seek(pos + 20);
				long compressed = readInt(file) & 0xffffffffL;
				long size = readInt(file) & 0xffffffffL;
				int nameLength = readShort(file);
				int extraLength = readShort(file);
				int commentLength = readShort(file);
				file.seek(pos + 42);
				long local = readInt(file) & 0xffffffffL;
				byte[] name = new byte[nameLength];
				file.readFully(name);
				pos += 46 + nameLength + extraLength + commentLength;

				// Compressed entries are not indexed, so getAssetFileDescriptor gives null for
				// them. The real library does index them, but it also gives no descriptor for them
				// and serves them only through its input stream.
				if(method != STORED || compressed != size) continue;

				// The local header's own name and extra lengths can differ from the central ones
				file.seek(local);
				if(readInt(file) != LOCAL_SIG) throw new IOException("Bad local header in '" + zipPath + "'");
				file.seek(local + 26);
				long offset = local + 30 + readShort(file) + readShort(file);
				mEntries.put(new String(name, "UTF-8"), new long[] { offset, size });
			}
		} finally {
			file.close();
		}
	}

	public AssetFileDescriptor getAssetFileDescriptor(String entryPath) {
		long[] entry = mEntries.get(entryPath);
		if(entry == null) return null;
		try {
			ParcelFileDescriptor pfd = ParcelFileDescriptor.open(new File(mFileName), ParcelFileDescriptor.MODE_READ_ONLY);
			return new AssetFileDescriptor(pfd, entry[0], entry[1]);
		} catch(FileNotFoundException e) {
			return null;
		}
	}

	// The end record sits in the last 22 bytes plus up to 64K of archive comment
	private static long findEndRecord(RandomAccessFile file) throws IOException {
		long length = file.length();
		long stop = Math.max(0, length - 22 - 0xffff);
		for(long pos = length - 22; pos >= stop; --pos) {
			file.seek(pos);
			if(readInt(file) == END_SIG) return pos;
		}
		throw new IOException("Not a zip file");
	}

	private static int readShort(RandomAccessFile file) throws IOException {
		int b0 = file.read();
		int b1 = file.read();
		if((b0 | b1) < 0) throw new IOException("Unexpected end of zip");
		return b0 | (b1 << 8);
	}

	private static int readInt(RandomAccessFile file) throws IOException {
		return readShort(file) | (readShort(file) << 16);
	}
}

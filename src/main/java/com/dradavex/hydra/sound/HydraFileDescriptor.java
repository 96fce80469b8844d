/*
 * Wraps either a bare FileDescriptor or an AssetFileDescriptor; in the asset case fd is taken from
 * the asset descriptor, so both fields refer to the same open file.
 */
package com.dradavex.hydra.sound;

import android.content.res.AssetFileDescriptor;

import java.io.FileDescriptor;

/**
 * A plain file descriptor or an asset descriptor (a range inside a larger file). For a plain
 * file afd is null.
 */
public final class HydraFileDescriptor {
	public FileDescriptor fd;
	public AssetFileDescriptor afd;

	public HydraFileDescriptor(FileDescriptor fd) {
		this.fd = fd;
		this.afd = null;
	}

	public HydraFileDescriptor(AssetFileDescriptor afd) {
		this.afd = afd;
		this.fd = afd.getFileDescriptor();
	}
}

/*
 * Records audio through MyAudioRecorder against Robolectric's AudioRecord shadow and reads back
 * the WAV file it writes to the app's files directory under the recording's name. The wav helper
 * checks the 44-byte RIFF header and returns the bytes as little-endian. Tests then read the
 * format fields at their standard offsets: channels at 22, sample rate at 24, byte rate at 28,
 * block align at 32, bits at 34 and data length at 40.
 */
package com.dradavex.singingmonsters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class MyAudioRecorderTest {
	private MyActivity activity;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(MyActivity.class).setup().get();
	}

	@After
	public void clearSource() {
		// The audio source a test sets is static in the shadow, so it is cleared after each test
		// to keep it from feeding the next one.
		ShadowAudioRecord.clearSource();
	}

	private ByteBuffer wav(String name) throws Exception {
		byte[] bytes = Files.readAllBytes(new File(activity.getFilesDir(), name + ".wav").toPath());
		ByteBuffer b = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals("RIFF", new String(bytes, 0, 4, "US-ASCII"));
		// The RIFF size leaves out the 8 bytes of the tag and this size field; the data size below
		// leaves out the whole 44-byte header.
		assertEquals(bytes.length - 8, b.getInt(4));
		assertEquals("WAVEfmt ", new String(bytes, 8, 8, "US-ASCII"));
		assertEquals("data", new String(bytes, 36, 4, "US-ASCII"));
		assertEquals(bytes.length - 44, b.getInt(40));
		return b;
	}

	@Test(timeout = 20000)
	public void monoRecordingThatFillsItsBufferIsWritten() throws Exception {
		// The shadow's microphone fills the whole buffer at once
		MyAudioRecorder recorder = new MyAudioRecorder("mono", 8000, false);
		// The constructor starts the recording thread; joining it waits for that thread to finish
		// before the recording is stopped.
		recorder.mRecordingThread.join();
		recorder.stopRecording(false);
		assertNull(recorder.mRecorder);
		ByteBuffer b = wav("mono");
		assertEquals(1, b.getShort(22));
		assertEquals(8000, b.getInt(24));
		// Byte rate is 8000 samples × 1 channel × 2 bytes = 16000, and block align is 2, one
		// 16-bit sample.
		assertEquals(16000, b.getInt(28));
		assertEquals(2, b.getShort(32));
		assertEquals(16, b.getShort(34));
		// The data length is 8000 * 60 bytes, the whole buffer the shadow filled.
		assertEquals(8000 * 60, b.getInt(40));
	}

	@Test(timeout = 20000)
	public void stereoRecordingIsTrimmedAndWritten() throws Exception {
		// Whole frames, but for one read of half a frame once the trim is set
		final AtomicInteger trim = new AtomicInteger();
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				try {
					Thread.sleep(2);
				} catch (InterruptedException e) {
				}
				if (trim.compareAndSet(1, 2)) {
					return 2;
				}
				// Each read sleeps 2 ms and returns at most 400 bytes, or 100 stereo frames, so
				// the buffer fills over many reads.
				return Math.min(size, 400);
			}
		});
		MyAudioRecorder recorder = new MyAudioRecorder("stereo", 11025, true);
		while (recorder.mRecordIndex < 4000) Thread.sleep(2);
		recorder.startRecording(0.001f);
		int trimmedAt = recorder.mGarbageIndex;
		// 11 frames of 4 bytes past a whole number of frames: the kept data starts on a frame
		assertEquals(0, trimmedAt % 4);
		trim.set(1);
		while (recorder.mRecordIndex < trimmedAt + 4000) Thread.sleep(2);
		recorder.stopRecording(false);
		ByteBuffer b = wav("stereo");
		assertEquals(2, b.getShort(22));
		assertEquals(11025, b.getInt(24));
		// 11025 × 2 channels × 2 bytes gives 44100 bytes a second, with 4-byte frames.
		assertEquals(44100, b.getInt(28));
		assertEquals(4, b.getShort(32));
		// The lone 2-byte read shifts all later data by half a frame, yet the written data length
		// still covers only whole frames.
		assertEquals(0, b.getInt(40) % 4);

		// Discarding writes nothing
		new File(activity.getFilesDir(), "gone.wav").delete();
		MyAudioRecorder discarded = new MyAudioRecorder("gone", 8000, false);
		discarded.stopRecording(true);
		assertEquals(false, new File(activity.getFilesDir(), "gone.wav").exists());
	}
}

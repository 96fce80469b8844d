/*
 * Exercises the game's audio under Robolectric: music through the shadowed media player, and short
 * effects through a pool of clips, some read out of an expansion zip. Tests build their own wave
 * files with wave and, where needed, pack them with expansionZip. Progress of the audio threads is
 * watched by polling clip fields or the calls recorded by Engine while the main looper is idled,
 * so callbacks posted to it get run.
 */
package com.dradavex.hydra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dradavex.Engine;
import com.dradavex.hydra.sound.AudioClip;
import com.dradavex.hydra.sound.SoundMan;
import com.dradavex.singingmonsters.MyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SoundTest {
	private MyActivity activity;

	@Before
	public void start() {
		// Engine records its calls; clearing them keeps an earlier test's calls from satisfying
		// Engine.called or Engine.await here.
		Engine.calls.clear();
		activity = Robolectric.buildActivity(MyActivity.class).setup().get();
	}

	// A 16-bit PCM wave of the given length
	static byte[] wave(int rate, int channels, int frames) {
		// Two bytes per sample per channel: 22050 mono frames give 44100 data bytes, and a
		// 44144-byte array after the 44-byte header.
		int data = frames * channels * 2;
		ByteBuffer b = ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN);
		// The RIFF size counts everything after its own 8 bytes, hence 36 plus the data; the byte
		// rate is rate × channels × 2 and the block align is channels × 2, as 16-bit PCM requires.
		b.put("RIFF".getBytes()).putInt(36 + data).put("WAVEfmt ".getBytes()).putInt(16)
				.putShort((short) 1).putShort((short) channels).putInt(rate).putInt(rate * channels * 2)
				.putShort((short) (channels * 2)).putShort((short) 16).put("data".getBytes()).putInt(data);
		return b.array();
	}

	// An expansion zip holding the wave uncompressed, after a compressed entry
	private String expansionZip(String name, byte[] wave) throws Exception {
		File file = new File(activity.getFilesDir(), "main.obb");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			zip.putNextEntry(new ZipEntry("assets/readme.txt"));
			zip.write("packed".getBytes());
			ZipEntry entry = new ZipEntry("assets/" + name);
			// A stored entry must have its size and CRC set before putNextEntry, or
			// ZipOutputStream refuses it.
			entry.setMethod(ZipEntry.STORED);
			entry.setSize(wave.length);
			CRC32 crc = new CRC32();
			crc.update(wave);
			entry.setCrc(crc.getValue());
			zip.putNextEntry(entry);
			zip.write(wave);
		}
		return file.getAbsolutePath();
	}

	/**
	 * Has no limit of its own; the tests that call it rely on their 20-second timeout to end a
	 * wait that never succeeds.
	 */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		while (!condition.getAsBoolean()) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(2);
		}
	}

	@Test
	public void musicLoopsTheAskedTimesThenReportsItsEnd() throws Exception {
		// Every source is reported as 1000 ms long with no preparation delay, matching the
		// one-second wave written below.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		File song = new File(activity.getFilesDir(), "theme.wav");
		try (FileOutputStream out = new FileOutputStream(song)) {
			out.write(wave(22050, 1, 22050));
		}
		HydraGame game = HydraGame.GetInstance();
		game.playMusic(song.getAbsolutePath(), 2);
		assertTrue(game.isMusicPlaying());
		assertEquals(1.0f, game.getMusicDuration(), 0.001f);
		// With 2 asked, the end comes only after the third second: at 1000 and 2000 ms nothing is
		// reported, and at 3000 ms musicFinished arrives.
		for (int i = 0; i < 2; ++i) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
			assertFalse(Engine.called("musicFinished[]"));
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertTrue(Engine.await("musicFinished[]"));

		// The game sets up no effect pool, so the engine plays its effects itself
		assertEquals(SoundMan.INVALID_ID, game.loadSound("theme.wav"));
	}

	@Test(timeout = 20000)
	public void pooledEffectsPlayPanPitchAndStop() throws Exception {
		final List<Integer> finished = new CopyOnWriteArrayList<>();
		SoundMan sounds = new SoundMan(activity, 2, 2, 22050, true);
		sounds.setEventListener(new SoundMan.EventListener() {
			public void soundFinished(int id) { finished.add(id); }
			public void musicFinished() { }
		});
		sounds.addExternalAssetFile(expansionZip("beep.wav", wave(22050, 2, 2205)));

		// Sound ids start at 1; an asset not found in the zip gives INVALID_ID.
		int sound = sounds.loadSound("beep.wav");
		assertEquals(1, sound);
		assertEquals(SoundMan.INVALID_ID, sounds.loadSound("missing.wav"));
		int stream = sounds.playSound(sound, 0.5f, true, 2.0f);
		assertTrue(stream > 100);
		final AudioClip clip = sounds.getAudioClipBySoundID(sound);
		// The playback rate is the file's 22050 Hz times the pitch, so 2.0 gives 44100.
		await(() -> clip.mPlaybackRate == 44100);
		sounds.setSoundPan(stream, 0.2f);
		sounds.setSoundPitch(stream, 0.5f);
		// Pitch applies to the file's rate, not the current one: 0.5 gives 11025, not 22050.
		await(() -> clip.mPlaybackRate == 11025);
		assertEquals(0.5f, clip.mVolume, 0.001f);
		// A pan of 0.2 lowers only the left side, to 0.4, and leaves the right at full; the volume
		// is kept apart in mVolume.
		assertEquals(0.4f, clip.mLeft, 0.001f);
		assertEquals(1.0f, clip.mRight, 0.001f);
		assertTrue(finished.isEmpty());

		sounds.stopSound(stream);
		// The finish is reported with the stream id, not the sound id.
		await(() -> finished.contains(stream));
		// The loaded sound stays until it is unloaded
		assertNotNull(sounds.getAudioClipBySoundID(sound));
		sounds.unloadSound(sound, true);
		// Unloading returns the clip to the pool, where it shows as available.
		await(() -> clip.available);
		sounds.release();
	}

	@Test(timeout = 20000)
	public void gameEffectFromExpansionZipPlaysPannedAndReportsItsEnd() throws Exception {
		HydraConfig config = new HydraConfig();
		config.context = activity.getApplicationContext();
		config.activity = activity;
		config.surface = activity.mGLView;
		config.APP_TAG = "test";
		config.audioMaxSounds = 1;
		config.audioCachedSounds = 1;
		config.audioSampleRate = 22050;
		config.audioStereo = true;
		config.audioAssetLocation = expansionZip("pop.wav", wave(22050, 1, 4410));
		HydraGame game = new HydraGame(config);
		final AudioClip clip = (AudioClip) game.mSoundMan.mSounds.get(0);

		// Pausing first keeps the played stream from ending before its id and pan are read.
		game.pauseAllSounds();
		game.playSound("pop.wav", 0.8f, 0.25f, 1.5f);
		// A pitch of 1.5 on a 22050 Hz file gives 33075.
		await(() -> clip.mStreamID != 0 && clip.mLeft != 1.0f && clip.mPlaybackRate == 33075);
		assertEquals(0.25f, clip.mLeft, 0.001f);
		assertEquals(1.0f, clip.mRight, 0.001f);
		int stream = clip.mStreamID;
		game.resumeAllSounds();
		// The game passes the finish on to the engine as soundFinished with the stream id.
		await(() -> Engine.called("soundFinished[" + stream + "]"));
		await(() -> clip.available);
		game.quitSound();
	}
}

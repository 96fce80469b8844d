/*
 * Each clip thread loops in run: it sleeps on mCommands while idle, handles the queue head one
 * command at a time, and otherwise streams the playing wave to its AudioTrack in CHUNK-sized
 * writes. Other threads reach it only through addCommand, setDataSrc and the volatile fields.
 * Every stream end, whether natural, by STOP, by UNLOAD or by a PLAY that can't start, is reported
 * to SoundMan.onSoundCompletion with its id. Setting mRunning false lets the loop exit within
 * IDLE_WAIT_MS and then release the track and the wave reference.
 */
package com.dradavex.hydra.sound;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.util.LinkedList;

/**
 * One pool slot: a loaded WaveFile played through a streaming AudioTrack on the clip's own
 * thread. SoundMan drives it only through the command queue. The track and the playback
 * position belong to the clip thread alone.
 */
public final class AudioClip implements Runnable {
	/**
	 * Stream id 0 means no stream; handle drops commands carrying it unless they may name another
	 * stream.
	 */
	public final static int INVALID = 0;
	// Bytes written to the track between two command checks
	private final static int CHUNK = 4096;
	// An idle clip wakes this often to notice mRunning going false
	private final static int IDLE_WAIT_MS = 200;

	public enum CommandType { PLAY, STOP, PAUSE, VOLUME, PAN, LOOP, PITCH, UNLOAD, SUSPEND, RESUME }

	public static class Command {
		public CommandType mCommand;
		public int mID;
		// PLAY: loop, PAUSE: pause, LOOP: loop, UNLOAD: immediate
		public boolean mFlag;
		// PLAY, VOLUME: volume, PITCH: pitch, PAN: left gain
		public float mValue;
		// PAN: right gain
		public float mValue2;

		public Command(CommandType command, int id) {
			mCommand = command;
			mID = id;
		}

		public Command(CommandType command, int id, boolean flag) {
			this(command, id);
			mFlag = flag;
		}

		public Command(CommandType command, int id, float value) {
			this(command, id);
			mValue = value;
		}

		public Command(CommandType command, int id, float left, float right) {
			this(command, id);
			mValue = left;
			mValue2 = right;
		}

		public Command(CommandType command, int id, float volume, boolean loop) {
			this(command, id);
			mValue = volume;
			mFlag = loop;
		}
	}

	public final SoundMan mOwner;
	public final int mStreamType;
	public final String mAppTag;

	/**
	 * unload is the only code here that writes it, setting it true.
	 */
	public volatile boolean available = true;
	public volatile int mStreamID = INVALID;
	/**
	 * Guarded by its own monitor, which addCommand also notifies to wake an idle clip.
	 */
	public final LinkedList<Command> mCommands = new LinkedList<Command>();
	/**
	 * When set, every stream end also unloads the wave, freeing the slot.
	 */
	public volatile boolean mAutokill;
	public volatile boolean mRunning = true;

	// Loaded wave (null when free) and the settings of the current stream
	public volatile WaveFile mWave;
	public volatile float mVolume = 1.0f;
	public volatile float mLeft = 1.0f;
	public volatile float mRight = 1.0f;
	public volatile float mPitch = 1.0f;
	/**
	 * The wave's sample rate times the pitch, at least 1.
	 */
	public volatile int mPlaybackRate;
	public volatile boolean mLoop;
	public volatile boolean mPaused;
	// Set by SUSPEND (pauseAllSounds), kept apart from a stream's own pause
	public volatile boolean mSuspended;

	private AudioTrack mTrack;
	/**
	 * Format of mTrack, compared by prepareTrack to decide whether the track can be reused.
	 */
	private int mTrackRate, mTrackChannels, mTrackEncoding;
	private WaveFile mPlaying;
	/**
	 * Byte offsets into mPlaying.mData: the next byte to write, and the end of the last whole
	 * frame.
	 */
	private int mPos, mEnd;

	/**
	 * The sample rate is only nominal: each track is made later for its wave's own rate and
	 * format, so nothing here can fail.
	 */
	public AudioClip(SoundMan owner, int sampleRate, int streamType, String appTag) {
		mOwner = owner;
		mStreamType = streamType;
		mAppTag = appTag;
	}

	// Takes a reference on the wave. Only 8/16-bit PCM, mono or stereo, is playable.
	public boolean setDataSrc(WaveFile wave) {
		// Synchronized on this, as are unload and the cleanup in run, so the wave reference is
		// swapped as one step.
		synchronized(this) {
			// The previous wave is released even when the new one is then rejected, so a failed
			// call leaves the clip with no wave.
			if(mWave != null) {
				mWave.release();
				mWave = null;
			}
			if(wave == null || !isSupported(wave.mDesc)) return false;
			// Paired with the release in unload, in a later setDataSrc, or in run's cleanup.
			wave.addRef();
			mWave = wave;
		}
		return true;
	}

	public void addCommand(Command command) {
		synchronized(mCommands) {
			mCommands.add(command);
			// Wakes the clip thread if it is waiting in run.
			mCommands.notify();
		}
	}

	@Override
	public String toString() {
		WaveFile wave = mWave;
		String state = mStreamID == INVALID ? "stopped" : (mPaused || mSuspended ? "paused" : "playing");
		return (wave == null ? "<none>" : wave.mDesc.name) + " stream " + mStreamID + " " + state;
	}

	@Override
	public void run() {
		while(mRunning) {
			Command command;
			synchronized(mCommands) {
				// Waits only when nothing is queued and nothing is audible; a playing clip keeps
				// writing instead.
				if(mCommands.isEmpty() && !isAudible()) {
					try {
						// The wait is bounded, so mRunning is rechecked even without a notify.
						mCommands.wait(IDLE_WAIT_MS);
					} catch(InterruptedException e) {
						break;
					}
				}
				command = mCommands.peek();
			}

			// A queued command is handled before the next chunk, so at most one CHUNK write delays
			// it.
			if(command != null) {
				handle(command);
				// Dropped only now, so getAudioClipByStreamID finds a PLAY at every moment
				synchronized(mCommands) {
					mCommands.removeFirst();
				}
			} else if(isAudible()) {
				writeChunk();
			}
		}

		// Cleanup runs on the clip thread, which owns mTrack.
		if(mTrack != null) {
			mTrack.release();
			mTrack = null;
		}
		synchronized(this) {
			if(mWave != null) {
				mWave.release();
				mWave = null;
			}
		}
	}

	private static boolean isSupported(WaveDesc desc) {
		// Matches the 8/16-bit, mono-or-stereo rule, and also rejects a zero or negative sample
		// rate.
		return desc.format == 1 && (desc.bitsPerSample == 8 || desc.bitsPerSample == 16)
				&& (desc.channels == 1 || desc.channels == 2) && desc.sampleRate > 0;
	}

	private boolean isAudible() {
		// Audible means a stream is playing and neither its own pause nor SUSPEND is set.
		return mPlaying != null && !mPaused && !mSuspended;
	}

	private void handle(Command command) {
		CommandType type = command.mCommand;
		// Only these may name another stream; the rest must match the current one
		if(type != CommandType.PLAY && type != CommandType.UNLOAD && type != CommandType.SUSPEND && type != CommandType.RESUME) {
			// This drops stale commands for a stream that has since ended or been replaced.
			if(command.mID == INVALID || command.mID != mStreamID) return;
		}

		switch(type) {
		case PLAY:
			play(command.mID, command.mValue, command.mFlag);
			break;
		case STOP:
			finishStream(true);
			break;
		case PAUSE:
			mPaused = command.mFlag;
			updateTrackState();
			break;
		case VOLUME:
			mVolume = command.mValue;
			applyVolume();
			break;
		case PAN:
			mLeft = command.mValue;
			mRight = command.mValue2;
			applyVolume();
			break;
		case LOOP:
			mLoop = command.mFlag;
			break;
		case PITCH:
			mPitch = command.mValue;
			// A matching id means play succeeded, so mPlaying and mTrack are set. 22050 Hz at
			// pitch 0.5 gives 11025; the max keeps it at 1 for a pitch of 0 or below.
			mPlaybackRate = Math.max(1, (int)(mPlaying.mDesc.sampleRate * command.mValue));
			mTrack.setPlaybackRate(mPlaybackRate);
			break;
		case UNLOAD: {
			// A stream cut short by the unload still gets its completion
			int id = stopStream(true);
			// unload comes before the completion, so the slot is already available when SoundMan
			// hears of it.
			unload();
			if(id != INVALID) mOwner.onSoundCompletion(id);
			break;
		}
		case SUSPEND:
			// SUSPEND and RESUME change only mSuspended, so a stream paused by PAUSE stays paused
			// after RESUME.
			mSuspended = true;
			updateTrackState();
			break;
		case RESUME:
			mSuspended = false;
			updateTrackState();
			break;
		}
	}

	private void play(int id, float volume, boolean loop) {
		// A new stream replaces the one playing
		if(mStreamID != INVALID) finishStream(true);

		WaveFile wave = mWave;
		// Without a wave or a usable track the id is reported complete at once, so the caller
		// isn't left waiting.
		if(wave == null || !prepareTrack(wave.mDesc)) {
			Log.e(mAppTag, "ERROR: AudioClip: nothing playable for stream " + id);
			mOwner.onSoundCompletion(id);
			return;
		}

		WaveDesc desc = wave.mDesc;
		// Bytes per frame: 2 channels of 16 bits give 4.
		int frame = desc.channels * desc.bitsPerSample / 8;
		mPlaying = wave;
		mPos = desc.dataOffset;
		// Trims a partial trailing frame: with 4-byte frames and 1003 data bytes, mEnd is
		// dataOffset + 1000.
		mEnd = desc.dataOffset + desc.dataLength - desc.dataLength % frame;
		mStreamID = id;
		mVolume = volume;
		// Pan, pitch and pause reset with each new stream.
		mLeft = 1.0f;
		mRight = 1.0f;
		mPitch = 1.0f;
		mLoop = loop;
		mPaused = false;
		mPlaybackRate = desc.sampleRate;
		// prepareTrack may reuse a track whose rate a PITCH changed, so the rate goes back to the
		// wave's.
		mTrack.setPlaybackRate(mPlaybackRate);
		applyVolume();
		// Starts the track unless the clip is suspended; the data follows from writeChunk.
		updateTrackState();
	}

	// Writes the next chunk, rewinding or ending the stream at the end of the data
	private void writeChunk() {
		if(mPos >= mEnd) {
			// Loops only when there is data to replay, so an empty wave with mLoop set ends
			// instead of spinning.
			if(mLoop && mEnd > mPlaying.mDesc.dataOffset) {
				mPos = mPlaying.mDesc.dataOffset;
			} else {
				// A natural end lets the track play out what was already written (now is false).
				finishStream(false);
				return;
			}
		}

		// In MODE_STREAM, write blocks until the track takes the bytes, which paces this loop to
		// playback speed.
		int written = mTrack.write(mPlaying.mData, mPos, Math.min(CHUNK, mEnd - mPos));
		// Negative values are AudioTrack error codes; the stream is ended at once and reported.
		if(written < 0) {
			Log.e(mAppTag, "ERROR: AudioClip: write failed (" + written + ") for stream " + mStreamID);
			finishStream(true);
			return;
		}
		// written may be less than asked for; the rest goes out on the next round.
		mPos += written;
	}

	// Stops the track (now, or after the queued data) and returns the stream id that ended
	private int stopStream(boolean now) {
		int id = mStreamID;
		if(mTrack != null && mPlaying != null) {
			// pause then flush discards the data still queued; stop alone lets it drain.
			if(now) {
				mTrack.pause();
				mTrack.flush();
			}
			mTrack.stop();
		}
		mPlaying = null;
		mPaused = false;
		mStreamID = INVALID;
		return id;
	}

	// End of a stream, natural or by STOP: reported to SoundMan once
	private void finishStream(boolean now) {
		int id = stopStream(now);
		// With mAutokill set, the wave is freed before SoundMan hears of the end.
		if(mAutokill) unload();
		if(id != INVALID) mOwner.onSoundCompletion(id);
	}

	private void unload() {
		synchronized(this) {
			if(mWave != null) {
				mWave.release();
				mWave = null;
			}
		}
		// Set outside the lock; available is volatile, so other threads see it.
		available = true;
	}

	// Reuses the track when the format matches, else makes a new one
	private boolean prepareTrack(WaveDesc desc) {
		int channels = desc.channels == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
		int encoding = desc.bitsPerSample == 8 ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT;
		// For a matching format the old track is paused and flushed, so no tail of the previous
		// sound plays.
		if(mTrack != null && mTrackRate == desc.sampleRate && mTrackChannels == channels && mTrackEncoding == encoding) {
			mTrack.pause();
			mTrack.flush();
			return true;
		}

		if(mTrack != null) {
			mTrack.release();
			mTrack = null;
		}

		try {
			// The buffer is never smaller than 8192 bytes (CHUNK * 2), and the max also overrides
			// a negative error code from getMinBufferSize.
			int size = Math.max(AudioTrack.getMinBufferSize(desc.sampleRate, channels, encoding), CHUNK * 2);
			// setLegacyStreamType carries the old stream type, such as AudioManager.STREAM_MUSIC,
			// into attributes.
			AudioAttributes attributes = new AudioAttributes.Builder().setLegacyStreamType(mStreamType).build();
			AudioFormat format = new AudioFormat.Builder().setSampleRate(desc.sampleRate).setChannelMask(channels).setEncoding(encoding).build();
			AudioTrack track = new AudioTrack(attributes, format, size, AudioTrack.MODE_STREAM, AudioManager.AUDIO_SESSION_ID_GENERATE);
			// A track can be built and still not be initialized; it is released and the play
			// reported as failed.
			if(track.getState() != AudioTrack.STATE_INITIALIZED) {
				track.release();
				Log.e(mAppTag, "ERROR: AudioClip: unable to initialize audio track for '" + desc.name + "'");
				return false;
			}
			mTrack = track;
			mTrackRate = desc.sampleRate;
			mTrackChannels = channels;
			mTrackEncoding = encoding;
			return true;
		} catch(IllegalArgumentException e) {
			Log.e(mAppTag, "ERROR: AudioClip: unable to create audio track for '" + desc.name + "'", e);
			return false;
		}
	}

	@SuppressWarnings("deprecation")
	private void applyVolume() {
		if(mTrack == null) return;
		// Each side is the master volume times its pan gain, clamped to 0..1: volume 0.8 with pan
		// 0.5/1.0 gives 0.4 left and 0.8 right.
		mTrack.setStereoVolume(clamp(mVolume * mLeft), clamp(mVolume * mRight));
	}

	private static float clamp(float gain) {
		return gain < 0.0f ? 0.0f : (gain > 1.0f ? 1.0f : gain);
	}

	// Plays or pauses the track to match the pause flags
	private void updateTrackState() {
		// Does nothing without a stream, so a SUSPEND before any PLAY only sets the flag.
		if(mTrack == null || mPlaying == null) return;
		try {
			if(mPaused || mSuspended) {
				mTrack.pause();
			} else {
				mTrack.play();
			}
		} catch(IllegalStateException e) {
			Log.e(mAppTag, "ERROR: AudioClip: unable to change state of stream " + mStreamID, e);
		}
	}
}

/*
 * Plays short sounds through a pool of AudioClip players and music through a single MediaPlayer.
 * The constructor builds the pool and starts each clip on its own thread. After that, callers
 * never drive a clip directly: they queue Commands on it, keyed by a sound id (clip index + 1) or
 * by a stream id from a counter. Decoded wave data sits in a fixed-size cache that evicts the
 * unreferenced entry with the smallest mID. Asset paths are looked up first in added zip files,
 * newest first, then in the app's own assets. Completion callbacks reach the EventListener under
 * mListenerLock.
 */
package com.dradavex.hydra.sound;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.android.vending.expansion.zipfile.ZipResourceFile;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.ListIterator;

/**
 * Registers itself as the music player's completion listener so onCompletion can count down music
 * loops.
 */
public final class SoundMan implements MediaPlayer.OnCompletionListener {
	/**
	 * Returned on failure; no valid id can equal it, because sound ids start at 1 (index + 1) and
	 * stream ids start at 101.
	 */
	public final static int INVALID_ID = 0;
	
	/**
	 * Both callbacks run while mListenerLock is held, so a listener must not call setEventListener
	 * from another thread and wait on it.
	 */
	public interface EventListener {
		public void soundFinished(int soundID);
		public void musicFinished();
	}
	
	public MediaPlayer mMusicPlayer;
	public float mMusicVolume;
	/**
	 * Extra plays left after the current one; a negative value makes the MediaPlayer loop by
	 * itself, and 0 means the next completion reports musicFinished.
	 */
	public int mMusicLoopCount;
	
	public final String mAppTag;
	public final Context mContext;
	public final ArrayList<ZipResourceFile> mResourceFiles; 
	public final ArrayList<AudioClip> mSounds;
	public final WaveFile[] mCache;
	/**
	 * Pre-incremented before each use, so the first stream id is 101; at Integer.MAX_VALUE it
	 * resets to 100, keeping ids above INVALID_ID and free of int overflow.
	 */
	public int mStreamIDGenerator = 100;
	
	public EventListener mListener;
	/**
	 * Guards mListener so that swapping the listener and invoking it never interleave.
	 */
	public final Object mListenerLock;

	public SoundMan(Context context, int maxSimultaneousSounds, int maxCachedSounds, int sampleRate, boolean useMusicStream) {
		mContext = context;
		// Needs a string resource named "logtag" in the app package; if it is absent,
		// getIdentifier yields 0 and getString throws.
		mAppTag = context.getResources().getString(context.getResources().getIdentifier("logtag", "string", context.getPackageName()));
		Log.d(mAppTag, "Your logtag is '" + mAppTag + "'");
		mMusicVolume = 1.0f;
		
		// The cache is never smaller than the pool; for example, 4 simultaneous sounds with 2
		// cached gives a cache of 4 slots.
		if(maxCachedSounds <= maxSimultaneousSounds) {
			maxCachedSounds = maxSimultaneousSounds;
		}
		
		Log.d(mAppTag, "Creating audio cache of " + maxCachedSounds + " files");
		mCache = new WaveFile[maxCachedSounds];
		Log.d(mAppTag, "Creating audio pool capable of " + maxSimultaneousSounds + " simultaneous sounds");
		mSounds = new ArrayList<AudioClip>(maxSimultaneousSounds);
		
		for(int i = 0; i < maxSimultaneousSounds; ++i) {
			try {
				// Clips use the music stream or the ring stream as asked, and each one runs on its
				// own thread from creation.
				AudioClip clip = new AudioClip(this, sampleRate, useMusicStream ? AudioManager.STREAM_MUSIC : AudioManager.STREAM_RING, mAppTag);
				mSounds.add(clip);
				(new Thread(clip)).start();
			} catch(IllegalStateException e) {
				Log.e(mAppTag, "ERROR: Unable to create audio clip " + (i+1), e);
				// Stops at the first failure, so the pool can be smaller than requested; all later
				// code uses mSounds.size(), not the parameter.
				break;
			}
		}
		
		Log.d(mAppTag, "Created audio pool capable of " + mSounds.size() + " concurrent sounds");
		
		mResourceFiles = new ArrayList<ZipResourceFile>();
		mListenerLock = new Object();
	}

	/**
	 * Turns a sound id into a clip index, e.g. id 3 gives index 2; returns null for ids out of
	 * range or for a clip still marked available, i.e. not loaded.
	 */
	public final AudioClip getAudioClipBySoundID(int id) {
		id--;
		if(id >= 0 && id < mSounds.size() && !mSounds.get(id).available) {
			return mSounds.get(id);
		}
		return null;
	}
	
	/**
	 * Matches either the clip's current stream id or a queued PLAY command for that id. This lets
	 * control calls made right after playSound find the clip before its thread has processed PLAY.
	 * The command list is locked while it is scanned.
	 */
	public final AudioClip getAudioClipByStreamID(int id) {
		for(int i = 0; i < mSounds.size(); ++i) {
			AudioClip clip = mSounds.get(i);
			if(clip.mStreamID == id) return clip;
			// Search pending commands
			synchronized(clip.mCommands) {
				for(ListIterator<AudioClip.Command> it = clip.mCommands.listIterator(); it.hasNext();) {
					AudioClip.Command command = it.next();
					if(command.mCommand == AudioClip.CommandType.PLAY && command.mID == id) {
						return mSounds.get(i);
					}
				}
			}
		}
		return null;
	}
	
	public AssetFileDescriptor getAssetFileDescriptor(String path) throws IOException {
		// From the last stored to the first, find a zipresourcefile that has the descriptor
		for(int i = mResourceFiles.size(); i-- > 0;) {
			AssetFileDescriptor fd = mResourceFiles.get(i).getAssetFileDescriptor("assets/" + path);
			if(fd != null) return fd;
		}
		
		// Otherwise ask the context
		return mContext.getAssets().openFd(path);
	}
	
	public FileDescriptor getFileDescriptor(String path) throws IOException {
		return new FileInputStream(path).getFD();
	}
	
	public HydraFileDescriptor getHydraFileDescriptor(String path) throws IOException {
		if(path.startsWith("/")) {
			// Absolute paths are opened as whole plain files, held by a descriptor that can be
			// closed; anything else is looked up as an asset
			return new HydraFileDescriptor(new AssetFileDescriptor(ParcelFileDescriptor.open(new File(path),
					ParcelFileDescriptor.MODE_READ_ONLY), 0, AssetFileDescriptor.UNKNOWN_LENGTH));
		}

		return new HydraFileDescriptor(getAssetFileDescriptor(path));
	}
	
	/**
	 * Linear scan by file name that skips empty slots; null means a cache miss.
	 */
	public final WaveFile getCachedWaveData(String path) {
		for(int i = 0; i < mCache.length; ++i) {
			if(mCache[i] != null && mCache[i].mDesc.name.equals(path)) {
				return mCache[i];
			}
		}
		
		return null;
	}
	
	/**
	 * Uses the first empty slot if there is one; otherwise it evicts the unreferenced entry with
	 * the smallest mID. Example: slots with mID 5 (ref 0), 3 (ref 1) and 7 (ref 0) give target
	 * slot 0. Slot 1 is skipped as referenced, and 7 is not smaller than 5.
	 */
	public final void addCachedWaveData(WaveFile waveData) {
		int smallestID = Integer.MAX_VALUE;
		int target = -1;
		int i;
		
		for(i = 0; i < mCache.length; ++i) {
			WaveFile cacheElement = mCache[i];
			if(cacheElement == null) {
				mCache[i] = waveData;
				return;
			}
			if(cacheElement.mID < smallestID) {
				// Reads the reference count while holding the entry's monitor, the same object
				// other users synchronize on.
				synchronized(cacheElement) {
					if(cacheElement.getRef() <= 0) {
						target = i;
						smallestID = mCache[i].mID;
					}
				}
			}
		}
		
		if(target != -1) {
			Log.d(mAppTag, "Ejecting audio file '" + mCache[target].mDesc.name + "' from cache");
			mCache[target] = waveData;
		} else {
			// Everything in the cache is referenced, so the wavedata is not cached; log the cache contents
			Log.e(mAppTag, "ERROR: Couldn't find free cache space that was unreferenced");
			String contents = "";
			
			for(i = 0; i < mCache.length; ++i) {
				if(mCache[i] == null) continue;
				contents += "\tName: " + mCache[i].mDesc.name + " ID: " + mCache[i].mID + " Ref: " + mCache[i].getRef() + "\n";
			}
			
			Log.d(mAppTag, "Cache Contents:\n" + contents);
		}
	}
	
	/**
	 * Reads a whole asset into memory and parses its wave header into a WaveDesc. Absolute paths
	 * are not handled here, only assets. Both streams are closed on success and before an
	 * IOException is rethrown.
	 */
	public final WaveFile getWaveFileData(String path) throws IOException {
		FileInputStream input = null;
		AssetFileDescriptor fd = null;
		
		try {
			fd = getAssetFileDescriptor(path);
			if(fd == null) throw new IOException("ERROR: Unable to get asset file descriptor");
			input = fd.createInputStream();
			
			// Read the file into a buffer
			int len = (int)fd.getLength();
			// Compressed or unsized entries report UNKNOWN_LENGTH; without a size the buffer can't
			// be allocated, so this is an error.
			if(len == AssetFileDescriptor.UNKNOWN_LENGTH) {
				throw new IOException("ERROR: Unable to determine length of file '" + path + "'");
			}
			
			byte[] buf = new byte[len];
			
			int pos = 0;
			int read = 0;
			// read may return fewer bytes than asked, so the offset advances; e.g. len 1000 with a
			// first read of 600 leaves pos 600 and len 400 for the next call.
			while(len > 0) {
				read = input.read(buf, pos, len);
				if(read == -1) throw new IOException("ERROR: Unexpected eof while reading file '" + path + "'");
				pos += read;
				len -= read;
			}
	        
			// Parse it and create the sample
			WaveDesc desc = new WaveDesc();
			desc.name = path;
			desc.parse(buf);
	
			input.close();
			fd.close();
			return new WaveFile(desc, buf);
		} catch (IOException e) {
			if(input != null) input.close();
			if(fd != null) fd.close();
			throw e;
		}
	}
	
	/**
	 * Removing first keeps one entry per path and moves a re-added zip to the end, giving it top
	 * priority in getAssetFileDescriptor. An open failure is only logged.
	 */
	public void addExternalAssetFile(String apkPath) {
		if(apkPath == null || apkPath.length() == 0) return;
		// Remove existing apk, if any
		removeExternalAssetFile(apkPath);

		// Add new apk
		try {
			ZipResourceFile file = new ZipResourceFile();
			file.open(null, apkPath);
			mResourceFiles.add(file);
			Log.d(mAppTag, "Adding '" + apkPath + "' as external asset file");
		} catch (IOException e) {
			Log.e(mAppTag, "ERROR: Unable to open external asset file '" + apkPath + "' as a ZipResourceFile");
			e.printStackTrace();
		}
	}
	
	/**
	 * Preloads wave data into the cache without claiming a clip; does nothing if the path is
	 * already cached.
	 */
	public void cacheSoundData(String path) {
		if(getCachedWaveData(path) != null) return;
		try {
			WaveFile waveData = getWaveFileData(path);
			addCachedWaveData(waveData);				
		} catch(IOException e) {
			Log.e(mAppTag, "ERROR: Unable to cache sound file '" + path + "'", e);
		}
	}
	
	public boolean isMusicPlaying() {
		if(mMusicPlayer == null) return false;
		boolean playing = false;
		try {
			playing = mMusicPlayer.isPlaying();			
		} catch(IllegalStateException e) {
			Log.e(mAppTag, "ERROR: Unable to check music status", e);
		}
		return playing;
	}
	
	/**
	 * Converts milliseconds to seconds, e.g. 2500 becomes 2.5.
	 */
	public float getMusicCurrentTime() {
		if(mMusicPlayer == null) return 0;
		return mMusicPlayer.getCurrentPosition() / 1000.0f;
	}
	
	public float getMusicDuration() {
		if(mMusicPlayer == null) return 0;
		// MediaPlayer reports -1 when no duration is known, so every non-positive value becomes 0.
		float dur = mMusicPlayer.getDuration();
		if(dur > 0) {
			return dur / 1000.0f;
		}
		else
			return 0;
	}
	
	/**
	 * Any current music is released first. On any failure the new player is released too, so
	 * mMusicPlayer is null afterwards. The loop count works like this: negative loops forever, and
	 * n ≥ 0 plays n + 1 times through onCompletion.
	 */
	public void playMusic(String path, int loopCount) {
		final String tag = mAppTag;
		AssetFileDescriptor assetFD = null;
		try {
			stopMusic();
			HydraFileDescriptor fd = getHydraFileDescriptor(path);
			if(fd == null) {
				throw new IOException(String.format("ERROR: Unable to get hydra file descriptor for file '%s'", path));
			}

			FileDescriptor rawFD = fd.fd;
			assetFD = fd.afd;
			
			mMusicLoopCount = loopCount;
			mMusicPlayer = new MediaPlayer();
			long length = assetFD == null ? AssetFileDescriptor.UNKNOWN_LENGTH : assetFD.getLength();
			// An asset descriptor with a known length may point into a larger file, so its start
			// offset and length must be passed. A plain file uses the whole descriptor.
			if(length == AssetFileDescriptor.UNKNOWN_LENGTH) {
				mMusicPlayer.setDataSource(assetFD != null ? assetFD.getFileDescriptor() : rawFD);
			} else {
				mMusicPlayer.setDataSource(
						assetFD != null ? assetFD.getFileDescriptor() : rawFD,
						assetFD == null ? AssetFileDescriptor.UNKNOWN_LENGTH : assetFD.getStartOffset(),
						assetFD != null ? assetFD.getLength() : AssetFileDescriptor.UNKNOWN_LENGTH);
			}
			
			mMusicPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// Only negative counts use built-in looping; positive counts need the completion
			// callback, which would never fire while looping is on.
			mMusicPlayer.setLooping(loopCount < 0);
			mMusicPlayer.setOnCompletionListener(this);
			// Applies the stored volume, so a setMusicVolume call made before playMusic still
			// takes effect.
			mMusicPlayer.setVolume(mMusicVolume, mMusicVolume);
			mMusicPlayer.prepare();
			mMusicPlayer.start();
		} catch (IllegalStateException e) {
			Log.e(tag, "ERROR: Unable to play music file: '" + path + "'", e);
			stopMusic();
		} catch (IOException e) {
			Log.e(tag, "ERROR: Unable to play music file: '" + path + "'", e);
			stopMusic();
		} finally {
			// Closed only after prepare, once the player has taken the data source, or once it failed.
			try {
				if(assetFD != null) assetFD.close();
			} catch (IOException e) {
				Log.e(tag, "ERROR: Unable to close music file: '" + path + "'", e);
			}
		}
	}
	
	public void pauseMusic() {
		if(mMusicPlayer == null) return;
		try {
			mMusicPlayer.pause();
		} catch(IllegalStateException e) {
			Log.e(mAppTag, "ERROR: Unable to pause music", e);
		}
	}
	
	public void resumeMusic() {
		if(mMusicPlayer == null) return;
		try {
			mMusicPlayer.start();
		} catch(IllegalStateException e) {
			Log.e(mAppTag, "ERROR: Unable to resume music", e);
		}
	}
	
	/**
	 * Once it is nulled, the other music methods return early without doing anything until
	 * playMusic runs again.
	 */
	public void stopMusic() {
		if(mMusicPlayer == null) return;
		
		mMusicPlayer.release();
		mMusicPlayer = null;
	}
	
	/**
	 * The value is kept even when no player exists, so the next playMusic uses it.
	 */
	public void setMusicVolume(float value) {
		mMusicVolume = value; 
		if(mMusicPlayer != null) {
			try {
				mMusicPlayer.setVolume(value, value);
			} catch(IllegalStateException e) {
				Log.e(mAppTag, "ERROR: Unable to set music volume", e);
			}
		}
	}
	
	public float getMusicVolume() {
		return mMusicVolume;
	}
	
	public void setMusicCurrentTime(float value) {
		if(mMusicPlayer == null) return;

		// Truncates seconds to whole milliseconds, e.g. 1.2345 becomes 1234.
		int ms = (int)(value * 1000.0f);
		try {
			mMusicPlayer.seekTo(ms);
		} catch(IllegalStateException e) {
			Log.e(mAppTag, "ERROR: Unable to set music current time", e);
		}
	}
	
	/**
	 * Compares the exact path string and removes only the first match; addExternalAssetFile keeps
	 * at most one entry per path.
	 */
	public void removeExternalAssetFile(String apkPath) {
		if(apkPath == null || apkPath.length() == 0) return;
		for(int i = 0; i < mResourceFiles.size(); ++i) {
			if(mResourceFiles.get(i).mFileName.equals(apkPath)) {
				mResourceFiles.remove(i);
				Log.d(mAppTag, "Removing '" + apkPath + "' as an existing external asset file");
				return;
			}
		}		
	}
	
	/**
	 * The listener is cleared first so no callbacks arrive during shutdown; then each clip's
	 * mRunning flag is cleared.
	 */
	public void release() {
		setEventListener(null);
		stopMusic();
		for(int i = 0; i < mSounds.size(); ++i) {
			mSounds.get(i).mRunning = false;
		}
	}
	
	/**
	 * Returns the previous listener; the swap happens under the lock, so a callback sees either
	 * the old listener or the new one.
	 */
	public EventListener setEventListener(EventListener listener) {
		EventListener old = null;
		synchronized(mListenerLock) {
			old = mListener;
			mListener = listener;
		}
		return old;
	}

	public void setRequestFocus(boolean value) {
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Used for music loop counting
		if(mMusicPlayer == mp) {
			// Example: a loop count of 2 restarts twice, at 1 and then 0, and the completion after
			// that reports musicFinished, 3 plays in all.
			if(mMusicLoopCount > 0) {
				mMusicLoopCount--;
				try {
					mMusicPlayer.start();
				} catch(IllegalStateException e) {
					Log.e(mAppTag, "ERROR: Unable to loop music", e);
				}
			} else if(mMusicLoopCount == 0){
				synchronized(mListenerLock) {
					if(mListener != null) {
						mListener.musicFinished();
					}
				}
			}
		}
	}

	/**
	 * Forwards a finished sound id to the listener, under the same lock as the music callback.
	 */
	public void onSoundCompletion(int id) {
		synchronized(mListenerLock) {
			if(mListener != null) {
				mListener.soundFinished(id);
			}
		}
	}
	
	/**
	 * Claims the first available clip and keeps it loaded (mAutokill false) until unloadSound. It
	 * returns INVALID_ID when every clip is taken, the format is unsupported, or the file can't be
	 * read.
	 */
	public int loadSound(String path) {
		Log.d(mAppTag, "Attempting to load sound file: '" + path + "'");

		int target = -1;
		for(int i = 0; i < mSounds.size(); ++i) {
			AudioClip clip = mSounds.get(i);
			if(clip.available) {
				target = i;
				break;
			}
		}
		
		if(target == -1) {
			Log.e(mAppTag, "ERROR: Unable to load sound '" + path + "', too many sounds loaded");
			printLoadedSounds();
			return INVALID_ID;
		}
		
		try {
			WaveFile waveData = getCachedWaveData(path);
			if(waveData == null) {
				waveData = getWaveFileData(path);
				addCachedWaveData(waveData);				
			} else {
				// Keep the waveData, but make unique 
				waveData.mID = WaveFile.mNextID++;
			}
			AudioClip clip =  mSounds.get(target);
			if(!clip.setDataSrc(waveData)) {
				Log.e(mAppTag, "ERROR: Unable to load sound '" + path + "', unsupported format");
				return INVALID_ID;
			}
			clip.mAutokill = false;
			clip.available = false;
			// Clip index 0 becomes sound id 1, which is what getAudioClipBySoundID expects.
			return target + 1;
		} catch(IOException e) {
			Log.e(mAppTag, "ERROR: Unable to load sound file: '" + path + "'", e);
		}

		return INVALID_ID;
	}
		
	public void unloadSound(int id, boolean immediate) {
		Log.d(mAppTag, "Attempting to unload sound with id '" + id + "'");

		AudioClip sound = getAudioClipBySoundID(id);
		if(sound == null) {
			Log.e(mAppTag, "ERROR: unloadSound: Invalid id '" + id + "'");
			return;
		}
		
		// The unload is queued rather than done here; the immediate flag is passed through to the
		// clip's thread.
		sound.addCommand(new AudioClip.Command(AudioClip.CommandType.UNLOAD, id, immediate));
	}

	/**
	 * Returns a new stream id for later stop, pause, volume, pan, loop and pitch calls. PITCH is
	 * queued after PLAY so it applies to the stream that PLAY starts.
	 */
	public int playSound(int id, float vol, boolean loop, float pitch) {
		AudioClip sound = getAudioClipBySoundID(id);
		if(sound == null) {
			Log.e(mAppTag, "ERROR: playSound: Invalid id '" + id + "'");
			return INVALID_ID;
		}
		
		if(mStreamIDGenerator == Integer.MAX_VALUE) {
			mStreamIDGenerator = 100;
		}

		id = ++mStreamIDGenerator;
		sound.addCommand(new AudioClip.Command(AudioClip.CommandType.PLAY, id, vol, loop));
		sound.addCommand(new AudioClip.Command(AudioClip.CommandType.PITCH, id, pitch));
		return id;
	}

	public void stopSound(int id) {
		AudioClip sound = getAudioClipByStreamID(id);
		if(sound == null) {
			Log.e(mAppTag, "ERROR: stopSound: Can't find stream id '" + id + "'");
			return;
		}
		
		sound.addCommand(new AudioClip.Command(AudioClip.CommandType.STOP, id));
	}

	public void pauseSound(int id, boolean pause) {
		AudioClip sound = getAudioClipByStreamID(id);
		if(sound == null) {
			Log.e(mAppTag, "ERROR: pauseSound: Can't find stream id '" + id + "'");
			return;
		}

		sound.addCommand(new AudioClip.Command(AudioClip.CommandType.PAUSE, id, pause));
	}

	public void setSoundVolume(int id, float value) {
		AudioClip sound = getAudioClipByStreamID(id);
		if(sound == null) {
			Log.e(mAppTag, "ERROR: setSoundVolume: Can't find stream id '" + id + "'");
			return;
		}
		sound.addCommand(new AudioClip.Command(AudioClip.CommandType.VOLUME, id, value));
	}

	/**
	 * Pan runs from -1 (left) to 1 (right) and lowers only the opposite channel. For example, 0.2
	 * gives left 0.4 and right 1, and -0.2 gives left 1 and right 0.4. The attenuated channel
	 * reaches 0 at ±1/3.
	 */
	public void setSoundPan(int id, float value) {
		// Attenuate one channel linearly in proportion to the pan value
		float volLeft, volRight;
		if (value<=0) {
			volLeft = 1;
		} else {
			volLeft = (1-3*value);
		}
		if (value>=0) {
			volRight = 1;
		} else {
			volRight = (1+3*value);
		}

		AudioClip sound = getAudioClipByStreamID(id);
		if(sound == null) {
			Log.e(mAppTag, "ERROR: setSoundPan: Can't find stream id '" + id + "'");
			return;
		}
		
		sound.addCommand(new AudioClip.Command(AudioClip.CommandType.PAN, id, volLeft, volRight));
	}

	public void setSoundLoop(int id, boolean value) {
		AudioClip sound = getAudioClipByStreamID(id);
		if(sound == null) {
			Log.e(mAppTag, "ERROR: setSoundLoop: Can't find stream id '" + id + "'");
			return;
		}
		sound.addCommand(new AudioClip.Command(AudioClip.CommandType.LOOP, id, value));
	}

	public void setSoundPitch(int id, float value) {
		AudioClip sound = getAudioClipByStreamID(id);
		if(sound == null) {
			Log.e(mAppTag, "ERROR: setSoundPitch: Can't find stream id '" + id + "'");
			return;
		}
		sound.addCommand(new AudioClip.Command(AudioClip.CommandType.PITCH, id, value));
	}

	/**
	 * Uses default pitch 1.0 and centre pan 0.0.
	 */
	public void playSound(String path, float volume) {
		playSound(path, volume, 1.0f, 0.0f);
	}
	
	public void pauseAllSounds(boolean pause) {
		final String output = pause ? "Pausing" : "Unpausing";
		Log.d(mAppTag, output + " all sounds");
		
		// Every clip in the pool gets the command, including clips that hold no sound.
		for(int i = 0; i < mSounds.size(); ++i) {
			AudioClip clip = mSounds.get(i);
			// INVALID names no stream, because suspend and resume apply to the whole clip.
			clip.addCommand(new AudioClip.Command(pause ? AudioClip.CommandType.SUSPEND : AudioClip.CommandType.RESUME, AudioClip.INVALID));
		}
	}

	// Loads the sound into a free audio clip and starts playing it right away
	public void playSound(String path, float volume, float pitch, float pan) {
		// Unlike loadSound, nothing is returned, so the caller gets no sound id or stream id. The
		// clip is marked with mAutokill true, whereas loadSound sets false.
		int target = -1;
		for(int i = 0; i < mSounds.size(); ++i) {
			AudioClip clip = mSounds.get(i);
			if(clip.available) {
				target = i;
				break;
			}
		}
		
		if(target == -1) {
			Log.e(mAppTag, "ERROR: Unable to load sound '" + path + "', too many sounds loaded");
			printLoadedSounds();
			return;
		}
		
		try {
			WaveFile waveData = getCachedWaveData(path);
			if(waveData == null) {
				waveData = getWaveFileData(path);
				addCachedWaveData(waveData);				
			} else {
				// Keep the waveData, but make unique 
				waveData.mID = WaveFile.mNextID++;
			}
			
			// Auto-increment a stream id
			if(mStreamIDGenerator == Integer.MAX_VALUE) {
				mStreamIDGenerator = 100;
			}
			
			// The stream id is taken before the format check, so a rejected file still uses up one
			// id.
			int id = ++mStreamIDGenerator;
			
			// Load the sound into the audio clip
			AudioClip clip =  mSounds.get(target);
			if(!clip.setDataSrc(waveData)) {
				Log.e(mAppTag, "ERROR: Unable to load sound '" + path + "', unsupported format");
				return;
			}
			
			clip.mAutokill = true;
			// Mark the clip as in use before it can play, end and free itself
			clip.available = false;
			
			// Volume first
			clip.addCommand(new AudioClip.Command(AudioClip.CommandType.PLAY, id, volume, false));
			
			// Then pan, attenuating one channel linearly in proportion to the pan value
			float volLeft, volRight;
			if (pan<=0) {
				volLeft = 1;
			} else {
				volLeft = (1-3*pan);
			}
			if (pan>=0) {
				volRight = 1;
			} else {
				volRight = (1+3*pan);
			}
			clip.addCommand(new AudioClip.Command(AudioClip.CommandType.PAN, id, volLeft, volRight));
			clip.addCommand(new AudioClip.Command(AudioClip.CommandType.PITCH, id, pitch));
		} catch(IOException e) {
			Log.e(mAppTag, "ERROR: Unable to load sound file: '" + path + "'", e);
		}
	}

	/**
	 * Lists clips by sound id (index + 1) using each clip's toString; loadSound and playSound call
	 * it when the pool is full.
	 */
	public final void printLoadedSounds() {
		String sounds = "";
		for(int i = 0; i < mSounds.size(); ++i) {
			sounds += (i+1) + ": " + mSounds.get(i).toString() + "\n";
		}
		Log.d(mAppTag, "Loaded Sounds:\n" + sounds);
	}
}

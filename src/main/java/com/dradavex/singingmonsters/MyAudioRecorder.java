package com.dradavex.singingmonsters;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.dradavex.hydra.HydraGame;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records 16-bit PCM from the microphone into a fixed in-memory buffer, starting at construction.
 * On stop it can write the kept part to a .wav file named after the recording.
 */
public class MyAudioRecorder {

    public AudioRecord mRecorder = null;
    public String mRecordingName;
    public final int mSampleRate;
    public boolean mStereo;
    public int mMinBufferSize = 0;
    /**
     * Volatile so the reader thread sees the false written by stopRecording.
     */
    public volatile boolean mIsRecording = false;
    public byte[] mRecordBuffer = null;
    public int mRecordIndex = 0;
    public int mGarbageIndex = 0;
    public Thread mRecordingThread = null;
    
    public MyAudioRecorder(String name, int sampleRate, boolean stereo) {
        mRecordingName = name;
        mSampleRate = sampleRate;
        mStereo = stereo;
        mMinBufferSize = AudioRecord.getMinBufferSize(sampleRate,
                                                      stereo ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO,
                                                      AudioFormat.ENCODING_PCM_16BIT);

        // Holds sampleRate*60 bytes, which is 30 seconds of 2-byte mono samples. For example,
        // 22050 Hz gives 1,323,000 bytes. Recording ends on its own once this is full.
        mRecordBuffer = new byte[sampleRate * 60];
        mRecordIndex = 0;
        
        try {
            mRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
                                        sampleRate,
                                        stereo ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO,
                                        AudioFormat.ENCODING_PCM_16BIT,
                                        mMinBufferSize);
            
            // Failures here are logged and the recorder released. No recording thread starts, so a
            // later stopRecording returns at once.
            if (mRecorder.getState() == AudioRecord.STATE_UNINITIALIZED) {
                throw new IllegalStateException("Invalid AudioRecord state");
            }
            
            mRecorder.startRecording();
            mIsRecording = true;
            
            // Start a thread that records mic data asynchronously
            mRecordingThread = new Thread(new Runnable() {
                public void run() {
                    while (mIsRecording) {
                        // Each read asks only for the space still left, so the index never runs
                        // past the buffer end.
                        int nmReadBytes = mRecorder.read(mRecordBuffer, mRecordIndex, mRecordBuffer.length - mRecordIndex);
                        if (nmReadBytes < 0) {
                            mIsRecording = false;   // The microphone failed, keep what was read
                            break;
                        }
                        mRecordIndex += nmReadBytes;
                        
                        if (mRecordIndex >= mRecordBuffer.length) {
                            mIsRecording = false;   // Buffer is full, bail out!
                            break;
                        }
                    }
                }
            }, "AudioRecorder Thread");
            mRecordingThread.start();
            
        } catch (IllegalArgumentException e) {
            Log.e("libmonsters", "Unable to create AudioRecord", e);

        } catch (IllegalStateException e) {
            Log.e("libmonsters", "Unable to start AudioRecord", e);
            mRecorder.release();
            mRecorder = null;
        }
    }
    
    public void stopRecording(boolean doSetForDiscard) {
        // Returns at once if recording never started or was already stopped. A buffer that
        // filled itself is still stopped, released and written here.
        if(mRecordingThread == null) {
            return;
        }
        
        mIsRecording = false;

        if (mRecordingThread != null) {
            try {
                // Joining first ensures the thread is out of read before the recorder is stopped
                // and released.
                mRecordingThread.join();
            } catch (InterruptedException e) {
                Log.e("libmonsters", "ERROR: Unable join recording thread", e);
            }
            
            mRecordingThread = null;

            // Close mic recorder thing
            mRecorder.stop();
            mRecorder.release();
            mRecorder = null;
            
            // Drops a trailing part frame so the data holds only whole frames: 2 bytes mono, 4 stereo
            mRecordIndex -= mRecordIndex % (mStereo ? 4 : 2);
            
            // If they want to keep the sound, and we have some data to write...
            if (!doSetForDiscard && (mRecordIndex - mGarbageIndex) > 0) {
                // Write to file
                FileOutputStream os = null;
                
                try {
                    //////////////////
                    // WRITE .WAV FILE
                    os = new FileOutputStream(HydraGame.GetInstance().GetFilePath() +
                                              "/" + mRecordingName + ".wav", false);
                } catch (FileNotFoundException e) {
                    Log.e("libmonsters", "ERROR: Unable to create file for writing audio data", e);
                }
                
                if (os != null) {
                    byte[] header = new byte[44];
                    // For example, 22050 Hz mono gives 22050*16*1/8 = 44,100 bytes per second.
                    int byteRate = mSampleRate * 16 * (mStereo ? 2 : 1) / 8;
                    int sizeOfHeaderChunk = 16;         // 16 bytes in format chunk
                    int audioFormat = 1;                // PCM
                    int numChannels = mStereo ? 2 : 1;
                    // Only the bytes after mGarbageIndex go into the file. For example, 100,000
                    // recorded with 44,100 trimmed gives a 55,900-byte data chunk and a RIFF size
                    // of 55,936.
                    int subChunkSize = (mRecordIndex - mGarbageIndex);
                    int chunkSize = subChunkSize + 36;  // "WAVE" (4 bytes) + format chunk (24 bytes) + data chunk header (8 bytes)
                    int bitsPerSample = 16;
                    int blockAlign = numChannels * bitsPerSample / 8;
                    
                    // RIFF header
                    header[0] = 'R';  // RIFF/WAVE header
                    header[1] = 'I';
                    header[2] = 'F';
                    header[3] = 'F';
                    // Multi-byte header fields are written little-endian, least significant byte
                    // first.
                    header[4] = (byte) (chunkSize & 0xff);
                    header[5] = (byte) ((chunkSize >> 8) & 0xff);
                    header[6] = (byte) ((chunkSize >> 16) & 0xff);
                    header[7] = (byte) ((chunkSize >> 24) & 0xff);
                    header[8] = 'W';
                    header[9] = 'A';
                    header[10] = 'V';
                    header[11] = 'E';
                    
                    // format chunk
                    header[12] = 'f';  // 'fmt ' chunk
                    header[13] = 'm';
                    header[14] = 't';
                    header[15] = ' ';
                    header[16] = (byte) (sizeOfHeaderChunk & 0xff);
                    header[17] =(byte) ((sizeOfHeaderChunk >> 8) & 0xff);
                    header[18] = (byte) ((sizeOfHeaderChunk >> 16) & 0xff);
                    header[19] = (byte) ((sizeOfHeaderChunk >> 24) & 0xff);
                    header[20] = (byte) (audioFormat & 0xff);
                    header[21] = (byte) ((audioFormat >> 8) & 0xff);
                    header[22] = (byte) (numChannels & 0xff);
                    header[23] = (byte) ((numChannels >> 8) & 0xff);
                    header[24] = (byte) (mSampleRate & 0xff);
                    header[25] = (byte) ((mSampleRate >> 8) & 0xff);
                    header[26] = (byte) ((mSampleRate >> 16) & 0xff);
                    header[27] = (byte) ((mSampleRate >> 24) & 0xff);
                    header[28] = (byte) (byteRate & 0xff);
                    header[29] = (byte) ((byteRate >> 8) & 0xff);
                    header[30] = (byte) ((byteRate >> 16) & 0xff);
                    header[31] = (byte) ((byteRate >> 24) & 0xff);
                    header[32] = (byte) blockAlign;
                    header[33] = 0x00;
                    header[34] = (byte) bitsPerSample;
                    header[35] = 0x00;
                    
                    // data chunk
                    header[36] = 'd';  // data subchunk
                    header[37] = 'a';
                    header[38] = 't';
                    header[39] = 'a';
                    header[40] = (byte) (subChunkSize & 0xff);
                    header[41] = (byte) ((subChunkSize >> 8) & 0xff);
                    header[42] = (byte) ((subChunkSize >> 16) & 0xff);
                    header[43] = (byte) ((subChunkSize >> 24) & 0xff);
                    try {
                        os.write(header, 0, header.length);
                        os.write(mRecordBuffer, mGarbageIndex, mRecordIndex - mGarbageIndex);
                        os.close();
                    } catch (IOException e) {
                        Log.e("libmonsters", "ERROR: Unable to write file for audio data", e);
                        try {
                            os.close();
                        } catch (IOException closeError) {
                        }
                    }
                }
            }
            
            // Clear out these values
            mStereo = false;
            mRecordingName = null;
            mRecordBuffer = null;
            mRecordIndex = 0;
            mGarbageIndex = 0;
        }
    }
    
    /**
     * Sets where the kept audio starts: startTime seconds past the current write position, at 2
     * bytes a frame mono and 4 stereo. The int cast comes before the frame size, so the offset
     * stays on a whole frame. For example, 0.5 s at 22050 Hz mono after 10,000 bytes gives
     * 10,000 + 11,025*2 = 32,050.
     */
    public void startRecording(float startTime) {
        // For trimming off first part of recording
        mGarbageIndex = mRecordIndex + (int)(startTime * mSampleRate) * (mStereo ? 4 : 2);
    }
};

package com.dradavex.newsflash;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Caches files under baseDir keyed by their MD5 hex hash. Last-access day codes are kept in an
 * append-only datafile, and entries unused for more than fileTTL codes expire when the singleton
 * is first built.
 */
@SuppressLint("DefaultLocale")
public class LocalFileManager {

    private static final String      LOG_TAG = "LocalFileManager";
    private static final String      datafileName = "LocalFileManager.db-journal";
    private static LocalFileManager  instance;
    private static final int         fileTTL = 7; // days

    private static ReentrantLock     dataFile_lock = new ReentrantLock();
    private static ReadWriteLock     instance_lock = new ReentrantReadWriteLock();

    private ConcurrentHashMap<String, Integer>  fileAccessTimes; // map of (hash) -> (last-accessed-daycode)
    private ConcurrentHashMap<String, String>   hashToFilename;
    private String                              dataFilePath;
    private String                              baseDir;
    private int                                 dateCodeToday;

    private LocalFileManager() {
        NewsFlash.log(Log.DEBUG, LOG_TAG, "LocalFileManager Init");

        Date today = Calendar.getInstance().getTime();
        // The day code is a rough day count built from Date fields. For example, getYear 124,
        // getMonth 2 and getDate 3 give 124*365 + 2*30 + 3 = 45323. Only differences between codes
        // are used, compared against fileTTL.
        dateCodeToday = (today.getYear() * 365) + (today.getMonth() * 30) + today.getDate();
        NewsFlash.log(Log.DEBUG, LOG_TAG, "DateCodeToday: " + dateCodeToday);

        hashToFilename = new ConcurrentHashMap<String, String>();

        // baseDir ends with "/", so stored file names are appended to it directly throughout.
        baseDir = NewsFlash.getInstance().getActivity().getApplicationContext()
                .getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/NewsFlash/";
        dataFilePath = baseDir + LocalFileManager.datafileName;
        parseDataFile();
    }

    public static LocalFileManager Instance() {
        // A ReentrantReadWriteLock read lock cannot be upgraded, so it is released before the
        // write lock is taken. instance is then checked again because another thread may have
        // created it in between.
        LocalFileManager.instance_lock.readLock().lock();

        if (LocalFileManager.instance == null) {
            LocalFileManager.instance_lock.readLock().unlock();
            LocalFileManager.instance_lock.writeLock().lock();

            if (LocalFileManager.instance == null) {
                NewsFlash.log(Log.INFO, LOG_TAG, "LocalFileManager - creating new instance");
                LocalFileManager.instance = new LocalFileManager();
            }

            LocalFileManager.instance_lock.writeLock().unlock();
        }
        else {
            LocalFileManager.instance_lock.readLock().unlock();
        }

        return LocalFileManager.instance;
    }

// PUBLIC API

    public void addFile(String filename, String hash, byte[] data) {
        NewsFlash.log(Log.DEBUG, LOG_TAG, "addFile: " + filename + " " + hash);

        // If the hash is already cached, this records an access and writes nothing. New data is
        // stored only if its MD5 matches the hash.
        if (hasFile(hash, true)) {
            NewsFlash.log(Log.VERBOSE, LOG_TAG, "Already has file");
            return;
        }

        if (verifyFileHash(data, hash)) {
            writeImageToStorage(filename, hash, data);
        }
        else {
            NewsFlash.log(Log.VERBOSE, LOG_TAG, "Failed to verify hash");
        }
    }

    public byte[] getFileData(String hash) {
        NewsFlash.log(Log.DEBUG, LOG_TAG, "getFileData: " + hash);

        if (!hasFile(hash)) {
            // An empty array, never null, means the file is not cached. readImageFromStorage
            // returns the same for read failures and hash mismatches.
            return new byte[0];
        }

        return readImageFromStorage(hashToFilename.get(hash), hash);
    }

    public String getFilePath(String hash) {
        NewsFlash.log(Log.DEBUG, LOG_TAG, "getFilePath: " + hash);

        if (hasFile(hash, true)) {
            return baseDir + hashToFilename.get(hash);
        }
        else if (hashToFilename.containsValue(hash)) {
            return baseDir + hash;
        }

        return "";
    }

    public boolean hasFile(String hash) {
        NewsFlash.log(Log.DEBUG, LOG_TAG, "hasFile: " + hash);
        return hasFile(hash, true);
    }

// INTERNAL

    private byte[] readImageFromStorage(String filename, String hash) {
        try {
            NewsFlash.log(Log.DEBUG, LOG_TAG, "ReadImageFromStorage: " + filename);

            File requestedFile = new File(baseDir + filename);

            if (!isInsideBaseDir(requestedFile) || !requestedFile.exists() || !requestedFile.isFile() || !requestedFile.canRead()) {
                NewsFlash.log(Log.VERBOSE, LOG_TAG, "Error reading file - " + filename);
                return new byte[0];
            }

            // The access is recorded before the read and the hash check, so it counts even when
            // the content later fails to match.
            writeTimeCode(filename, hash);

            int length = (int) requestedFile.length();

            byte[] imageContent = new byte[length];

            try (BufferedInputStream buf = new BufferedInputStream(new FileInputStream(requestedFile))) {
                buf.read(imageContent, 0, imageContent.length);
            }

            // Check hash while we're at it - this is reasonably inexpensive and will save downstream issues
            if (!LocalFileManager.getFileHash(imageContent).equals(hash)) {
                NewsFlash.log(Log.VERBOSE, LOG_TAG, "Attention: " + filename + "does not match provided hash");
                return new byte[0];
            }

            return imageContent;
        } catch (Exception e) {
            NewsFlash.log(Log.VERBOSE, LOG_TAG, "readImageFromStorage exception: " + e.getMessage());
            return new byte[0];
        }
    }

    private void writeImageToStorage(String filename, String hash, byte[] data) {
        NewsFlash.log(Log.DEBUG, LOG_TAG, "writeImageToStorage: " + filename);

        try {
            String[] parts = filename.split("\\.", -1);

            // The stored name puts the first 8 hash characters before the extension: "photo.png"
            // with hash "0123456789..." becomes "photo__01234567.png". A name without a dot, or a
            // hash shorter than 8 characters, throws and is only logged.
            String writeName = String.format("%s__%s.%s", parts[0], hash.substring(0,8), parts[1]);

            // write data to external files
            File newFile = new File(baseDir + writeName);

            if (!isInsideBaseDir(newFile)) {
                NewsFlash.log(Log.VERBOSE, LOG_TAG, "Error writing image to file: " + filename + " -> outside of data directory");
                return;
            }

            try (FileOutputStream output = new FileOutputStream(newFile)) {
                output.write(data);
            }

            hashToFilename.put(hash, writeName);

            NewsFlash.log(Log.DEBUG, LOG_TAG, "Wrote " + data.length + " bytes into " + newFile.getPath());
        }
        catch(Exception e) {
            NewsFlash.log(Log.VERBOSE, LOG_TAG, "Error writing image to file: " + filename + " -> " + e.getMessage());
            return;
        }

        writeTimeCode(hashToFilename.get(hash), hash);
    }

    private void writeTimeCode(String filename, String hash) {
        // At most one line is appended per hash per day code in this process. The map is updated
        // before the append, so a failed write is not retried until the day code changes or the
        // process restarts.
        if (fileAccessTimes.containsKey(hash) && fileAccessTimes.get(hash) >= dateCodeToday) {
            return;
        }

        fileAccessTimes.put(hash, dateCodeToday);
        dataFile_lock.lock();
        NewsFlash.log(Log.DEBUG, LOG_TAG, "writeTimecode: " + hashToFilename.get(hash));

        try {
            try (FileWriter dataWriter = new FileWriter(dataFilePath, true)) { //the true will append the new data
                dataWriter.write(String.format("%s,%s,%d\n", filename, hash, dateCodeToday));
            }
        } catch(Exception e) {
            NewsFlash.log(Log.VERBOSE, LOG_TAG, "Error writing time code to file: " + e.getMessage());
        }

        dataFile_lock.unlock();
    }

    //param recordFileAccess gets today's day code written to file if true (for files which have been accessed in-app)
    private boolean hasFile(String hash, boolean recordFileAccess) {
        NewsFlash.log(Log.DEBUG, LOG_TAG, "hasFile: " + hash);

        if (!hashToFilename.containsKey(hash)) {
            NewsFlash.log(Log.DEBUG, LOG_TAG, "hasFile:  " + hash + " false");
            return false;
        }

        if (recordFileAccess) {
            writeTimeCode(hashToFilename.get(hash), hash);
        }

        return true;
    }

    private static boolean directoryExists(String directory) {
        File dataDir = new File(directory);

        return dataDir.exists() && dataDir.isDirectory();
    }

    private static boolean directoryExists(File dataDir) {
        return dataDir.exists() && dataDir.isDirectory();
    }

    private static boolean fileExists(File dataFile) {
        return dataFile.exists() && dataFile.isFile();
    }

    private boolean isInsideBaseDir(File f) throws IOException {
        // The separator is appended so a sibling such as ".../NewsFlashX" does not pass the prefix
        // test. Canonical paths resolve ".." and symlinks before comparing.
        String base = new File(baseDir).getCanonicalPath() + File.separator;
        return f.getCanonicalPath().startsWith(base);
    }

    /**
     * Skips non-files and anything that does not resolve canonically inside baseDir; errors are
     * only logged.
     */
    private void deleteFile(File fileToDelete) {
        try {
            if (!fileToDelete.isFile() || !fileToDelete.exists() || !isInsideBaseDir(fileToDelete)) {
                return;
            }

            fileToDelete.delete();
        } catch (Exception e) {
            NewsFlash.log(Log.VERBOSE, LOG_TAG, "Error deleting file " + fileToDelete.getName() + ": " + e.getMessage());
        }
    }

    private void deleteDirectory(File directoryToDelete) {
        if (!directoryToDelete.exists() || !directoryToDelete.isDirectory()) {
            return;
        }

        try {
            String[] list = directoryToDelete.list();

            for (String filename : list) {
                File f = new File(directoryToDelete, filename);
                f.delete();
            }
        } catch (Exception e) {
            NewsFlash.log(Log.VERBOSE, LOG_TAG, "Error deleting directory: " + directoryToDelete.getName() + ": " + e.getMessage());
        }
    }

    /**
     * Given a filename and hash code, reads an existing file and will return
     * true if the file's contents match the expected hash.
     *
     * @param   File f      File object to compare with expected filehash
     * @param   String fileHash     Hash value for the contents in f
     *
     * @return  boolean
     */
    public static boolean verifyFileHash(File f, String fileHash) {
        return getFileHash(f).equals(fileHash);
    }

    /**
     * Given a byte[] and hash code, will return true if data hashes to the provided fileHash
     *
     * @param   byte[] fileData     Loaded file data
     * @param   String fileHash     Hash value for the contents in f
     *
     * @return  boolean
     */
    public static boolean verifyFileHash(byte[] fileData, String fileHash) {
        return getFileHash(fileData).equals(fileHash);
    }

    /**
     * Returns an MD5 hash for the content of the file represented by File object f
     *
     * @param   File f  Which file we wish to hash
     *
     * @return  String  MD5 Hash for the given file (or empty String on error)
     */
    public static String getFileHash(File f) {

        try {
            int fileSize = (int) f.length();
            byte[] fileData = new byte[fileSize];

            try (BufferedInputStream buf = new BufferedInputStream(new FileInputStream(f))) {
                buf.read(fileData, 0, fileData.length);
            }

            return getFileHash(fileData);

        }
        catch (Exception e) {
            NewsFlash.log(Log.VERBOSE, LOG_TAG, "Error reading file data for hash : " + e.getMessage());
        }

        return "";
    }

    /**
     * Returns an MD5 hash for the content of byte array
     *
     * @param   byte[] fileData     Loaded file data
     *
     * @return  String  MD5 Hash for the given file (or empty String on error)
     */
    public static String getFileHash(byte[] fileData) {
        // Produces lowercase hex, two characters per digest byte (32 for MD5). Single-digit bytes
        // are zero-padded, so 0x0a becomes "0a" rather than "a".
        StringBuilder hexString = new StringBuilder();

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");

            byte[] digest = md.digest(fileData);

            for (int i=0; i < digest.length; i++) {
                String hex = Integer.toHexString(0xff & digest[i]);

                if (hex.length() == 1)
                    hexString.append('0');
                hexString.append(hex);
            }

            return hexString.toString();

        }
        catch (Exception e) {
            NewsFlash.log(Log.VERBOSE, LOG_TAG, "Error getting data hash : " + e.getMessage());
        }

        return "";
    }

    // Read in our hash/ ttl data from the datafile
    // then go through our hash/ttl data and delete any files which haven't been accessed
    // re-write datafile (removing data for deleted files)
    private void parseDataFile() {
        // This runs under dataFile_lock so writeTimeCode appends cannot interleave with the
        // rewrite. Every exit path, including the first-run return, must unlock.
        dataFile_lock.lock();

        NewsFlash.log(Log.INFO, LOG_TAG, "parseDataFile");

        File datafile = new File(dataFilePath);
        boolean createdDataFile = false;

        // Check for a datafile and our NewsFlash data dir
        try {
            if (!fileExists(datafile)) { // Likely the first-run case regarding our directory
                NewsFlash.log(Log.VERBOSE, LOG_TAG, "Datafile not found - is this first launch?");
                File dataDirectory = new File(baseDir);

                if (!directoryExists(dataDirectory)) { // First-run - directory needs to be built and the datafile created

                    dataDirectory.mkdirs();
                    datafile.createNewFile();
                    fileAccessTimes = new ConcurrentHashMap<String, Integer>();
                    dataFile_lock.unlock();
                    return;
                }

                // Directory already exists
                NewsFlash.log(Log.DEBUG, LOG_TAG, "Data dir found - scheduling deletion of old files");
                File currentFile = null;
                String[] filenames = dataDirectory.list();
                // The directory exists but the datafile does not: every readable file present is
                // hashed and adopted under its current name.
                fileAccessTimes = new ConcurrentHashMap<String, Integer>(filenames.length);

                // Build Filehash/ Day cODE mappings for each file - weighted by age
                for (int i = 0; i < filenames.length; i++) {
                    try {
                        currentFile = new File(dataDirectory, filenames[i]);

                        if (!currentFile.isFile() && !currentFile.canWrite())
                            continue;
                        if (currentFile.isDirectory())
                            continue;

                        String hash = getFileHash(currentFile);

                        // Files found without a datafile get a made-up last-access code spread
                        // across the TTL by list position. The offset is round(i / n * fileTTL),
                        // so with 10 files, index 0 gets today, index 5 gets round(3.5) = 4 days
                        // back and index 9 gets round(6.3) = 6 days back.
                        fileAccessTimes.put(hash, dateCodeToday - Math.round((((float) i / filenames.length) * LocalFileManager.fileTTL)));
                        hashToFilename.put(hash, currentFile.getName());
                    } catch (Exception e) {
                        NewsFlash.log(Log.VERBOSE, LOG_TAG, "Error processing: " + ((currentFile != null) ? currentFile.getName() : dataDirectory.getName()) + ": " + e.getMessage());
                    }
                }

                // No datafile to read - it gets written out below
                createdDataFile = true;
            }
        }
        catch(Exception e) {
            NewsFlash.log(Log.VERBOSE, LOG_TAG, "Error creating new NewsFlash directory - Newsflash directory will be purged " + e.getMessage());
            new File(baseDir).deleteOnExit();
        }

        if (!createdDataFile) {
            int linesRead = 0;
            String lineRead = "";

            // Parse our hash , TTL list
            try {
                NewsFlash.log(Log.DEBUG, LOG_TAG, "Read in File Accesses");

                // Only the branches above create the map, so it is still null here when the
                // datafile already existed.
                if (fileAccessTimes == null)
                    fileAccessTimes = new ConcurrentHashMap<String, Integer>();

                BufferedReader dataBuf = new BufferedReader(new FileReader(dataFilePath));

                lineRead = dataBuf.readLine();

                while (lineRead != null) {
                    NewsFlash.log(Log.INFO, LOG_TAG, "lineread = " + lineRead);
                    linesRead++;

                    // Each line is "name,hash,daycode". A line with fewer than three fields, or a
                    // non-numeric code, is skipped so that the lines after it are still read.
                    String[] fileHashTTL = lineRead.split(",");
                    if (fileHashTTL.length < 3 || !fileHashTTL[2].matches("\\d+")) {
                        lineRead = dataBuf.readLine();
                        continue;
                    }
                    String fileName = fileHashTTL[0];

                    String fileHashRead = fileHashTTL[1];
                    int fileDateCodeRead = Integer.valueOf(fileHashTTL[2]);

                    // Guard against duplicate lines from the data File (it's plausible that this isn't possible)
                    // but didn't want to assume this.
                    if (fileAccessTimes.containsKey(fileHashRead)) {
                        if (fileAccessTimes.get(fileHashRead) < fileDateCodeRead) {
                            fileAccessTimes.put(fileHashRead, fileDateCodeRead);
                        }
                    } else {
                        fileAccessTimes.put(fileHashRead, fileDateCodeRead);
                        hashToFilename.put(fileHashRead, fileName);
                    }

                    lineRead = dataBuf.readLine();
                }

                dataBuf.close();

                NewsFlash.log(Log.INFO, LOG_TAG, "Lines read = " + linesRead);
            }
            catch (FileNotFoundException e)
            {
                NewsFlash.log(Log.VERBOSE, LOG_TAG, "Error data file not found: " + e.getMessage());
                createdDataFile = true;
            }
            catch (Exception e)
            {
                NewsFlash.log(Log.VERBOSE, LOG_TAG, "Error reading in File Accesses - LinesRead=" + linesRead + " : " + e.getMessage());

                // On exception delete datafile so that in doubt files removed on next init
                File df = new File(dataFilePath);

                if (df.exists()) {
                    df.delete();
                }
            }
        }

        try {
            NewsFlash.log(Log.VERBOSE, LOG_TAG, "Removing old files");

            // Scan dataDir and delete old files
            for (Map.Entry<String, Integer> e : fileAccessTimes.entrySet()) // File object is hash <-> last accessed mapping
            {
                File f = new File(baseDir + hashToFilename.get(e.getKey()));

                // An entry is dropped and its file deleted when its last access is more than
                // fileTTL codes old. With today at 45323, a code of 45315 (8 back) is removed and
                // 45316 (7 back) is kept.
                if ((dateCodeToday - e.getValue()) > fileTTL) {
                    hashToFilename.remove(e.getKey());
                    deleteFile(f);
                } else if (!fileExists(f)) {
                    NewsFlash.log(Log.VERBOSE, LOG_TAG, "File does not exist");
                    hashToFilename.remove((e.getKey()));
                } else if (!verifyFileHash(f, e.getKey())){
                    NewsFlash.log(Log.VERBOSE, LOG_TAG, "Failed to verify hash");
                    hashToFilename.remove((e.getKey()));
                }
            }
        }
        catch (Exception e) {
            NewsFlash.log(Log.VERBOSE, LOG_TAG, "Error removing old files: " + e.getMessage());
        }

        try {
            NewsFlash.log(Log.DEBUG, LOG_TAG, "Write out normalized file");

            // Normalize data file after delete old files
            if (createdDataFile) {
                new File(dataFilePath).createNewFile();
            }

            try (FileWriter dataWriter = new FileWriter(dataFilePath, false)) { //the false overwrites the existing data

                // For each record (which correspond- to each file in our directory) write out updated data fields to dataFile
                for (Map.Entry<String, String> e : hashToFilename.entrySet()) {
                    dataWriter.write(String.format("%s,%s,%d\n", e.getValue(), e.getKey(), fileAccessTimes.get(e.getKey())));
                }
            }
        } catch (Exception e) {
            NewsFlash.log(Log.VERBOSE, LOG_TAG, "Error normalizing access file: " + e.getMessage());
        }

        dataFile_lock.unlock();

        NewsFlash.log(Log.DEBUG, LOG_TAG, "Done parsing DataFile");
    }
}

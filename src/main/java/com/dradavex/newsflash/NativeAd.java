/*
 * Holds the fields of one native ad as plain properties, with identity given only by the numeric
 * id. The main and icon images are stored as Uri values whose path part names a local file; the
 * has methods check that file and the data getters read it into memory on each call. toDictionary
 * flattens the text fields and image Uris into a string map keyed by fixed names. An image's Uri
 * setter must run before any getter, has method or toDictionary touches that image, since each of
 * those dereferences the stored Uri.
 */
package com.dradavex.newsflash;

import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;

public class NativeAd {
    private String                      actionText;
    private HashMap<String, Object>     advertiserData;
    private String                      extraData;
    private String                      iconChecksum;
    private Uri                         iconURI;
    private String                      mainImageChecksum;
    private String                      mainText;
    private Uri                         mainURI;
    private String                      placementName;
    private String                      timerEndMs;
    private String                      titleText;
    private int                         uniqueId;
    private String                      videoUrl;
    /**
     * The local flags and image ids are only stored and returned here; they stay false and 0 until
     * their setters are called.
     */
    private boolean                     mainUriLocal = false;
    private boolean                     iconUriLocal = false;
    private long                        mainImgId = 0;
    private long                        iconImgId = 0;

    public NativeAd(int id) {
        uniqueId = id;
    }

    /**
     * Two ads are equal when their ids match, whatever their other fields hold; hashCode is built
     * from the same id, so the two methods stay consistent.
     */
    public boolean equals(Object other) {
        if (other == null)
            return false;

        if (!(other instanceof NativeAd))
            return false;

        return (((NativeAd)other).uniqueId == this.uniqueId);
    }

    public int hashCode() {
        return Integer.valueOf(uniqueId).hashCode();
    }

    private static byte[] getImageData(Uri uri) {
        int size = (int) new File(uri.getPath()).length();
        byte[] buf = new byte[size];

        try {
            try (BufferedInputStream bufStream = new BufferedInputStream(new FileInputStream(new File(uri.getPath())))) {
                bufStream.read(buf, 0, buf.length);
            }
            return buf;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return new byte[0];
        } catch(IOException ioe) {
            ioe.printStackTrace();
            return new byte[0];
        }
    }

    public String getActionText() { return this.actionText; }

    public HashMap<String, Object> getAdvertiserData() { return this.advertiserData; }

    public String getExtraData() {
        return extraData;
    }

    public String getIconChecksum() { return this.iconChecksum; }

    /**
     * Nothing is cached, so every call reads the file again from storage.
     */
    public byte[] getIconImgData() { return NativeAd.getImageData(iconURI); }

    public long getIconImgId() { return iconImgId; }

    public boolean getIconImgLocal() { return iconUriLocal; }

    public String getIconImgUri() { return this.iconURI.toString(); }

    public String getMainImageChecksum() { return mainImageChecksum; }

    public byte[] getMainImgData() { return NativeAd.getImageData(mainURI); }

    public long getMainImgId() { return mainImgId; }

    public boolean getMainImgLocal() { return mainUriLocal; }

    public String getMainImgUri() { return this.mainURI.toString(); }

    public String getMainText() { return this.mainText; }

    public String getPlacementName() { return this.placementName; }

    public String getTimerEndMs() { return this.timerEndMs; }

    public String getTitleText() { return this.titleText; }

    public int getUniqueId() { return this.uniqueId; }

    public String getVideoUrl() { return videoUrl; }

    /**
     * Only tests that the path exists and is readable; the contents are not compared with the icon
     * checksum.
     */
    public boolean hasIconImgData() {
        File iconFile = new File(iconURI.getPath());

        return iconFile.exists() && iconFile.canRead();
    }

    public boolean hasMainImgData() {
        File mainFile = new File(mainURI.getPath());

        return mainFile.exists() && mainFile.canRead();
    }

    public void setActionText(String newText) { this.actionText = newText; }

    public void setAdvertiserData(HashMap<String, Object> newHash) { this.advertiserData = newHash; }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public void setIconChecksum(String checksum) { this.iconChecksum = checksum; }

    public void setIconImgId(long id) { this.iconImgId = id; }

    public void setIconImgLocal(boolean value) { this.iconUriLocal = value; }

    public void setIconImgUri(String newUri) { this.iconURI = Uri.parse(newUri); }

    public void setMainImageChecksum(String checksum) { this.mainImageChecksum = checksum; }

    public void setMainImgId(long id) { this.mainImgId = id; }

    public void setMainImgLocal(boolean value) { this.mainUriLocal = value; }

    public void setMainImgUri(String newUri) { this.mainURI = Uri.parse(newUri); }

    public void setMainText(String newText) { this.mainText = newText; }

    public void setPlacementName(String name) { this.placementName = name;}

    public void setTimerEndMs(String endTime) { this.timerEndMs = endTime; }

    public void setTitleText(String newText) { this.titleText = newText; }

    public void setUniqueId(int newID) { this.uniqueId = newID; }

    public void setVideoUrl(String videoUrl) { this.videoUrl = videoUrl; }

    /**
     * Values are copied as stored, so unset text fields map to null. The id is written as its
     * decimal string, so 42 becomes "42".
     */
    public HashMap<String, String> toDictionary() {
        HashMap<String, String> adData = new HashMap<>();
        adData.put("main_path", getMainImgUri());
        adData.put("icon_path", getIconImgUri());
        adData.put("title", getTitleText());
        adData.put("description", getMainText());
        adData.put("action", getActionText());
        adData.put("id", String.valueOf(getUniqueId()));
        adData.put("placement", getPlacementName());
        adData.put("video", getVideoUrl());
        adData.put("extra_data", getExtraData());
        // Reads the field directly, which gives the same value as getTimerEndMs.
        adData.put("timer_end_ms", timerEndMs);

        return adData;
    }
}

/*
 * Holds one placement's ads in a list, along with a loaded flag. contains and indexOf compare
 * through NativeAd.equals, so addNativeAd rejects duplicates and updateImageData swaps an ad by
 * that identity, while getAdById compares getUniqueId directly. Image loading is handed back to
 * NewsFlashRequester, which starts its timer and loads by placement name.
 */
package com.dradavex.newsflash;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The ads of one placement, in the order the server listed them. An ad id appears once.
 */
public class NativeAdPlacement {
    private final String placementName;
    private final List<NativeAd> nativeAds = new ArrayList<>();
    /**
     * Changed only through setLoaded; nothing in this class sets it by itself.
     */
    private boolean loaded = false;

    public NativeAdPlacement(String placementName) {
        this.placementName = placementName;
    }

    /**
     * @return false when the placement already holds an ad with this id
     */
    public boolean addNativeAd(NativeAd ad) {
        if (nativeAds.contains(ad)) {
            return false;
        }
        // ArrayList.add always returns true, so a newly added ad gives true.
        return nativeAds.add(ad);
    }

    /**
     * Puts the given ad, with its new image data, in the place of the held ad with the same id.
     *
     * @return false when no ad with this id is held
     */
    public boolean updateImageData(NativeAd ad) {
        int index = nativeAds.indexOf(ad);
        if (index < 0) {
            return false;
        }
        // The replacement keeps its position, so getNativeAd returns it at the same index as
        // before.
        nativeAds.set(index, ad);
        return true;
    }

    /**
     * @return the ad at this index, or null when there is none
     */
    public NativeAd getNativeAd(int index) {
        // Out-of-range indexes, negative ones included, give null instead of an exception.
        if (index < 0 || index >= nativeAds.size()) {
            return null;
        }
        return nativeAds.get(index);
    }

    /**
     * @return the ad with this id, or null
     */
    public NativeAd getAdById(int id) {
        for (NativeAd ad : nativeAds) {
            // Linear scan; the first ad with a matching unique id is returned.
            if (ad.getUniqueId() == id) {
                return ad;
            }
        }
        return null;
    }

    public List<NativeAd> getNativeAds() {
        // The live list is returned, so a caller that changes it changes the placement.
        return nativeAds;
    }

    /**
     * @return a JSON array with the dictionary of each ad (NativeAd.toDictionary)
     */
    public String getJsonRepresentation() {
        JSONArray ads = new JSONArray();
        for (NativeAd ad : nativeAds) {
            ads.put(new JSONObject(ad.toDictionary()));
        }
        return ads.toString();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    /**
     * @return true when every image of every ad is stored on the device
     */
    public boolean areImagesLoaded() {
        for (NativeAd ad : nativeAds) {
            // An image counts as loaded when it is local or its URI is empty, e.g. an ad with no
            // icon URI needs only its main image local; an empty placement counts as loaded.
            if ((!ad.getMainImgLocal() && !ad.getMainImgUri().isEmpty()) || (!ad.getIconImgLocal() && !ad.getIconImgUri().isEmpty())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Loads the missing images through the requester, which runs over the placement's ad list again
     * and ends the request when it is through.
     */
    public void loadImages(NewsFlashRequester requester) {
        // The timer is started first so that it covers the whole image load.
        requester.startLoadTimer();
        requester.loadImages(placementName);
    }
}

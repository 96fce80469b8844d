/*
 * Keeps native ads grouped by placement name and makes sure each ad's main and icon images are
 * stored locally before the ad is placed. createNativeAd builds an ad from parsed fields. If each
 * image is absent or already cached under its checksum, the ad goes straight into its placement.
 * Otherwise enqueue starts downloads whose ids map back to the ad in downloadMap.
 * onDownloadComplete reads each downloaded file and passes the bytes to loadImageSucceed, which
 * caches them and adds the ad once no image is still remote; errors go through loadImageFailed.
 * Outcomes reach the most recently stored requester, and SendPostRequest separately POSTs a
 * form-encoded map on a background task.
 */
package com.dradavex.newsflash;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * A single shared instance, reached through getInstance, holds every placement and every pending
 * download, so all callers and download callbacks see the same maps.
 */
public class NativeAdManager implements DownloadCompleteHandler
{
    private static final String LOG_TAG = "NativeAdManager";
    private static NativeAdManager instance;
    /**
     * Keys are placement names. An entry is written only when its placement has accepted or
     * updated an ad.
     */
    private HashMap<String, NativeAdPlacement> placementDictionary = new HashMap();
    /**
     * Maps a download id to the ad it belongs to. An ad needing both images sits under two ids
     * that point to the same object.
     */
    private HashMap<Long, NativeAd> downloadMap = new HashMap<>();
    /**
     * Overwritten by each createNativeAd call, so callbacks for downloads still in flight go to
     * whichever requester was passed most recently.
     */
    private NewsFlashRequester requester = null;

    private NativeAdManager()
    {
    }

    /**
     * Returns a "NewsFlash" folder under the app's internal files directory, or null if it still
     * does not exist after mkdir. The result of mkdir is ignored because it is false when the
     * folder already exists; the exists check decides instead.
     */
    private File createDirectoryStructure()
    {
        File path = NewsFlash.getInstance().getActivity().getApplicationContext().getFilesDir();
        path = new File(path, "NewsFlash");
        path.mkdir();

        if (!path.exists())
        {
            NewsFlash.log(1, LOG_TAG, "Could not create directory NewsFlash in internal storage");
            path = null;
        }

        return path;
    }

    /**
     * Creation is lazy and synchronized, so concurrent first calls get one instance; the other
     * methods are not synchronized.
     */
    public static synchronized NativeAdManager getInstance()
    {
        if (instance == null)
        {
            instance = new NativeAdManager();
        }
        return instance;
    }

    /**
     * Sizes the buffer from file.length() and fills it with one read call. Any exception is
     * logged, and an empty array comes back instead of an error.
     */
    @Deprecated
    private byte[] readImageFromStorage(File file)
    {
        try
        {
            int size = (int) file.length();
            byte[] imageData = new byte[size];
            try (BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file))) {
                buf.read(imageData, 0, size);
            }
            return imageData;
        }
        catch (Exception e)
        {
            NewsFlash.log(2, LOG_TAG, "readImageFromStorage exception: " + e.getMessage());
            return new byte[0];
        }
    }

    /**
     * True only for MEDIA_MOUNTED, which means readable and writable. A read-only mount or a
     * removed card returns false.
     */
    public static boolean isExternalStorageAvailable()
    {
        boolean readable;
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state))
        {
            readable = true;
        }
        else
        {
            readable = false;
        }

        return readable;
    }

    /**
     * An empty string is reported as not local. Any other string counts as local when its parsed
     * scheme contains "file".
     */
    private static boolean isLocalUrl(String urlString)
    {
        if (urlString.isEmpty())
        {
            return false;
        }
        Uri uri = Uri.parse(urlString);
        String scheme = uri.getScheme();
        return scheme.contains("file");
    }

    /**
     * Writes the bytes to fileName inside the NewsFlash folder and returns the full path. It
     * returns "" when the folder is unavailable or the write throws.
     */
    @Deprecated
    private String writeImageToStorage(byte[] imageBytes, String fileName, String imageType)
    {
        String result = "";

        try
        {
            File path = createDirectoryStructure();

            if (path == null)
            {
                return result;
            }

            File file = new File(path, fileName);

            try (FileOutputStream fos = new FileOutputStream(file)) {
                fos.write(imageBytes);
            }

            NewsFlash.log(3, LOG_TAG, "Wrote " + imageBytes.length + " bytes into " + file.getPath());
            result = file.getPath();
        }
        catch (Exception e)
        {
            NewsFlash.log(1, LOG_TAG, "NativeAdManager exception: " + e.getMessage());
        }
        return result;
    }

    public void clearAllNativeAds()
    {
        placementDictionary.clear();
    }

    public void clearNativeAdCache(String placementName)
    {
        placementDictionary.remove(placementName);
    }

    /**
     * Preconditions: advertiserData must hold an Integer under "id", and mainImgUri and iconImgUri
     * must be non-null, since isEmpty is called on both. An empty URI means the ad has no such
     * image.
     */
    public void createNativeAd(String placementName, String titleText, String mainText, String mainImgUri, String iconImgUri, String actionText,
                               HashMap<String, Object> advertiserData, String videoUrl, String extraData, String mainImageChecksum, String iconChecksum, String timerEndMs,
                               NewsFlashRequester newsFlashRequester)
    {
        NewsFlash.log(3, LOG_TAG, "createNativeAd");
        // Stored before any check so that later download callbacks and failures are reported to
        // this requester.
        requester = newsFlashRequester;
        if (!advertiserData.containsKey("id"))
        {
            NewsFlash.getInstance().jsonDataFailed(placementName, "No id found in ad");
            return;
        }
        int id = (Integer) advertiserData.get("id");
        NativeAd ad = new NativeAd(id);

        ad.setTitleText(titleText);
        ad.setMainText(mainText);
        ad.setActionText(actionText);
        ad.setPlacementName(placementName);
        ad.setMainImgUri(mainImgUri);
        ad.setIconImgUri(iconImgUri);
        ad.setAdvertiserData(advertiserData);
        ad.setVideoUrl(videoUrl);
        ad.setExtraData(extraData);
        ad.setMainImageChecksum(mainImageChecksum);
        ad.setIconChecksum(iconChecksum);
        ad.setTimerEndMs(timerEndMs);

        // If the folder cannot be created, the ad fails before any cache lookup or download.
        File path = createDirectoryStructure();

        if (path == null)
        {
            newsFlashRequester.imageDataFailed(placementName, "Could not create directory structure to store images for placement " + placementName);
            return;
        }

        //if the main image is already stored locally under its checksum,
        //point mainImgUri to the local file and mark it as local
        if (!mainImgUri.isEmpty() && LocalFileManager.Instance().hasFile(mainImageChecksum))
        {
            ad.setMainImgUri(LocalFileManager.Instance().getFilePath(mainImageChecksum));
            ad.setMainImgLocal(true);
        }

        //if the icon image is already stored locally under its checksum,
        //point iconImgUri to the local file and mark it as local
        if (!iconImgUri.isEmpty())
        {
            if (LocalFileManager.Instance().hasFile(iconChecksum))
            {
                ad.setIconImgUri(LocalFileManager.Instance().getFilePath(iconChecksum));
                ad.setIconImgLocal(true);
            }
        }

        // Takes the ready path when each image is either empty or already local. Example: main
        // image cached under its checksum and icon URI empty gives no download, and the ad is
        // placed at once.
        if (ad.getMainImgLocal() || ad.getMainImgUri().isEmpty())
        {
            if (ad.getIconImgLocal() || ad.getIconImgUri().isEmpty())
            {
                NativeAdPlacement placement;
                // getInstance() returns this same object, so this reads the instance's own map.
                if (getInstance().placementDictionary.containsKey(ad.getPlacementName()))
                {
                    placement = getInstance().placementDictionary.get(ad.getPlacementName());
                }
                else
                {
                    placement = new NativeAdPlacement(ad.getPlacementName());
                }

                // An ad the placement already holds takes the new image data. The placement is
                // stored only if it takes the ad, so a new placement that rejects it is dropped. No
                // callback is made in that case.
                if (placement.addNativeAd(ad) || placement.updateImageData(ad))
                {
                    getInstance().placementDictionary.put(ad.getPlacementName(), placement);
                    newsFlashRequester.imageDataDownloaded(ad.getPlacementName());
                }
                return;
            }
        }
        // At least one image still needs downloading. Downloads start only if the request asked
        // for images.
        if (newsFlashRequester.getRequestObject().loadImages())
        {
            getInstance().enqueue(ad);
        }
        else
        {
            // Without load_images the ad is still added with its remote URIs. The requester is
            // told of a failure in both branches; only the message differs.
            NativeAdPlacement placement;
            if (getInstance().placementDictionary.containsKey(ad.getPlacementName()))
            {
                placement = getInstance().placementDictionary.get(ad.getPlacementName());
            }
            else
            {
                placement = new NativeAdPlacement(ad.getPlacementName());
            }

            if (placement.addNativeAd(ad))
            {
                getInstance().placementDictionary.put(ad.getPlacementName(), placement);
                newsFlashRequester.imageDataFailed(ad.getPlacementName(), "load_images=true was not passed on load");
            }
            else
            {
                newsFlashRequester.imageDataFailed(ad.getPlacementName(), "Unable to add nativeAd to placement " + ad.getPlacementName());
            }
        }
    }

    /**
     * Requires mounted external storage. Each non-empty image that is not yet local gets its own
     * download id, and both ids map to this ad. An id below 1 means the download manager could not
     * queue the image.
     */
    public void enqueue(NativeAd ad)
    {
        String mainImgUri = ad.getMainImgUri();
        String iconImgUri = ad.getIconImgUri();

        if (isExternalStorageAvailable() == false)
        {
            NewsFlash.log(1, LOG_TAG, "unable to read/write to phone");
            requester.imageDataFailed(ad.getPlacementName(), "unable to read/write to phone");
            return;
        }

        // Recreates the map if it has become null, so the put calls below always have a map.
        if (downloadMap == null)
        {
            downloadMap = new HashMap<Long, NativeAd>();
        }

        if (!mainImgUri.isEmpty() && ad.getMainImgLocal() == false)
        {
            long downloadID = NewsFlashDownloadManager.getInstance().enqueueDownload(mainImgUri,this);
            if(downloadID < 1)
            {
                requester.imageDataFailed(ad.getPlacementName(),"error enqueuing main image for download");
                return;
            }
            ad.setMainImgId(downloadID);
            downloadMap.put(downloadID,ad);
        }

        if (!iconImgUri.isEmpty() && ad.getIconImgLocal() == false)
        {
            long downloadID = NewsFlashDownloadManager.getInstance().enqueueDownload(iconImgUri,this);
            if(downloadID < 1)
            {
                requester.imageDataFailed(ad.getPlacementName(),"error enqueuing main image for download");
                return;
            }
            ad.setIconImgId(downloadID);
            downloadMap.put(downloadID,ad);
        }

    }

    /**
     * Looks up the placement first, then the ad by id inside it. It returns null, with a log line
     * saying which lookup missed, when either is absent.
     */
    public NativeAd getNativeAd(int id, String placementName)
    {
        NewsFlash.log(3, LOG_TAG, "getNativeAd: " + placementName + " id: " + id);
        NativeAdPlacement placement = getNativeAdPlacement(placementName);

        if (placement == null)
        {
            NewsFlash.log(2, LOG_TAG, "No native ad found for placement: " + placementName);
            return null;
        }

        NativeAd nativeAd = placement.getAdById(id);
        if (nativeAd != null)
        {
            return nativeAd;
        }
        else
        {
            NewsFlash.log(2, LOG_TAG, "No native ad found for id: " + id);
            return null;
        }
    }


    /**
     * Returns null for an unknown name rather than an empty placement, so callers must check for
     * null.
     */
    public NativeAdPlacement getNativeAdPlacement(String placementName)
    {
        NewsFlash.log(3, LOG_TAG, "getNativeAdPlacement: " + placementName);
        if (!placementDictionary.containsKey(placementName))
        {
            NewsFlash.log(2, LOG_TAG, "NativeAdPlacement: " + placementName + " does not exist.");
            return null;
        }
        return placementDictionary.get(placementName);
    }

    /**
     * Removes both image ids of the ad, so the ad's other pending download no longer resolves.
     * Example: main id 5 and icon id 6; if 5 fails, both go, and when 6 later completes
     * loadImageSucceed finds no ad and only logs. The requester is told once per ad. An unknown id
     * is only logged.
     */
    public void loadImageFailed(long id,String error)
    {
        NewsFlash.log(3, LOG_TAG, "loadImageFailed");
        if(downloadMap != null)
        {
            NativeAd nativeAd = downloadMap.get(id);
            if(nativeAd == null)
            {
                NewsFlash.log(2, LOG_TAG, "nativeAd is null for id: " + id);
                return;
            }

            downloadMap.remove(nativeAd.getIconImgId());
            downloadMap.remove(nativeAd.getMainImgId());

            requester.imageDataFailed(nativeAd.getPlacementName(), error);
        }
        else
        {
            NewsFlash.log(2, LOG_TAG, "loadImageFailed: Download Map is null for id: " + id);
        }
    }

    /**
     * Stores the bytes through LocalFileManager under the image's checksum and repoints that URI
     * to the local path. The main and icon checks are independent of each other. Bytes that do not
     * match the checksum fail the ad.
     */
    public void loadImageSucceed(long id,byte[] imageData)
    {
        NewsFlash.log(3, LOG_TAG, "loadImageSucceed");

        if(downloadMap != null)
        {
            NativeAd nativeAd = downloadMap.get(id);

            if(nativeAd == null)
            {
                NewsFlash.log(2, LOG_TAG, "nativeAd is null for id:" + id);
                return;
            }

            // The main and icon checks run one after the other on the same id, so each download
            // fills only the image whose stored id matches.
            if(nativeAd.getMainImgId() == id)
            {
                String checksum = nativeAd.getMainImageChecksum();
                // The file name comes from the remote URI's last path segment, read before the URI
                // is replaced by the local path.
                String fileName = Uri.parse(nativeAd.getMainImgUri()).getLastPathSegment();

                LocalFileManager.Instance().addFile(fileName,checksum,imageData);
                // On a mismatch, loadImageFailed drops both of this ad's ids. The return skips the
                // icon branch and placement.
                if (!LocalFileManager.Instance().hasFile(checksum))
                {
                    loadImageFailed(id, "main image does not match its checksum");
                    return;
                }
                nativeAd.setMainImgUri(LocalFileManager.Instance().getFilePath(checksum));

                nativeAd.setMainImgLocal(true);
            }

            if(nativeAd.getIconImgId() == id )
            {
                String checksum = nativeAd.getIconChecksum();
                String fileName = Uri.parse(nativeAd.getIconImgUri()).getLastPathSegment();

                LocalFileManager.Instance().addFile(fileName,checksum,imageData);
                if (!LocalFileManager.Instance().hasFile(checksum))
                {
                    loadImageFailed(id, "icon image does not match its checksum");
                    return;
                }
                nativeAd.setIconImgUri(LocalFileManager.Instance().getFilePath(checksum));

                nativeAd.setIconImgLocal(true);
            }


            // Another image is still remote, so this call waits; the completion of that image's
            // download does the placement. Example: main finishes first while the icon is pending
            // and returns here; when the icon finishes both are local and the ad is placed.
            if (nativeAd.getMainImgUri().isEmpty() == false && nativeAd.getMainImgLocal() == false)
            {
                return;
            }
            if (nativeAd.getIconImgUri().isEmpty() == false && nativeAd.getIconImgLocal() == false)
            {
                return;
            }

            // Merges into the same placement as createNativeAd does. Here, unlike the ready path
            // in createNativeAd, a placement that rejects the ad is reported to the requester as a
            // failure.
            NativeAdPlacement placement;

            if (placementDictionary.containsKey(nativeAd.getPlacementName()))
            {
                placement = placementDictionary.get(nativeAd.getPlacementName());
            }
            else
            {
                placement = new NativeAdPlacement(nativeAd.getPlacementName());
            }

            if (placement.addNativeAd(nativeAd) || placement.updateImageData(nativeAd) )
            {
                getInstance().placementDictionary.put(nativeAd.getPlacementName(), placement);
                requester.imageDataDownloaded(nativeAd.getPlacementName());
            }
            else
            {
                requester.imageDataFailed(nativeAd.getPlacementName(), "Unable to add nativeAd to placement " + nativeAd.getPlacementName());
            }
        }
        else
        {
            NewsFlash.log(2, LOG_TAG, "loadImageSucceeded: Download Map is null for id: " + id);
        }

    }

    /**
     * Sends only the first map passed to execute. The listener is optional; without one the
     * response is read and logged but goes nowhere.
     */
    public static class SendPostRequest extends AsyncTask<HashMap<String, Object>, Void, Void>
    {
        private String urlString;
        private RequestListener listener;

        public SendPostRequest(String urlString)
        {
            this.urlString = urlString;
        }

        public SendPostRequest(String urlString, RequestListener listener)
        {
            this.urlString = urlString;
            this.listener = listener;
        }

        @Override
        public Void doInBackground(HashMap<String, Object>... param)
        {
            HttpURLConnection httpCon = null;
            try
            {
                // Checked on the background thread before any connection is opened. Without
                // consent nothing is sent and the listener is never called.
                if (!NewsFlash.getInstance().checkForDataConsent())
                {
                    NewsFlash.log(2, LOG_TAG, "Cannot send post request. NewsFlash does not have data consent");
                    return null;
                }

                URL url = new URL(urlString);
                httpCon = (HttpURLConnection) url.openConnection();

                httpCon.setDoOutput(true);
                httpCon.setRequestMethod("POST");

                StringBuilder strBuilder = new StringBuilder();
                HashMap<String, Object> params = param[0];

                for (String key : params.keySet())
                {
                    // Values go through String.valueOf, so a null value is sent as the text
                    // "null". Keys and values are form-encoded. Key order follows HashMap iteration.
                    strBuilder.append(URLEncoder.encode(key, "UTF-8")).append("=").append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8")).append('&');
                }
                // Drops the trailing '&' left by the loop. With an empty map there is none,
                // deleteCharAt(-1) throws, and the catch logs the request as not sent.
                strBuilder.deleteCharAt(strBuilder.length() - 1);
                String urlParameters = strBuilder.toString();

                NewsFlash.log(3, LOG_TAG, "Impression params: " + urlParameters);
                // URLEncoder output is ASCII, so the byte count equals the character count.
                // writeBytes, which writes the low byte of each char, sends exactly that many
                // bytes.
                httpCon.setRequestProperty("Content-Length", Integer.toString(urlParameters.getBytes().length));
                DataOutputStream wr = new DataOutputStream(httpCon.getOutputStream());
                wr.writeBytes(urlParameters);
                wr.flush();
                wr.close();

                // For an error status, HttpURLConnection throws here, so the catch block runs and
                // the listener is not called.
                InputStream is = httpCon.getInputStream();

                BufferedReader in = new BufferedReader(new InputStreamReader(is));
                String result = "";
                String inputLine;
                while ((inputLine = in.readLine()) != null)
                {
                    // Every line, including the last, is followed by "\n" in the result.
                    result = result.concat(inputLine + "\n");
                }

                is.close();
                in.close();
                NewsFlash.log(4, LOG_TAG, "result: " + result);

                if (listener != null)
                {
                    // Runs on the AsyncTask worker thread, not the UI thread, so the listener must
                    // not touch views directly.
                    listener.onResponse(result);
                }
            }
            catch (Exception e)
            {
                NewsFlash.log(2, LOG_TAG, "could not send post request for url: " + urlString);
                e.printStackTrace();
            }
            finally
            {
                // Runs on every exit path, including the consent return, where httpCon is still
                // null.
                if (httpCon != null)
                    httpCon.disconnect();
            }
            return null;
        }
    }

    /**
     * Gives each byte two lowercase hex digits. Example: byte -1 becomes 0xFF & -1 = 255, which is
     * "ff"; byte 10 becomes "a", padded to "0a".
     */
    private String toHexString(byte[] bytes)
    {
        StringBuilder hexString = new StringBuilder();

        for (int i = 0; i < bytes.length; i++)
        {
            String hex = Integer.toHexString(0xFF & bytes[i]);
            if (hex.length() == 1)
            {
                hexString.append('0');
            }
            hexString.append(hex);
        }
        return hexString.toString();
    }

    /**
     * Download manager callback for ids returned by enqueueDownload. Every path removes the id
     * from downloadMap afterwards; this is a no-op when loadImageFailed has already removed it.
     */
    @Override
    public void onDownloadComplete(long id, String filePath)
    {
        NewsFlash.log(4, LOG_TAG, "onDownloadComplete");

        if(filePath == null || filePath.isEmpty())
        {
            loadImageFailed(id,"file path was empty");
            if(downloadMap != null)
            {
                downloadMap.remove(id);
            }
            return;
        }

        try
        {
            Uri uri = Uri.parse(filePath);
            NewsFlash.log(3, LOG_TAG, "onDownloadComplete: " + uri.getPath());

            File file = new File(filePath);

            // A missing file throws here and is handled by the catch below as a failed image.
            FileInputStream inputStream = new FileInputStream(file);
            long length = file.length();

            if(length < 0 )
            {
                NewsFlash.log(2, LOG_TAG, "Error getting file:  " + uri.getPath());
                loadImageFailed(id,"Error getting file: " + uri.getPath());
                if(downloadMap != null)
                {
                    downloadMap.remove(id);
                }
                return;
            }

            byte[] byteBuffer = new byte[(int)length];
            // Reads once into a buffer sized to the file; the returned count is only logged.
            int result = inputStream.read(byteBuffer);
            NewsFlash.log(3, LOG_TAG, "Read " + result + " bytes from input stream ");

            inputStream.close();

            // The downloaded file is deleted after reading, since loadImageSucceed stores the
            // bytes through LocalFileManager.
            file.delete();

            loadImageSucceed(id,byteBuffer);
            // The ad either now points at a local path or has failed, so this id has no further
            // use.
            if(downloadMap != null)
            {
                downloadMap.remove(id);
            }
        }
        catch (Exception e)
        {
            NewsFlash.log(2, LOG_TAG, "Exception caught when parsing download result: " + e.getMessage());
            loadImageFailed(id,e.getMessage());

            if(downloadMap != null)
            {
                downloadMap.remove(id);
            }
        }

    }
}

/*
 * Gives the feed one shared record of which video addresses its pages hold, and one place that
 * turns an address into the one the player opens.
 */
package com.calderix.svideo.video;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The feed's preload bookkeeping. No video cache is built here: the play address is handed back
 * as is and the tasks are only kept (address -> page position) while the pager holds their page.
 */
public class PreloadManager {

    private static PreloadManager sInstance;

    /**
     * Insertion-ordered, with the url as key, so each address has at most one entry.
     */
    private final Map<String, Integer> mPreloadTasks = new LinkedHashMap<>();

    private PreloadManager() {
    }

    /**
     * The context is neither read nor kept; the first call creates the single instance.
     */
    public static PreloadManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PreloadManager();
        }
        return sInstance;
    }

    /** Called for each page the pager creates. */
    public void addPreloadTask(String url, int position) {
        // Adding an address already present replaces its position: the same url at page 3 and then
        // page 5 leaves one entry, at 5.
        mPreloadTasks.put(url, position);
    }

    /** Called for each page the pager drops. */
    public void removePreloadTask(String url) {
        // An address that is not present is ignored.
        mPreloadTasks.remove(url);
    }

    public void removeAllPreloadTask() {
        mPreloadTasks.clear();
    }

    /** Nothing is downloaded ahead, so there is nothing to restart when the pager settles. */
    public void resumePreload(int position, boolean isReverseScroll) {
    }

    /** Nothing is downloaded ahead, so there is nothing to hold while the pager moves. */
    public void pausePreload(int position, boolean isReverseScroll) {
    }

    /** Without a cache the video plays from its own address. */
    public String getPlayUrl(String rawUrl) {
        return rawUrl;
    }
}

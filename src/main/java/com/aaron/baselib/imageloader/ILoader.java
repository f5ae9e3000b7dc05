// baselib: the image loader the app draws pictures through.
package com.aaron.baselib.imageloader;

import android.widget.ImageView;

public interface ILoader {

    /** Loads the picture at url into target; a null or bad url shows the error image. */
    void loadNet(ImageView target, String url, Options options);

    void loadResource(ImageView target, int resId, Options options);

    /** What to show while loading and on failure (-1 = nothing), and an optional scale type. */
    class Options {

        /**
         * Package-private and final, read by GlideLoader, which treats any id of 0 or below as
         * none, not only -1.
         */
        final int loadingResId;
        final int loadErrorResId;
        /**
         * null leaves the view's own scale type in place.
         */
        final ImageView.ScaleType scaleType;

        public Options(int loadingResId, int loadErrorResId) {
            this(loadingResId, loadErrorResId, null);
        }

        /**
         * Private, so a scale type comes only through scaleType.
         */
        private Options(int loadingResId, int loadErrorResId, ImageView.ScaleType scaleType) {
            this.loadingResId = loadingResId;
            this.loadErrorResId = loadErrorResId;
            this.scaleType = scaleType;
        }

        /** A copy of these options with the given scale type; this one stays unchanged. */
        public Options scaleType(ImageView.ScaleType scaleType) {
            // For example, getOption().scaleType(CENTER_CROP) keeps both -1 ids and adds
            // CENTER_CROP.
            return new Options(loadingResId, loadErrorResId, scaleType);
        }
    }
}

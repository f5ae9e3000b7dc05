// The image engine PictureSelector draws its gallery, previews and long pictures through, on Glide.
package com.calderix.svideo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.luck.picture.lib.R;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.tools.MediaUtils;
import com.luck.picture.lib.widget.longimage.ImageSource;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

/**
 * PictureSelector calls these methods for every picture it shows; each load starts from
 * Glide.with(context), so it follows that context's lifecycle.
 */
public class GlideEngine implements ImageEngine {

    private static GlideEngine instance;

    private GlideEngine() {
    }

    /**
     * The engine keeps no state, so every caller shares the one instance made on the first call.
     */
    public static GlideEngine createGlideEngine() {
        if (instance == null) {
            instance = new GlideEngine();
        }
        return instance;
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    /** A preview: a very tall picture goes to the zoomable long-image view, any other to the plain one. */
    @Override
    public void loadImage(Context context, String url, final ImageView imageView,
                          final SubsamplingScaleImageView longImageView, final OnImageCompleteCallback callback) {
        // The callback may be null, as the four-argument overload passes; otherwise loading shows
        // before the request and hides on failure or on a delivered bitmap.
        if (callback != null) callback.onShowLoading();
        Glide.with(context).asBitmap().load(url).into(new ImageViewTarget<Bitmap>(imageView) {
            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                if (callback != null) callback.onHideLoading();
            }

            @Override
            protected void setResource(Bitmap bitmap) {
                if (bitmap == null) return;
                if (callback != null) callback.onHideLoading();
                // MediaUtils.isLongImg decides from the bitmap's size; with no longImageView every
                // picture goes to imageView.
                boolean longImage = longImageView != null && MediaUtils.isLongImg(bitmap.getWidth(), bitmap.getHeight());
                // Both visibilities are set on every load, so exactly one view shows even if an
                // earlier picture left the other one visible.
                imageView.setVisibility(longImage ? View.GONE : View.VISIBLE);
                if (longImageView != null) longImageView.setVisibility(longImage ? View.VISIBLE : View.GONE);
                if (longImage) {
                    // CENTER_CROP as the minimum scale keeps a tall picture filling the view's
                    // width when zoomed out, so it is scrolled rather than shrunk to a strip.
                    longImageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
                    // cachedBitmap tells the view not to recycle the bitmap, which stays Glide's
                    // to manage.
                    longImageView.setImage(ImageSource.cachedBitmap(bitmap));
                } else {
                    imageView.setImageBitmap(bitmap);
                }
            }
        });
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView, SubsamplingScaleImageView longImageView) {
        loadImage(context, url, imageView, longImageView, null);
    }

    @Override
    public void loadFolderImage(Context context, String url, ImageView imageView) {
        // Folder covers are decoded at 180 by 180 and cropped to fill; the picture library's
        // placeholder shows meanwhile.
        Glide.with(context).load(url).override(180, 180).centerCrop()
                .placeholder(R.drawable.picture_image_placeholder).into(imageView);
    }

    @Override
    public void loadAsGifImage(Context context, String url, ImageView imageView) {
        // asGif keeps the animation; a source that is not a GIF fails to load.
        Glide.with(context).asGif().load(url).into(imageView);
    }

    @Override
    public void loadGridImage(Context context, String url, ImageView imageView) {
        // Grid thumbnails are 200 by 200, cropped the same way.
        Glide.with(context).load(url).override(200, 200).centerCrop()
                .placeholder(R.drawable.picture_image_placeholder).into(imageView);
    }
}

// baselib: ILoader on Glide.
package com.aaron.baselib.imageloader;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

/**
 * Package-private; the app gets it through ILFactory.getLoader.
 */
class GlideLoader implements ILoader {

    @Override
    public void loadNet(ImageView target, String url, Options options) {
        if (!canLoad(target)) return;
        // A null url still goes to Glide: it clears the view's earlier request and shows the
        // error image.
        into(Glide.with(target).load(url), target, options);
    }

    @Override
    public void loadResource(ImageView target, int resId, Options options) {
        if (!canLoad(target)) return;
        into(Glide.with(target).load(resId), target, options);
    }

    /**
     * With null options the view keeps its scale type and no placeholder or error image is set;
     * only ids above 0 count, so ILFactory's -1 defaults add nothing.
     */
    private static void into(RequestBuilder<?> request, ImageView target, Options options) {
        RequestOptions requestOptions = new RequestOptions();
        if (options != null) {
            if (options.loadingResId > 0) requestOptions = requestOptions.placeholder(options.loadingResId);
            if (options.loadErrorResId > 0) requestOptions = requestOptions.error(options.loadErrorResId);
            // The scale type is set on the view itself and stays for later loads whose options
            // name none.
            if (options.scaleType != null) target.setScaleType(options.scaleType);
        }
        request.apply(requestOptions).into(target);
    }

    /** Glide refuses to start a load for a destroyed activity, so such loads are skipped. */
    private static boolean canLoad(ImageView target) {
        // A null view loads nothing.
        if (target == null) return false;
        Context context = target.getContext();
        // Unwraps wrappers down to an Activity, as hostAlive in DialogExt does; a non-activity
        // context always passes, and a finishing activity still loads, as only isDestroyed is
        // checked.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return !(context instanceof Activity) || !((Activity) context).isDestroyed();
    }
}

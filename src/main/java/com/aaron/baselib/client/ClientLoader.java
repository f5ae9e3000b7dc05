// baselib: base of the app's models; runs each request off the main thread and reports on it.
package com.aaron.baselib.client;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Has no state; it only lends observe to subclasses.
 */
public class ClientLoader {

    public ClientLoader() {
    }

    /** The request runs on the io scheduler; its results arrive on the main thread. */
    protected <T> Observable<T> observe(Observable<T> observable) {
        // Network work must leave the main thread, and the callbacks then run on it, so they may
        // touch views directly.
        return observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}

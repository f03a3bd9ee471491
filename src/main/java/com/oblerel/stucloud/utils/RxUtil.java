package com.oblerel.stucloud.utils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RxUtil {

    /**
     * Does the work on the io scheduler and hands the results to the main thread.
     */
    public static <T> Observable.Transformer<T, T> rxScheduleHelper() {
        return observable -> observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}

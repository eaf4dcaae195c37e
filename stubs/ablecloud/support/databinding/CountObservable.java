package ablecloud.support.databinding;

import android.databinding.Observable;

/**
 * Stand-in for the cloud SDK support library's CountObservable: an Observable with a count (of
 * pages, items), whose implementer notifies the count property (BR.count) when it changes.
 */
public interface CountObservable extends Observable {

    int getCount();
}

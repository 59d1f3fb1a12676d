// Stand-in for Play in-app updates (a store service, not served by Maven Central): the check always answers that no update is available.
package com.google.android.play.core.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}

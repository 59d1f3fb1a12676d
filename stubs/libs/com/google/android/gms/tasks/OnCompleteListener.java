// Stand-in for Google Play services' OnCompleteListener (a Google service, not served by Maven Central).
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}

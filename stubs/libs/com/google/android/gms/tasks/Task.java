// Stand-in for Google Play services' Task (a Google service, not served by Maven Central), as Firebase sign-in returns it.
package com.google.android.gms.tasks;

public abstract class Task<T> {
    public abstract boolean isSuccessful();
    public abstract T getResult();
    public abstract Task<T> addOnCompleteListener(OnCompleteListener<T> listener);
}

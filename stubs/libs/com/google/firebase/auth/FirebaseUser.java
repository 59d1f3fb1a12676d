// Stand-in for Firebase Authentication (a sign-in service, not served by Maven Central): no user is ever signed in.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

public abstract class FirebaseUser {
    public abstract Task<GetTokenResult> getIdToken(boolean forceRefresh);
}

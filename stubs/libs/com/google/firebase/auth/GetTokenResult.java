// Stand-in for Firebase Authentication (a sign-in service, not served by Maven Central): no user is ever signed in.
package com.google.firebase.auth;

public abstract class GetTokenResult {
    public abstract String getToken();
}

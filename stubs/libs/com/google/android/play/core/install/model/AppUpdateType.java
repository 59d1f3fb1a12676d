// Stand-in for Play in-app updates (a store service, not served by Maven Central): the check always answers that no update is available.
package com.google.android.play.core.install.model;

public final class AppUpdateType {
    public static final int FLEXIBLE = 0;
    public static final int IMMEDIATE = 1;
}

// Stand-in for the UCEHandler crash reporter (not served by Maven Central): when enabled it logs an
// uncaught crash and hands it on to the handler that was installed before; disabled, it installs nothing.
package com.rohitss.uceh;

import android.content.Context;
import android.util.Log;

public final class UCEHandler {
    public static class Builder {
        private boolean enabled = true;

        public Builder(Context context) { }

        public Builder addCommaSeparatedEmailAddresses(String addresses) { return this; }
        public Builder setUCEHEnabled(boolean enabled) { this.enabled = enabled; return this; }
        public Builder setBackgroundModeEnabled(boolean enabled) { return this; }

        public void build() {
            if (!enabled) return;
            final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
                Log.e("UCEHandler", "Uncaught exception in " + thread.getName(), error);
                if (previous != null) previous.uncaughtException(thread, error);
            });
        }
    }
}

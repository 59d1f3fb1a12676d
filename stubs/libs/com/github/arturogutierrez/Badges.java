// Stand-in for the arturogutierrez Badges library (not served by Maven Central): hands the count on to
// ShortcutBadger, which is served.
package com.github.arturogutierrez;

import android.content.Context;
import me.leolin.shortcutbadger.ShortcutBadgeException;
import me.leolin.shortcutbadger.ShortcutBadger;

public final class Badges {
    public static void setBadge(Context context, int count) throws BadgesNotSupportedException {
        try {
            ShortcutBadger.applyCountOrThrow(context, count);
        } catch (ShortcutBadgeException e) {
            throw new BadgesNotSupportedException(e.getMessage());
        }
    }
}

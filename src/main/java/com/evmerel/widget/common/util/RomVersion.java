package com.evmerel.widget.common.util;

import android.text.TextUtils;

/**
 * ROM version check behind VivoUtils.isSupportActiveUnFreeze. A ROM version such as
 * "PD2049_A_12.0.3" names its release after the last '_'.
 */
public final class RomVersion {
    /**
     * The first release that unfreezes the widget when the launcher makes it active.
     */
    static final int[] MIN_ACTIVE_UNFREEZE_VERSION = {12, 0, 0};

    /**
     * True when the version's release is at or past MIN_ACTIVE_UNFREEZE_VERSION; an empty or
     * unreadable version gives false.
     */
    public static boolean supportsActiveUnfreeze(String version) {
        if (TextUtils.isEmpty(version)) {
            return false;
        }
        String[] parts = version.substring(version.lastIndexOf('_') + 1).split("\\.");
        try {
            for (int i = 0; i < MIN_ACTIVE_UNFREEZE_VERSION.length; i++) {
                int part = i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
                if (part != MIN_ACTIVE_UNFREEZE_VERSION[i]) {
                    return part > MIN_ACTIVE_UNFREEZE_VERSION[i];
                }
            }
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}

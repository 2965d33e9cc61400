/*
 * Checks, through a lazily created shared instance, whether the app holds external-storage read or
 * write permission for a given context.
 */
package com.zenneza.avatarmaker.emojipuzzle.ultis;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class PermissionManager {
    private static PermissionManager instance;

    public static PermissionManager getIntance() {
        if (instance == null) {
            instance = new PermissionManager();
        }
        return instance;
    }

    public boolean hasWriteExternal(Context context) {
        // Only checks, never requests; any result other than PERMISSION_GRANTED gives false.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean hasReadExternal(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
}

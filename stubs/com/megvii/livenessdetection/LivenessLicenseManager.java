/*
 * Stand-in for the liveness licence (com.megvii.livenessdetection), whose licence server can't be
 * had: the server always refuses, so no licence is ever cached and checkCachedLicense gives 0.
 */
package com.megvii.livenessdetection;

import android.content.Context;

import com.megvii.licensemanager.ILicenseManager;

public class LivenessLicenseManager implements ILicenseManager {

    public LivenessLicenseManager(Context context) {
    }

    @Override
    public String getContext(String uuid) {
        return "livenessdetection " + uuid;
    }

    @Override
    public long checkCachedLicense() {
        return 0;
    }
}

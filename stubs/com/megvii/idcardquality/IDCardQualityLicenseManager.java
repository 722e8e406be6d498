/*
 * Stand-in for the ID card licence (com.megvii.idcardquality), whose licence server can't be had:
 * the server always refuses, so no licence is ever cached and checkCachedLicense gives 0.
 */
package com.megvii.idcardquality;

import android.content.Context;

import com.megvii.licensemanager.ILicenseManager;

public class IDCardQualityLicenseManager implements ILicenseManager {

    public IDCardQualityLicenseManager(Context context) {
    }

    @Override
    public String getContext(String uuid) {
        return "idcardquality " + uuid;
    }

    @Override
    public long checkCachedLicense() {
        return 0;
    }
}

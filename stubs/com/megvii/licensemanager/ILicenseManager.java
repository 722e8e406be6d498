/*
 * Stand-in for the licence services (com.megvii.licensemanager), which can't be had: what a licence
 * that the Manager asks the licence server for must tell it.
 */
package com.megvii.licensemanager;

public interface ILicenseManager {
    /** The licence request for the device's id. */
    String getContext(String uuid);

    /** The expiry of the cached licence, 0 when none is cached. */
    long checkCachedLicense();
}

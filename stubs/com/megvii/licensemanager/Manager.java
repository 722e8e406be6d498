/*
 * Stand-in for the licence services (com.megvii.licensemanager), whose licence server can't be had:
 * it makes the request of each registered licence, and its server always refuses, so no licence is
 * ever cached. No key is made and no setting passes it.
 */
package com.megvii.licensemanager;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Manager {
    private final Context context;
    private final List<ILicenseManager> managers = new ArrayList<ILicenseManager>();

    public Manager(Context context) {
        this.context = context;
    }

    public void registerLicenseManager(ILicenseManager manager) {
        managers.add(manager);
    }

    /** Asks the licence server for the registered licences; it refuses, and nothing is cached. */
    public boolean takeLicenseFromNetwork(String uuid) {
        getContext(uuid);
        return false;
    }

    /** The request for the device's id: the app's package, then each registered licence's request. */
    public String getContext(String uuid) {
        StringBuilder request = new StringBuilder(context.getPackageName());
        for (ILicenseManager manager : managers) {
            request.append('\n').append(manager.getContext(uuid));
        }
        return request.toString();
    }
}

/*
 * Pairs a list of NewPackageInfo entries with a list of NewBaseServerInfo entries. Both lists are
 * stored and returned by reference and read null until set.
 */
package com.obvovik.xiaoyulian.model;

import java.util.List;

public class NewServicePackage {

    private List<NewPackageInfo> allPackages;

    public List<NewPackageInfo> getAllPackages() {
        return allPackages;
    }

    public void setAllPackages(List<NewPackageInfo> allPackages) {
        this.allPackages = allPackages;
    }

    public List<NewBaseServerInfo> getAllServices() {
        return allServices;
    }

    public void setAllServices(List<NewBaseServerInfo> allServices) {
        this.allServices = allServices;
    }

    private List<NewBaseServerInfo> allServices;
}

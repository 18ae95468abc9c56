/*
 * Pairs a list of UserPackageInfoNew with a list of UserBaseServiceInfoNew, in the same
 * allPackages and allServices shape as NewServicePackage. Each list is kept by reference and is
 * null until set.
 */
package com.obvovik.xiaoyulian.model;

import java.util.List;

public class UserPackages {
    private List<UserPackageInfoNew> allPackages;

    public List<UserPackageInfoNew> getAllPackages()
    {
        return allPackages;
    }

    public void setAllPackages(List<UserPackageInfoNew> allPackages) {
        this.allPackages = allPackages;
    }

    public List<UserBaseServiceInfoNew> getAllServices()
    {
        return allServices;
    }

    public void setAllServices(List<UserBaseServiceInfoNew> allServices)
    {
        this.allServices = allServices;
    }

    private List<UserBaseServiceInfoNew> allServices;
}

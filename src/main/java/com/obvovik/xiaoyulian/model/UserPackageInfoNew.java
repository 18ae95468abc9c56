package com.obvovik.xiaoyulian.model;

/**
 * A package the user holds (element of UserPackages.allPackages). No field of it is read.
 */
public class UserPackageInfoNew {
}

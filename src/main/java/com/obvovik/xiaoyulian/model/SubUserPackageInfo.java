/*
 * Groups a shareCount, a list of SubUserInfo entries, a package type int and a main_info string.
 */
package com.obvovik.xiaoyulian.model;

import java.util.List;

public class SubUserPackageInfo {
        /**
         * shareCount is stored separately from shareuserlist, so nothing here keeps it equal to
         * the list's size.
         */
        private int shareCount;

    public int getShareCount() {
        return shareCount;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    public List<SubUserInfo> getShareuserlist() {
        return shareuserlist;
    }

    public void setShareuserlist(List<SubUserInfo> shareuserlist) {
        this.shareuserlist = shareuserlist;
    }

    public int getUserPackageType() {
        return userPackageType;
    }

    public void setUserPackageType(int userPackageType) {
        this.userPackageType = userPackageType;
    }

    private List<SubUserInfo> shareuserlist;
        private int userPackageType;
        /**
         * main_info keeps its underscore name, and the accessors mirror it as getMain_info and
         * setMain_info.
         */
        private String main_info;

    public String getMain_info() {
        return main_info;
    }

    public void setMain_info(String main_info) {
        this.main_info = main_info;
    }
}

/*
 * Describes one service offering with pricing, period, display text and flags, filled and read
 * through plain accessors. Fields are scattered among the accessors rather than grouped at the
 * top. localGroup alone has an explicit starting value. The other primitives start at zero and the
 * Boolean flags start at null, so a flag can be true, false or unset.
 */
package com.obvovik.xiaoyulian.model;

public class NewBaseServerInfo {

    /**
     * Starts at -1 rather than Java's default 0, so an instance whose setter was never called can
     * be told apart from one assigned group 0.
     */
    private int localGroup = -1;

    public int getLocalGroup() {
        return localGroup;
    }

    public void setLocalGroup(int localGroup) {
        this.localGroup = localGroup;
    }

    /**
     * postpaid and recommend are Boolean wrappers, where null means the value was never supplied,
     * and a test such as if (getRecommend()) on null throws a NullPointerException while unboxing.
     */
    private Boolean postpaid;
    private Boolean recommend;

    public Boolean getPostpaid() {
        return postpaid;
    }

    public void setPostpaid(Boolean postpaid) {
        this.postpaid = postpaid;
    }

    public Boolean getRecommend() {
        return recommend;
    }

    public void setRecommend(Boolean recommend) {
        this.recommend = recommend;
    }

    public String getRecmdText() {
        return recmdText;
    }

    public void setRecmdText(String recmdText) {
        this.recmdText = recmdText;
    }

    private String recmdText;

    public int getDefaultTimeAdd() {
        return defaultTimeAdd;
    }

    public void setDefaultTimeAdd(int defaultTimeAdd) {
        this.defaultTimeAdd = defaultTimeAdd;
    }

    /**
     * defaultTimeAdd is declared after its accessors, and as an int it reads 0 until set.
     */
    private int defaultTimeAdd;

    private long id;
    private String name;
    private String app;
    private long appProductType;
    private int number;
    private long period;
    /**
     * needPay and price are separate doubles, so both hold binary floating-point values, and no
     * relation between them is enforced here.
     */
    private double needPay;
    private double price;
    private String currency;
    private String brand;
    private String promo;
    private String intro;
    private Boolean defaultAutoPay;
    /**
     * sort is a long defaulting to 0, so every entry never given a sort value shares 0.
     */
    private long sort;
    private Boolean monthly;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getApp() {
        return app;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public long getAppProductType() {
        return appProductType;
    }

    public void setAppProductType(long appProductType) {
        this.appProductType = appProductType;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public long getPeriod() {
        return period;
    }

    public void setPeriod(long period) {
        this.period = period;
    }

    public double getNeedPay() {
        return needPay;
    }

    public void setNeedPay(double needPay) {
        this.needPay = needPay;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getPromo() {
        return promo;
    }

    public void setPromo(String promo) {
        this.promo = promo;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public Boolean getDefaultAutoPay() {
        return defaultAutoPay;
    }

    public void setDefaultAutoPay(Boolean defaultAutoPay) {
        this.defaultAutoPay = defaultAutoPay;
    }

    public long getSort() {
        return sort;
    }

    public void setSort(long sort) {
        this.sort = sort;
    }

    public Boolean getMonthly() {
        return monthly;
    }

    public void setMonthly(Boolean monthly) {
        this.monthly = monthly;
    }
}

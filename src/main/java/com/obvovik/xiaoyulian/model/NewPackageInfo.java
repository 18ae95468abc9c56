/*
 * Describes one purchasable package: id, name, prices, month count, currency, brand, texts and
 * flags, each behind a plain getter and setter that stores its argument without checks. Fields are
 * declared in three separate places between the accessors. Its fields largely match
 * NewBaseServerInfo, but it has numMonth where that class has number and period, and it lacks
 * localGroup, app, appProductType and monthly.
 */
package com.obvovik.xiaoyulian.model;

public class NewPackageInfo {

    private String recmdText;
    private long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public int getNumMonth() {
        return numMonth;
    }

    public void setNumMonth(int numMonth) {
        this.numMonth = numMonth;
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

    public long getSort() {
        return sort;
    }

    public Boolean getDefaultAutoPay() {
        return defaultAutoPay;
    }

    public void setDefaultAutoPay(Boolean defaultAutoPay) {
        this.defaultAutoPay = defaultAutoPay;
    }

    public void setSort(long sort) {
        this.sort = sort;
    }

    public Boolean getPostpaid() {
        return postpaid;
    }

    public void setPostpaid(Boolean postpaid) {
        this.postpaid = postpaid;
    }


    /**
     * needPay and price are doubles, and numMonth and defaultTimeAdd are ints that read 0 until
     * set.
     */
    private double needPay;
    private double price;
    private int numMonth;
    private String currency;
    private String brand;
    private String promo;
    private String intro;
    /**
     * defaultAutoPay, postpaid and recommend are Boolean wrappers, so each can be null, and
     * unboxing a null one in a condition throws.
     */
    private Boolean defaultAutoPay;
    private Boolean postpaid;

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

    private Boolean recommend;


    /**
     * sort is declared here, well after getSort and setSort, and defaults to 0.
     */
    private long sort;

    public int getDefaultTimeAdd() {
        return defaultTimeAdd;
    }

    public void setDefaultTimeAdd(int defaultTimeAdd) {
        this.defaultTimeAdd = defaultTimeAdd;
    }

    private int defaultTimeAdd;
}

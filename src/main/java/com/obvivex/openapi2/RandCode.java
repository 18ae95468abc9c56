/*
 * Plain data holder for a verification-code record: user id, identifier, code type and expire
 * value, each with a getter and a setter and no other logic.
 */
package com.obvivex.openapi2;

class RandCode {
    private long Uid;
    private String Id;

    /**
     * <pre>
     * 验证码类型
     * RandCodeType_Unkown:0 
     * RandCodeType_ValidMobile:1 
     * RandCodeType_ResetPassword:2 
     * </pre>
     */
    private int Type;

    /**
     * 验证码生存时间
     */
    private long Expire;
    /**
     * 未知
     */
    public static final int RandCodeType_Unkown=0;
    /**
     * 验证手机
     */
    public static final int RandCodeType_ValidMobile=1;
    /**
     * 密码重置
     */
    public static final int RandCodeType_ResetPassword=2;

    /**
     * uid
     */
    public long getUid() {
        return Uid;
    }

    /**
     * 唯一标识
     */
    public String getId() {
        return Id;
    }

    /**
     * 验证码类型
     */
    public int getType() {
        return Type;
    }

    /**
     * 验证码生存时间
     */
    public long getExpire() {
        return Expire;
    }


    public void setUid(long uid) {
        this.Uid = uid;
    }


    public void setId(String id) {
        this.Id = id;
    }


    /**
     * Accepts any int; nothing checks it against the RandCodeType_ constants 0, 1 and 2.
     */
    public void setType(int type) {
        this.Type = type;
    }


    public void setExpire(long expire) {
        // Stored as given; the unit of the lifetime is not fixed here.
        this.Expire = expire;
    }

}

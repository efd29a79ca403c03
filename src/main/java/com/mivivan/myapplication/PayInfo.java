/*
 * Carries one payment order as plain mutable fields, each with a getter and a setter.
 * CpOrder.requestCpid reads every field except the last two into the signed order request. It then
 * sets cpOrderId and payNotifyUrl from the server's answer.
 */
package com.mivivan.myapplication;

import org.json.JSONObject;

/**
 * 一笔充值订单: SdkWrap.pay 填写, CpOrder 下单后带回 cpOrderId 和 payNotifyUrl
 */
public class PayInfo {
    /**
     * Sent as user_id in the order request.
     */
    private String userId;
    /**
     * An integer amount, sent as its decimal text under amount, so 500 is sent as 500.
     */
    private int amount;
    /**
     * Sent as money_type.
     */
    private String moneyType;
    /**
     * Sent as its decimal text under module_type.
     */
    private int moduleType;
    private String productId;
    private String productName;
    private String productInfo;
    /**
     * Sent as its decimal text under server_id.
     */
    private int serverId;
    private String serverName;
    private String roleName;
    /**
     * Sent as its decimal text under role_level.
     */
    private int roleLevel;
    private String roleId;
    /**
     * Sent as game_token, and it is part of the signed text.
     */
    private String gameToken;
    /**
     * Sent unchanged under login_time. A null value becomes the text null in the signature.
     */
    private String loginTime;
    /**
     * Sent as its JSON text under ext_info, or as the text null when it was never set.
     */
    private JSONObject extInfo;
    /**
     * Null until CpOrder gets an order answer with code 0, which sets this field and payNotifyUrl
     * together.
     */
    private String cpOrderId;
    /**
     * Set from the order answer along with cpOrderId, before onGetCpid receives this object.
     */
    private String payNotifyUrl;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getMoneyType() {
        return moneyType;
    }

    public void setMoneyType(String moneyType) {
        this.moneyType = moneyType;
    }

    public int getModuleType() {
        return moduleType;
    }

    public void setModuleType(int moduleType) {
        this.moduleType = moduleType;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductInfo() {
        return productInfo;
    }

    public void setProductInfo(String productInfo) {
        this.productInfo = productInfo;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getGameToken() {
        return gameToken;
    }

    public void setGameToken(String gameToken) {
        this.gameToken = gameToken;
    }

    public String getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(String loginTime) {
        this.loginTime = loginTime;
    }

    public JSONObject getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(JSONObject extInfo) {
        this.extInfo = extInfo;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getPayNotifyUrl() {
        return payNotifyUrl;
    }

    public void setPayNotifyUrl(String payNotifyUrl) {
        this.payNotifyUrl = payNotifyUrl;
    }
}

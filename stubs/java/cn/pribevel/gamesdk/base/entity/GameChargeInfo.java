// Stand-in for the publisher's game SDK (not served here): one charge handed to its billing.
package cn.pribevel.gamesdk.base.entity;

public class GameChargeInfo {
    private String userId;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String serverCode;
    private String serverName;
    private String cpOrderId;
    private String cpNotifyUrl;
    private String cpCallbackInfo;
    private float price;
    private String productId;
    private String productName;
    private String productDesc;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setServerCode(String serverCode) {
        this.serverCode = serverCode;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public void setCpNotifyUrl(String cpNotifyUrl) {
        this.cpNotifyUrl = cpNotifyUrl;
    }

    public void setCpCallbackInfo(String cpCallbackInfo) {
        this.cpCallbackInfo = cpCallbackInfo;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    @Override
    public String toString() {
        return "GameChargeInfo{userId=" + userId + ", roleId=" + roleId + ", roleName=" + roleName
                + ", roleLevel=" + roleLevel + ", serverCode=" + serverCode + ", serverName=" + serverName
                + ", cpOrderId=" + cpOrderId + ", cpNotifyUrl=" + cpNotifyUrl + ", cpCallbackInfo=" + cpCallbackInfo
                + ", price=" + price + ", productId=" + productId + ", productName=" + productName
                + ", productDesc=" + productDesc + "}";
    }
}

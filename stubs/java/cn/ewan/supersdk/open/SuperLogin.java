// Stand-in for the channel SDK (sign-in, billing): result of a sign-in, made by SuperPlatform.
package cn.ewan.supersdk.open;

public class SuperLogin {
    private final String openId;
    private final String token;
    private final String sign;
    private final boolean authenticated;
    private final String birthday;
    private final String areaId;

    SuperLogin(String openId, String token, String sign, boolean authenticated,
            String birthday, String areaId) {
        this.openId = openId;
        this.token = token;
        this.sign = sign;
        this.authenticated = authenticated;
        this.birthday = birthday;
        this.areaId = areaId;
    }

    public String getOpenId() {
        return openId;
    }

    public String getToken() {
        return token;
    }

    public String getSign() {
        return sign;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getAreaId() {
        return areaId;
    }
}

package com.solmetor.eyudomesticsdk.activity;

/** A stored login: account (or phone), password ("" for code logins) and token. */
public class UserBean {
    private final String account;
    private final String password;
    private String token;

    public UserBean(String account, String password) {
        this.account = account;
        this.password = password;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}

package com.veldavo.povarenok.data;

/**
 * The sign-in service's answer with the user's token.
 */
public class LoginResult {

    private String token;

    public String getToken() {
        return token;
    }
}

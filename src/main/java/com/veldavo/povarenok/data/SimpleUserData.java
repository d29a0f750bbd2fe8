package com.veldavo.povarenok.data;

/**
 * The e-mail and token kept in the shared token file.
 */
public class SimpleUserData {

    private String email;
    private String token;

    public String getEmail() {
        return email;
    }

    public String getToken() {
        return token;
    }
}

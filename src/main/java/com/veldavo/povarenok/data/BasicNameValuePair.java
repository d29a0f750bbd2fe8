package com.veldavo.povarenok.data;

/**
 * The name under which the main screen keeps its listing type: the same pair as NameValuePair.
 */
public class BasicNameValuePair extends NameValuePair {

    public BasicNameValuePair(String name, String value) {
        super(name, value);
    }
}

package com.veldavo.povarenok.data;

/**
 * The server's answer to a new cookbook rubric.
 */
public class ResultRubricRequest {

    private int id;

    public int getId() {
        return id;
    }
}

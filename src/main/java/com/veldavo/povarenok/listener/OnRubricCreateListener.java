package com.veldavo.povarenok.listener;

/**
 * Receives the id of a newly created cookbook rubric.
 */
public interface OnRubricCreateListener {
    void onCreated(String rubricId);
}

/*
 * Pairs an id with a display name. Sorting and toString use only the name, and compareTo needs a
 * non-null name on both sides.
 */
package com.veldavo.povarenok.data;

import java.io.Serializable;

/**
 * A cookbook rubric; rubrics sort by name.
 */
public class Rubrick implements Comparable<Rubrick>, Serializable {

    public String id;
    public String name;

    public Rubrick(String id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public int compareTo(Rubrick another) {
        return name.compareTo(another.name);
    }

    @Override
    public String toString() {
        return name;
    }
}

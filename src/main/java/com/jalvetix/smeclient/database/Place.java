package com.jalvetix.smeclient.database;

import java.io.Serializable;

/**
 * A place to travel from or to, such as a station.
 */
public class Place implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

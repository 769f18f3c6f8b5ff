package com.velrafen.normevo;

import java.io.Serializable;

public class School implements Serializable {
    // Named like the children of "Schools/<code>" in the database.
    public String code, name, url;
    // A database key can't hold . / # $ [ or ], so a code that does is no school's.
    static final String INVALID_CODE = ".*[./#$\\[\\]].*";

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}

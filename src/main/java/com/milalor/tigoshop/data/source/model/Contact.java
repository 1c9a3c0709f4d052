/*
 * Holds a picked contact's name, number, photo and starred flag, all fixed once create makes the
 * contact; isStarred, which compares digits only, decides that flag when contacts are read.
 */
package com.milalor.tigoshop.data.source.model;

import java.util.List;

/**
 * A person or a bare number the user can pick. A starred contact is already one of the plan's
 * favourite numbers.
 */
public class Contact {

    private final String name;
    private final String number;
    private final String photoUrl;
    private final boolean starred;

    private Contact(String name, String number, String photoUrl, boolean starred) {
        this.name = name;
        this.number = number;
        this.photoUrl = photoUrl;
        this.starred = starred;
    }

    public static Contact create(String name, String number, String photoUrl, boolean starred) {
        return new Contact(name, number, photoUrl, starred);
    }

    /** Whether the number, digits only, is one of the starred numbers. */
    public static boolean isStarred(String number, List<String> starredNumbers) {
        if (starredNumbers == null) {
            return false;
        }
        // Compares digits only, so "+57 300-123 4567" and "573001234567" match; a null number
        // becomes the empty string.
        String digits = normalize(number);
        for (String starred : starredNumbers) {
            if (digits.equals(normalize(starred))) {
                return true;
            }
        }
        return false;
    }

    private static String normalize(String number) {
        // \\D matches every non-digit, so spaces, dashes, parentheses and the plus sign are all
        // removed.
        return number == null ? "" : number.replaceAll("\\D", "");
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    /** The number with every character but its digits left out. */
    public String getNormalizedNumber() {
        return normalize(number);
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public boolean isStarred() {
        return starred;
    }
}

/*
 * Holds a contact with its id, its name, its phone numbers in the order they were added, and its
 * note. The noteFetched flag is kept apart from the note itself, because a null note cannot tell
 * "not read yet" from "has none". Sorting goes by name, ignoring case first and using the exact
 * characters only to break ties.
 */
package com.bp.telephonoid.model;

import android.support.annotation.NonNull;

import com.google.common.collect.ComparisonChain;
import com.google.common.collect.Ordering;

import java.util.ArrayList;
import java.util.List;

/**
 * A contact with its phone numbers and its note. Contacts are ordered by name, case aside; only
 * equal names compare equal.
 */
public class ContactInfo implements Comparable<ContactInfo> {

    private String id;
    private String name;
    /**
     * Starts empty; getNumbers returns this same list, so callers that change it change the
     * contact.
     */
    private List<String> numbers = new ArrayList<>();
    private String note;
    private boolean noteFetched;

    public ContactInfo(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<String> getNumbers() {
        return numbers;
    }

    public void addNumber(String number) {
        numbers.add(number);
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public boolean isNoteFetched() {
        return noteFetched;
    }

    public void setNoteFetched(boolean noteFetched) {
        this.noteFetched = noteFetched;
    }

    /**
     * "Anna" and "anna" tie on the case-insensitive step, and the natural step then puts "Anna"
     * first because 'A' sorts before 'a'. Null names sort before all others in both steps. Two
     * contacts compare as 0 only when their names are exactly equal.
     */
    @Override
    public int compareTo(@NonNull ContactInfo other) {
        return ComparisonChain.start()
                .compare(name, other.name, Ordering.from(String.CASE_INSENSITIVE_ORDER).nullsFirst())
                .compare(name, other.name, Ordering.natural().nullsFirst())
                .result();
    }
}

/*
 * Stand-in for Firebase's Timestamp (not served): seconds and nanoseconds, ordered, turned into a Date.
 */
package com.google.firebase;

import java.util.Date;

public final class Timestamp implements Comparable<Timestamp> {
    private final long seconds;
    private final int nanoseconds;

    /**
     * Unlike Firebase, which throws IllegalArgumentException for out-of-range seconds or
     * nanoseconds, this stub checks neither.
     */
    public Timestamp(long seconds, int nanoseconds) {
        this.seconds = seconds;
        this.nanoseconds = nanoseconds;
    }

    public Date toDate() {
        return new Date(seconds * 1000 + nanoseconds / 1_000_000);
    }

    @Override
    public int compareTo(Timestamp other) {
        return seconds != other.seconds ? Long.compare(seconds, other.seconds) : Integer.compare(nanoseconds, other.nanoseconds);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Timestamp && compareTo((Timestamp) other) == 0;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(seconds) * 31 + nanoseconds;
    }
}

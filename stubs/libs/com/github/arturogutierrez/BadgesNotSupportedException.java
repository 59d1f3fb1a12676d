// Stand-in for the arturogutierrez Badges library (not served by Maven Central).
package com.github.arturogutierrez;

public class BadgesNotSupportedException extends Exception {
    public BadgesNotSupportedException(String message) { super(message); }
}

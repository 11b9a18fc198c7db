// Stand-in for the Firebase Realtime Database (not served by any registry here): the in-memory
// tree never fails, so no error is ever made; the type is what listeners are declared with.
package com.google.firebase.database;

public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public RuntimeException toException() {
        return new RuntimeException(message);
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}

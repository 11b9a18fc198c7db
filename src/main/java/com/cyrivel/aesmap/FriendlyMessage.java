/*
 * Holds a message's id, name and text in private fields read through getters; nothing in this
 * class assigns them.
 */
package com.cyrivel.aesmap;

/**
 * A message as MainActivity.getMessageIndexable indexes it.
 */
public class FriendlyMessage {

    private String id;
    private String name;
    private String text;

    public String getId() {
        return id;
    }
    public String getName() {
        return name;
    }
    public String getText() {
        return text;
    }
}

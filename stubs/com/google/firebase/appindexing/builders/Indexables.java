// Stand-in for Firebase App Indexing (a cloud service, not rebuilt here).
package com.google.firebase.appindexing.builders;

public final class Indexables {

    public static PersonBuilder personBuilder() {
        return new PersonBuilder();
    }

    public static MessageBuilder messageBuilder() {
        return new MessageBuilder();
    }
}

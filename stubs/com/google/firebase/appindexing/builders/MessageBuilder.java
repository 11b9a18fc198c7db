// Stand-in for Firebase App Indexing (a cloud service, not rebuilt here): the fields of a message.
package com.google.firebase.appindexing.builders;

import com.google.firebase.appindexing.Indexable;

public class MessageBuilder {

    String name;
    String url;
    PersonBuilder sender;
    PersonBuilder recipient;

    public MessageBuilder setName(String name) {
        this.name = name;
        return this;
    }

    public MessageBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public MessageBuilder setSender(PersonBuilder sender) {
        this.sender = sender;
        return this;
    }

    public MessageBuilder setRecipient(PersonBuilder recipient) {
        this.recipient = recipient;
        return this;
    }

    public Indexable build() {
        return new Indexable() { };
    }
}

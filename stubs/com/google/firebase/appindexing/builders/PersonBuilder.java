// Stand-in for Firebase App Indexing (a cloud service, not rebuilt here): the fields of a person.
package com.google.firebase.appindexing.builders;

public class PersonBuilder {

    String name;
    String url;
    boolean isSelf;

    public PersonBuilder setIsSelf(boolean isSelf) {
        this.isSelf = isSelf;
        return this;
    }

    public PersonBuilder setName(String name) {
        this.name = name;
        return this;
    }

    public PersonBuilder setUrl(String url) {
        this.url = url;
        return this;
    }
}

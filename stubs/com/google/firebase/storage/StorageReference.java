// Stand-in for Firebase Storage (a cloud service, not rebuilt here): a path; nothing is stored.
package com.google.firebase.storage;

public class StorageReference {

    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(path + "/" + pathString);
    }

    @Override
    public String toString() {
        return path;
    }
}

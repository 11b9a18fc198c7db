// Stand-in for Firebase App Indexing (a cloud service, not rebuilt here): an item built for the
// on-device index; nothing is indexed.
package com.google.firebase.appindexing;

public interface Indexable {
}

// Stand-in for Firebase Cloud Messaging on the device (com.google.firebase:firebase-*), no Google servers here: only what the app calls.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}

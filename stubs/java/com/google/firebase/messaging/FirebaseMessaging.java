// Stand-in for Firebase Cloud Messaging on the device (com.google.firebase:firebase-*), no Google servers here: only what the app calls.
// This process is one device: it holds the token and the topic subscriptions, and deliver()
// hands a data message sent to a topic to the app's FirebaseMessagingService.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;

public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();
    private final Set<String> topics = new CopyOnWriteArraySet<>();
    private volatile String token;
    /** Set directly (e.g. by a test), else the manifest's service with the MESSAGING_EVENT action is used. */
    public static volatile Class<? extends FirebaseMessagingService> serviceClass;

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public synchronized Task<String> getToken() {
        if (token == null) token = "standin-" + UUID.randomUUID().toString().replace("-", "");
        return Tasks.forResult(token);
    }

    public Task<Void> subscribeToTopic(String topic) {
        if (topic == null || !topic.matches("[a-zA-Z0-9-_.~%]{1,900}"))
            return Tasks.forException(new IllegalArgumentException("Invalid topic name: " + topic));
        topics.add(topic);
        return Tasks.forResult(null);
    }

    /** Stand-in delivery (called by the FCM endpoint stand-in): true when this device is subscribed and the service got it. */
    public static boolean deliver(String topic, Map<String, String> data) throws ReflectiveOperationException {
        if (!instance.topics.contains(topic)) return false;
        Context context = FirebaseApp.getInstance().getApplicationContext();
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> e : data.entrySet()) bundle.putString(e.getKey(), e.getValue());
        FirebaseMessagingService service = findService(context).getDeclaredConstructor().newInstance();
        service.attach(context);
        service.onCreate();
        service.onMessageReceived(new RemoteMessage(bundle));
        return true;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends FirebaseMessagingService> findService(Context context) throws ClassNotFoundException {
        if (serviceClass != null) return serviceClass;
        List<ResolveInfo> found = context.getPackageManager().queryIntentServices(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName()), 0);
        if (found == null || found.isEmpty()) throw new ClassNotFoundException("no service for com.google.firebase.MESSAGING_EVENT");
        return (Class<? extends FirebaseMessagingService>) Class.forName(found.get(0).serviceInfo.name);
    }
}

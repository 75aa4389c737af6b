/*
 * Watches chat data in a Firebase Realtime Database and turns unseen messages into system
 * notifications. Each onReceive sets the preferences manager and the database reference. It then
 * makes a one-time read of the unread node and a one-time check that the user's room exists under
 * the admin node. If the room exists, a child listener on its messages handles existing and new
 * messages. A message whose status is not "1" is handled only while the chat screen is not shown:
 * it is notified, written back with status "1", and reported to the visible web view.
 */
package com.app.buyhatke.chat;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.app.buyhatke.HatkeSharedPrefManager;
import com.app.buyhatke.MainActivity;
import com.app.buyhatke.R;
import com.app.buyhatke.chat.model.Chat;
import com.app.buyhatke.webview.WebViewActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

/**
 * On each broadcast (a GCM push) this sets up the database path and preferences, runs a single read
 * of the unread node and goes on to watch the user's messages. Other methods use fields that are set
 * only in onReceive.
 */
public class NotificationChatReceiver extends BroadcastReceiver {

    /**
     * Node holding the chat rooms; each room sits under it as a child named by the app id.
     */
    public static final String ARG_CHAT_ROOMS = "admin";

    /**
     * Top-level child under the database root; the receiver works beneath CHAT_REF/chat.
     */
    public static final String CHAT_REF = "chat1-5ca26";
    public static final String MESSAGES_CHILD = "messages";
    public static final String CHAT_READ_STATUS = "chatReadStatus";
    public static final String CHAT_UNREAD_MSG = "chatUnreadMessage";

    private static final String TAG = "NotificationChatReceiv";

    /**
     * Overwritten from preferences for each added message and only logged.
     */
    private String lastMessage = "";
    private DatabaseReference mFirebaseDatabaseReference;
    private HatkeSharedPrefManager sharedPref;
    /**
     * Never changed, so each notification posted replaces the previous one instead of stacking
     * beside it.
     */
    private static int notificationId = 111;


    /**
     * Reads the admin node's chatUnreadMessage child once and only logs the snapshot; a cancelled
     * read is ignored.
     */
    private void getUnreadMessagefromFireBase(final Context context) {

        mFirebaseDatabaseReference.child(ARG_CHAT_ROOMS).child(CHAT_UNREAD_MSG).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        Log.d(TAG, dataSnapshot.toString());

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });



    }


    private void sendBroadCastToWebView(Context context) {
        // A local broadcast with action RECEIVER_FILTER reaches only receivers registered with
        // LocalBroadcastManager inside this app's process.
        Intent intent = new Intent("RECEIVER_FILTER");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void sendCallBackToWebview() {
        // Reads static state kept by WebViewActivity; the callback is invoked only while its
        // visibility flag is true.
        ChatCountCallback chatCountCallback = WebViewActivity.visibleActivity;

        if (WebViewActivity.isWebViewVisible) {
            chatCountCallback.methodChatCountCallback();

        }

    }

    /**
     * Builds an auto-cancelling notification with the default notification sound and posts it
     * under the fixed id, so tapping it both opens the app and removes it.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void sendNotification(Context context, String title, String text) {
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);



        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.smallicon)
                .setColor(Color.parseColor("#ff29abe2"))
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setContentTitle(title)
                .setSound(alarmSound)
                .setAutoCancel(true)
                .setContentText(text);



        Intent resultIntent = new Intent(context, MainActivity.class);
        resultIntent.setAction("com.app.buyhatke.messageReceived");


        // using stack builder
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // addParentStack places MainActivity's declared parent activities, if any, beneath the
        // result intent, so back navigation from the opened screen follows them.
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT makes a later notification reuse the same
        // pending intent and update its extras rather than create a new one.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        notificationBuilder.setContentIntent(resultPendingIntent);

        NotificationManager mNotificationManager =
                (NotificationManager) context.
                        getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(notificationId, notificationBuilder.build());

    }

    /**
     * Relies on sharedPref and mFirebaseDatabaseReference already being set by onReceive.
     */
    public void getMessageFromFirebaseUser(final Context context) {
        final String appId = HatkeSharedPrefManager.getInstance(context).getAppId();

        Log.d("ChatPush", "getMessageFromFirebaseUser ");
        mFirebaseDatabaseReference.child(ARG_CHAT_ROOMS)
                .getRef()
                .addListenerForSingleValueEvent(new ValueEventListener() {

                    @Override
                    public void onDataChange(final DataSnapshot dataSnapshot) {



                        // The message listener is attached only when the admin node has a child
                        // named by this app id; otherwise the room is only logged as missing.
                        if (dataSnapshot.hasChild(appId)) {

                            Log.e("ChatPush", "getMessageFromFirebaseUser: " + appId + " exists");
                            // Firebase calls onChildAdded once for every message already present
                            // and then once for each new one. The listener therefore also passes
                            // over old messages, and their status of "1" keeps them from being
                            // notified again.
                            mFirebaseDatabaseReference.child(ARG_CHAT_ROOMS)
                                    .child(appId)
                                    .child(MESSAGES_CHILD)
                                    .addChildEventListener(new ChildEventListener() {
                                        @Override
                                        public void onChildAdded(final DataSnapshot dataSnapshot, String previousChildName) {
                                            Chat chat = dataSnapshot.getValue(Chat.class);


                                                Log.d("ChatPush", "onChildAdded " + dataSnapshot.getKey()+" "+ chat.getMessage());

                                                lastMessage = sharedPref.getUserLastMsg();
                                                Log.d("ChatPush", "lastMessage" + "  " + lastMessage + " " + "currentMessageTime " + chat.getMessage());

                                                Log.d("ChatPush", "Sending notification out" + ChatActivity.isChatVisible + " " + chat.getStatus() + " " + chat.getMessage());
                                                if (chat != null) {
                                                    // Status "1" marks a message as already notified.
                                                    // Example: a message with status "0" that arrives
                                                    // while ChatActivity is not visible gets a
                                                    // notification and is written back as "1". The same
                                                    // message, seen again by a later listener, is
                                                    // skipped.
                                                    if (!(chat.getStatus()).equalsIgnoreCase("1") && !ChatActivity.isChatVisible ) {
                                                        sendNotification(context, "BuyHatke", chat.getMessage());
                                                        Log.d("ChatPush", "Sending notification " + ChatActivity.isChatVisible + " " + chat.getStatus() + " " + chat.getMessage());
                                                        chat.setStatus("1");

                                                        // Writes the whole updated message back at its own
                                                        // key under the room; success or failure is only
                                                        // logged.
                                                        mFirebaseDatabaseReference
                                                                .child(ARG_CHAT_ROOMS)
                                                                .child(appId)
                                                                .child(MESSAGES_CHILD)
                                                                .child(chat.getKey())
                                                                .setValue(chat).
                                                                addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                    @Override
                                                                    public void onComplete(@NonNull Task<Void> task) {
                                                                        if (task.isSuccessful()) {
                                                                            {
                                                                                Log.d("MYCHAT ", "user");
                                                                                Log.d("ChatPush", "successfully added for populateViewHolder " + chat.getKey());
                                                                            }
                                                                        } else {
                                                                            Log.d("MYCHAT ", " user");
                                                                            Log.d("ChatPush", "Failed to add for populateViewHolder ");
                                                                        }

                                                                    }
                                                                });

                                                        // Runs right after the write is started, without
                                                        // waiting for the write to complete.
                                                        sendCallBackToWebview();
                                                    }
                                                }

                                            // Runs for every added message, so after the first
                                            // pass it holds the text of the last message the
                                            // listener saw.
                                            sharedPref.setUserLastMsg(chat.getMessage());

                                            String messageKey = dataSnapshot.getKey();
                                            if(chat.getMessage() != null) {
                                                if (chat.getSender().compareToIgnoreCase("admin") == 0) {

                                                } else if ((chat.getStatus()).compareToIgnoreCase("1") == 0) {

                                                } else {

                                                }
                                            }


                                        }

                                        @Override
                                        public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                                            Log.d("ChatPush", "onChildChanged ");
                                        }

                                        @Override
                                        public void onChildRemoved(DataSnapshot dataSnapshot) {
                                            Log.d("ChatPush", "onChildRemoved ");
                                        }

                                        @Override
                                        public void onChildMoved(DataSnapshot dataSnapshot, String s) {
                                            Log.d("ChatPush", "onChildMoved ");
                                        }

                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {
                                            Log.d("ChatPush", "onChildChanged ");
                                        }

                                    });


                        } else {
                            Log.e("MYCHAT", "getMessageFromFirebaseUser: no such room available");

                        }

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

    }


    @Override
    public void onReceive(Context context, Intent intent) {


        Log.d("ChatPush", "onReceive >> Title ");
        // Both fields are set first because the two reads below use them, and each broadcast sets
        // them again and attaches its own listeners.
        sharedPref = HatkeSharedPrefManager.getInstance(context);
        //Firebase initialisation
        mFirebaseDatabaseReference = FirebaseDatabase.getInstance().getReference().
                child(CHAT_REF).child("chat");

        getUnreadMessagefromFireBase(context);
        getMessageFromFirebaseUser(context);

    }
}

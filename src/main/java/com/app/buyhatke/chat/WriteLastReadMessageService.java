package com.app.buyhatke.chat;

import android.app.IntentService;
import android.content.Intent;

import com.app.buyhatke.HatkeSharedPrefManager;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

/**
 * Writes, beside the user's chat profile (users/<appId>), whether the chat screen is open
 * (extra "online_status") and the key of the last message read.
 */
public class WriteLastReadMessageService extends IntentService {

    public WriteLastReadMessageService() {
        super("WriteLastReadMessageService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        HatkeSharedPrefManager sharedPref = HatkeSharedPrefManager.getInstance(this);
        DatabaseReference userReference = FirebaseDatabase.getInstance().getReference().child(ChatActivity.CHAT_REF)
                .child(ChatActivity.CHAT).child(ChatActivity.USER_CHILD).child("" + sharedPref.getAppId());
        userReference.child("online_status").setValue(intent.getBooleanExtra("online_status", false));
        userReference.child("last_read_message").setValue(String.valueOf(sharedPref.getLastMsgTimeStamp()));
    }
}

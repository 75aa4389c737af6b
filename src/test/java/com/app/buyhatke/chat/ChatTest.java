package com.app.buyhatke.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.buyhatke.HatkeSharedPrefManager;
import com.app.buyhatke.MainActivity;
import com.app.buyhatke.R;
import com.app.buyhatke.SplashActivity;
import com.app.buyhatke.TestApp;
import com.app.buyhatke.chat.model.Chat;
import com.app.buyhatke.webview.WebViewActivity;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Chat with support over the Realtime Database stand-in; support's replies are writes into the tree. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * Used as both the conversation's path segment and the sender of the user's own messages.
     */
    private static final String APP_ID = "7001";
    private Context app;

    @Before
    public void setUp() {
        TestApp.backend();
        // Clearing the static instance makes getInstance build a new database object for this test
        // instead of reusing the previous one.
        ReflectionHelpers.setStaticField(FirebaseDatabase.class, "instance", null);
        // A static flag survives between tests in the same JVM, so it is reset to the closed
        // state.
        ChatActivity.isChatVisible = false;
        app = RuntimeEnvironment.getApplication();
        // The ids are stored before any screen is built, since the chat reads them to pick its
        // paths.
        HatkeSharedPrefManager.getInstance(app).setAppId(APP_ID);
        HatkeSharedPrefManager.getInstance(app).setAppAuthId("auth" + APP_ID);
    }

    /**
     * backend() sets shopwatch.backend again, undoing tests that pointed the app at /busy or at
     * NO_SERVER.
     */
    @After
    public void backToTheStandIn() {
        TestApp.backend();
    }

    /** Runs the service the screen started, as the system would. */
    private static void runStartedService() {
        // Takes the oldest service intent the application started and not yet consumed.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // onHandleIntent runs on the test thread, so the service's writes are done before the next
        // assertion.
        Robolectric.buildIntentService(WriteLastReadMessageService.class, started).create().get().onHandleIntent(started);
    }

    private static DatabaseReference node(String path) {
        return FirebaseDatabase.getInstance().getReference().child("chat1-5ca26/chat/" + path);
    }

    private static DataSnapshot read(String path) {
        // A one-element array lets the anonymous listener hand back the snapshot the method
        // returns.
        final DataSnapshot[] found = new DataSnapshot[1];
        node(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                found[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // With a condition that is already true, idleUntil skips the 500-step loop and runs only
        // its 10 trailing frames. That is when the listener fires; if it does not, the method
        // returns null.
        TestApp.idleUntil(() -> true);
        return found[0];
    }

    private static void write(String key, String sender, String text) {
        // The key is both the child's name and a field of the Chat, and the time text is fixed.
        // Keys like 1500000001 and 1500000002 therefore sort in the order the tests expect on
        // screen.
        node("admin/" + APP_ID + "/messages/" + key).setValue(new Chat(text, sender, "text", "0", "", "01-06 10:00 AM", key, "0"));
    }

    private static ActivityController<ChatActivity> openChat(Intent intent) {
        // setup() takes the activity through create, start and resume before the looper is idled.
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        TestApp.idleUntil(() -> true);
        return chat;
    }

    /** The texts of the message rows on screen. */
    private static List<String> rows(Activity chat) {
        TestApp.idleUntil(() -> true);
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.messageRecyclerView);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView message = (TextView) row.findViewById(R.id.messageTextView);
            // A row shows its text if the text view is visible, else <image> if the shared image
            // is visible, else an empty string.
            texts.add(message.getVisibility() == View.VISIBLE ? message.getText().toString()
                    : row.findViewById(R.id.sharedImageView).getVisibility() == View.VISIBLE ? "<image>" : "");
        }
        return texts;
    }

    @Test
    public void openingChatShowsTheStoredConversation() {
        write("1500000001", APP_ID, "Where is my order?");
        write("1500000002", "admin", "It ships today");

        // Both seeded messages, the user's and support's, show in key order.
        ChatActivity chat = openChat(new Intent(app, ChatActivity.class).putExtra("url", "Drawer Option Clicked")).get();

        assertEquals(List.of("Where is my order?", "It ships today"), rows(chat));
        // The progress bar is hidden once the stored conversation has loaded.
        assertEquals(View.INVISIBLE, chat.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void sendingAMessageAddsItToTheListAndTheDatabase() {
        ChatActivity chat = openChat(new Intent(app, ChatActivity.class)).get();
        ((EditText) chat.findViewById(R.id.messageEditText)).setText("Is the phone in stock?");
        chat.findViewById(R.id.sendButton).performClick();

        assertEquals(List.of("Is the phone in stock?"), rows(chat));
        // Nothing was seeded, so the first child under messages is the one just sent.
        DataSnapshot sent = read("admin/" + APP_ID + "/messages").getChildren().iterator().next();
        Chat message = sent.getValue(Chat.class);
        assertEquals("Is the phone in stock?", message.getMessage());
        assertEquals(APP_ID, message.getSender());
        // The key stored inside the message equals the node's own key.
        assertEquals(sent.getKey(), message.getKey());
        // A copy of the sent message is also written under messageQueue with the same key.
        assertEquals("Is the phone in stock?", read("messageQueue/" + sent.getKey()).getValue(Chat.class).getMessage());
        // Sending sets the user's profile flag to 1.
        assertEquals(Integer.valueOf(1), read("users/" + APP_ID + "/profile/flag").getValue(Integer.class));
    }

    @Test
    public void aSupportReplyShowsInTheOpenChatAndNotifiesWhenChatIsClosed() {
        write("1500000001", APP_ID, "Can I return it?");
        ActivityController<ChatActivity> open = openChat(new Intent(app, ChatActivity.class));
        // Written after the screen opened, so it must arrive through the screen's live listener.
        write("1500000002", "admin", "Yes, within 10 days");
        assertEquals(List.of("Can I return it?", "Yes, within 10 days"), rows(open.get()));

        // With chat destroyed and another screen in front, a new reply should raise a notification
        // instead of a row.
        open.pause().stop().destroy();
        ActivityController<WebViewActivity> web = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(app, WebViewActivity.class).putExtra("url", "https://shop.example/sale")).setup();
        write("1500000003", "admin", "Your pickup is booked");
        // A push broadcast whose message extra carries a JSON array with flag 3.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "[{\"flag\":3}]");
        app.sendBroadcast(push);
        TestApp.idleUntil(() -> true);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // 111 is the notification id the chat reply uses here.
        Notification notification = shadowOf(manager).getNotification(111);
        assertNotNull(notification);
        // The notification shows the latest support message from the database, not text from the
        // push payload.
        assertEquals("Your pickup is booked", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Support replied to your chat", ShadowToast.getTextOfLatestToast());
        web.pause();
        // The last saved intent is the one a tap on the notification delivers.
        Intent[] tap = shadowOf(notification.contentIntent).getSavedIntents();
        // Tapping the notification lands on MainActivity, which must forward to ChatActivity.
        Robolectric.buildActivity(MainActivity.class, tap[tap.length - 1]).setup();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), started.getComponent().getClassName());
        openChat(started);
        // Opening the chat cancels notification 111.
        assertNull(shadowOf(manager).getNotification(111));
    }

    @Test
    public void openingAndLeavingChatMarkTheUserOnlineThenOfflineBesideTheProfile() {
        write("1500000004", "admin", "Anything else?");
        ActivityController<ChatActivity> chat = openChat(new Intent(app, ChatActivity.class));
        // The service started on opening writes online_status true.
        runStartedService();
        assertEquals(Boolean.TRUE, read("users/" + APP_ID + "/online_status").getValue(Boolean.class));

        // Stopping starts another service run, which marks the user offline and stores the last
        // message the user saw.
        chat.pause().stop();
        runStartedService();
        assertEquals(Boolean.FALSE, read("users/" + APP_ID + "/online_status").getValue(Boolean.class));
        assertEquals("1500000004", read("users/" + APP_ID + "/last_read_message").getValue(String.class));
        // These writes sit beside the profile node and do not replace it.
        assertTrue(read("users/" + APP_ID + "/profile").exists());
    }

    @Test
    public void anImageSharedIntoTheAppReachesTheChatAsAnImageMessage() {
        // The content URI need not resolve; only its string is compared with the sent message.
        Uri image = Uri.parse("content://media/external/images/media/42");
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, image);
        // The share goes Splash to Main to Chat, each screen taken from the application's
        // started-activity queue.
        Robolectric.buildActivity(SplashActivity.class, share).setup();
        Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Robolectric.buildActivity(MainActivity.class, main).setup();
        ChatActivity chat = openChat(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).get();
        // The image message is sent asynchronously after the screen opens, so the test waits for
        // it in the database.
        TestApp.idleUntil(() -> read("admin/" + APP_ID + "/messages").exists());

        Chat sent = read("admin/" + APP_ID + "/messages").getChildren().iterator().next().getValue(Chat.class);
        assertEquals("image", sent.getType());
        assertEquals(image.toString(), sent.getSharedImageUri());
        assertEquals(List.of("<image>"), rows(chat));
    }

    @Test
    public void aTimeServerAnsweringWithAPageKeepsTheOffsetAndStillSendsTheSharedImage() {
        // A stored time offset of 3000 must survive a time server that answers with a page instead
        // of a time.
        HatkeSharedPrefManager.getInstance(app).setStandardTimeDiff(3000);
        TestApp.backendAt(System.getProperty("shopwatch.backend") + "/busy");
        openChat(new Intent(app, ChatActivity.class).putExtra("sharedImageUri", "content://media/external/images/media/42"));
        TestApp.idleUntil(() -> read("admin/" + APP_ID + "/messages").exists());

        assertEquals(3000, HatkeSharedPrefManager.getInstance(app).getStandardTimeDiff());
        assertEquals("image", read("admin/" + APP_ID + "/messages").getChildren().iterator().next().getValue(Chat.class).getType());
    }

    @Test
    public void anImageSharedWhileTheTimeServerIsDownIsKeyedInSecondsLikeOtherMessages() {
        // A refused connection stands for a time server that is down.
        TestApp.backendAt(TestApp.NO_SERVER);
        openChat(new Intent(app, ChatActivity.class).putExtra("sharedImageUri", "content://media/external/images/media/42"));
        TestApp.idleUntil(() -> read("admin/" + APP_ID + "/messages").exists());

        String key = read("admin/" + APP_ID + "/messages").getChildren().iterator().next().getKey();
        // Allows 60 seconds of drift; a key in milliseconds would be about 1000 times larger and
        // fail.
        assertEquals(System.currentTimeMillis() / 1000, Long.parseLong(key), 60);
    }

    @Test
    public void comingBackFromALinkMarksTheUserOnlineAndTheChatVisibleAgain() {
        ActivityController<ChatActivity> chat = openChat(new Intent(app, ChatActivity.class));
        // The services for opening and leaving are run in turn, so each status write lands before
        // the next step.
        runStartedService();
        chat.pause().stop();
        runStartedService();
        assertFalse(ChatActivity.isChatVisible);

        // Coming back through restart and resume starts the service again and sets the visible
        // flag.
        chat.restart().resume();
        runStartedService();
        assertTrue(ChatActivity.isChatVisible);
        assertEquals(Boolean.TRUE, read("users/" + APP_ID + "/online_status").getValue(Boolean.class));
    }

    @Test
    public void anEmptyMessageCannotBeSent() {
        ChatActivity chat = openChat(new Intent(app, ChatActivity.class)).get();
        View send = chat.findViewById(R.id.sendButton);
        ((EditText) chat.findViewById(R.id.messageEditText)).setText("   ");

        // Whitespace-only text leaves the send button disabled, so nothing can be sent.
        assertFalse(send.isEnabled());
        ((EditText) chat.findViewById(R.id.messageEditText)).setText("Hello");
        assertTrue(send.isEnabled());
        // Nothing was written for this conversation.
        assertFalse(read("admin/" + APP_ID + "/messages").exists());
    }
}


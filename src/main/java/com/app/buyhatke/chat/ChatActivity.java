/*
 * Runs a support chat screen that keeps the user's messages in a Firebase Realtime Database node
 * named by the stored app id. A FirebaseRecyclerAdapter listening on that node shows text and
 * image messages as bubbles. On creation it fetches a time-server reading to store a clock offset
 * in preferences, saves the newest message key, starts WriteLastReadMessageService with
 * online_status true, and writes the user's profile. Each message key is in seconds. The send
 * button builds its key from the local clock plus the stored offset. A shared image gets its key
 * from a new time-server request, or from the offset clock if that request fails. The static
 * isChatVisible flag and the online status follow the lifecycle: set in onCreate and onRestart,
 * cleared in onStop.
 */
package com.app.buyhatke.chat;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.customtabs.CustomTabsIntent;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.buyhatke.HatkeSharedPrefManager;
import com.app.buyhatke.R;
import com.app.buyhatke.chat.model.Chat;
import com.app.buyhatke.chat.model.User;
import com.app.buyhatke.utils.AppController;
import com.app.buyhatke.utils.otto.AppAuthEvent;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatActivity extends AppCompatActivity {

    /**
     * Child names under the database path CHAT_REF/CHAT. Messages sit at
     * ADMIN/<appId>/MESSAGES_CHILD/<key> and the profile at USER_CHILD/<appId>/profile.
     */
    public static final String MESSAGES_CHILD = "messages";
    public static final String USER_CHILD = "users";
    public static final String CHAT = "chat";
    public static final String CHAT_REF = "chat1-5ca26";
    public static final String ADMIN = "admin";
    public static final String ANONYMOUS = "anonymous";
    public static boolean isChatVisible = false;
    private static final String TAG = "ChatActivity";
    private static int counter = 0;
    /**
     * Static, so it outlives this instance. It holds the trimmed text of the latest send, which is
     * also written to preferences.
     */
    private static String lastMessage;
    /**
     * Profile object that addUserToDatabase writes. getChatUser builds it once in onCreate; sends
     * and getServerTime then change its timestamp, flag, last message and browse url in place.
     */
    private User user;

    private String email;
    private String imei;
    private String appId;
    private String appAuth;
    private FirebaseAuth mFirebaseAuth;
    private FirebaseUser mFirebaseUser;
    private String currentDateString;
    /**
     * Set from getTime() before a message is built. The Chat objects get their time text from a
     * local variable of the same name, not from this field.
     */
    private String currentDateTimeString = "";
    private HatkeSharedPrefManager sharedPref;
    /**
     * Intent extra "url", or null when it is absent. It goes into the analytics action and is
     * copied to the user's browse url on each send.
     */
    private String url;
    /**
     * Intent extra naming an image to post as a message when the screen opens. When it is null or
     * empty, no image is sent.
     */
    private String sharedImageUri;
    private ProgressBar mProgressBar;
    private RecyclerView mMessageRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    private DatabaseReference mFirebaseDatabaseReference;
    private FirebaseRecyclerAdapter<Chat, MessageViewHolder> mFirebaseAdapter;
    private EditText mMessageEditText;
    private FloatingActionButton mSendButton;
    private String mUsername;

    /**
     * Makes one read of the whole admin node. If no child exists for this app id, no messages will
     * ever be bound, so the spinner is hidden here rather than in populateViewHolder. Nothing
     * happens when no app id is stored.
     */
    private void checkForNewUser() {
        final String appId = sharedPref.getAppId();
        if (appId != null) {
            mFirebaseDatabaseReference.child(ADMIN).getRef().addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // A user with no message node yet would otherwise keep the progress bar from
                    // onCreate on screen forever.
                    if (dataSnapshot == null || !dataSnapshot.hasChild(appId)) {
                        mProgressBar.setVisibility(View.INVISIBLE);
                        Log.d("ChatPush", "new user");
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }

            });
        }
    }

    /**
     * Wraps the text in a SpannableStringBuilder and marks each URL-like run so that a tap opens
     * it in a custom tab. The view argument does not affect the result. Text without a match comes
     * back unstyled.
     */
    private SpannableStringBuilder checkForUrlPattern(View view, final String text) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        List<String> listOfURL = new ArrayList<>();
        // A match starts with one of the listed schemes and a colon, then one or more "//" or
        // double backslashes, then a run of word, digit and punctuation characters. Matching
        // ignores case.
        String URLREGEX = "((https?|ftp|gopher|telnet|file):((//)|(\\\\))+[\\w\\d:#@%/;$()~_?\\+-=\\\\\\.&]*)";
        Pattern p = Pattern.compile(URLREGEX, Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(text);
        // Each match gets two spans over the same range: a click handler that launches that
        // substring, and a blue text color.
        while (m.find()) {
            final String subUrl = text.substring(m.start(0), m.end(0));
            listOfURL.add(subUrl);
            Log.d("DETECTING ", subUrl);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Log.d("DETECTING URL CLICK ", subUrl);
                    launchCutomTab(subUrl);
                }
            };
            // The click span uses exclusive bounds, so text typed at its edges would not become
            // clickable. The color span uses inclusive bounds.
            ssb.setSpan(clickableSpan, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new ForegroundColorSpan(Color.rgb(0, 0, 255)), m.start(), m.end(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        for (int i = 0; i < listOfURL.size(); i++) {
            Log.d("DETECTING URL CLICK ", listOfURL.get(i));
        }
        return ssb;
    }

    private void dismissChatNotifications() {
        NotificationManager notify_manager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels only the chat notification (NotificationChatReceiver posts it under this id).
        // Other notifications are left alone.
        notify_manager.cancel(111);
    }

    /**
     * Reads only the last child of admin/<appId>/messages in key order and stores its key as the
     * last message timestamp in preferences. An empty node leaves the stored value unchanged.
     */
    private void getLastReadMessageFromFireBase() {
        String appId = sharedPref.getAppId();
        DatabaseReference messagesReference = mFirebaseDatabaseReference.child("admin").child(appId).child("messages");
        if (messagesReference == null) return;
        // limitToLast(1) after orderByKey returns one child at most, so the loop below runs no
        // more than once.
        messagesReference.orderByKey().limitToLast(1).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    for (DataSnapshot childSnapshot : dataSnapshot.getChildren()) {
                        // Long.valueOf throws NumberFormatException if the key is not a plain
                        // integer. Keys written by this class are decimal seconds.
                        sharedPref.setLastMsgTimeStamp(Long.valueOf(childSnapshot.getKey()));
                        Log.d(TAG, childSnapshot.getKey());
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Asks the time server for the current time and then sends the chat with that time as its key.
     * The send happens on success and on failure, so the message is always written once the
     * request settles. The profile timestamp and flag are updated in the same callback.
     */
    private void getServerTime(final Context context, final Chat chat) {
        String url = "http://timeserver.example/getTime.php";
        Uri.Builder builtUri = Uri.parse(url).buildUpon();
        String builtUrl = builtUri.build().toString();
        StringRequest timeRequest = new StringRequest(builtUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                long serverTime;
                try {
                    // The reply is read as whole seconds. For example, a reply of "1700" gives the
                    // key "1700" and a profile timestamp of "1700000".
                    serverTime = Long.parseLong(response);
                } catch (NumberFormatException e) {
                    // Not a time: the local clock with the stored offset stands in, as for the
                    // send button.
                    serverTime = (System.currentTimeMillis() + sharedPref.getStandardTimeDiff()) / 1000;
                }
                Log.d("getServerTime", "value" + response.toString());
                // Keyed in server seconds, like the messages sent with the send button.
                sendMessageToFirebaseUser(context, chat, String.valueOf(serverTime));
                // The profile timestamp is kept in milliseconds, while the message key is in
                // seconds.
                user.setTimeStamp(String.valueOf(serverTime * 1000));
                user.setFlag(1);
                addUserToDatabase(user);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Local milliseconds plus the stored offset. For example, a local 1,000,000 with
                // an offset of 5,000 gives 1,005,000 ms, so the key is "1005" and the profile
                // timestamp is "1005000".
                long CTime = System.currentTimeMillis() + sharedPref.getStandardTimeDiff();
                Log.d("getServerTime", "error " + error.toString());
                // On failure the key falls back to the local clock with the stored offset, in
                // whole seconds like the key built by the send button.
                sendMessageToFirebaseUser(context, chat, String.valueOf(CTime / 1000));
                user.setTimeStamp(String.valueOf(CTime));
                user.setFlag(1);
                addUserToDatabase(user);
            }
        });
        // Adding request to request queue
        timeRequest.setTag(this);
        // Each attempt gets a 20-second timeout, with Volley's default retry count and a backoff
        // multiplier of 1.0, so the timeout does not grow between attempts.
        timeRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                1.0f));
        AppController.getInstance().getRequestQueue().add(timeRequest);

    }

    /**
     * Returns the current epoch milliseconds negated, as text. For example, 5,000 ms becomes
     * "-5000". Callers negate the value again to get a positive time.
     */
    private String getTime() {
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("Asia/Calcutta"));
        return String.valueOf(-c.getTimeInMillis());
    }

    /**
     * Builds the profile from preferences and AppController device data and stores it in the user
     * field. Each "" + turns the value into text. The timestamp is the negated current millis. The
     * browse state starts as "Not Browsing" and the flag starts at 0. If the version lookup fails,
     * the trace is printed and appVersion stays null.
     */
    private User getChatUser() {
        User user;
        String userNumber = sharedPref.getUserNumber();

        String lastMsg = sharedPref.getUserLastMsg();
        String appVersion = null;
        try {
            appVersion = AppController.getInstance().getVersionNumber();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        user = new User(
                "" + sharedPref.getAppId(),
                "" + sharedPref.getAppAuthId(),
                "" + getEmail(),
                lastMsg,
                String.valueOf(-System.currentTimeMillis()),
                "User" + sharedPref.getAppId(),
                AppController.getInstance().getIMEI(),
                "" + AppController.getInstance().getAndroidId(),
                "" + AppController.getInstance().getAdvertisingId(),
                "" + AppController.getInstance().getVersionCode(),
                "" + appVersion,
                "Not Browsing",
                "" + AppController.getInstance().getDeviceName(),
                userNumber,
                0);

        this.user = user;
        return this.user;
    }

    /**
     * Scans the services the ActivityManager reports as running and compares their class names
     * with the given class. It returns true at the first match.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the URL in a Chrome custom tab styled with the app's header and status bar colors.
     */
    private void launchCutomTab(String url) {
        Uri uri = Uri.parse(url);
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setToolbarColor(ContextCompat.getColor(this, R.color.search_header_color))
                .setSecondaryToolbarColor(ContextCompat.getColor(this, R.color.status_bar_color));
        CustomTabsIntent customTabsIntent = builder.build();
        customTabsIntent.launchUrl(ChatActivity.this, uri);
    }

    /**
     * Sends one analytics event for the chat screen. The action is "Action : " followed by the url
     * extra, and the label is the app id.
     */
    private void sendChatOpenedToGA() {
        String msg = "Action : " + url;
        Tracker tracker;
        tracker = AppController.getInstance().getTracker(AppController.TrackerName.APP_TRACKER);
        tracker.setScreenName("Chat Screen");
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("AppOpened_Morning")
                .setAction(msg)
                .setLabel(sharedPref.getAppId())
                .build());

    }

    private void setActionBarTitle(String s) {
        getSupportActionBar().setTitle(s);
    }

    /**
     * Works out how far the local clock is from the time server and stores the difference in
     * preferences as standard time diff. The send button and getServerTime's fallbacks add that
     * offset to the local clock. A failed request only logs, so the previous offset stays.
     */
    private void syncServerTimeWithLocalPhone(final Context context) {
        String url = "http://timeserver.example/getTime.php";
        Uri.Builder builtUri = Uri.parse(url).buildUpon();
        String builtUrl = builtUri.build().toString();
        StringRequest timeRequest = new StringRequest(builtUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("ChatActivity", "System time--> " + System.currentTimeMillis() + "Server time --> " + response.toString());
                // The server reply is parsed as whole seconds, so it must be a plain integer
                // string. A non-numeric reply is dropped here, and the stored offset keeps its old
                // value.
                long CTime = System.currentTimeMillis();
                long serverTime;
                try {
                    serverTime = Long.valueOf(response) * 1000;
                } catch (NumberFormatException e) {
                    return;
                }
                // Server time minus local time, in ms. For example, with local 1,000,000 and a
                // reply of "1005", serverTime is 1,005,000 and timeDiff is 5,000.
                long timeDiff = -(CTime - serverTime);
                sharedPref.setStandardTimeDiff(timeDiff);
                Log.d("ChatActivity", "timeDiff" + timeDiff);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("getServerTime", "error " + error.toString());
            }
        });
        // Adding request to request queue
        timeRequest.setTag(this);
        // No retry policy is set here, so Volley's default timeout and retries apply.
        AppController.getInstance().getRequestQueue().add(timeRequest);


    }

    /**
     * Called from both onStop and onDestroy, so a finishing activity starts the service with false
     * twice.
     */
    private void writeOfflineStatusToServer() {
        Intent serviceIntent = new Intent(this, WriteLastReadMessageService.class);
        // The service receives online_status=false. onCreate and onRestart send true through
        // the same service.
        serviceIntent.putExtra("online_status", false);
        this.startService(serviceIntent);
    }

    /**
     * Called from onCreate and onRestart.
     */
    private void writeOnlineStatusToServer() {
        Intent serviceIntent = new Intent(this, WriteLastReadMessageService.class);
        serviceIntent.putExtra("online_status", true);
        this.startService(serviceIntent);
    }

    /**
     * Writes the whole User object to users/<appId>/profile. setValue replaces anything already
     * stored at that node. The result is only logged.
     */
    public void addUserToDatabase(final User user) {
        final DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child(CHAT_REF).child(CHAT).child(USER_CHILD).child("" + sharedPref.getAppId()).child("profile");

        ref.setValue(user).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                Log.d("MYCHAT ", (task.isSuccessful()) ? "successfully added user" : "Failed to add user");
            }
        });
    }

    /**
     * Reads the email from preferences each time, falls back to "No Email" when none is stored,
     * and caches the result in the email field.
     */
    public String getEmail() {
        this.email = sharedPref.getUserEmail();
        if (this.email == null) {
            this.email = "No Email";
        }
        return this.email;
    }

    /**
     * Otto subscriber. Only the first event is kept: once the appId field is set, later events
     * leave appId and appAuth unchanged. These fields are separate from the app id read from
     * preferences elsewhere.
     */
    @Subscribe
    public void onAppAuthEvent(AppAuthEvent event) {
        Log.d(TAG, "appId: alerts" + this.appId);
        if (this.appId == null) {
            Log.d(TAG, "appId:" + this.appId);
            this.appId = event.appId;
            this.appAuth = event.appAuth;
        }
    }

    /**
     * Sets up the screen and starts the background work: the clock sync, the last-key read, the
     * online status, notification dismissal, and an optional shared-image send. It then wires the
     * adapter, the scroll observer and the send button, and finally logs the analytics event.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_toolbar_back);
        getSupportActionBar().setTitle("Chat with Us");
        sharedPref = HatkeSharedPrefManager.getInstance(this);
        // Shared root for this class's reads and writes. The adapter, checkForNewUser and
        // sendMessageToFirebaseUser all go through it.
        mFirebaseDatabaseReference = FirebaseDatabase.getInstance().getReference().child(CHAT_REF).child(CHAT);
        mUsername = sharedPref.getAppId() + "";
        // Static flag read outside this activity. It is set true here and in onRestart, and
        // cleared in onStop.
        isChatVisible = true;

        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        sharedImageUri = intent.getStringExtra("sharedImageUri");
        Log.d("ChatPush", "Shared Image in chat activity " + sharedImageUri);
        // The sync is asynchronous, so a message sent right after opening can still use the
        // previously stored offset.
        syncServerTimeWithLocalPhone(this);
        try {
            // Any exception thrown while the query is being set up is swallowed here.
            getLastReadMessageFromFireBase();
        } catch (Exception e) {

        }

        writeOnlineStatusToServer();
        dismissChatNotifications();
        // Posts the image only when the extra is present and not empty. The image Chat gets the
        // key from getServerTime.
        if (!(sharedImageUri == null || sharedImageUri.toString().compareTo("")==0)) {
            currentDateTimeString = getTime();
            // Day-month-two-digit-year with 24-hour time. The send button uses a different
            // pattern.
            DateFormat df = new SimpleDateFormat("dd-MM-yy HH:mm:ss");
            Date today = new Date();
            String currentDateTimeString = df.format(today);
            Log.d("DateFormatincall", "original Date: " + df.format(today));
            Chat chat = new Chat("", mUsername, "image", "1", sharedImageUri, "" + currentDateTimeString, "key", "1");

            // The message itself is written once the request answers or fails.
            getServerTime(this, chat);
            Log.d("ChatPush", "Shared Image in sending message to Firebase");
        }

        mSendButton = (FloatingActionButton) findViewById(R.id.sendButton);
        // Stays disabled until the text watcher sees non-blank input.
        mSendButton.setEnabled(false);
        mFirebaseAuth = FirebaseAuth.getInstance();
        mFirebaseUser = mFirebaseAuth.getCurrentUser();

        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Initialize references to views
        mMessageRecyclerView = (RecyclerView) findViewById(R.id.messageRecyclerView);
        mLinearLayoutManager = new LinearLayoutManager(this);
        // Stacks items from the bottom, so the newest messages sit next to the input field.
        mLinearLayoutManager.setStackFromEnd(true);
        mMessageRecyclerView.setLayoutManager(mLinearLayoutManager);
        mProgressBar.setVisibility(ProgressBar.VISIBLE);

        mMessageEditText = (EditText) findViewById(R.id.messageEditText);
        // Caps the input length at the limit stored in preferences.
        mMessageEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(sharedPref.getFriendlyMsgLength())});
        mMessageEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Trimming means input made only of spaces keeps the button disabled.
                if (charSequence.toString().trim().length() > 0) {
                    mSendButton.setEnabled(true);
                } else {
                    mSendButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // The profile is written every time the screen opens, before any message is sent.
        user = getChatUser();
        addUserToDatabase(user);
        checkForNewUser();
        //to read all messages of this user at this appId
        mFirebaseAdapter = new FirebaseRecyclerAdapter<Chat, MessageViewHolder>(Chat.class, R.layout.item_message, MessageViewHolder.class, mFirebaseDatabaseReference.child("admin").child(mUsername).child("messages")) {

            // Binds one stored Chat to a bubble. "text" messages show clickable links and hide the
            // image view. "image" messages load the uri and hide the message text. A type of null
            // or any other value skips both branches, and the bubble style and side are still set
            // below.
            @Override
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)

            protected void populateViewHolder(MessageViewHolder viewHolder, Chat chat, int position) {

                // The first bind proves that messages exist, so the spinner shown in onCreate is
                // no longer needed.
                mProgressBar.setVisibility(ProgressBar.INVISIBLE);
                if (chat != null) {
                    if (chat.getType() != null) {
                        if (chat.getType().equalsIgnoreCase("text")) {
                            //for text
                            Log.d("ChatPush", "Shared Image in populateViewHolder TEXT");
                            viewHolder.messageTextView.setVisibility(View.VISIBLE);
                            viewHolder.timeTextView.setVisibility(View.VISIBLE);
                            viewHolder.messageTextView.setText("" + chat.getMessage());
                            viewHolder.timeTextView.setText(""+chat.getTime_msg());
                            viewHolder.sharedImageView.setVisibility(View.GONE);
                            // Replaces the plain text set just above with the same message
                            // carrying link spans.
                            SpannableStringBuilder spannableString = checkForUrlPattern(viewHolder.messageTextView, chat.getMessage());
                            viewHolder.messageTextView.setText(spannableString);
                            // ClickableSpan receives taps only when the TextView has a
                            // LinkMovementMethod.
                            viewHolder.messageTextView.setMovementMethod(LinkMovementMethod.getInstance());

                        } else if (chat.getType().equalsIgnoreCase("image")) {
                            //for image
                            Bitmap bitmap = null;
                            try {
                                // The decoded bitmap is used only in the log line below. If the
                                // uri is unreadable or access is denied, the trace is printed and
                                // the bitmap stays null.
                                bitmap = MediaStore.Images.Media.getBitmap(ChatActivity.this.getBaseContext().getContentResolver(), Uri.parse(chat.getSharedImageUri()));

                            } catch (IOException | SecurityException e) {
                                e.printStackTrace();
                            }
                            Log.d("ChatPush", "Shared Image in populateViewHolder IMAGE "+ Uri.parse(chat.getSharedImageUri()) + "\nBITMAP "+ bitmap);
                            viewHolder.sharedImageView.setVisibility(View.VISIBLE);
                            // Picasso loads the same uri into the image view, scaled to fit and
                            // centered.
                            Picasso.with(getBaseContext()).load(Uri.parse(chat.getSharedImageUri())).fit().centerInside().into(viewHolder.sharedImageView);
                            viewHolder.messageTextView.setVisibility(View.GONE);
                            viewHolder.timeTextView.setVisibility(View.VISIBLE);
                            viewHolder.timeTextView.setText(chat.getTime_msg());
                        }

                    }
                    //code to change color and position of linear layout containing text message.
                    Log.d("chatpush", "chat status after 1");
                    int sdk = Build.VERSION.SDK_INT;
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHolder.layoutMessageOuter.getLayoutParams();
                    // Messages from "admin" get the blue bubble on the left. Every other sender
                    // gets the gray bubble on the right. The gravity is changed on the existing
                    // layout params object.
                    if (chat.getSender().equalsIgnoreCase("admin")) {
                        // setBackground exists from API 16. Older devices use
                        // setBackgroundDrawable.
                        if (sdk >= Build.VERSION_CODES.JELLY_BEAN) {
                            viewHolder.layoutMessageOuter.setBackground(getResources().getDrawable(R.drawable.bubble_right_blue));
                        } else {
                            viewHolder.layoutMessageOuter.setBackgroundDrawable(getResources().getDrawable(R.drawable.bubble_right_blue));
                        }
                        lp.gravity = (Gravity.LEFT);
                    } else {
                        if (sdk >= Build.VERSION_CODES.JELLY_BEAN) {
                            viewHolder.layoutMessageOuter.setBackground(getResources().getDrawable(R.drawable.bubble_left_lightgray));
                        } else {
                            viewHolder.layoutMessageOuter.setBackgroundDrawable(getResources().getDrawable(R.drawable.bubble_left_lightgray));
                        }
                        lp.gravity = (Gravity.RIGHT);
                    }
                    Log.d("MYCHAT", "populateViewHolder " + chat.getMessage() + " " + chat.sender + " ");

                }
            }
        };

        // Scrolls to new messages only if the list is still loading or the user is already at the
        // bottom, so reading older messages is not interrupted.
        mFirebaseAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                int friendlyMessageCount = mFirebaseAdapter.getItemCount();
                int lastVisiblePosition = mLinearLayoutManager.findLastCompletelyVisibleItemPosition();
                // If the recycler view is initially being loaded or the
                // user is at the bottom of the list, scroll to the bottom
                // of the list to show the newly added message.
                if (lastVisiblePosition == RecyclerView.NO_POSITION || (positionStart >= (friendlyMessageCount - 1) && lastVisiblePosition == (positionStart - 1))) {
                    mMessageRecyclerView.scrollToPosition(positionStart);
                }
            }
        });

        mMessageRecyclerView.setLayoutManager(mLinearLayoutManager);
        mMessageRecyclerView.setAdapter(mFirebaseAdapter);

        // Builds a text Chat from the trimmed input, keys it with the offset-adjusted time in
        // seconds, writes it, updates the profile and clears the field.
        mSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String message = mMessageEditText.getText().toString().trim();
                lastMessage = message;
                Log.d("currentDateTimeString", "");
                currentDateTimeString = getTime();
                // Day-month with 12-hour time and an AM/PM marker, without a year.
                DateFormat df = new SimpleDateFormat("dd-MM hh:mm a");
                Date today = new Date();
                String currentDateTimeString = df.format(today);
                Log.d("DateFormatincall", "original Date: " + df.format(today));
                Chat chat = new Chat(message, mUsername, "text", "1", "", "" + currentDateTimeString, "key", "1");

                long Currenttime = Long.parseLong(getTime());
                // Negating getTime() again gives local millis, and the stored offset is added. For
                // example, "-1000000" with an offset of 5,000 gives 1,005,000.
                long SyncTime = -1 * Currenttime + sharedPref.getStandardTimeDiff();
                Log.d("Current : "+ Currenttime + "SyncTime", SyncTime + " Diff : " + sharedPref.getStandardTimeDiff());
                // The key is in whole seconds, for example 1,005,000 ms becomes "1005". Two sends
                // within the same second share a key, so the second overwrites the first.
                String timeStamp = String.valueOf(SyncTime / 1000);
                sendMessageToFirebaseUser(ChatActivity.this, chat, timeStamp);
                sharedPref.setLiveSupportStatus(true);
                user.setTimeStamp(String.valueOf(SyncTime));
                user.setFlag(1);
                // The profile is written before last_msg and browse url are set below, so those
                // two values reach the database on the next addUserToDatabase call.
                addUserToDatabase(user);
                mMessageEditText.setText("");
                sharedPref.setUserLastMsg(lastMessage);
                user.setLast_msg(lastMessage);
                user.setBrowseUrl(url);
            }
        });
        //code to send activity to GA
        sendChatOpenedToGA();
    }

    @Override
    public void onDestroy() {
        Log.d("ChatActivity", "onDestroy()");
        // onStop has normally already done this. It runs again here as the activity ends.
        writeOfflineStatusToServer();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's up arrow goes back and finishes the activity. Other items go to the
        // superclass.
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                this.finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from a link's custom tab or another app: undoes what onStop set.
        ChatActivity.isChatVisible = true;
        writeOnlineStatusToServer();
    }

    @Override
    public void onResume() {

        super.onResume();

    }

    @Override
    protected void onStop() {
        super.onStop();
        writeOfflineStatusToServer();
        Log.d("ChatActivity", "onStop()");
        ChatActivity.isChatVisible = false;
    }

    /**
     * Writes the chat to admin/<appId>/messages/<key> after one read of the admin node, and writes
     * a copy to messageQueue after one read of the whole chat node. The two reads run
     * independently, so either write can happen first. Nothing is written when no app id is
     * stored.
     */
    public void sendMessageToFirebaseUser(Context context, final Chat chat, final String key) {
        final String appId = sharedPref.getAppId();
        if (appId == null) return;

        mFirebaseDatabaseReference.child(ADMIN).getRef().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Both branches set the same key and write to the same path. Only the log line
                // differs between them.
                if (dataSnapshot.exists() && dataSnapshot.hasChild(appId)) {
                    //Sending message detail to perticular AppId
                    chat.setKey(key);
                    mFirebaseDatabaseReference.child(ADMIN).child(appId).child(MESSAGES_CHILD).child(key).setValue(chat);
                    Log.e(TAG, "sendMessageToFirebaseUser: " + appId + " exists key" + " " + key);
                } else {
                    //Creating new enteries if not Exist
                    chat.setKey(key);
                    Log.e(TAG, "sendMessageToFirebaseUser: success with key " + key);
                    mFirebaseDatabaseReference.child(ADMIN).child(appId).child(MESSAGES_CHILD).child(key).setValue(chat);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // This read fetches the entire chat node once. Its only effect is the messageQueue write
        // below, and the data read decides only which log line appears.
        mFirebaseDatabaseReference.getRef().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists() && dataSnapshot.hasChild(appId)) {
                    Log.e(TAG, "sendMessageToFirebaseUser: " + appId + " exists");
                } else {
                    Log.e(TAG, "sendMessageToFirebaseUser: success");
                }
                // The copy is keyed by chat.getKey(), which is whatever key the Chat holds when
                // this callback runs.
                mFirebaseDatabaseReference.child("messageQueue").child(chat.getKey()).setValue(chat);

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Holds the views of one item_message row. The fields are public so that populateViewHolder
     * can set them directly.
     */
    public static class MessageViewHolder extends RecyclerView.ViewHolder {
        public TextView messageTextView;
        public LinearLayout layoutMessage;
        public LinearLayout layoutMessageOuter;
        public TextView timeTextView;
        public ImageView sharedImageView;


        public MessageViewHolder(View v) {
            super(v);
            messageTextView = (TextView) itemView.findViewById(R.id.messageTextView);
            layoutMessage = (LinearLayout) itemView.findViewById(R.id.layoutMessage);
            layoutMessageOuter = (LinearLayout) itemView.findViewById(R.id.layoutMessageOuter);
            timeTextView = (TextView) itemView.findViewById(R.id.timeTextView);
            sharedImageView = (ImageView) itemView.findViewById(R.id.sharedImageView);
        }
    }
}

/*
 * Shows the messages received for a user id passed in the launching intent, fetched as JSON with
 * Volley and listed in a RecyclerView. onCreate binds views, starts an ad load, creates the
 * adapter over the shared msgList, starts the first fetch and then wires the listeners.
 * parseMessages empties the list, requests msgs.php for the uid and fills msgList from the reply's
 * "qa" array; success, parse failure and request failure all hide the progress bar and stop the
 * swipe spinner. The buttons either log out by clearing stored preferences or copy a share link
 * built from the same base URL and uid.
 */
package alrenor.sarahadetector;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class messages extends AppCompatActivity {
    TextView btnLink , btnLogout;

    /**
     * Read from the "uid" intent extra and used in both the fetch URL and the copied link; if the
     * extra is absent it is null and concatenation writes the text null into both URLs.
     */
    String uid ;
    SwipeRefreshLayout swiper ;

    RecyclerView messageRecycler ;
    MessagesAdapter adapter ;
    LinearLayout alertPanel ;

    /**
     * The same list object is handed to the adapter, so parseMessages changes what the adapter
     * shows by mutating it in place.
     */
    ArrayList<MessagesAdapter.Message> msgList = new ArrayList<>();
    AdView adMsgView ;
    ProgressBar progressBar ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages);
        uid = getIntent().getStringExtra("uid");


        adMsgView = findViewById(R.id.adMsgView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adMsgView.loadAd(adRequest);


        btnLink = findViewById(R.id.btnLink);
        btnLogout = findViewById(R.id.btnSignout);
        alertPanel = findViewById(R.id.alertPanel);

        messageRecycler = findViewById(R.id.messagesRecycler);
        messageRecycler.setHasFixedSize(true);
        messageRecycler.setLayoutManager(new LinearLayoutManager(this));

        progressBar = findViewById(R.id.progressMsgs);
        swiper = findViewById(R.id.swiper);

        // The adapter has to exist before parseMessages runs, because that method calls
        // adapter.notifyDataSetChanged and adapter.getNewMessage.
        adapter = new MessagesAdapter(this,msgList);
        parseMessages();
        messageRecycler.setAdapter(adapter);
        // Volley delivers replies on the main thread, so the callback that hides this bar cannot
        // run before this line.
        progressBar.setVisibility(View.VISIBLE);
        executeButtonsActions();

    }

    public void executeButtonsActions(){
        swiper.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                parseMessages();
            }
        });


        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(messages.this, MainActivity.class);
                // commit writes synchronously, so every key in "currentUser" is gone before
                // MainActivity starts.
                getApplicationContext().getSharedPreferences("currentUser", Context.MODE_PRIVATE).edit().clear().commit();
                startActivity(i);
                // Finishing removes this screen so Back does not return to the logged-out message
                // list.
                finish();
            }
        });

        btnLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboard = (ClipboardManager)
                        getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("url", SplashActivity.urlConfig + "link.php?id=" + uid);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(messages.this, "Link Copied", Toast.LENGTH_SHORT).show();
                Toast.makeText(messages.this, "تم نسخ الرابط", Toast.LENGTH_SHORT).show();
            }
        });

    }
    /**
     * The list is emptied before the request is sent, so on a refresh the old messages disappear
     * until the reply arrives, and stay gone if it fails.
     */
    private void parseMessages() {
        msgList.clear();
        adapter.notifyDataSetChanged();
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                SplashActivity.urlConfig + "msgs.php?uid=" + uid,
                null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                Log.e("post", "" + response);
                try {

                    progressBar.setVisibility(View.GONE);
                    swiper.setRefreshing(false);
                    JSONArray jsonArray = response.getJSONArray("qa");
                    // This only hides the alert panel; nothing here makes it visible again after a
                    // later empty reply.
                    if(jsonArray.length() > 0 ){
                        alertPanel.setVisibility(View.GONE);
                    }

                    for (int i = 0; i < jsonArray.length(); i++) {
                        MessagesAdapter.Message msg = adapter.getNewMessage();
                        Log.e("post", "" + jsonArray.getJSONObject(i));
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // Entries without "id" are skipped and the Message taken from the adapter
                        // is discarded. An entry missing msg, msgDate or msgTime throws, ending
                        // the loop with earlier entries kept.
                        if (!jsonObject.has("id")) continue;
                        String msgContent = jsonObject.getString("msg");
                        String msgDate = jsonObject.getString("msgDate");
                        String msgTime = jsonObject.getString("msgTime");
                        msg.setDate(msgDate);
                        msg.setTime(msgTime);
                        msg.setMessage(msgContent);
                        msgList.add(msg);
                    }
                    // Setting the adapter again makes the RecyclerView rebind every row from
                    // msgList.
                    messageRecycler.setAdapter(adapter);
                    Toast.makeText(messages.this, "تم تحميل الرسائل بنجاح", Toast.LENGTH_LONG).show();

                } catch (JSONException e) {
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                    swiper.setRefreshing(false);
                    Toast.makeText(messages.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a failed request only the loading indicators are cleared; no message is shown
                // and the list stays empty.
                progressBar.setVisibility(View.GONE);
                swiper.setRefreshing(false);
            }
        });
        // A new request queue is created on each call, including every swipe refresh.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(jsonObjReq);
    }

}

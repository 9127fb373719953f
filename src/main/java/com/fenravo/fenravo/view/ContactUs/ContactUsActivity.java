/*
 * Loads the tickets on creation and keeps the first ticket's replies in a list that the adapter
 * displays. The send button routes the trimmed message to openTicket or sendReply, depending on
 * whether a ticket is loaded. Opening a ticket reloads everything, while a reply or a broadcast
 * appends one row through addReply. Each request shows the progress dialog before it starts and
 * hides it in both result callbacks. All subscriptions sit in one CompositeDisposable, which
 * onDestroy clears after removing the receiver.
 */
package com.fenravo.fenravo.view.ContactUs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.fenravo.common.Model.SendReply.Reply;
import com.fenravo.common.base.BaseActivity;
import com.fenravo.common.networking.RetrofitExceptionHandler;
import com.fenravo.common.view.widget.ButtonCalibriBold;
import com.fenravo.fenravo.API.ApiManager;
import com.fenravo.fenravo.Adapters.TicketRepliesAdapter;
import com.fenravo.fenravo.Model.Ticket;
import com.fenravo.fenravo.R;
import com.fenravo.fenravo.Utils.ValidationUtils;
import com.fenravo.fenravo.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Support chat. It shows the messages of the student's latest ticket; a message opens a ticket
 * when there is none and is a reply to it otherwise. Support's answers arrive on the socket as
 * "ContactUs" broadcasts.
 */
public class ContactUsActivity extends BaseActivity {

    /**
     * Written only on the main thread: by the local broadcast receiver and by subscribe callbacks
     * observed on the main thread.
     */
    private final ArrayList<Reply> replies = new ArrayList<>();
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();
    private TicketRepliesAdapter adapter;
    private RecyclerView repliesRv;
    private TextInputLayout messageLayout;
    /**
     * Null before loadTickets succeeds or when the student has no ticket; it decides whether
     * sending opens a ticket or replies.
     */
    private Ticket ticket;

    private final BroadcastReceiver contactUsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String data = intent.getStringExtra("data");
            if (data != null)
                addReply(new Gson().fromJson(data, Reply.class));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        Logger.logEvent(this, "contactUs");
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.contact_us);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        repliesRv = findViewById(R.id.rv_replies);
        adapter = new TicketRepliesAdapter(this, replies);
        repliesRv.setAdapter(adapter);
        messageLayout = findViewById(R.id.message_til);
        ButtonCalibriBold sendButton = findViewById(R.id.btn_send);
        sendButton.setOnClickListener(v -> {
            // Trimmed before the check, so a message of only spaces counts as empty and shows the
            // required error.
            String message = messageLayout.getEditText().getText().toString().trim();
            if (!ValidationUtils.isNotEmpty(message)) {
                messageLayout.setError(getResources().getString(R.string.requierd));
                return;
            }
            messageLayout.setError(null);
            // A tap before the first load returns also lands in openTicket, since ticket is still
            // null then.
            if (ticket == null)
                openTicket(message);
            else
                sendReply(message);
        });

        // Registration and the removal in onDestroy both go through the app-wide
        // LocalBroadcastManager instance.
        LocalBroadcastManager.getInstance(getApplicationContext())
                .registerReceiver(contactUsReceiver, new IntentFilter("ContactUs"));
        loadTickets();
    }

    /**
     * Notifies only the new last position, so existing rows are not rebound, then scrolls it into
     * view.
     */
    private void addReply(Reply reply) {
        replies.add(reply);
        adapter.notifyItemInserted(replies.size() - 1);
        repliesRv.scrollToPosition(replies.size() - 1);
    }

    /**
     * Shows the replies of the latest ticket.
     */
    private void loadTickets() {
        showAlertDialog();
        compositeDisposable.add(new ApiManager().getTicketCalls(true).getTickets()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    hideAlertDialog();
                    // A non-200 status shows the server's message and keeps the current list and
                    // ticket as they were.
                    if (response.getStatusCode() == 200) {
                        // Cleared before refilling, so a reload after openTicket does not
                        // duplicate earlier replies.
                        replies.clear();
                        // Only the first item is used; a null or empty list leaves ticket null, so
                        // the next send opens a new ticket.
                        ticket = response.getItems() == null || response.getItems().isEmpty() ? null : response.getItems().get(0);
                        if (ticket != null && ticket.getReplies() != null)
                            replies.addAll(ticket.getReplies());
                        adapter.notifyDataSetChanged();
                        if (!replies.isEmpty())
                            repliesRv.scrollToPosition(replies.size() - 1);
                    } else {
                        Toast.makeText(this, response.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }, throwable -> {
                    hideAlertDialog();
                    showError(throwable);
                }));
    }

    private void openTicket(String message) {
        HashMap<String, String> map = new HashMap<>();
        map.put("message", message);
        showAlertDialog();
        compositeDisposable.add(new ApiManager().getUserCalls(true).ContactUs(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    hideAlertDialog();
                    // This call yields an HTTP response wrapper, so the HTTP result and the body's
                    // status code are checked separately; an HTTP failure or an empty body shows
                    // the generic server error.
                    if (response.isSuccessful() && response.body() != null) {
                        if (response.body().getStatusCode() == 200) {
                            messageLayout.getEditText().setText("");
                            // The new ticket's id is not read from this response; the reload sets
                            // ticket, so later messages become replies.
                            loadTickets();
                        } else {
                            Toast.makeText(this, response.body().getMessage(), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.server_error), Toast.LENGTH_LONG).show();
                    }
                }, throwable -> {
                    hideAlertDialog();
                    showError(throwable);
                }));
    }

    private void sendReply(String message) {
        HashMap<String, String> map = new HashMap<>();
        // ticket is non-null here, because the send button calls this only when a ticket is
        // loaded.
        map.put("ticketId", ticket.getId());
        map.put("content", message);
        showAlertDialog();
        compositeDisposable.add(new ApiManager().getTicketCalls(true).sendReply(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    hideAlertDialog();
                    // A 200 without a reply counts as failure; on success the reply is appended
                    // locally instead of reloading the ticket.
                    if (response.getStatusCode() == 200 && response.getReply() != null) {
                        messageLayout.getEditText().setText("");
                        addReply(response.getReply());
                    } else {
                        Toast.makeText(this, response.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }, throwable -> {
                    hideAlertDialog();
                    showError(throwable);
                }));
    }

    private void showError(Throwable throwable) {
        // RetrofitExceptionHandler maps the throwable to a string resource, which is shown as a
        // long toast.
        Toast.makeText(this, getResources().getString(RetrofitExceptionHandler.handleError(throwable)
                .fetchError().getMessageResourceId()), Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(contactUsReceiver);
        // Disposing pending requests keeps their callbacks from touching views after destruction.
        compositeDisposable.clear();
        super.onDestroy();
    }
}

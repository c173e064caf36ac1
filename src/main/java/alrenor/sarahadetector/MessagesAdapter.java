/*
 * Shows a list of Message objects in a RecyclerView, each row a plain TextView with the text on
 * one line and the date and time on the next. The adapter keeps the caller's list itself, not a
 * copy, so changes to that list change what getItemCount reports once the view is told to refresh.
 */
package alrenor.sarahadetector;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

public class MessagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    ArrayList<Message> msgList;

    public MessagesAdapter(Context context, ArrayList<Message> msgList) {
        this.msgList = msgList;
    }

    /**
     * Message is an inner class, so creating one needs an adapter instance; this method supplies
     * it.
     */
    public Message getNewMessage() {
        return new Message();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The anonymous subclass is needed because RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(new TextView(parent.getContext())) { };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Any field left unset is shown as "null", because string concatenation turns a null
        // reference into that word.
        Message msg = msgList.get(position);
        ((TextView) holder.itemView).setText(msg.message + "\n" + msg.date + " " + msg.time);
    }

    @Override
    public int getItemCount() {
        return msgList.size();
    }

    public class Message {
        String message, date, time;

        public void setMessage(String message) {
            this.message = message;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public void setTime(String time) {
            this.time = time;
        }
    }
}

/*
 * Shows message rows from String arrays with a title, a date, a 12-hour time, and an accent color
 * for unread titles. Each row and its reply and delete buttons carry a 1-based position, which the
 * handlers split into a page number and an index within a page of 20. The reply and delete buttons
 * use AppHelper for this split, and a tap uses inline arithmetic. A tap opens the message details,
 * reply opens the compose screen with request code 333, and delete hands the page and index to a
 * DeleteConfirmTask.
 */
package com.norletec.application.adapters2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norletec.application.R;
import com.norletec.application.accounts.DeleteConfirmTask;
import com.norletec.application.ebanking_activities.ComposeMessageActivity;
import com.norletec.application.ebanking_activities.MessageDetails;
import com.norletec.application.utils.AppHelper;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;

import java.util.ArrayList;

public class MessageAdapter extends BaseSwipeAdapter {
    /**
     * The array layout used here is: 1 date, 2 time, 3 title, 4 read status.
     */
    ArrayList<String[]> items;

    Activity activity;

    /**
     * This flag is only forwarded to the details screen.
     */
    boolean isInbox;

    public MessageAdapter(Activity act, ArrayList<String[]> objects, boolean isInboxInformaion) {
        activity = act;
        items = objects;
        isInbox = isInboxInformaion;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        return LayoutInflater.from(activity).inflate(R.layout.swipe_msg_item, null);
    }

    @Override
    public void fillValues(int position, View view) {
        TextView msgtitle = (TextView) view.findViewById(R.id.msgTitle);

        TextView msgDate = (TextView) view.findViewById(R.id.msgDate);
        TextView msgTime = (TextView) view.findViewById(R.id.msgTime);

        view.setTag(R.id.acc_data, items.get(position));
        // The row tag is stored as a 1-based Integer, which the touch handler casts back.
        view.setTag(R.id.routine_arg_statement, position + 1);

        msgtitle.setText(items.get(position)[3]);

        String dateTime = items.get(position)[1] + " " + items.get(position)[2];

        msgDate.setText(items.get(position)[1]);
        msgTime.setText(AppHelper.formatTime12h(items.get(position)[2]));

        // A row array with fewer than five entries throws here, and the catch falls back to black,
        // the same color as a read message.
        try {
            // The comparison is case-sensitive, so any status other than exactly "UNREAD" shows
            // black.
            if (items.get(position)[4].equals("UNREAD")) {
                msgtitle.setTextColor(Color.parseColor("#9F2440"));
            } else {
                msgtitle.setTextColor(Color.parseColor("#000000"));
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            msgtitle.setTextColor(Color.parseColor("#000000"));
        }


        // The buttons hold the same 1-based Integer position, which their handlers cast back.
        view.findViewById(R.id.replySwipe).setTag(position + 1);
        view.findViewById(R.id.deleteSwipe).setTag(position + 1);


        view.findViewById(R.id.replySwipe).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The 1-based position is split by AppHelper into a page and an in-page index,
                // which are passed as int extras rather than strings.
                int _pageCount = AppHelper.pageCount((Integer) v.getTag());
                int _curr_index = AppHelper.reduceMod20((Integer) v.getTag());

                Intent replyTo = new Intent(activity, ComposeMessageActivity.class);
                replyTo.putExtra("isReply", true);
                replyTo.putExtra("ROUTINE_ARG_STATEMENT_KEY", _curr_index);
                replyTo.putExtra("PAGE", _pageCount);

                activity.startActivityForResult(replyTo, 333);
            }
        });

        view.findViewById(R.id.deleteSwipe).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                int pageCount = AppHelper.pageCount((Integer) v.getTag());
                int curr_index = AppHelper.reduceMod20((Integer) v.getTag());

                // Confirmation and removal are left to DeleteConfirmTask. The adapter only
                // supplies the index and the page.
                DeleteConfirmTask deleteMessage = new DeleteConfirmTask(activity, curr_index, pageCount);

                deleteMessage.execute();


            }
        });


        view.setOnTouchListener(new View.OnTouchListener() {

            private float downX;
            private float downY;

            private int threshold = 200;

            // A small movement between down and up counts as a tap
            private boolean isClick(float downX, float upX,
                                    float downY, float upY) {
                return Math.abs(downX - upX) > threshold
                        || Math.abs(downY - upY) > threshold ? false : true;
            }


            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        downX = event.getX();
                        downY = event.getY();
                        break;

                    case MotionEvent.ACTION_UP:


                        float upX = event.getX();
                        float upY = event.getY();


                        if (isClick(downX, upX, downY, upY)) {

                            String[] message = (String[]) v.getTag(R.id.acc_data);
                            int its_position = (Integer) v.getTag(R.id.routine_arg_statement);

                            Intent viewMessage = new Intent(activity, MessageDetails.class);
                            viewMessage.putExtra("ACC_DATA_KEY", message);
                            // The page is ceil(position / 20). For example, position 41 gives
                            // ceil(2.05) = 3.
                            viewMessage.putExtra("page", Double.valueOf(Math.ceil(Double.valueOf(Double.parseDouble("" + its_position) / Double.parseDouble("20")))).intValue());

                            // Reduce to the index within a page of 20
                            if (its_position > 20) {
                                // Position 41 becomes 21 and then 1, and position 40 becomes 20,
                                // so the index stays in 1 to 20 rather than 0 to 19.
                                for (int i = its_position; i > 20; i -= 20)
                                    its_position = its_position - 20;
                            }

                            viewMessage.putExtra("ROUTINE_ARG_STATEMENT_KEY", its_position);

                            viewMessage.putExtra("isInbox", isInbox);


                            activity.startActivityForResult(viewMessage, 1000);

                        }


                        break;
                }
                // Returning false leaves the event unconsumed, so swiping still works on the row.
                return false;
            }
        });

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * Rows are appended in order, so positions already bound keep their page and index.
     */
    public void addItems(ArrayList<String[]> toAdd, Activity act) {
        for (int i = 0; i < toAdd.size(); i++) {
            items.add(toAdd.get(i));
        }
    }

}

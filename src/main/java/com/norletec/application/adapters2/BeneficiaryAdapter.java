/*
 * Feeds a swipeable list of beneficiary rows, each a String array, where a tap opens a details
 * screen and the swipe buttons open a delete confirmation or, for the "pending" list, an edit
 * screen. fillValues binds each row's text and stores the row array and its list position as view
 * tags. The click and touch handlers read those tags back, turn the flat position into a 1-based
 * page number and a 1-based index within a page of 20, and pass them on as string extras. The list
 * type given at construction decides whether the edit button shows and which request code the host
 * activity gets on return.
 */
package com.norletec.application.adapters2;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norletec.application.R;
import com.norletec.application.ebanking_activities.beneficiaries.BeneficiaryDetails2;
import com.norletec.application.ebanking_activities.beneficiaries.ConfirmDeleteBeneficiaryActivity;
import com.norletec.application.ebanking_activities.beneficiaries.EditPendingBeneficiaryActivity;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;

import java.util.ArrayList;

public class BeneficiaryAdapter extends BaseSwipeAdapter {
    /**
     * Rows are kept by reference to the caller's list, so addItems grows that same list. Index 0
     * is shown as the reference line and index 2 as the amount line.
     */
    ArrayList<String[]> items;

    Activity activity;

    /**
     * The code checks for "pending", "benef" and "nonbenef". The value decides whether the edit
     * button shows and which request code delete uses, and it is forwarded to every opened screen.
     */
    String type;

    public BeneficiaryAdapter(Activity act, ArrayList<String[]> objects, String t) {
        activity = act;
        items = objects;
        type = t;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        return LayoutInflater.from(activity).inflate(R.layout.benef_swipe_inf, null);
    }

    @Override
    public void fillValues(int position, View view) {
        TextView ref = (TextView) view.findViewById(R.id.stoRefAndType);
        TextView amount = (TextView) view.findViewById(R.id.stoAmountAndCurr);


        ref.setText(items.get(position)[0]);
        amount.setText(items.get(position)[2]);


        // Only pending beneficiaries can be edited, so every other list hides the edit action.
        if (!type.equals("pending"))
            view.findViewById(R.id.editBenef).setVisibility(View.GONE);

        // The position is stored as a decimal string because the click handlers parse it back with
        // Integer.valueOf.
        view.findViewById(R.id.deleteBenef).setTag(R.id.routine_arg_statement, "" + position);
        view.findViewById(R.id.editBenef).setTag(R.id.routine_arg_statement, "" + position);

        // Both buttons carry the row array itself, so the handlers need no lookup into items.
        view.findViewById(R.id.deleteBenef).setTag(R.id.acc_data, items.get(position));
        view.findViewById(R.id.editBenef).setTag(R.id.acc_data, items.get(position));


        view.findViewById(R.id.deleteBenef).setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                String[] beneficiary = (String[]) v.getTag(R.id.acc_data);
                String its_position = (String) v.getTag(R.id.routine_arg_statement);

                Intent confirm_delete = new Intent(activity, ConfirmDeleteBeneficiaryActivity.class);

                int pagination_ = 0;
                int curr_index = 0;


                // Items are paged 20 per page: find the page and the index within that page
                for (int i = 0; i < items.size(); i++) {

                    // For position 23 the page is ceil(24 / 20) = 2 and curr_index is 23 % 20 = 3,
                    // which the step below turns into 4.
                    int page_ = (int) Math.ceil((double) (i + 1) / 20);
                    curr_index = i % 20;

                    if (Integer.valueOf(its_position) == i) {
                        pagination_ = page_;
                        break;
                    }
                }


                // This makes the index within the page 1-based. The page is already 1-based from
                // the ceil above.
                curr_index = curr_index + 1;

                confirm_delete.putExtra("data", beneficiary);
                confirm_delete.putExtra("routineArg", "" + curr_index);
                confirm_delete.putExtra("pagination", "" + pagination_);
                confirm_delete.putExtra("type", type);

                // The request code lets the host's result handler tell which list the delete came
                // from: 325 for benef, 324 for nonbenef, 323 for pending, and -1 for any other
                // type.
                int request_code = -1;

                if (type.equals("benef")) {
                    request_code = 325;
                } else if (type.equals("nonbenef")) {
                    request_code = 324;
                } else if (type.equals("pending")) {
                    request_code = 323;
                }


                activity.startActivityForResult(confirm_delete, request_code);


            }
        });


        view.findViewById(R.id.editBenef).setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                String[] beneficiary = (String[]) v.getTag(R.id.acc_data);
                String its_position = (String) v.getTag(R.id.routine_arg_statement);

                Intent edit_pending = new Intent(activity, EditPendingBeneficiaryActivity.class);

                int pagination_ = 0;
                int curr_index = 0;


                for (int i = 0; i < items.size(); i++) {

                    int page_ = (int) Math.ceil((double) (i + 1) / 20);
                    curr_index = i % 20;

                    if (Integer.valueOf(its_position) == i) {
                        pagination_ = page_;
                        break;
                    }
                }


                curr_index = curr_index + 1;

                edit_pending.putExtra("data", beneficiary);
                edit_pending.putExtra("routineArg", "" + curr_index);
                edit_pending.putExtra("pagination", "" + pagination_);
                edit_pending.putExtra("type", type);


                // Edit always uses 323, the same code as a pending delete, because only pending
                // rows show this button.
                activity.startActivityForResult(edit_pending, 323);


            }
        });


        // The whole row also carries its data and its position, here as an Integer. The touch
        // handler turns it back into a string with String.valueOf before parsing.
        view.setTag(R.id.acc_data, items.get(position));
        view.setTag(R.id.roundImg, position);


        view.setOnTouchListener(new View.OnTouchListener() {

            private float downX;
            private float downY;

            // This is the largest movement in pixels, on either axis, for which a gesture still
            // counts as a tap. A swipe that reveals the buttons therefore does not also open the
            // details.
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


                        // A details screen opens only for a down/up pair within the threshold.
                        // Move and other actions fall through untouched.
                        if (isClick(downX, upX, downY, upY)) {


                            String[] beneficiary = (String[]) v.getTag(R.id.acc_data);
                            String its_position = String.valueOf(v.getTag(R.id.roundImg));


                            Intent details_ = new Intent(activity, BeneficiaryDetails2.class);
                            details_.putExtra("data", beneficiary);
                            details_.putExtra("type", type);

                            int pagination_ = 0;
                            int curr_index = 0;


                            for (int i = 0; i < items.size(); i++) {

                                int page_ = (int) Math.ceil((double) (i + 1) / 20);
                                curr_index = i % 20;

                                if (Integer.valueOf(its_position) == i) {
                                    pagination_ = page_;
                                    break;
                                }
                            }


                            // The page and index are the same 1-based pair the buttons compute:
                            // position 0 gives page 1, index 1.
                            details_.putExtra("routinArg", "" + (curr_index + 1));
                            details_.putExtra("pagination", "" + pagination_);


                            activity.startActivityForResult(details_, 1000);

                        }


                        break;
                }
                // Returning false leaves the event unconsumed, so it keeps flowing to the swipe
                // handling of the row.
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
        // This always returns null. Row data is reached through view tags instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * Rows are appended in order after the existing ones, so earlier positions and their page math
     * stay unchanged.
     */
    public void addItems(ArrayList<String[]> toAdd, Activity act) {
        for (int i = 0; i < toAdd.size(); i++) {
            items.add(toAdd.get(i));
        }
    }

}

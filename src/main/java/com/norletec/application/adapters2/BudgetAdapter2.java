/*
 * Binds a list of BudgetItem objects into swipeable list rows through the swipe adapter base
 * class, which builds each row with generateView and fills it with fillValues. fillValues sets the
 * title, the used budget and a progress bar with its drawable. It also stores the item and a
 * one-based position as tags on the row.
 */
package com.norletec.application.adapters2;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norletec.application.R;
import com.norletec.application.model.BudgetItem;

import java.util.ArrayList;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;

public class BudgetAdapter2 extends BaseSwipeAdapter {
    Activity activity;
    ArrayList<BudgetItem> items;
    public BudgetAdapter2(Activity activity,ArrayList<BudgetItem> items) {
        this.activity=activity;
        this.items=items;
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public void fillValues(int position, View view) {
        final TextView tvTitle=(TextView)view.findViewById(R.id.tvTitle);
        final TextView tvMonthlyBudgetUsed=(TextView)view.findViewById(R.id.tvMonthlyBudgetUsed);
        final TextView tvMontlyBudgetTotal=(TextView)view.findViewById(R.id.tvMonthlyBudget);
        final TextView tvMontlyPourcentage=(TextView)view.findViewById(R.id.tvPourcentage);
        final ProgressBar progressBar =(ProgressBar)view.findViewById(R.id.mf_progress_bar);

        // Row 0 is drawn as an empty green bar with no percentage. Every other row shows 75 with a
        // yellow bar, whatever its item holds. Both branches set all three values, so a reused row
        // never keeps the previous row's look.
        if(position==0){
            tvMontlyPourcentage.setText("");
            progressBar.setProgress(0);
            progressBar.setProgressDrawable(activity.getResources().getDrawable(R.drawable.green_progress_drawable));
        }else{
            tvMontlyPourcentage.setText("75%");
            progressBar.setProgress(75);
            progressBar.setProgressDrawable(activity.getResources().getDrawable(R.drawable.yellow_progress_drawable));
        }
        // The item and its position are kept on the view under resource ids so code holding only
        // the view can read them back. The position is one-based: row 0 is tagged 1.
        view.setTag(R.id.acc_data,items.get(position));
        view.setTag(R.id.routine_arg_statement,position+1);
        // Concatenating with an empty string turns a null title into the text "null" rather than
        // throwing.
        tvTitle.setText(""+items.get(position).getTitle());
        tvMonthlyBudgetUsed.setText(""+items.get(position).getUsedBudget());




        // The delete button carries the same one-based position, so row 3 is tagged 4.
        view.findViewById(R.id.deleteSwipe).setTag(position+1);
        view.findViewById(R.id.deleteSwipe).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // a touch that ends close to where it started counts as a tap
        view.setOnTouchListener(new View.OnTouchListener() {
            // These hold the coordinates of the last ACTION_DOWN. Each bind installs a new
            // listener, so they start fresh for every row bind.
            private float downX,downY;
            // Distance in the event's coordinate units, which are pixels relative to the row.
            private int slop = 200;
            private boolean isWithinSlop(float X1,float X2,float Y1,float Y2) {

                float differenceX = Math.abs(X1 - X2);
                float differenceY = Math.abs(Y1 - Y2);
                // A tap needs both axes to move at most 200. For example, down at (10,10) and up
                // at (150,220) gives dy = 210, so it is not a tap.
                return !(differenceX > slop || differenceY > slop);
            }

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Every path returns false, so the row never consumes the touch and clicks and
                // swipes still reach other handlers.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        downY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        float upX = event.getX();
                        float upY = event.getY();

                        if(isWithinSlop(downX,upX,downY,upY)){

                        }
                    default:return false;
                }
                return false; // allow other events like Click to be processed
            }
        });


    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        // The row is inflated without a parent, so the layout's root layout parameters are not
        // applied from a parent here.
        return LayoutInflater.from(activity).inflate(R.layout.swipe_budget_item, null);
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so it changes when items are inserted or removed.
        return position;
    }
}

/*
 * Shows a growing list of children's age fields, ending in an "add" row and a "submit" row, and
 * sends the result to a KYC task. The children list is shared with the caller, and the constructor
 * appends two marker entries to it. The active flag marks the add row, the visible flag marks the
 * submit row, and any other entry is a child. Adding removes the two markers, appends a new child,
 * and then appends fresh markers, so the markers always stay last. Each child row's text watcher
 * writes typed ages back into the list by position. Submit wraps the list with the host activity's
 * selected name and runs the task, closing the screen on success.
 */
package com.norletec.application.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norletec.application.PersonalInfoActivity;
import com.norletec.application.R;
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.model.KycInfo;
import com.norletec.application.model.ResultStatus;
import com.norletec.application.tasks.KycPersonalTask;
import com.norletec.application.utils.AgeThemeResources;

import java.util.ArrayList;

public class PersonalInfoChildrenAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Must be a PersonalInfoActivity, because submit casts it to read selectedName and
     * progressBar.
     */
    Activity activity;
    private LayoutInflater inflater;
    ArrayList<ResultStatus> children;
    /**
     * Values returned by getItemViewType and matched in onCreateViewHolder to pick the layout and
     * holder.
     */
    private final int VIEW_TYPE_CHILD = 0;
    private final int VIEW_TYPE_ADD = 1;
    private final int VIEW_TYPE_SUBMIT = 2;

    public PersonalInfoChildrenAdapter(Activity activity, ArrayList<ResultStatus> children) {

        // Kept by reference and changed in place, so every add, delete and typed age is visible to
        // the caller's list.
        this.children = children;
        //add button item
        ResultStatus q1 = new ResultStatus();
        // Empty primary (age) and secondary (label) fields; only the flag matters for this entry.
        q1.setPrimary(""); //age
        q1.setSecondary(""); //child label
        q1.setActive(true);

        //submit item
        ResultStatus q2 = new ResultStatus();
        q2.setPrimary("");
        q2.setSecondary("");
        q2.setVisible(true);

        // Add row first, submit row second, so together they close the list.
        children.add(q1);
        children.add(q2);
        inflater     = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return children.size();
    }

    @Override
    public int getItemViewType(int position) {

        // The active flag is checked first, so an entry carrying both flags is treated as the add
        // row.
        if(children.get(position).isActive())
            return VIEW_TYPE_ADD;
        else if(children.get(position).isVisible())
            return VIEW_TYPE_SUBMIT;
        else
            return VIEW_TYPE_CHILD;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {

        int viewType = getItemViewType(position);
        if(viewType == VIEW_TYPE_CHILD) {

            ChildViewHolder cHolder = (ChildViewHolder) holder;
            //set child number label
            cHolder.childNumberLabel.setText("Age of child " + (position + 1));

            //set age
            cHolder.ageWatcher.setPosition(holder.getAdapterPosition());
            cHolder.ageInput.setText(children.get(holder.getAdapterPosition()).getPrimary());

            //set delete click listener
            cHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the entry found at the holder's current position and redraws the
                    // whole list.
                    children.remove(children.get(holder.getAdapterPosition()));
                    notifyDataSetChanged();
                }
            });

        }
        else if(viewType == VIEW_TYPE_ADD) {
            //add children button view
            AddChildrenViewHolder addHolder = (AddChildrenViewHolder) holder;
            addHolder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    //remove "Add button" item and "Submit" item
                    children.remove(children.size()-1);
                    children.remove(children.size()-1);

                    //new child item
                    ResultStatus q1 = new ResultStatus();
                    // With two existing children the size is 2 here, so all three new entries are
                    // labelled "Age of child 3".
                    q1.setSecondary("Age of child " + (children.size() + 1));
                    q1.setPrimary(""); //age


                    //add button item
                    ResultStatus  q2 = new ResultStatus();
                    q2.setSecondary("Age of child " + (children.size() + 1));
                    q2.setPrimary(""); //age
                    q2.setActive(true);


                    //submit item
                    ResultStatus  q3 = new ResultStatus();
                    q3.setSecondary("Age of child " + (children.size() + 1));
                    q3.setPrimary(""); //age
                    q3.setVisible(true);




                    //add child, add button and submit items
                    children.add(q1);

                    // The new markers go back after the child, keeping add and submit as the last
                    // two rows.
                    children.add(q2);
                    children.add(q3);
                    notifyDataSetChanged();


                }

                });
            }
        else if(viewType == VIEW_TYPE_SUBMIT) {
            //submit item view
            SubmitViewHolder submitHolder = (SubmitViewHolder) holder;
            // The submit background is set on every bind from the activity's age theme.
            submitHolder.submitLayout.setBackground(AgeThemeResources.getRoundedCornerBackgroundSafe(activity));
            submitHolder.submitLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    KycInfo kyc = new KycInfo();
                    kyc.setSelectedName(((PersonalInfoActivity)activity).selectedName);
                    // Sends the list as it stands, typed ages included.
                    kyc.setChildren(children);

                        // The task runs with the activity's progress bar; false is passed through
                        // to the task as given.
                        new KycPersonalTask(activity, ((PersonalInfoActivity) activity).progressBar, false, kyc, new KycPersonalTask.KycCallback() {

                            @Override
                            public void onSuccess(Object result) {

                                // Reports success to the screen that started this activity and
                                // closes it.
                                activity.setResult(Activity.RESULT_OK);
                                activity.finish();
                            }

                            @Override
                            public void onError(Object error) {

                                // On failure the screen stays open and a generic error message is
                                // shown.
                                BankingUtils.showToast(activity, activity.getResources().getString(R.string.error_message_pfm));

                            }
                        }).execute();



                    }

                });
            }
        }





    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType){



                if(viewType == VIEW_TYPE_CHILD) {
                    //child age item view
                    View v = inflater.inflate(R.layout.personal_info_children_item, viewGroup, false);
                    return new ChildViewHolder(v, new ChildAgeWatcher());
                }
                else if(viewType == VIEW_TYPE_ADD) {
                    //add children item view
                    View v = inflater.inflate(R.layout.personal_info_add_children_item, viewGroup, false);
                    return new AddChildrenViewHolder(v);

                }

                else if(viewType == VIEW_TYPE_SUBMIT) {
                    //submit item view
                    View v = inflater.inflate(R.layout.personal_info_submit_item, viewGroup, false);
                    return new SubmitViewHolder(v);
                }
                else {
                    // Not reached for the three types getItemViewType returns.
                    return null;
                    }

    }

    /**
     * One watcher per child holder, tied to whichever position the holder was last bound to.
     */
    private class ChildAgeWatcher implements TextWatcher {

        private int position;

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Stores the raw text as the child's age on each keystroke, so an empty field stores
            // an empty string.
            children.get(position).setPrimary(s.toString());
         }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * The watcher is attached once here when the holder is built, so rebinding only changes its
     * position.
     */
    public static class ChildViewHolder extends RecyclerView.ViewHolder {

        EditText ageInput;
        TextView childNumberLabel;
        LinearLayout deleteButton;
        public ChildAgeWatcher ageWatcher;

        public ChildViewHolder(View itemView, ChildAgeWatcher watcher) {
            super(itemView);

            //init views
            ageInput            =       (EditText)    itemView.findViewById(R.id.etAge);
            childNumberLabel    =       (TextView)    itemView.findViewById(R.id.tvChildNumber);
            ageWatcher          =       watcher;

            ageInput.addTextChangedListener(this.ageWatcher );
            deleteButton = itemView.findViewById(R.id.llDelete);

        }
    }

    private static class AddChildrenViewHolder extends RecyclerView.ViewHolder {
        TextView addButton;

        AddChildrenViewHolder(@NonNull View itemView) {
            super(itemView);
            addButton = itemView.findViewById(R.id.tvAddChildren);
        }
    }

    private static class SubmitViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout submitLayout;
        SubmitViewHolder(@NonNull View itemView) {
            super(itemView);
            submitLayout = itemView.findViewById(R.id.rlSubmit);

        }
    }
}

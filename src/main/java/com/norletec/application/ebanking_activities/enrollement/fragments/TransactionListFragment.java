package com.norletec.application.ebanking_activities.enrollement.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.norletec.application.R;
import com.norletec.application.ebanking_activities.enrollement.tasks.CategoryTransactionsTask;

import java.util.ArrayList;

/**
 * Class for showing the screen with the transactions based on the category provided
 */
public class TransactionListFragment extends Fragment {

    View rootView;
    private String categoryId;
    ListView transactionList;
    RelativeLayout progressBar;
    Activity activity;
    CategoryTransactionsTask transactionTask;
    CategoryTransactionsTask.CategoryCallback transactionCallback;

    public TransactionListFragment() {
    }

    /**
     * Creates a new instance of the TransactionListFragment class, adding the categoryId as an argument
     *
     * @param categoryId: the id of the category selected
     * @return: TransactionListFragment: the instance of the class
     */
    public static TransactionListFragment newInstance(String categoryId) {

        TransactionListFragment fragment = new TransactionListFragment();
        Bundle args = new Bundle();
        // Read back under the same key in onCreate. Without it, categoryId stays null.
        args.putString("MCC_ID", categoryId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Loads the list of transactions using the transaction task to handle it
     *
     * @param fresh: flag passed on to the transaction task
     */
    public void loadTransactions(boolean fresh) {

        // Only a task that is still loading is cancelled before a new one replaces it.
        if (transactionTask != null && transactionTask.loading)
            transactionTask.cancel(true);

        transactionTask = new CategoryTransactionsTask(activity, progressBar, fresh, categoryId, transactionCallback);
        transactionTask.execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

            categoryId = getArguments().getString("MCC_ID");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        activity = getActivity();
        rootView = inflater.inflate(R.layout.fragment_transaction, container, false);
        transactionList = (ListView) rootView.findViewById(R.id.lvTransactions);
        progressBar = (RelativeLayout) rootView.findViewById(R.id.progressBar);

        // The callback must exist before loadTransactions, because the task receives it when it is
        // constructed.
        transactionCallback = new CategoryTransactionsTask.CategoryCallback() {
            @Override
            public void onSuccess(Object result) {

                ArrayList transactions = (ArrayList) result;
            }

            @Override
            public void onError(Object result) {
            }
        };

        // The first load passes fresh as false.
        loadTransactions(false);

        return rootView;
    }
}

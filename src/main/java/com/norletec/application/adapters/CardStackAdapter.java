/*
 * Shows account summaries as stacked cards through the loopeer CardStackView, with one
 * CardViewHolder per card. bindCard sets the background, the title and a balance prefixed by the
 * currency, hides the inner list on placeholder or untitled cards, and stores the summary on the
 * card view as a tag. When the stack expands a card, onItemExpand reads that tag back and fills
 * the card's ListView with an AccountsListAdapter, so a card must be bound before it expands. The
 * holder casts its activity to Menu_EbankingActivity to reach the menu button and the current
 * fragment.
 */
package com.norletec.application.adapters;

import android.app.Activity;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norletec.application.R;
import com.norletec.application.ebanking_activities.Menu_EbankingActivity;
import com.norletec.application.adapters2.AccountsListAdapter;
import com.norletec.application.fragments2.AccountsFragment;
import com.norletec.application.model.AccountSummary2;
import com.norletec.application.utils.AppHelper;
import com.norletec.application.utils.ShowcaseHelper;
import com.loopeer.cardstack.CardStackView;
import com.loopeer.cardstack.StackAdapter;

import java.util.ArrayList;
import java.util.List;

public class CardStackAdapter extends StackAdapter<AccountSummary2> {


    Activity activity;
    /**
     * bindCard indexes this list by bind position to tag the card view, so it must hold the same
     * items in the same order as the data the stack binds.
     */
    private List<AccountSummary2> cards;
    /**
     * A value of "LBP" selects each card's LBP balance and any other value its default balance;
     * the same string is shown as the balance prefix.
     */
    String currency;


    public CardStackAdapter(Activity activity, List<AccountSummary2> cards, String currency) {
        super(activity);
        this.activity = activity;
        this.cards = cards;
        this.currency = currency;

    }



    @Override
    protected CardStackView.ViewHolder onCreateView(ViewGroup parent, int viewType) {
        View view = getLayoutInflater().inflate(R.layout.list_card_item, parent, false);
        return new CardViewHolder(view, activity);
    }

    @Override
    public void bindView(AccountSummary2 accountSummary2, int position, CardStackView.ViewHolder holder) {
        if(holder instanceof CardViewHolder) ((CardViewHolder)holder).bindCard(accountSummary2, position);
    }

    /**
     * Every card uses one layout, so the layout id serves as the single view type.
     */
    @Override
    public int getItemViewType(int viewType) {
        return R.layout.list_card_item;
    }


    private class CardViewHolder extends CardStackView.ViewHolder {

        Activity activity;
        View containerView, cardItemView, itemView;
        TextView titleView, balanceView;
        ListView listView;
        SwipeRefreshLayout swipeRefresh;


        private CardViewHolder(View itemView, Activity activity) {
            super(itemView);
            this.activity = activity;
            this.itemView = itemView;

            listView = (ListView)itemView.findViewById(R.id.accList);
            swipeRefresh = (SwipeRefreshLayout)itemView.findViewById(R.id.swipe);
            // Pull-to-refresh is turned off, and the layout only hosts the inner list.
            swipeRefresh.setEnabled(false);
            cardItemView = itemView.findViewById(R.id.card_item);
            containerView = itemView.findViewById(R.id.container_list);
            titleView = (TextView)itemView.findViewById(R.id.card_title);
            balanceView = (TextView)itemView.findViewById(R.id.accountsSumValues);

        }

        private void bindCard(AccountSummary2 card, int position) {
            // A first card with no background resource counts as a placeholder: its list is
            // hidden, and the empty click listener makes the card clickable without doing
            // anything.
            if(position == 0 && card.getBackgroundRes() == 0) {
                containerView.setVisibility(View.INVISIBLE);
                cardItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
            }

            // Any card with an empty title gets the same treatment; a null title throws here.
            if(card.getTitle().equals("")){
                containerView.setVisibility(View.INVISIBLE);
                cardItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
            }

            // guided tour pointing at the menu button and the current accounts card
            if(card.getTitle().equals("Current Accounts")){
                // The views, titles and isCircles lists are paired by index, so entry i of each
                // describes the same step and all three must keep the same length and order; only
                // the first target is drawn as a circle.
                ArrayList<View> views = new ArrayList<>();
                views.add(((Menu_EbankingActivity)activity).menuButton);
                views.add(cardItemView);

                ArrayList<String> titles = new ArrayList<>();
                ArrayList<Boolean> isCircles = new ArrayList<>();

                titles.add("Click here to access the E-Banking menu");
                titles.add("Click here to access your accounts");

                isCircles.add(true);
                isCircles.add(false);

                ShowcaseHelper.showSequence(activity, "2", views, titles, isCircles);
            }

            // A background resource of 0 clears the card's background.
            cardItemView.setBackgroundResource(card.getBackgroundRes());
            titleView.setText(card.getTitle());

            String balanceValue;
            if(currency.equals("LBP"))
                balanceValue = card.getLbpBalance();
            else
                balanceValue = card.getBalance();
            // An empty balance skips formatting and is set as-is, leaving the view blank; a null
            // balance throws at equals.
            if(!balanceValue.equals("")) {

                SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
                SpannableString valueString = new SpannableString(AppHelper.formatThousands(balanceValue));
                SpannableString currencyString = new SpannableString(currency);
                // The currency is drawn at 70% size, followed by one space and the formatted
                // value.
                currencyString.setSpan(new RelativeSizeSpan(0.7f), 0, currency.length(), 0);
                stringBuilder.append(currencyString);
                stringBuilder.append(" ");
                stringBuilder.append(valueString);

                balanceView.setText(stringBuilder);

            }
            else
                balanceView.setText(balanceValue);

            // The summary tagged here comes from the adapter's own list rather than the bound
            // argument, and onItemExpand reads it back from this tag.
            cardItemView.setTag(R.id.acc_data, CardStackAdapter.this.cards.get(position));

        }

        /**
         * Passes straight through to the base class.
         */
        @Override
        protected void onAnimationStateChange(int index, boolean visiable) {
            super.onAnimationStateChange(index, visiable);
        }

        @Override
        public void onItemExpand(boolean selected) {

            try{
                // Bottom padding is applied when a card collapses and reset when one expands, and
                // only while the current fragment is an AccountsFragment. Any failure in this
                // block, including the activity cast, is printed and swallowed.
                boolean isAccountsFragment = ((Menu_EbankingActivity)activity).getCurrentFragment() instanceof AccountsFragment;
                if(!selected){

                    if(isAccountsFragment)
                        ((AccountsFragment) ((Menu_EbankingActivity) activity).getCurrentFragment()).applyBottomPadding();
                }else{

                    if(isAccountsFragment)
                        ((AccountsFragment) ((Menu_EbankingActivity) activity).getCurrentFragment()).resetPadding();
                }
                if(selected && cardItemView.getTag(R.id.acc_data) != null) {

                    final AccountSummary2 card = (AccountSummary2) cardItemView.getTag(R.id.acc_data);

                    // A new list adapter is built from the tagged summary on each expansion.
                    listView.setAdapter(new AccountsListAdapter(activity, card));

                    // The 300 ms delay gives the list time to lay out before the single showcase
                    // targets its first child; getChildAt(0) returns null while the list has no
                    // visible rows.
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ShowcaseHelper.showSingle(activity, listView.getChildAt(0), "Swipe to transfer money", "3", false);
                        }
                    }, 300);

                }

            }catch (Exception e){
                e.printStackTrace();
            }


        }
    }


}

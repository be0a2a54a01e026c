/*
 * Holds the views of a cards row for a RecyclerView adapter: a ViewPager of cards with its
 * ScrollingPagerIndicator, a layout for the no-cards case, a progress layout and a details label,
 * each looked up once from the row's layout.
 */
package com.norletec.application.ebanking_activities.enrollement;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.norletec.application.R;

import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator;

public class CardsViewHolder extends RecyclerView.ViewHolder {
    ViewPager cardsPager;
    LinearLayout noCardsLayout;
    RelativeLayout progressBar, contentCardsLayout;
    ScrollingPagerIndicator pagerIndicator;
    TextView detailsText;

    public CardsViewHolder(View itemView) {

        super(itemView);

        // The casts assume the layout ids have these widget types; a mismatch throws
        // ClassCastException when the holder is built.
        cardsPager = (ViewPager) itemView.findViewById(R.id.cards_pager);
        contentCardsLayout = (RelativeLayout) itemView.findViewById(R.id.rlContentCards);
        noCardsLayout = (LinearLayout) itemView.findViewById(R.id.llContentNoCards);
        progressBar = (RelativeLayout) itemView.findViewById(R.id.rlProgressBar);
        pagerIndicator = (ScrollingPagerIndicator) itemView.findViewById(R.id.indicator);
        detailsText = (TextView) itemView.findViewById(R.id.tvDetails);

    }
}

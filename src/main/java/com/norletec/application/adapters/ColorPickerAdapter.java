/*
 * Shows one page of colour swatches for AddSubCategoryActivity and reports taps back to it. Each
 * cell holds a small and a big circle: the cell whose page-wide index equals the activity's
 * selectedColorIndex shows the big circle, every other cell shows the small one, and the visible
 * circle is tinted with the item's colour. Selection state lives in the activity, and a tap calls
 * selectColor with the computed index.
 */
package com.norletec.application.adapters;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norletec.application.R;
import com.norletec.application.ebanking_activities.enrollement.AddSubCategoryActivity;
import com.norletec.application.ebanking_activities.enrollement.BankingUtils;
import com.norletec.application.model.ColorItem;

import java.util.ArrayList;
import java.util.List;

public class ColorPickerAdapter extends BaseAdapter {

	/**
	 * Zero-based page number, used to turn a position on this page into an index across all pages.
	 */
	private int page;
	private List<ColorItem> items = new ArrayList<>();
	AddSubCategoryActivity activity;


	public ColorPickerAdapter(List<ColorItem> array, int page, AddSubCategoryActivity activity) {
		this.activity = activity;
		this.page = page;
		this.items = array;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int index, View convertView, ViewGroup parent) {
		ColorSwatchViewHolder colorPickerViewHolder = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.color_layout, parent, false);

			colorPickerViewHolder = new ColorSwatchViewHolder();

			colorPickerViewHolder.smallCircle = (View) convertView.findViewById(R.id.smallCircle);
			colorPickerViewHolder.bigCircle = (View) convertView.findViewById(R.id.bigCircle);

			convertView.setTag(colorPickerViewHolder);

		} else {
			colorPickerViewHolder = (ColorSwatchViewHolder) convertView.getTag();
		}

			ColorItem colorItem = items.get(index);
			// Index across pages, which holds only if every earlier page had as many items as this
			// one: page 2 with 8 items and index 3 gives 2 * 8 + 3 = 19.
			int finalIndex = (page * items.size()) + index;

		// A null entry skips both the swatch drawing and the click listener.
		if (colorItem != null) {

			// Only the circle being shown is recoloured; the other one is just hidden.
			if (finalIndex == activity.selectedColorIndex) {

				colorPickerViewHolder.smallCircle.setVisibility(View.INVISIBLE);
				colorPickerViewHolder.bigCircle.setVisibility(View.VISIBLE);


				// The background is mutated so tinting this cell does not change other cells that
				// share the drawable from the layout; a view with no background skips colouring.
				Drawable bigBackground = colorPickerViewHolder.bigCircle.getBackground() != null ? colorPickerViewHolder.bigCircle.getBackground().mutate() : null;

				String color = colorItem.value;
				// The item value gets a "#" prefix before parseRgbString turns it into a
				// comma-separated r,g,b string that is split and parsed into integers.
				color = "#"+color;
				String colorCode = BankingUtils.parseRgbString(color);
				String startSplitString[] = colorCode.split(",");
				int r = Integer.parseInt(startSplitString[0]);
				int g = Integer.parseInt(startSplitString[1]);
				int b = Integer.parseInt(startSplitString[2]);

				if (bigBackground instanceof ShapeDrawable) {
					((ShapeDrawable) bigBackground).getPaint().setColor(Color.rgb(r, g, b));
				} else if (bigBackground instanceof GradientDrawable) {
					((GradientDrawable) bigBackground).setColor(Color.rgb(r, g, b));
				} else if (bigBackground instanceof ColorDrawable) {
					((ColorDrawable) bigBackground).setColor(Color.rgb(r, g, b));
				}


			} else {
				colorPickerViewHolder.smallCircle.setVisibility(View.VISIBLE);
				colorPickerViewHolder.bigCircle.setVisibility(View.INVISIBLE);


				Drawable smallBackground = colorPickerViewHolder.smallCircle.getBackground() != null ? colorPickerViewHolder.smallCircle.getBackground().mutate() : null;

				String color = colorItem.value;
				color = "#"+color;
				String colorCode = BankingUtils.parseRgbString(color);
				String startSplitString[] = colorCode.split(",");
				int r = Integer.parseInt(startSplitString[0]);
				int g = Integer.parseInt(startSplitString[1]);
				int b = Integer.parseInt(startSplitString[2]);

				if (smallBackground instanceof ShapeDrawable) {
					((ShapeDrawable) smallBackground).getPaint().setColor(Color.rgb(r, g, b));
				} else if (smallBackground instanceof GradientDrawable) {
					((GradientDrawable) smallBackground).setColor(Color.rgb(r, g, b));
				} else if (smallBackground instanceof ColorDrawable) {
					((ColorDrawable) smallBackground).setColor(Color.rgb(r, g, b));
				}

			}

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// finalIndex is fixed when the row is bound, so the tap reports this cell's
					// page-wide index; this adapter does not redraw itself after the tap.
					activity.selectColor(finalIndex);
				}
			});

		}

		return convertView;
	}

	private class ColorSwatchViewHolder {
		private View smallCircle;
		private View bigCircle;
	}

}

/*
 * Lets the user reorder home-screen widgets by drag and drop and save the order. loadWidgets
 * builds a catalogue of DrawableItems from the theme's icon and title arrays and the resource
 * position array, then arranges them by the comma-separated order saved in preferences.
 * WidgetAdapter shows that list, hides some rows by account state, and attaches a
 * WidgetDragListener to each row. A long press starts a drag carrying a DragState, and a drop
 * moves the dragged item to the target row's index. Save joins the items' position values with
 * commas, stores them and finishes with RESULT_OK.
 */
package com.norletec.application.ebanking_activities;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnDragListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletec.application.R;
import com.norletec.application.utils.AgeThemeResources;
import com.norletec.application.utils.AppConstants;
import com.norletec.application.utils.AppPreferences;
import com.norletec.application.utils.DrawableItem;
import com.norletec.application.utils.GlobalLogoutActivity;

import java.util.ArrayList;
import java.util.List;

public class CustomiseWidgetsActivity extends
GlobalLogoutActivity implements OnClickListener{
	Activity activity = this;
	RelativeLayout headerLayout, mainLayout, saveButton;
	LinearLayout backButton, areaLayout;
	ArrayList<String> labels = new ArrayList<String>();
	ListView widgetList;
	WidgetAdapter widgetAdapter;
	/**
	 * The same list object is handed to WidgetAdapter, so drops that reorder it through the
	 * adapter also change what save reads.
	 */
	ArrayList<DrawableItem> widgets;
	TextView titleText, descriptionText, subtitleText;
	ImageView iconView;
	private boolean addWidget(List<DrawableItem> widgets, DrawableItem widget) {
	    return widgets.add(widget);
	}
	
	private boolean removeWidget(List<DrawableItem> widgets, DrawableItem widget) {
	    return widgets.remove(widget);
	}
	/**
	 * Linear scan that returns the first item whose position equals p, or null if none does. An
	 * exception, such as from a null list, is printed and null is returned.
	 */
	public static DrawableItem findWidgetById(ArrayList<DrawableItem> allWidgets, int p)
    {
          DrawableItem requestedWidget = null;

          try
          {
                for(int i = 0; i < allWidgets.size();i++)
                {

                      if(allWidgets.get(i).position == p) {
                            requestedWidget = allWidgets.get(i);
                            break;
                      }
                }
          }
          catch(Exception e)
          {
                e.printStackTrace();
          }

          return requestedWidget;
    }
	private void loadWidgets()
	{
		widgets = new ArrayList<DrawableItem>();
		
		ArrayList<DrawableItem> allSortedObjects = new ArrayList<DrawableItem>();
		TypedArray allWidgetsIconsArray = getResources().obtainTypedArray(R.array.widgets_icons);
		TypedArray allWidgetsTxtsArray = getResources().obtainTypedArray(R.array.widgets_txt);
		TypedArray  allWidgetsPositionsArray = getResources().obtainTypedArray(R.array.widgets_view_type);
		
		TypedArray allWidgetsDrawables = AgeThemeResources.getWidgetIcons(activity);
		TypedArray allWidgetsTxts = AgeThemeResources.getWidgetTitlesArray(activity);
		
		// The theme drawable array sets the count; titles and positions are read at the same
		// index, and a missing position entry defaults to 0.
		for(int i = 0;i < allWidgetsDrawables.length();i++)
		{
			Drawable iconDrawable = allWidgetsDrawables.getDrawable(i);
			String widgetText = allWidgetsTxts.getString(i);
			int position = allWidgetsPositionsArray.getInt(i,0);
			
			allSortedObjects.add(new DrawableItem(iconDrawable,widgetText,position));
		}
		
		// A saved order such as "3,1,2" rebuilds the list in that order, and an id with no
		// matching widget is skipped. A parse error stops the loop but keeps the entries already
		// added. An empty string means catalogue order.
		String positions = AppPreferences.getInstance(activity).getPositionWidgets();
		
		if(!positions.equals("")){
			String[] widgetOrders = positions.split(",");
			
			try
			{
				for(int k = 0;k < widgetOrders.length;k++){
					int p = Integer.parseInt(widgetOrders[k]);
					DrawableItem requestedWidget = findWidgetById(allSortedObjects,p);
					
					if(requestedWidget != null)
						widgets.add(requestedWidget);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		else
		  widgets.addAll(allSortedObjects);

		// All five TypedArrays are released once their values have been copied into the
		// DrawableItems.
		allWidgetsDrawables.recycle();
		allWidgetsTxts.recycle();
		allWidgetsIconsArray.recycle();
		allWidgetsTxtsArray.recycle();
		allWidgetsPositionsArray.recycle();
	}
	
	private void setupViews()
	{
		widgetList = (ListView)findViewById(R.id.list1);
		descriptionText = (TextView)findViewById(R.id.txt1);
		subtitleText = (TextView)findViewById(R.id.txt2);
		titleText = (TextView)findViewById(R.id.headerTitle);
		titleText.setText("Customize");
		descriptionText.setText("Rearrange your widgets");
		subtitleText.setText("");
		areaLayout = (LinearLayout)findViewById(R.id.area1);
		headerLayout  =(RelativeLayout)findViewById(R.id.headerRel);
		headerLayout.setBackgroundResource(Integer.parseInt(AppPreferences.getInstance(activity).getPref(AppPreferences.headerBackgroundKey)));
		mainLayout = (RelativeLayout)findViewById(R.id.mainRel);
		backButton = (LinearLayout)findViewById(R.id.backBtn);
		backButton.setOnClickListener(this);
		saveButton = (RelativeLayout)findViewById(R.id.saveBtn);
		saveButton.setOnClickListener(this);
		iconView = (ImageView)findViewById(R.id.img1);
		loadWidgets();
		widgetAdapter = new WidgetAdapter(CustomiseWidgetsActivity.this, widgets);
		widgetList.setAdapter(widgetAdapter);
		widgetList.setOnItemLongClickListener(longClickListener);
		saveButton.setBackground(AgeThemeResources.getRoundedCornerBackgroundSafe(activity));

		iconView.setImageDrawable(AgeThemeResources.getLogoDrawable(activity));
	}
	
	 /**
	  * The dragged item and its adapter's backing list travel in DragState as local state, so the
	  * ClipData carries empty text. Returning true consumes the long press so no click follows.
	  */
	 AdapterView.OnItemLongClickListener longClickListener =
			    new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
			        int position, long id) {
			    DrawableItem widget = (DrawableItem) parent.getItemAtPosition(position);
			    ArrayList<DrawableItem> sourceList = ((WidgetAdapter) parent.getAdapter()).getWidgets();
			    DragState state = new DragState(view, widget, sourceList);
			    view.startDrag(ClipData.newPlainText("", ""), new View.DragShadowBuilder(view), state, 0);
			    return true;
			}
	};
	
	@Override
	public void onClick(View view) 
	{
		switch(view.getId())
		{
			case R.id.backBtn:
				finish();
			break;
			
			case R.id.saveBtn:
				
				// Builds the format loadWidgets parses: items with positions 3, 1, 2 give "3,1,2".
				// Rows hidden by the adapter are still in the list and are saved too.
				String overallStr = "";
				
				ListView lv = widgetList;
				ArrayList<DrawableItem> widgets = ((WidgetAdapter)lv.getAdapter()).getWidgets();
			
				for(int i = 0; i < widgets.size();i++)
				{
				
					if(i > 0)
						overallStr = overallStr + "," +  widgets.get(i).position;
					else
						overallStr = overallStr + widgets.get(i).position;
				}
			
				AppPreferences.getInstance(activity).savePositionWidgets(overallStr);
				
				// A caller that started this screen for a result sees RESULT_OK only after a save;
				// the back button finishes without setting a result.
				activity.setResult(Activity.RESULT_OK);
				
				activity.finish();
			break;
		}
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customise_menu_act);
		setupViews();
		String [] menuItems = activity.getResources().getStringArray(R.array.widgets_txt);
		
		for(String labelitem : AgeThemeResources.getWidgetTitles(activity)){
			labels.add(labelitem);
		}
	}

	/**
	 * Serves the list it was given by reference, so reordering getWidgets() directly changes what
	 * the ListView shows after notifyDataSetChanged.
	 */
	public class WidgetAdapter extends BaseAdapter 
	{
		private ArrayList<DrawableItem> widgets;
		private Context context;
		public ArrayList<DrawableItem> getWidgets() {
	        return widgets;
	    }

	    WidgetAdapter(Context context, ArrayList<DrawableItem> groups) {
	        super();
	        this.context = context;
	        this.widgets = groups;
	    }
	    public int getCount() {
	        return widgets.size();
	    }

	    public Object getItem(int position) {
	        return widgets.get(position);
	    }

	    public long getItemId(int position) {
	        return position;
	    }
	    
	    @Override
	    public View getView(final int position, View convertView, ViewGroup parent) {
	    
	        // Inflates a row only when none is recycled, caching its views in a ViewHolder tag.
	        // Every call rebinds the icon, label, drag listener and visibility, because a recycled
	        // row carries the previous item's state.
	        View rowView = convertView;
	        if (rowView == null) {
	        	
	            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
	            rowView = inflater.inflate(R.layout.customise_row, null);
	            final ViewHolder viewHolder = new ViewHolder();
	            viewHolder.rowContent = (RelativeLayout)rowView.findViewById(R.id.rlContent);
	            viewHolder.arrow = (ImageView)rowView.findViewById(R.id.arrow);
	            viewHolder.parentText = (TextView)rowView.findViewById(R.id.parentTxt);
	            rowView.setTag(viewHolder);
	        }

	        ViewHolder holder = (ViewHolder) rowView.getTag();
	        holder.arrow.setColorFilter(Color.parseColor("#A8A098"));
	        holder.arrow.setImageDrawable(widgets.get(position).icon);
	        holder.parentText.setText(widgets.get(position).label);
	        rowView.setOnDragListener(new WidgetDragListener(widgets.get(position)));
	        
	        // The first matching rule wins. With donation on, non-corporate access, a portfolio
	        // and test mode off, every row shows. Otherwise position 6 hides when donation is off
	        // or in test mode, position 4 hides without a portfolio, and position 2 hides for
	        // either corporate access type. Only the inner content goes GONE, so the row stays in
	        // the list.
	        if(AppPreferences.getInstance(activity).getBoolean("is_donation", false) 
	        		&& !AppPreferences.getInstance(activity).getPref(AppPreferences.accessKey).equals(AppConstants.CORP_FULL_TYPE) 
	        		&& !AppPreferences.getInstance(activity).getPref(AppPreferences.accessKey).equals(AppConstants.CORP_STANDARD_TYPE) 
	        		&& AppPreferences.getInstance(activity).isPortfolio() && !AppConstants.isTestMode)
	        	holder.rowContent.setVisibility(View.VISIBLE);
	        else if((!AppPreferences.getInstance(activity).getBoolean("is_donation", false) || AppConstants.isTestMode) && widgets.get(position).position == 6)
	        	holder.rowContent.setVisibility(View.GONE);
	        else if(!AppPreferences.getInstance(activity).isPortfolio() && widgets.get(position).position == 4)
	        	holder.rowContent.setVisibility(View.GONE);
	        else if((AppPreferences.getInstance(activity).getPref(AppPreferences.accessKey).equals(AppConstants.CORP_FULL_TYPE) 
	        	|| AppPreferences.getInstance(activity).getPref(AppPreferences.accessKey).equals(AppConstants.CORP_STANDARD_TYPE)) && widgets.get(position).position == 2)
	        	holder.rowContent.setVisibility(View.GONE);
	        else
	        	holder.rowContent.setVisibility(View.VISIBLE);

	        return rowView;
	    }
	}
	
	public static class ViewHolder {
		public RelativeLayout rowContent;
		public TextView parentText;
		public ImageView arrow;
	}
	/**
	 * Each row's listener remembers that row's item, so on a drop the target index is found with
	 * indexOf on it.
	 */
	class WidgetDragListener implements OnDragListener {
		DrawableItem widget;
		WidgetDragListener(DrawableItem target) {
			this.widget = target;
		}
	    @Override
	    public boolean onDrag(View container, DragEvent event) {
	        switch (event.getAction()) {
	        case DragEvent.ACTION_DRAG_STARTED:
	            break;
	        case DragEvent.ACTION_DRAG_ENTERED:
	            break;
	        case DragEvent.ACTION_DRAG_LOCATION:
	            break;
	        case DragEvent.ACTION_DRAG_EXITED:
	            break;
	        case DragEvent.ACTION_DROP:
	            // Dropped, move the dragged item to the target row's position
	            DragState state = (DragState) event.getLocalState();
	            View view = state.view;
	            DrawableItem widget = state.item;
	            ArrayList<DrawableItem> sourceList = state.list;
	            // A row's parent is its ListView, which gives the adapter and list on both the
	            // dragged side and the target side.
	            ListView oldContainer = (ListView) view.getParent();
	            BaseAdapter oldAdapter = (WidgetAdapter) oldContainer.getAdapter();
	            ListView newContainer = (ListView) container.getParent();
	            BaseAdapter newAdapter = (WidgetAdapter) newContainer.getAdapter();
	            ArrayList<DrawableItem> newList = ((WidgetAdapter) newAdapter).getWidgets();
	            
	            // With [A,B,C,D] and A dropped on C, old is 0 and new is 2; removing A gives
	            // [B,C,D] and inserting at 2 gives [B,C,A,D]. With D dropped on B, the result is
	            // [A,D,B,C]. A downward move lands after the target and an upward move lands
	            // before it.
	            int oldWidgetPosition = sourceList.indexOf(widget);
	            int newWidgetPosition = newList.indexOf(this.widget);
	            
	            // A drop on the dragged row itself, in the same list, changes nothing. The insert
	            // happens only if remove found the item through the list's equals-based lookup.
	            if(sourceList != newList || oldWidgetPosition != newWidgetPosition){
	                if (removeWidget(sourceList, widget)) {
	                    newList.add(newWidgetPosition, widget);
	                }
	                oldAdapter.notifyDataSetChanged();
	                newAdapter.notifyDataSetChanged();
	            }
	            break;
	        case DragEvent.ACTION_DRAG_ENDED:
	            break;
	        default:
	            break;
	        }
	        // Returning true for every action, ACTION_DRAG_STARTED included, keeps the row
	        // receiving later events; a false return for that action would stop drop delivery to
	        // this row.
	        return true;
	    }
	}
	
	/**
	 * Carries the dragged row view, its item and its source list from startDrag to the drop
	 * handler through DragEvent.getLocalState.
	 */
	class DragState {
		View view;
		DrawableItem item;
		ArrayList<DrawableItem> list;
		
		DragState(View view, DrawableItem widget, ArrayList<DrawableItem> list) {
			this.view = view;
			this.item = widget;
			this.list = list;
		}
	}
}

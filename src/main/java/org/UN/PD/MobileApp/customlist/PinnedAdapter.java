/*
 * Adapter for PCObject rows grouped under section headers that PinnedSectionListView can pin.
 * addSection and addItem must be called in display order: each section raises the section counter,
 * and each entry takes the next list position. getView shows the name and a currency value with a
 * truncated percentage. It also stripes rows and colors headers and the selected item. clear()
 * resets both counters so the list can be rebuilt from scratch.
 */
package org.UN.PD.MobileApp.customlist;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.math.BigDecimal;

import org.UN.PD.MobileApp.R;
import org.UN.PD.MobileApp.statistics.PCObject;
import org.UN.PD.MobileApp.utils.Constants;
import org.UN.PD.MobileApp.utils.UtilMethods;

public class
PinnedAdapter extends ArrayAdapter<Item> implements PinnedSectionListView.PinnedSectionListAdapter {
    private int sectionPosition; //Here is kept previous section
    private int listPosition;
	private int selectedItem;

    /**
     * The row layout is fixed regardless of itemResource. listPosition starts at 0 by default and
     * sectionPosition at -1, so the first section becomes 0.
     */
    public PinnedAdapter(final Context context, final int itemResource) {
        super(context, R.layout.statistics_piechart_listview_row);
        sectionPosition = -1;
        selectedItem=-1;
    }

    protected void onSectionAdded(final Item section, final int sectionPosition) {
    }

    protected void prepareSections(final int sectionsNumber) {
    }

    public void addSection(final PCObject pcObject) {
       
    	// Example: section, item, item, section gives section positions 0, 0, 0, 1 and list
    	// positions 0, 1, 2, 3.
    	sectionPosition++;
    	Item section = new Item(Item.SECTION, pcObject);
        section.sectionPosition = sectionPosition;
        section.listPosition = listPosition++;
        onSectionAdded(section, sectionPosition);
        add(section);
    }

    public void addItem(final PCObject pcObject) {
    	
    	// An item added before any section carries section position -1.
    	Item item = new Item(Item.ITEM,pcObject);
        item.sectionPosition = sectionPosition;
        item.listPosition = listPosition++;
        add(item);
    }
    
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

    	ViewHolder holder = null;
        if (convertView == null) {
        	
        	Context context = getContext();
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.statistics_piechart_listview_row, null);
			
			holder = new ViewHolder();
			holder.txtTitle = (TextView)convertView.findViewById(R.id.txtStatisticsListTitle);
			holder.txtSubTitle = (TextView)convertView.findViewById(R.id.txtStatisticsListSubTitle);			
			
			convertView.setTag(holder);
        }
        else
        {
        	holder = (ViewHolder)convertView.getTag();
        }
        // Bind the data efficiently with the holder.
        final Item item = getItem(position);
		final PCObject obj=item.getPcObject();

          
           // Headers hide the subtitle and center the title; items show both. The two view types
           // are recycled separately, so item colors never reach a header.
           if(item.type==Item.SECTION)
           {
    			holder.txtTitle.setText(obj.getName());
    			holder.txtSubTitle.setVisibility(View.GONE);
    			holder.txtTitle.setGravity(Gravity.CENTER);
           }
           else
           {
      
    			holder.txtTitle.setText(obj.getName());
    			
    			holder.txtTitle.setGravity(Gravity.LEFT);
    			holder.txtSubTitle.setText(obj.getValuePercentage()+"");
    			holder.txtSubTitle.setVisibility(View.VISIBLE);
    			holder.txtTitle.setTextColor(Constants.COLOR_RICH_ELECTRIC_BLUE);
    			holder.txtSubTitle.setTextColor(Constants.COLOR_OLIVE_DRAB);
           }

		holder.txtTitle.setText(obj.getName());

		// The value text below is set for every row, including headers, whose subtitle stays
		// hidden.
		BigDecimal percentage = UtilMethods.truncateDecimal(obj.getValuePercentage());

		// compareTo ignores scale, so any zero result, whatever its decimals, is shown as a plain
		// 0.
		if (percentage.compareTo(BigDecimal.ZERO) == 0)
		{
			holder.txtSubTitle.setText(UtilMethods.convertToCurrency(obj.getValue()+"") +"  [ "+ 0 +" % ]");	
		}else{
			holder.txtSubTitle.setText(UtilMethods.convertToCurrency(obj.getValue()+"") +"  [ "+ percentage +"% ]");
		}
				// Stripe by adapter position, headers included; headers then switch to their own
				// color.
				if(position % 2 == 0)
		{
			convertView.setBackgroundColor(Constants.COLOR_PLATINUM);
		}else{
			convertView.setBackgroundColor(Constants.COLOR_ISABELLINE);
		}
		
		if(item.type==Item.SECTION)
		{
			convertView.setBackgroundColor(Constants.COLOR_MAYA_BLUE);
		}

		//For changing Highlighted items background color

		if(selectedItem!=-1 && selectedItem==position && item.type!=Item.SECTION)
		{
			// -1 means nothing is selected; a header is never highlighted even when its position
			// is chosen.
			convertView.setBackgroundColor(Constants.LIGHT_CYAN);
		}
		
        return convertView;
    }

	

    @Override
    public int getItemViewType(final int position) {
        // Returns 0 or 1 as defined in Item, which must stay below getViewTypeCount.
        return getItem(position).type;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public boolean isItemViewTypePinned(final int viewType) {
        return viewType == Item.SECTION;
    }

    @Override
    public void clear() {
        super.clear();
        // Restarts numbering so the next addSection gets 0 and the next entry list position 0.
        sectionPosition = -1;
        listPosition = 0;
    }
    
    private class ViewHolder
	{
		private TextView txtTitle;
		private TextView txtSubTitle;
	}

	public void setSelectedItem(int pos)
	{
		// pos counts header rows too, because it is compared with adapter positions in getView.
		selectedItem=pos;
		notifyDataSetChanged();
		
	}
}

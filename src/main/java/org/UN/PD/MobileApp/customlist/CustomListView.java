/*
 * List view that shows GenericDataObject rows in one of three layouts chosen by customListType. An
 * inner adapter keeps both the full list and a filtered copy for text search. setDataObjects
 * creates the adapter once and afterwards only replaces its contents, and filter() rebuilds the
 * visible rows by the current searchType. Newly inflated rows play an entry animation that grows
 * 100 ms longer per row until the first one finishes. Clicks are delayed and throttled. The awards
 * highlight index is static, so every instance shares it.
 */
package org.UN.PD.MobileApp.customlist;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Locale;

import org.UN.PD.MobileApp.MaterialComponents.RippleDrawable;
import org.UN.PD.MobileApp.R;
import org.UN.PD.MobileApp.utils.Constants;
import org.UN.PD.MobileApp.utils.UtilMethods;
import org.UN.PD.MobileApp.view.customviews.CustomFontTextView;

public class CustomListView extends ListView{
	
	private Context context;
	public CustomListType customListType;
	public boolean hideRightArrows;
	public boolean isAwardsScreen;
	public SearchType searchType;
	ArrayList<GenericDataObject> dataObjs;
	public CustomListAdapter customAdapter;
	private CustomListViewClickedListner listener;
	/**
	 * Starting animation length in ms; each inflated row adds 100 to it.
	 */
	private int animDuration = 500;
	private boolean enableAnimation = true;
	/**
	 * Shared by all rows of this list: one tap blocks every row until two delays have passed.
	 */
	private boolean enableClick = true;
	/**
	 * Static, so the highlighted awards row is the same for every CustomListView and outlives any
	 * single list.
	 */
	public static int awardsLastSelectedItem;
	
	public static enum CustomListType{
		CustomListTitleOnly,
		CustomListTitleSubTitle,
		CustomListTitleSubTitlePlain
	};

	public static enum SearchType{
		SearchListTitleOnly,
		SearchListSubTitleOnly,
		SearchListTitle_Subtitle
	};
	
	public static enum Mode{
		DISABLED,
		BOTH,
		PULL_TO_REFRESH
	}

	public interface CustomListViewClickedListner{
		public void listItemClicked(GenericDataObject obj,int position);
	}

	public CustomListView(Context context) {
		super(context);
		this.context = context;
	}

	public CustomListView(Context context,AttributeSet attrs) {
		super(context,attrs);
		this.context = context;
	}
	
	public void setListType(CustomListType customListType){
		this.customListType = customListType;
	}
	
	public void setListType(CustomListType customListType,SearchType searchType){
		setListType(customListType);
		this.searchType = searchType;
	}

	/**
	 * customListType must be set before rows are drawn, because getView picks the layout from it.
	 * The adapter copies the elements into its own lists, so later changes to dataObj show only
	 * after another call.
	 */
	public void setDataObjects(ArrayList<GenericDataObject> dataObj,CustomListViewClickedListner listener) {
		
		this.dataObjs = dataObj;
		
		// Only the first call creates and attaches the adapter; later calls reuse it.
		if(customAdapter == null){
			customAdapter = new CustomListAdapter();
			setAdapter(customAdapter);
		}
		
		customAdapter.setArrayList(dataObj);
		customAdapter.notifyDataSetChanged();
		
		this.listener = listener;
	}
	
	public void CustomListViewClickedListner(CustomListViewClickedListner listener){
		this.listener = listener;
	}
	
	/**
	 * Resetting the duration to 500 restarts the stagger. It affects only rows inflated from now
	 * on, since recycled rows skip the animation block.
	 */
	public void enableAnimation()
	{
		enableAnimation = true;
		animDuration = 500;
	}
	
	public void disableAnimation()
	{
		enableAnimation = false;
	}

	public class CustomListAdapter extends BaseAdapter{

		private ArrayList<GenericDataObject> filteredDataObjs;
		private ArrayList<GenericDataObject> allDataObjs;
		
		public CustomListAdapter(){
			filteredDataObjs = new ArrayList<GenericDataObject>();
			allDataObjs = new ArrayList<GenericDataObject>();
		}
		
		/**
		 * Both lists are refilled, so any active filter is dropped and every item shows again.
		 */
		public void setArrayList(ArrayList<GenericDataObject> dataObjects){
			allDataObjs.clear();
			filteredDataObjs.clear();
			filteredDataObjs.addAll(dataObjects);
			allDataObjs.addAll(dataObjects);
			
		}
		
		@Override
		public GenericDataObject getItem(int index) {
			
			return filteredDataObjs.get(index);
		}

		@Override
		public int getCount() {
			return filteredDataObjs.size();
		}

		@Override
		public long getItemId(int arg0) {
			// The ID is the position in the filtered list, so an item's ID changes when a filter
			// is applied.
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder = null;
			
			// Setup runs only for new views, and recycled views keep the layout and arrow settings
			// they were inflated with. If customListType is null, no branch inflates anything and
			// setTag below fails on a null view.
			if (convertView == null){
				LayoutInflater inflater = LayoutInflater.from(context);
				holder = new ViewHolder();
				
				if(customListType == CustomListType.CustomListTitleOnly){
					 convertView = inflater.inflate(R.layout.custom_list_title_only,null);
					
					 holder.txtTitle = (CustomFontTextView)convertView.findViewById(R.id.txtCustomListTitle);
					 holder.imgRightArrow = (ImageView)convertView.findViewById(R.id.imgCustomListTitleRightArrow);
					 
					 // The title is truncated to one line only when the arrow is visible.
					 if(hideRightArrows){
						 holder.imgRightArrow.setVisibility(View.GONE);
					 }else{

						 holder.imgRightArrow.setVisibility(View.VISIBLE);
						 holder.txtTitle.setSingleLine();
						 holder.txtTitle.setEllipsize(TextUtils.TruncateAt.END);
					 }
				}else if(customListType == CustomListType.CustomListTitleSubTitle){
					
					convertView = inflater.inflate(R.layout.custom_list_title_subtitle,null);
					
					holder.txtTitle = (CustomFontTextView)convertView.findViewById(R.id.txt_CLTS_Title);
					holder.txtSubtitle = (CustomFontTextView)convertView.findViewById(R.id.txt_CLTS_SubTitle);
					
					holder.txtTitle.setTextColor(Constants.COLOR_RICH_ELECTRIC_BLUE);
					holder.txtSubtitle.setTextColor(Constants.COLOR_OLIVE_DRAB);
					
					holder.imgRightArrow = (ImageView)convertView.findViewById(R.id.imgCustomListTitleSubRightArrow);
					 
					 if(hideRightArrows){
						 holder.imgRightArrow.setVisibility(View.GONE);
					 }else{

						 holder.imgRightArrow.setVisibility(View.VISIBLE);
						 holder.txtTitle.setSingleLine();
						 holder.txtTitle.setEllipsize(TextUtils.TruncateAt.END);
						 
						 holder.txtSubtitle.setMaxLines(2);
						 holder.txtSubtitle.setEllipsize(TextUtils.TruncateAt.END);
					 }
				}else if(customListType == CustomListType.CustomListTitleSubTitlePlain){
					
					convertView = inflater.inflate(R.layout.custom_list_title_subsitle_plain,null);
					
					holder.txtTitle = (CustomFontTextView)convertView.findViewById(R.id.txt_CLTSP_Title);
					holder.txtSubtitle = (CustomFontTextView)convertView.findViewById(R.id.txt_CLTSP_SubTitle);
					
					holder.txtTitle.setTextColor(Constants.COLOR_RICH_ELECTRIC_BLUE);
					holder.txtSubtitle.setTextColor(Constants.COLOR_OLIVE_DRAB);
				}
				
				convertView.setTag(holder);
				
				// Enabling animation
				if (enableAnimation)
				{
						// Slide, fade and flip share one set, each with its own duration.
						final AnimationSet set = new AnimationSet(false);

				        // Moves the row from 200 px below its place up to its resting position; x
				        // stays at 1 the whole time.
				        final Animation slideUp = new TranslateAnimation(1, 1, 200, 1);
				        slideUp.setDuration(animDuration);
				        
				        final Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
				        // The fade ends at 60% of the slide, so 300 ms of a 500 ms slide.
				        fadeIn.setDuration((int) (animDuration*0.6));
				        
				        final Animation flip = new Rotate3dAnimation(-180,0, (parent.getWidth()/2), 0, 100,  false);
				        flip.setDuration(animDuration);
				        
				        set.addAnimation(slideUp);
				        set.addAnimation(fadeIn);
				        set.addAnimation(flip);
				        
				        set.setAnimationListener(new Animation.AnimationListener() {
							
							@Override
							public void onAnimationStart(Animation animation) {
								
							}
							
							@Override
							public void onAnimationRepeat(Animation animation) {
								
							}
							
							@Override
							public void onAnimationEnd(Animation animation) {
								// Whichever animation finishes first switches animation off for
								// all later inflated rows; only enableAnimation() turns it back
								// on.
								enableAnimation = false;								
								
							}
						});
				        
				        convertView.startAnimation(set);
				        
				        // Successive inflated rows run 500, 600, 700 ms and so on, which staggers
				        // their arrival.
				        animDuration += 100;
				        				        
				}
				// end
				
			}else{
				holder = (ViewHolder)convertView.getTag();
			}		
			
			// set the properties according to the object in the DataObjArray
			final GenericDataObject obj = filteredDataObjs.get(position);
			// position indexes the filtered list, not the full one.
			holder.txtTitle.setText(obj.getTitle());
			
			// The title-only layout has no subtitle view, so txtSubtitle is null there.
			if(customListType != CustomListType.CustomListTitleOnly){
				holder.txtSubtitle.setText(obj.getSubTitle());
			}
			
			// Alternating stripes; the plain layout and the awards screen overwrite them below.
			if(position%2 == 0)
			{
				convertView.setBackgroundColor(Constants.COLOR_PLATINUM);
			}else{
				convertView.setBackgroundColor(Constants.COLOR_ISABELLINE);
			}
			//ripple effect where a color state list is available
			if(customListType == CustomListType.CustomListTitleSubTitlePlain)
			{
				// Plain rows get a flat color and no ripple.
				convertView.setBackgroundColor(Constants.COLOR_ISABELLINE);
			}else if (UtilMethods.getColorStateList() != null)
			{
				RippleDrawable.makeFor(convertView,UtilMethods.getColorStateList(),true);
			}
			//end of ripple effect

			if(isAwardsScreen)
			{
				// Set after the striping, so these colors win; the last-selected row gets its own
				// highlight on top.
				if(position%2 == 0)
				{
					convertView.setBackgroundColor(Constants.COLOR_ISABELLINE);
				}else{
					convertView.setBackgroundColor(Constants.WHITE);
				}
				if (position == awardsLastSelectedItem)
				{
					convertView.setBackgroundColor(Constants.LIGHT_CYAN);
				}
			}
			
				
			// implement listener on the row view
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Trace: a tap sets enableClick false; after RIPPLES_EFFECT_DELAY the listener
					// runs; after a second delay clicks are allowed again. Taps within that window
					// on any row are ignored. With no listener set, taps change nothing.
					if(enableClick)
					{
						if(listener != null){
							// Recorded at tap time, then set again before redrawing once the
							// callback has run.
							awardsLastSelectedItem = position;
							enableClick = false;
							
							Handler handler = new Handler(Looper.getMainLooper());
							final int finalPosition = position;
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									listener.listItemClicked(obj,finalPosition);
									
									if (isAwardsScreen)
									{
										awardsLastSelectedItem = finalPosition;
										// Redraws the rows so the highlight moves to the clicked
										// one.
										notifyDataSetChanged();
									}
	
									Handler handler = new Handler(Looper.getMainLooper());
									handler.postDelayed(new Runnable() {
										@Override
										public void run() {
											enableClick = true;
										}
									}, Constants.RIPPLES_EFFECT_DELAY);
	
								}
							}, Constants.RIPPLES_EFFECT_DELAY);
											}
					}
				}
			});

			return convertView;
		}

		// Filters the items by the current search type
		public void filter(String charText) {
			// Case-insensitive substring match in the default locale, so "ab" matches "Lab". Empty
			// text restores the full list. A null searchType matches nothing and empties the list,
			// and null text throws here.
			charText = charText.toLowerCase(Locale.getDefault());
			filteredDataObjs.clear();
			if (charText.length() == 0) {
				filteredDataObjs.addAll(allDataObjs);
			} 
			else 
			{
				for (GenericDataObject obj : allDataObjs) 
				{
					if(searchType == SearchType.SearchListTitleOnly){
						if (obj.getTitle().toLowerCase(Locale.getDefault()).contains(charText)) {
							filteredDataObjs.add(obj);
						}
					}else if(searchType == SearchType.SearchListSubTitleOnly){
						if (obj.getSubTitle().toLowerCase(Locale.getDefault()).contains(charText)) {
							filteredDataObjs.add(obj);
						}
					}else if(searchType == SearchType.SearchListTitle_Subtitle){
						if(obj.getTitle().toLowerCase(Locale.getDefault()).contains(charText) ||
								obj.getSubTitle().toLowerCase(Locale.getDefault()).contains(charText)){
							filteredDataObjs.add(obj);
						}
					}
				}
			}
			notifyDataSetChanged();
		}

		
		/**
		 * Fields stay null when the inflated layout lacks that view.
		 */
		public class ViewHolder{
			CustomFontTextView txtTitle;
			CustomFontTextView txtSubtitle;
			ImageView imgRightArrow;
		}
	}
}

/*
 * Supplies the rows of the sliding side menu and turns a tap on a row into a screen change.
 * values[i] is a string resource id for the title and img[i] a drawable id for the icon. Each
 * inflated row gets a ViewListener that keeps its index. On a tap the listener first empties the
 * activity stack held by DataManager through removeHistory. It then either finishes the hosting
 * activity (index 0) or starts the activity bound to that index, so the order of values must match
 * the switch cases.
 */
package org.UN.PD.MobileApp.sidebar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldelor.extendedcalendarview.CalendarActivity;
import com.daldelor.extendedcalendarview.ConstantDate;

import org.UN.PD.MobileApp.R;
import org.UN.PD.MobileApp.about_unpd.AboutUNPDMainActivity;
import org.UN.PD.MobileApp.awards.AwardsMainActivity;
import org.UN.PD.MobileApp.bulletin.BulletinMainActivity;
import org.UN.PD.MobileApp.business_opportunites.BusinessOpportunitesMainActivity;
import org.UN.PD.MobileApp.contactUNPD.ContactMainActivity;
import org.UN.PD.MobileApp.datamanager.DataManager;
import org.UN.PD.MobileApp.resources.ResourcesMainActivity;
import org.UN.PD.MobileApp.settings.SettingsMainActivity;
import org.UN.PD.MobileApp.statistics.StatisticsMainActivity;

public class Left_MenuSliderAdapter extends ArrayAdapter<String> {

	private final Context context;
	/**
	 * String resource ids shown as row titles; its length sets the row count.
	 */
	private final int[] values;
	/**
	 * Drawable ids parallel to values; it needs at least values.length entries or getView throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private final int[] img;
	
	/**
	 * Activity that is finished when the first row is tapped.
	 */
	private Activity activity;

	public Left_MenuSliderAdapter(Context context, int[] values, int[] img,Activity activity) {
		super(context, R.layout.layout_left_slider_row);
		this.context = context;
		this.values = values;
		this.img = img;
		this.activity = activity;
	}

	/**
	 * Overridden because the two-argument super constructor starts the adapter with an empty list,
	 * so without this the menu would show no rows.
	 */
	public int getCount() {
		return values.length;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh row is inflated on every call and convertView is not reused, so each row also
		// gets a new listener.
		View rowView = inflater.inflate(R.layout.layout_left_slider_row, parent,
				false);

		TextView txtTitle = (TextView) rowView.findViewById(R.id.label);
		ImageView imageView = (ImageView) rowView.findViewById(R.id.logo);
		txtTitle.setText(values[position]);
		imageView.setImageResource(img[position]);

		// Resolves the same title resource to text only to print it to standard output.
		String menutext = context.getResources().getString(values[position]);
		System.out.println(menutext);
		rowView.setOnClickListener(new ViewListener(position));
		return rowView;

	}
	
	/**
	 * Click handler bound to one row; position is fixed when the row is built and picks the switch
	 * case.
	 */
	private class ViewListener implements View.OnClickListener{

		int position;
		
		public ViewListener(int position) {
			this.position = position;
		}
		
		public void onClick(View v) {
			Log.v("Left_MenuSliderAdapter", "Left_MenuSliderAdapter Onclick called : "+position);
			Intent intent = null;
				// Cases 0 to 9 all clear the activity history first. Cases 1 to 9 then start a
				// screen with CLEAR_TOP and NEW_TASK, while 0 only finishes the host activity. Any
				// position above 9 does nothing.
				switch (position) {
				case 0:
					removeHistory();
					activity.finish();
					break;

				case 1:
					removeHistory();
					intent = new Intent(context, AboutUNPDMainActivity.class);
					// NEW_TASK is added to CLEAR_TOP because context may be the application context,
					// as SidebarActivity passes.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
					break;
				case 2:
					removeHistory();
					intent = new Intent(context, BusinessOpportunitesMainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
					break;

				case 3:
					removeHistory();
					intent = new Intent(context, StatisticsMainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
					break;
				case 4:
					removeHistory();
					intent = new Intent(context, AwardsMainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
					break;
				case 5:
					removeHistory();
					intent = new Intent(context, ResourcesMainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
					break;
				case 6:
					removeHistory();
					intent = new Intent(context, BulletinMainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
					break;
					
				case 7:
					removeHistory();
					// The static flag is set before startActivity so it already holds true when
					// the calendar activity runs.
					CalendarActivity.calendarSideBarClicked = true;
					intent = new Intent(context, CalendarActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
					break;
					
				case 8:
					removeHistory();
					intent = new Intent(context, ContactMainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
					break;
					
				case 9:
					removeHistory();
					intent = new Intent(context, SettingsMainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
					break;
				default:
					break;
				}
		}
		
		/**
		 * Resets the shared calendar date state, then finishes every activity recorded in
		 * DataManager's stack and empties it. A failing finish is logged and the loop goes on to
		 * the next entry. The stack is cleared at the end whether or not each finish succeeded.
		 */
		private void removeHistory() {
			ConstantDate.resetCalendar();
			Log.v("Left_MenuSliderAdapter" , "Activity removing history from stack size "+DataManager.sharedManager().activityStack.size());
			  for(int i=0;i<DataManager.sharedManager().activityStack.size();i++){
				  try {
			         Activity mActivity = DataManager.sharedManager().activityStack.get(i);
			         mActivity.finish();
			         Log.v("Left_MenuSliderAdapter" , "Activity removing history from stack" +mActivity.getLocalClassName());
				  } catch(Exception e) {
						Log.v("Left_MenuSliderAdapter" , "Exception removing history from stack" +e.getMessage());
				  }
			  }
			DataManager.sharedManager().activityStack.clear();
		}
	}	
}

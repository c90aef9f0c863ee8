/*
 * Runs the app's home screen: a grid of menu tiles, a settings icon and a banner image. On create
 * it writes two registration flags to the settings preferences, registers a connectivity receiver,
 * checks for Google Play services and opens the quick tutorial once. The banner shows a cached or
 * bundled image at once, then queues a download chosen by device type and screen density, and
 * redraws the banner when the file arrives. Tile icons are pushed down by a margin computed in the
 * business tile's layout listener and shared with the other tiles through static fields. Tapping a
 * tile disables all tiles, waits so the ripple can play, opens that section, then enables them
 * again.
 */
package org.UN.PD.MobileApp.screen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.daldelor.extendedcalendarview.CalendarActivity;
import com.daldelor.extendedcalendarview.ConstantDate;

import java.io.File;
import java.io.FileOutputStream;

import org.UN.PD.MobileApp.GCM.ConnectionBroadcastReceiver;
import org.UN.PD.MobileApp.MaterialComponents.RippleDrawable;
import org.UN.PD.MobileApp.R;
import org.UN.PD.MobileApp.about_unpd.AboutUNPDMainActivity;
import org.UN.PD.MobileApp.awards.AwardsMainActivity;
import org.UN.PD.MobileApp.bulletin.BulletinMainActivity;
import org.UN.PD.MobileApp.business_opportunites.BusinessOpportunitesMainActivity;
import org.UN.PD.MobileApp.contactUNPD.ContactMainActivity;
import org.UN.PD.MobileApp.custom.controls.AspectImageView;
import org.UN.PD.MobileApp.googleanalytics.AnalyticTracker;
import org.UN.PD.MobileApp.network.HTTPOperation;
import org.UN.PD.MobileApp.network.HTTPOperationListener;
import org.UN.PD.MobileApp.operation.OperationQueue;
import org.UN.PD.MobileApp.resources.ResourcesMainActivity;
import org.UN.PD.MobileApp.screen.quicktutorial.Activity_HomeScreenQuickTutorial;
import org.UN.PD.MobileApp.settings.SettingsMainActivity;
import org.UN.PD.MobileApp.statistics.StatisticsMainActivity;
import org.UN.PD.MobileApp.utils.Constants;
import org.UN.PD.MobileApp.utils.UtilMethods;

public class Activity_Home extends Activity implements View.OnClickListener
{
	/**
	 * Name of the file under the app cache directory that holds the last downloaded banner;
	 * loadBanner reads it on the next launch.
	 */
	private static String HomeScreenIconPath = "homescreen";	

	/**
	 * The eight menu tiles; enableButtons turns all of them on and off together, and each has this
	 * activity as its click listener.
	 */
	private LinearLayout linear_businessOpportunities, linear_aboutUNPD, linear_event
	                    , linear_contactUNPD, linear_statistics, linear_award, linear_resource
	                    , linear_bulletin;
	
	/**
	 * Banner view; images go in through setBitmapInAspectRatio, so they keep their proportions.
	 */
	private AspectImageView imgBanner;
	/**
	 * Static, so the values outlive one activity instance. The business tile's layout listener
	 * writes both; the other tiles only read them and skip alignment while the height is still 0.
	 */
	static int linearMenuHeight, margin_top;
	 ViewTreeObserver observer;
	
	/**
	 * Set in loadBanner; the download callback overwrites this same file.
	 */
	private File homeScreenImage;
	private HTTPOperation httpOperation;

	private ImageView imgSettings;
	 private SharedPreferences mSharedPreferences;
	 private SharedPreferences.Editor mEditor;
	
	 /**
	  * UtilMethods.initialize runs first because initUI and the tablet check below both call into
	  * UtilMethods.
	  */
	 @Override
	protected void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    UtilMethods.initialize(this);
	    initUI();
	    
	    // Only phones are fixed to portrait; tablets may rotate, and a change delivered to
	    // onConfigurationChanged rebuilds the layout.
	    if(!UtilMethods.isTablet())
	    {
	    	/**
			 * Locking the orientation for Phones.
			 */
	    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);	
	    }
	    
	    
	    // mSharedPreferences and mEditor are shared by the whole activity, so they must be set
	    // before loadQuickTutorial runs at the end of this method.
	    mSharedPreferences = getSharedPreferences(
        		Constants.PREF_SETTINGS, MODE_PRIVATE);
        
        mEditor = mSharedPreferences.edit();
        
        
        // Both flags are set to true on every creation, not only the first; commit writes them
        // synchronously.
        mEditor.putBoolean(Constants.GCM_PREFERENCE_REGISTRATION_DIALOG, true);
        
        
        mEditor.putBoolean(Constants.GCM_PREFERENCE_IS_REGISTRATION_IN_PROCESS, true);
            
        mEditor.commit();
        
		// A new receiver is registered on each creation and reacts to network connectivity
		// changes.
		ConnectionBroadcastReceiver connectionReceiver = new ConnectionBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(connectionReceiver, intentFilter);
		// With Play services absent, the utility shows its download prompt; creation still
		// continues.
		if (!UtilMethods.isGooglePlayServiceAvailable())
		{
			UtilMethods.showGooglePlayServiceDownloadDialog();
		} 
		Log.d("UNPD Logs","Notification is not enabled");
		// Last step, since it depends on the preferences loaded above and may start the tutorial
		// on top of this screen.
		loadQuickTutorial();
	}
	
	 
    /**
     * Two stages: show a local image now, then queue a download that replaces the cache file and
     * redraws the banner. Any exception in setup is caught below, so a failure never stops initUI.
     */
    private void loadBanner()
    {
        try
        {
        	homeScreenImage = new File(getCacheDir(), HomeScreenIconPath);
        	
        	Bitmap myBitmap = null;
        	
        	// With no cached file, as on a first launch or after the cache is cleared, the bundled
        	// drawable is shown instead.
        	if(!homeScreenImage.exists())
			{
        		Log.d("UNPD Logs", "File Not found ");
        		myBitmap = BitmapFactory.decodeResource(getResources(),
        		   		R.drawable.un_people);
        		imgBanner.setBitmapInAspectRatio(myBitmap);
			} 
        	else 
        	{
        		
				try
				{
	        		
					// If the cached file cannot be decoded, decodeFile returns null, and that null
					// goes straight to the view.
					myBitmap = BitmapFactory.decodeFile(homeScreenImage.getAbsolutePath());
	        		imgBanner.setBitmapInAspectRatio(myBitmap);
	        		myBitmap = null;
				} 
				catch (Exception e)
				{
					Log.d("UNPD Logs", "Exception File Not found "+e.getMessage());
				}
				
        	}
        	
            // DENSITY_DEFAULT and DENSITY_MEDIUM are both 160 dpi, so only 160 picks the plain
            // image. For example, a 320 dpi phone gets the iphoneretina file, and 120 or 240 dpi
            // also fall to the retina variant.
            int density = getResources().getDisplayMetrics().densityDpi;
            String mURL = "";
            
        	Log.d("UNPD Logs","homeScreenImage "+homeScreenImage);
        	
            // The tablet check picks the ipad folder and phones get the iphone folder; density
            // then picks the size within it.
            if(UtilMethods.isTablet())
	        {
            	if(density==DisplayMetrics.DENSITY_MEDIUM || density == DisplayMetrics.DENSITY_DEFAULT)
            	{
            		mURL = "https://media.portal.example/files/mobile/homepage/ipad/ipad.jpg";
    	        	
            	}
    	        else
    	        {
    	        	mURL = "https://media.portal.example/files/mobile/homepage/ipadretina/ipadretina.jpg";
    	        }
	        }
	        else
	        {
	        	
	        	if(density==DisplayMetrics.DENSITY_MEDIUM || density == DisplayMetrics.DENSITY_DEFAULT)
	        	{
	        		mURL = "https://media.portal.example/files/mobile/homepage/iphone/iphone.jpg";
	        	}
	        	else
	        	{
	        		mURL = "https://media.portal.example/files/mobile/homepage/iphoneretina/iphoneretina.jpg";
	        	}
	        	
	        }
        	
            // Cache lifetime: one month in seconds
        	httpOperation = new HTTPOperation(mURL, HTTPOperation.HTTP_GET, false,
    		   		Constants.DATABASE_EXPIRY_HOME_IMAGE);
        	
    		// The listener is attached before the operation is queued, so no callback can arrive
    		// without it.
    		httpOperation.setListener(new HTTPOperationListener() {

    			@Override
    			public void downloadFinished(byte[] data, HTTPOperation operation) {
    				
    				Log.d("UNPD Logs", "data "+data);
    				Log.d("UNPD Logs", "operation "+operation.getResponseCode());
    				
    				// Only response code 200 or 0 overwrites the cache; any other code keeps the
    				// current banner and file.
    				if(operation.getResponseCode()==200 || operation.getResponseCode()==0)
    				{
    					
    					FileOutputStream bannerFile = null;
    					try
    					{
    						// The false argument truncates the file rather than appending, so each
    						// download fully replaces the previous banner.
    						bannerFile = new FileOutputStream(homeScreenImage.getPath(), false);
    						bannerFile.write(data);
    						bannerFile.close();
    						Log.d("UNPD Logs", "pdfFile Path "+homeScreenImage.getAbsolutePath());
    						
    						try{
    							// Decoding happens on the callback's thread; only the view update
    							// is posted to the main looper, which is the thread that may touch
    							// views.
    							final Bitmap myBitmap = BitmapFactory.decodeFile(homeScreenImage.getAbsolutePath());
    			        		Handler mainHandler = new Handler(Looper.getMainLooper());
    			
    			        	mainHandler.post(new Runnable() {
    			        		      @Override
    			        		      public void run()
    			        		      {
    			        		    	  // Sets the bitmap and then draws it, so the new banner
    			        		    	  // appears without waiting for another layout.
    			        		    	  imgBanner.setBitmapInAspectRatio(myBitmap);
    			        		    	  imgBanner.drawBitmapInAspectRatio(myBitmap);
    			        		      }
    			        		 });
    			        	
    						}catch(Exception e)
    						{
    							Log.d("UNPD Logs","Exception "+e.getMessage());
    						}
    					}
    					
    					catch (Exception e)
    					{
    						Log.e("UNPD Logs","FileNotFoundException : "+e.getMessage());
    						e.printStackTrace();
    					} 
    				}
    				

    			}

    			@Override
    			public void downloadFailed(HTTPOperation operation)
    			{
    				// A failed download only logs; the image already shown stays.
    				Log.d("UNPD Logs", "Download Failed");	
    			}
    		});
    		// Goes on the shared queue's multi executor, so loadBanner returns at once and the
    		// result comes through the listener.
    		OperationQueue.sharedQueue().addOperationToMultiExecutor(httpOperation);

        }
        catch (Exception e)
        {
        	// The banner is optional; failures are ignored.
        }
    }
    
    
    /**
     * setContentView replaces the whole view tree, so every view reference, listener and ripple is
     * set up again each time this runs, both from onCreate and from onConfigurationChanged.
     */
    private void initUI()
    {
	    setContentView(R.layout.activity_home);
		  
		imgBanner = (AspectImageView)findViewById(R.id.linear_photo);
		// Called right after imgBanner is looked up, because loadBanner sets a bitmap on it
		// synchronously.
		loadBanner();

		linear_businessOpportunities = (LinearLayout) this.findViewById(R.id.linear_business);
		linear_businessOpportunities.setOnClickListener(this);
		
		
		 
		// The ripple is added only when the utility returns a colour list; otherwise the tile
		// keeps its layout background.
		if(UtilMethods.getBusinessOppColorStateList()!=null)
		{
			RippleDrawable.makeFor(linear_businessOpportunities,
				UtilMethods.getBusinessOppColorStateList(), true);
		}
		
		// Global layout listeners are never removed, so this one runs on every layout pass and
		// recomputes the shared height and margin each time.
		linear_businessOpportunities.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

				    @Override
					public void onGlobalLayout() {
				        linear_businessOpportunities.getHeight();
				        linearMenuHeight = linear_businessOpportunities.getHeight();
						
				        ImageView icon =  (ImageView) findViewById(R.id.image_business);
				        // Example: a 300 px tile with a 96 px icon and a 60 px text block gives
				        // (300 - 96 - 60) / 2 = 72 px. Integer division drops the remainder, so
				        // 145 / 2 gives 72.
				        LinearLayout linear_business_text = (LinearLayout) findViewById(R.id.linear_business_text);
				        
				        // Vertically centre the icon and text block inside the menu tile
				        margin_top = (linearMenuHeight - icon.getMeasuredHeight() - linear_business_text.getMeasuredHeight()) / 2;
				        
				        // Before the tile is measured its height is 0; the margin is applied only
				        // once the height is positive.
				        if(linearMenuHeight>0)
				        {
					        // The cast assumes the icon's parent is a LinearLayout; any other
					        // parent would throw ClassCastException here.
					        LayoutParams lp = (LayoutParams) icon.getLayoutParams();
					        lp.setMargins(0, margin_top, 0, 0);
							
							icon.setLayoutParams(lp);
				        }
				    }
				});
		
		
		
		
		
		linear_aboutUNPD = (LinearLayout) this.findViewById(R.id.linear_about_unpd);
		linear_aboutUNPD.setOnClickListener(this);
		
		
		
		if(UtilMethods.getAboutColorStateList()!=null)
		{
			RippleDrawable.makeFor(linear_aboutUNPD,
				UtilMethods.getAboutColorStateList(), true);
		}
		
		linear_aboutUNPD.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

				    @Override
					public void onGlobalLayout() {
				    	// Reuses the margin from the business tile, so this icon lines up only
				    	// when this tile is as tall as that one.
				    	ImageView icon =  (ImageView) findViewById(R.id.image_about_unpd);
				        
				        if(linearMenuHeight>0)
				        {
					        LayoutParams lp = (LayoutParams) icon.getLayoutParams();
					        lp.setMargins(0, margin_top, 0, 0);
							
							icon.setLayoutParams(lp);
				        }
				    }
				});
	
		
		// The statistics tile gets its layout listener before its click listener; the two are
		// independent, so the order has no effect.
		linear_statistics = (LinearLayout) this.findViewById(R.id.linear_statistics);
		
		linear_statistics.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

				    @Override
					public void onGlobalLayout() {
				        
						
				    	ImageView icon =  (ImageView) findViewById(R.id.image_statistics);
				        
				        if(linearMenuHeight>0)
				        {
					        LayoutParams lp = (LayoutParams) icon.getLayoutParams();
					        lp.setMargins(0, margin_top, 0, 0);
							
							icon.setLayoutParams(lp);
				        }
				    }
				});
		
		
		linear_statistics.setOnClickListener(this);
		if(UtilMethods.getColorStateList()!=null)
		{
			RippleDrawable.makeFor(linear_statistics,
				UtilMethods.getStatisticsColorStateList(), true);
		}
		
		linear_statistics.getViewTreeObserver();
		
		
		linear_award = (LinearLayout) this.findViewById(R.id.linear_award);
		linear_award.setOnClickListener(this);
		if(UtilMethods.getAwardsColorStateList()!=null)
		{
			RippleDrawable.makeFor(linear_award,
				UtilMethods.getAwardsColorStateList(), true);
		}   
		
		linear_award.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

				    @Override
					public void onGlobalLayout() {
				       
						
				    	ImageView icon =  (ImageView) findViewById(R.id.image_award);

				        
				        
				        if(linearMenuHeight>0)
				        {
					        LayoutParams lp = (LayoutParams) icon.getLayoutParams();
					        lp.setMargins(0, margin_top, 0, 0);
							
							icon.setLayoutParams(lp);
				        }
				        
				    }
				});
		

		
		linear_resource = (LinearLayout) this.findViewById(R.id.linear_resources);
		linear_resource.setOnClickListener(this);
		if(UtilMethods.getResourcesColorStateList()!=null)
		{
			RippleDrawable.makeFor(linear_resource,
				UtilMethods.getResourcesColorStateList(), true);
		}        
		
		
		linear_resource.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

				    @Override
					public void onGlobalLayout() {
				       
						
				    	ImageView icon =  (ImageView) findViewById(R.id.image_resources);

				        if(linearMenuHeight>0)
				        {
					        LayoutParams lp = (LayoutParams) icon.getLayoutParams();
					        lp.setMargins(0, margin_top, 0, 0);
							
							icon.setLayoutParams(lp);
				        }
				        
				    }
				});
		

		
		linear_bulletin = (LinearLayout) this.findViewById(R.id.linear_bulletin);
		linear_bulletin.setOnClickListener(this);
		if(UtilMethods.getBulletinColorStateList()!=null)
		{
			RippleDrawable.makeFor(linear_bulletin,
				UtilMethods.getBulletinColorStateList(), true);
		}
		linear_bulletin.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

				    @Override
					public void onGlobalLayout() {
				       
						
				    	ImageView icon =  (ImageView) findViewById(R.id.image_bulletin);

				        if(linearMenuHeight>0)
				        {
					        LayoutParams lp = (LayoutParams) icon.getLayoutParams();
					        lp.setMargins(0, margin_top, 0, 0);
							
							icon.setLayoutParams(lp);
				        }
				        
				    }
				});
		
		
		
		
	
		// The contact and event tiles get a ripple and a click listener but no icon alignment.
		linear_contactUNPD = (LinearLayout) this.findViewById(R.id.linear_contact);
		linear_contactUNPD.setOnClickListener(this);
		if(UtilMethods.getContactColorStateList()!=null)
		{
			RippleDrawable.makeFor(linear_contactUNPD,
				UtilMethods.getContactColorStateList(), true);
		}
		
		
		linear_event = (LinearLayout) this.findViewById(R.id.linear_event);
		linear_event.setOnClickListener(this);
		
		if(UtilMethods.getEventsColorStateList()!=null)
		{
			RippleDrawable.makeFor(linear_event,
				UtilMethods.getEventsColorStateList(), true);
		}
		
		
		
		
		// The settings icon is not part of enableButtons, so it stays tappable during the ripple
		// delay.
		imgSettings = (ImageView)findViewById(R.id.image_setting);
		imgSettings.setOnClickListener(this);

		Log.i("UNPD Logs",getClass()+"mURL : "+"https://media.portal.example/ws/eoi/getEOISettingsCommodityGroups");

    }
    
    @Override
	protected void onResume() 
    {
		super.onResume();
		// Zero animations remove the transition when this screen comes back to the front.
		overridePendingTransition(0, 0);
	}
	 
	 @Override
	 public void onClick(final View view) 
	 {
		 // All tiles are disabled first so a second tap cannot start another screen while the
		 // delay runs. The tapped view is final so the delayed runnable can read its id.
		 enableButtons(false);
		 Handler handler = new Handler(Looper.getMainLooper());
		 handler.postDelayed(new Runnable()
		 {
			 @Override
			 public void run() 
			 {
				 
				 // Any id that matches no case starts nothing but still re-enables the tiles.
				 switch (view.getId())
					 {
			    		
			    		case R.id.linear_business:
			    			startActivity(new Intent(Activity_Home.this,BusinessOpportunitesMainActivity.class));
			    			break;
			    			
			    		case R.id.linear_event:
			    			 // The calendar library's shared date is reset, so the calendar opens
			    			 // fresh rather than on the last viewed date.
			    			 ConstantDate.resetCalendar();
			    			 startActivity(new Intent(Activity_Home.this,CalendarActivity.class));	
			    			
			    			break;	
			    		
			    		case R.id.linear_about_unpd:
			    			
			    			startActivity(new Intent(Activity_Home.this,AboutUNPDMainActivity.class));
			    			break;
			    			
			    		case R.id.image_setting:
			    			
			    			startActivity(new Intent(Activity_Home.this,SettingsMainActivity.class));
			    			break;
			    			
			    		case R.id.linear_contact:
			    			
			    			startActivity(new Intent(Activity_Home.this,ContactMainActivity.class));
			    			break;
			    		
			    		case R.id.linear_award:
			    			
			    			startActivity(new Intent(Activity_Home.this,AwardsMainActivity.class));
			    			break;
			    			
			    			
			    		case R.id.linear_statistics:
			    			
			    			startActivity(new Intent(Activity_Home.this,StatisticsMainActivity.class));
			    			break;
			    			
			    		case R.id.linear_bulletin:
			    			
			    			startActivity(new Intent(Activity_Home.this,BulletinMainActivity.class));
			    			break;	
			    			
			    		case R.id.linear_resources:
			    			
			    			startActivity(new Intent(Activity_Home.this,ResourcesMainActivity.class));
			    			break;
				 
					 }
				 
				// The re-enable timer starts only after the activity launch, so tiles stay
				// disabled for two delays in total.
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
				{
					
					@Override
					public void run()
					{
						enableButtons(true);
						
					}
				}, Constants.RIPPLES_EFFECT_DELAY_HOME);
				}
		 	}, Constants.RIPPLES_EFFECT_DELAY_HOME);
	 }
		   
	 /**
	  * Rebuilding the layout on any configuration change also reloads the banner and queues its
	  * download again.
	  */
	 @Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
			super.onConfigurationChanged(newConfig);
			
			initUI();
	 }
	 /**
	  * Sets both flags to true before showing the dialog. The button callbacks then update them:
	  * positive keeps in-process true and checks Play services; negative sets registration
	  * complete to false.
	  */
	 private void showRegisterForNotificationDialog()
		{
			mEditor.putBoolean(Constants.GCM_PREFERENCE_IS_REGISTRATION_IN_PROCESS, true);
			
	        
	        mEditor.putBoolean(Constants.GCM_PREFERENCE_IS_REGISTRATION_COMPELTE, true);
	            
	        mEditor.commit();
			
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(false);
			
			builder.setTitle(getResources().getString(R.string.gcm_registration_dialog_title));
			// The setCancelable(true) in this chain is overridden by dialog.setCancelable(false)
			// further down, so only the two buttons close the dialog.
			builder.setMessage(getResources().getString(R.string.gcm_registration_dialog_message)).setCancelable(true).setPositiveButton(
					getResources().getString(R.string.gcm_registration_dialog_positive_button),
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int id)
						{
							mEditor.putBoolean(Constants.GCM_PREFERENCE_IS_REGISTRATION_IN_PROCESS, true);
				            mEditor.commit();
				            
							if (!UtilMethods.isGooglePlayServiceAvailable())
							{
								UtilMethods.showGooglePlayServiceDownloadDialog();
							} 
							Log.d("UNPD Logs","Notification is not enabled");
							
						}
					}).setNegativeButton(getResources().getString(R.string.gcm_registration_dialog_negative_button),
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int id)
						{
							mEditor.putBoolean(Constants.GCM_PREFERENCE_IS_REGISTRATION_COMPELTE, false);
							
					        
					        mEditor.commit();
							Log.d("UNPD Logs","User Cancelled Registraction");
							dialog.cancel();
							
						}
					});
			AlertDialog dialog = builder.create();
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
	 @Override
	 public void onDestroy() 
	 {
		 
		 Log.v("UNPD Logs","Home Activity onDestroy");
		 
		 
		 super.onDestroy();
	 }
	 
	 /**
	  * The analytics session is stopped before the superclass stops the activity.
	  */
	 @Override
	 public void onStop()
	 {
		 AnalyticTracker.googleAnalyticSharedManager()
			.stopSession();
		 super.onStop();
	 }
	 
	 /**
	  * Each start initializes the tracker with the application context, then opens a session and
	  * logs a visit, pairing with stopSession in onStop.
	  */
	 @Override
	public void onStart()
	 {
	    super.onStart();
	    AnalyticTracker.googleAnalyticSharedManager()
		.initializeTracker(getApplicationContext());
	    	
		AnalyticTracker.googleAnalyticSharedManager()
				.startSession();
	    	
	    AnalyticTracker.googleAnalyticSharedManager()
		.logVisit("Home Screen");
	    
	 }
	 
	 /**
	  * Covers the eight tiles only; the settings icon is left as is.
	  */
	 private void enableButtons(boolean isEnable)
	 {
	    linear_aboutUNPD.setEnabled(isEnable);
	    linear_businessOpportunities.setEnabled(isEnable);
	    linear_statistics.setEnabled(isEnable);
		linear_award.setEnabled(isEnable);
		linear_resource.setEnabled(isEnable);
		linear_bulletin.setEnabled(isEnable);
		linear_event.setEnabled(isEnable);
		linear_contactUNPD.setEnabled(isEnable);
	 }
	 
	 /**
	  * Multiplies both sides by dimen and truncates. For example, 400x300 at 1.5 gives 600x450,
	  * and 100 at 0.333 gives 33. A factor that truncates a side to 0 makes createScaledBitmap
	  * throw IllegalArgumentException.
	  */
	 public static Bitmap ScaleBitmap(Bitmap myBitmap, float dimen)
   {
       float width = myBitmap.getWidth();
       float height = myBitmap.getHeight();

       int widht_new = (int) (dimen * width);
       int height_new = (int) (dimen * height);

       return Bitmap.createScaledBitmap(myBitmap, widht_new, height_new,
               true);
   }

   /**
    * Returns the scale that makes the bitmap fill the screen width minus the banner's side
    * margins. For example, a 1080 px screen with 20 px margins and a 520 px bitmap gives 1040 /
    * 520 = 2.0, which fits ScaleBitmap's dimen.
    */
   private float getBitmapScalingFactor(Bitmap bm)
   {
       Display display = getWindowManager().getDefaultDisplay();
       int width = display.getWidth();// this will return width in pixels

       LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imgBanner
               .getLayoutParams();

       int leftPosition = params.leftMargin;
       int rightPosition = params.rightMargin;

       float factor = (float) (width - (leftPosition + rightPosition))
               / (float) bm.getWidth();

       return factor;
   }
	
	 /**
	  * Finishes the activity directly instead of using the default back behaviour.
	  */
	 @Override
	public void onBackPressed() 
	 {	
			Log.v("UNPD Logs","HomeScreen onBackPressed");
		    finish();
	 }
	
    private void loadQuickTutorial()
    {
    	// Shown over Home on the first launch only.
    	if(!mSharedPreferences.getBoolean(Constants.PREF_QUICKTUTORIAL, false))
    	{
    		// The flag is saved before the tutorial starts, so leaving the tutorial early still
    		// counts as having seen it.
    		mEditor.putBoolean(Constants.PREF_QUICKTUTORIAL, true);
    		mEditor.commit();
    		startActivity(new Intent(this, Activity_HomeScreenQuickTutorial.class));
    	}
    }
}

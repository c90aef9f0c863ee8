/*
 * Shows one Request for Information (RFI) record in a pull-to-refresh list, using the nid passed
 * in the launching intent. It also offers a PDF download, an email share, a calendar entry for the
 * end date, and an express-interest post. onCreate builds the detail URL, wires the four buttons
 * and calls loadData. loadData's listener parses the response into fields and label/value rows,
 * then hands off to displayData, which updates the views on the main thread. Express interest
 * fills a bundled JSON template with the stored user profile (setData) and posts it (postData);
 * that listener also ends in displayData. All paths share httpOperation, isPullToRefreshCall and
 * downloadFailed, so each request's outcome is read from those fields when the UI is refreshed.
 */
package org.UN.PD.MobileApp.business_opportunites;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.UN.PD.MobileApp.R;
import org.UN.PD.MobileApp.customlist.CustomListView;
import org.UN.PD.MobileApp.customlist.DataObject;
import org.UN.PD.MobileApp.customlist.GenericDataObject;
import org.UN.PD.MobileApp.googleanalytics.AnalyticTracker;
import org.UN.PD.MobileApp.network.HTTPOperation;
import org.UN.PD.MobileApp.network.HTTPOperationListener;
import org.UN.PD.MobileApp.operation.OperationQueue;
import org.UN.PD.MobileApp.resources.PDFRenderer;
import org.UN.PD.MobileApp.settings.SettingsMainActivity;
import org.UN.PD.MobileApp.utils.CommonListDetailActivity;
import org.UN.PD.MobileApp.utils.Constants;
import org.UN.PD.MobileApp.utils.UtilMethods;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on mProgressDialog, mPullRefreshListView and the header/search/express-interest toggles
 * from CommonListDetailActivity.
 */
public class RequestOfInformationDetailMainActivity	extends CommonListDetailActivity
{
	/**
	 * Holds whichever request is in flight, either the detail GET or the interest POST. The
	 * completion paths set it to null, so onCancel and onBackPressed only cancel a request that is
	 * still running.
	 */
	private HTTPOperation								httpOperation;
	/**
	 * Set by onRefresh. loadData reads it to choose the third HTTPOperation argument. The UI code
	 * reads it to end the refresh indicator instead of closing the progress dialog.
	 */
	private boolean									isPullToRefreshCall	= false;
	/**
	 * The list rows, rebuilt on each successful parse. Their count decides whether displayData
	 * shows the share menu.
	 */
	private ArrayList<GenericDataObject>				lstDataObjects		= new ArrayList<GenericDataObject>();
	private boolean									isRequestCompleted;
	/**
	 * When true, the postData callbacks skip every UI update.
	 */
	private boolean									isCacelOperationCalled;
	private String									mURL;
	private SharedPreferences						mSharedPreferences;
	// UI
	private ImageView								button_download;
	private ImageView								button_email;
	private ImageView								button_addCalendar;
	private ImageView								button_setting;
	// downloadFailed
	private boolean									downloadFailed				= true;
	// values/Objects
	private String									rfi_no;
	private String									title;
	private String									start_date;
    /**
     * The raw server date text, kept beside the display-formatted start_date. end_date_original is
     * what addToCalendar parses.
     */
    private String                                  start_date_original;
	private String									end_date;
    private String                                  end_date_original;
	private String									commodity_code;
	private String									commodity_description;
	private String									commodity_group;
	private String									url;
	// boolean
	private boolean									allow_to_express_interest	= false;
	
	// values/Objects
	String											screenTitle;
	/**
	 * Lets the anonymous click listeners use the activity as the dialog context, since `this`
	 * inside them is the listener.
	 */
	final Context									context						= this;
	/**
	 * Taken from the loaded record and sent as both the post body's nid and the calendar call's
	 * last argument.
	 */
	private String									nid;
	/**
	 * True unless the posting response is exactly "[true]".
	 */
	private boolean									postingDataFailed;
	
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		
		// Both extras are read with no null check, so the activity must be started with a bundle
		// that carries rfi_nid and rfi_title; with no extras, getExtras() returns null and this
		// line throws. The nid is appended to the URL as given.
		mURL = "https://procurement.example/ws/rfi/getRFIElementDetailedData?nid=" + getIntent().getExtras().getString( "rfi_nid" );
		
		mSharedPreferences = getSharedPreferences( "pref_settings", Context.MODE_PRIVATE );
		
		screenTitle = getIntent().getExtras().getString( "rfi_title" );
		setListTitle( screenTitle );
		setSearhBoxVisible( false );
		mPullRefreshListView.setListType( CustomListView.CustomListType.CustomListTitleSubTitlePlain );
		
		// The dialog stays up until displayData or the network-failure branch dismisses it.
		if( !mProgressDialog.isShowing() )
			mProgressDialog.show();
		
		// UI
		button_download = ( ImageView ) findViewById( R.id.button_download );
		button_email = ( ImageView ) findViewById( R.id.button_email );
		button_addCalendar = ( ImageView ) findViewById( R.id.button_addcalendar );
		button_setting = ( ImageView ) findViewById( R.id.button_setting );
		button_download.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View arg0 )
			{
				// Uses the url field from the last parse. displayData disables this button unless
				// that value matches a web URL pattern.
				PDFRenderer.showPDF( RequestOfInformationDetailMainActivity.this, url, 86400.0 );
			}
		} );
		button_email.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View arg0 )
			{
				sendEmail();
			}
		} );
		// Asks for confirmation first; only the positive button calls addToCalendar.
		button_addCalendar.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View arg0 )
			{
				// Alert dialog for add calendar
				AlertDialog.Builder builder1 = new AlertDialog.Builder( context );
				builder1.setTitle( getApplicationContext().getResources().getString( R.string.commodity_detail_dialog_title ) );
				builder1.setMessage( getApplicationContext().getResources().getString( R.string.commodity_detail_dialog_message_addCalendar ) ).setCancelable( false )
						.setPositiveButton( getApplicationContext().getResources().getString( R.string.commodity_detail_dialog_yes ), new DialogInterface.OnClickListener()
						{
							public void onClick( DialogInterface dialog, int id )
							{
								addToCalendar();
							}
						} ).setNegativeButton( getApplicationContext().getResources().getString( R.string.commodity_detail_dialog_no ), new DialogInterface.OnClickListener()
						{
							public void onClick( DialogInterface dialog, int id )
							{
								dialog.cancel();
							}
						} );
				AlertDialog alert11 = builder1.create();
				alert11.show();
			}
		} );
		button_setting.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View arg0 )
			{
				// Read when the button is tapped and captured as final, so the dialog's positive
				// button acts on the same value the message was chosen from.
				final String ungm_id = mSharedPreferences.getString( "pref_settings_user_profile_ungm_id", "" );
				
				String message = null;
				String title = null;
				String positiveButtonMsg = null;
				String negativeButtonMsg = null;
				// An empty id sends the user to the settings screen; any other value confirms and
				// posts the filled profile.
				if( ungm_id.equalsIgnoreCase( "" ) )
				{
					message = "In order to express interest in this " + rfi_no + " please make sure to complete your information under your user profile in the settings screen. ";
					title = "Info";
					positiveButtonMsg = "Go to settings";
					negativeButtonMsg = "Cancel";
				}
				else
				{
					message = "You are account to express interest in " + rfi_no + " using your information as stored in your user profile under the settings page. Please confirm to proceed.";
					title = getApplicationContext().getResources().getString( R.string.commodity_detail_dialog_settingtitle );
					positiveButtonMsg = getApplicationContext().getResources().getString( R.string.commodity_detail_dialog_setting_yes );
					negativeButtonMsg = getApplicationContext().getResources().getString( R.string.commodity_detail_dialog_setting_no );
				}
				
				// Alert dialog for express interest
				AlertDialog.Builder builder1 = new AlertDialog.Builder( context );
				builder1.setTitle( title );
				builder1.setMessage( message ).setCancelable( false ).setPositiveButton( positiveButtonMsg, new DialogInterface.OnClickListener()
				{
					public void onClick( DialogInterface dialog, int id )
					{
						if( ungm_id.equalsIgnoreCase( "" ) )
						{
							Intent mIntent = new Intent( RequestOfInformationDetailMainActivity.this, SettingsMainActivity.class );
							startActivity( mIntent );
						}
						else
						{
							// The bundled template is filled by setData. If the template cannot be
							// parsed, setData returns an empty string and that is what gets
							// posted.
							String templateJson = UtilMethods.getStringFromAssets( getApplicationContext(), "eoi_interested.json" );
							String dataModified = setData( templateJson );
							try
							{
								if( !mProgressDialog.isShowing() )
									mProgressDialog.show();
									
								postData( dataModified );

							}
							catch( UnsupportedEncodingException e )
							{
								e.printStackTrace();
							}
							Log.v( "ACME Logs", "JSON String : " + templateJson );
						}
						// Logged on both branches, including when the user is only sent to
						// settings.
						AnalyticTracker.googleAnalyticSharedManager().logEvent( "RFI No. " + rfi_no, "Interest Expressed" );
					}
				} ).setNegativeButton( negativeButtonMsg, new DialogInterface.OnClickListener()
				{
					public void onClick( DialogInterface dialog, int id )
					{
						dialog.cancel();
					}
				} );
				AlertDialog alert11 = builder1.create();
				alert11.show();
			}
		} );
		// Hidden until displayData finds at least one row.
		setHeaderShareMenuVisible( false );
		
		loadData();
	}
	
	// set data
	private String setData( String json )
	{
		JSONObject jOBJSecond = null;
		String finalSetData = "";
		
		String UNGM_ID = mSharedPreferences.getString( "pref_settings_user_profile_ungm_id", "" );
		String CompanyCity = mSharedPreferences.getString( "pref_settings_user_profile_city", "" );
		String CompanyFaxNumber = mSharedPreferences.getString( "pref_settings_user_profile_fax_number", "" );
		String CompanyWebSite = mSharedPreferences.getString( "pref_settings_user_profile_company_website", "" );
		String CompanyPostCode = mSharedPreferences.getString( "pref_settings_user_profile_postal_code", "" );
		String CompanyAddress = mSharedPreferences.getString( "pref_settings_user_profile_address", "" );
		String CompanyState = mSharedPreferences.getString( "pref_settings_user_profile_state", "" );
		String CompanyCountry = mSharedPreferences.getString( "pref_settings_user_profile_country", "" );
		String CompanyEmailAddress = mSharedPreferences.getString( "pref_settings_user_profile_email_id", "" );
		String CompanyContact = mSharedPreferences.getString( "pref_settings_user_profile_company_contact", "" );
		String UNPD_ID = mSharedPreferences.getString( "pref_settings_user_profile_unpd_id", "" );
		String CompanyName = mSharedPreferences.getString( "pref_settings_user_profile_legal_company_name", "" );
		String CompanyPhoneNumber = mSharedPreferences.getString( "pref_settings_user_profile_phone_number", "" );
		
		try
		{
			JSONObject jOBJFirst = new JSONObject( json );
			jOBJSecond = jOBJFirst.getJSONObject( "node" );
			jOBJSecond.put( "city", CompanyCity );
			jOBJSecond.put( "fax_number", CompanyFaxNumber );
			jOBJSecond.put( "company_website", CompanyWebSite );
			jOBJSecond.put( "postal_code", CompanyPostCode );
			jOBJSecond.put( "nid", nid );
			jOBJSecond.put( "address", CompanyAddress );
			jOBJSecond.put( "state", CompanyState );
			jOBJSecond.put( "app_country", CompanyCountry );
			jOBJSecond.put( "email_address", CompanyEmailAddress );
			jOBJSecond.put( "company_contact", CompanyContact );
			jOBJSecond.put( "unpd_vendor_id_number", UNPD_ID );
			jOBJSecond.put( "company_name", CompanyName );
			jOBJSecond.put( "phone_number", CompanyPhoneNumber );
			// Both id preferences go in. The UNGM id is the one the settings button checks for
			// emptiness.
			jOBJSecond.put( "ungm_vender_id_number", UNGM_ID );
			finalSetData = jOBJFirst.toString();
		}
		catch( JSONException e )
		{
			e.printStackTrace();
		}
		Log.v( "ACME Logs", "Change in JSOn " + finalSetData );
		return finalSetData;
	}
	
	/**
	 * Posts the filled profile as a JSON body. Success is decided only by an exact body match:
	 * "[true]" passes, while "true" or "[ true ]" count as failures. Both callbacks mark the
	 * request complete before any UI work.
	 */
	private void postData( String dataModified ) throws UnsupportedEncodingException
	{
		httpOperation = new HTTPOperation( "https://procurement.example/ws/storeInterestExpressed", HTTPOperation.HTTP_POST, false, 0.0 );
		httpOperation.setPostMessage( dataModified );
		httpOperation.addHeader( "Accept", "application/json" );
		httpOperation.addHeader( "Content-type", "application/json" );
		
		Log.i( "ACME Logs", "Respone  Data send: " + dataModified );
		
		httpOperation.setListener( new HTTPOperationListener()
		{
			@Override
			public void downloadFinished( byte[] data, HTTPOperation operation )
			{
				String responseString = new String( data );
				
				Log.i( "ACME Logs", "Respone Data: " + responseString );
				
				// TextUtils.isEmpty is redundant next to the equals check but guards the intent:
				// an empty body is a failure.
				if( !TextUtils.isEmpty( responseString ) && responseString.equals( "[true]" ) )
				{
					postingDataFailed = false;
				}
				else
				{
					postingDataFailed = true;
				}
				
				isRequestCompleted = true;
				
				// Clears the flag so the displayData call below re-renders the list without a
				// download-failed dialog.
				downloadFailed = false;
				if( !isCacelOperationCalled )
				{
					Log.v( "RequestOfInformationDetailMainActivity", "rfi_no : " + rfi_no );
					
					// The result dialog and the progress/refresh cleanup run on the main looper.
					// They are posted before displayData's runnable, so they run first.
					new Handler( Looper.getMainLooper() ).post( new Runnable()
					{
						public void run()
						{
							if( mProgressDialog != null )
								mProgressDialog.dismiss();
								
							if( isPullToRefreshCall )
							{
								refreshCompleted();
							}
							isPullToRefreshCall = false;
							httpOperation = null;
							String message;
							if( !postingDataFailed )
							{
								message = "Your request has completed successfully. Thank you for expressing interest in " + rfi_no;
							}
							else
							{
								message = "Error encountered while processing your request for %@. Please try leter. " + rfi_no;
							}
							
							UtilMethods.showPostingAllowExpressInterestSuccessfullDialog( RequestOfInformationDetailMainActivity.this, message );
						}
					} );
					// Re-renders the existing rows and logs another "Visited" event; it does not
					// reload the record.
					displayData();
				}
			}
			
			@Override
			public void downloadFailed( HTTPOperation operation )
			{
				// A network failure here shows the network-error dialog alone; any other failure
				// shows the download-failed dialog once through displayData.
				postingDataFailed = true;
				isRequestCompleted = true;
				// show network errors
				if( operation.isNetworkNotAvailable() == true )
				{
					new Handler( Looper.getMainLooper() ).post( new Runnable()
					{
						public void run()
						{
							if( mProgressDialog != null )
								mProgressDialog.dismiss();
							if( isPullToRefreshCall )
							{
								refreshCompleted();
							}
							isPullToRefreshCall = false;
							httpOperation = null;
							UtilMethods.showNetworkErrorDialog( RequestOfInformationDetailMainActivity.this );
						}
					} );
					return;
				}
				
				// A non-network failure shows no posting-result dialog, only the download-failed
				// dialog from displayData.
				Log.e( "ACME Logs", getClass() + " downloadFailed " + operation.getResponseCode() );
				
				downloadFailed = true;
				if( !isCacelOperationCalled )
				{
					displayData();
				}
			}
		} );
		OperationQueue.sharedQueue().addOperationToMultiExecutor( httpOperation );
	}
	
	public void addToCalendar()
	{
		try
		{
			// The deadline entry is built from the raw end_date text. It starts and ends at the
			// same instant. On any parse or calendar error the user is told so, and nothing is
			// logged to analytics.
			long startTime = UtilMethods.parseDateToDate( end_date_original ).getTime();
			long endTime = startTime;
			UtilMethods.addToCalendar( this, "ACME Submission Deadline for RFI No. " + rfi_no, "", "", startTime, endTime, true, nid );
			AnalyticTracker.googleAnalyticSharedManager().logEvent( "RFI No. " + rfi_no, "Shared (Mail/Calendar)" );
		}
		catch( Exception e1 )
		{
			Log.d( "ACME Logs", getClass() + " addToCalendar => " + e1.getMessage() );
			Toast.makeText( this, "The event could not be added to your calendar", Toast.LENGTH_SHORT ).show();
		}
	}
	
	/**
	 * Fetches the detail record. Each response field is read in its own try block, so a missing or
	 * unreadable field becomes an empty string instead of failing the whole parse. Both the
	 * success and non-network failure paths end in displayData.
	 */
	private void loadData()
	{
		// The third argument is false during pull-to-refresh and true otherwise. The expiry value
		// matches the one passed for the PDF download.
		httpOperation = new HTTPOperation( mURL, HTTPOperation.HTTP_GET, !isPullToRefreshCall, Constants.DATABASE_EXPIRY_RFI );
		
		Log.i( "ACME Logs", "mURL : " + mURL );
		
		httpOperation.setListener( new HTTPOperationListener()
		{
			@Override
			public void downloadFinished( byte[] data, HTTPOperation operation )
			{
				try
				{
					// The body must be a JSON object whose flag sits at the top level and whose
					// record sits under the key "0".
					JSONObject jOBJFirst = new JSONObject( new String( data ) );
					try
					{
						// A missing or non-boolean flag falls back to false.
						allow_to_express_interest = jOBJFirst.getBoolean( "allow_to_express_interest" );
					}
					catch( Exception e )
					{
						allow_to_express_interest = false;
						Log.i( "ACME Logs", " Exception allow_to_express_interest: " + e.getMessage() );
					}
					
					// A missing "0" object throws to the outer catch before the clear below. The
					// rows from the previous load therefore stay on screen.
					JSONObject jOBJSecond = jOBJFirst.getJSONObject( "0" );
					
					lstDataObjects.clear();
					
					// nid
					try
					{
						nid = jOBJSecond.getString( "nid" );
					}
					catch( Exception e )
					{
						nid = "";
						Log.i( "ACME Logs", " Exception nid: " + e.getMessage() );
					}
					
					// rfi_no
					try
					{
						rfi_no = jOBJSecond.getString( "rfi_no" );
						// The literal text "null" (in any case) counts as absent, the same as a
						// missing key.
						if( checkStringNull( rfi_no ) )
							rfi_no = "";
					}
					catch( Exception e )
					{
						rfi_no = "";
						Log.i( "ACME Logs", " Exception eoi_no: " + rfi_no );
					}
					
					// title
					try
					{
						title = jOBJSecond.getString( "title" );
						if( checkStringNull( title ) )
							title = "";
					}
					catch( Exception e )
					{
						title = "";
						Log.i( "ACME Logs", " Exception : title" + title );
					}
					
					// start_date
					try
					{
                        // The raw text is stored before formatting. If formatting then fails,
                        // start_date becomes empty while start_date_original keeps the raw value.
                        // If getString itself fails, start_date_original keeps whatever the
                        // previous load stored.
                        start_date_original =   jOBJSecond.getString( "start_date" );
						
						start_date = UtilMethods.parseDateToString( start_date_original );
						if( checkStringNull( start_date ) )
							start_date = "";
					}
					catch( Exception e )
					{
						start_date = "";
						Log.i( "ACME Logs", " Exception : start_date" + start_date );
					}
					
					// end_date
					try
					{
                        // The same rule applies here, and addToCalendar depends on
                        // end_date_original rather than the formatted end_date.
                        end_date_original =   jOBJSecond.getString( "end_date" );
                        
						end_date = UtilMethods.parseDateToString( end_date_original );
						if( checkStringNull( end_date ) )
							end_date = "";
					}
					catch( Exception e )
					{
						end_date = "";
						Log.i( "ACME Logs", " Exception : end_date" + end_date );
					}
					
					// commodity_code
					try
					{
						commodity_code = jOBJSecond.getString( "commodity_code" );
						if( checkStringNull( commodity_code ) )
							commodity_code = "";
					}
					catch( Exception e )
					{
						commodity_code = "";
						Log.i( "ACME Logs", " Exception : commodity_code" + commodity_code );
					}
					
					// commodity_description
					try
					{
						commodity_description = jOBJSecond.getString( "commodity_description" );
						if( checkStringNull( commodity_description ) )
							commodity_description = "";
					}
					catch( Exception e )
					{
						commodity_description = "";
						Log.i( "ACME Logs", " Exception : commodity_description" + commodity_description );
					}
					
					// commodity_group
					try
					{
						commodity_group = jOBJSecond.getString( "commodity_group" );
						if( checkStringNull( commodity_group ) )
							commodity_group = "";
					}
					catch( Exception e )
					{
						commodity_group = "";
						Log.i( "ACME Logs", " Exception : commodity_group" + commodity_group );
					}
					
					// url
					try
					{
						url = jOBJSecond.getString( "url" );
						if( checkStringNull( url ) )
							url = "";
					}
					catch( Exception e )
					{
						url = "";
						Log.i( "ACME Logs", " Exception : url" + url );
					}
					
					// Rows are added in a fixed order and only for non-empty values, and nid and
					// rfi_no never appear. For example, a record with only a title and a url
					// yields two rows: Title, then Url.
					if( !title.equalsIgnoreCase( "" ) )
					{
						lstDataObjects.add( new DataObject( "Title", title ) );
					}
					if( !start_date.equalsIgnoreCase( "" ) )
					{
						lstDataObjects.add( new DataObject( "Start Date", start_date ) );
					}
					if( !end_date.equalsIgnoreCase( "" ) )
					{
						lstDataObjects.add( new DataObject( "End Date", end_date ) );
					}
					if( !commodity_code.equalsIgnoreCase( "" ) )
					{
						lstDataObjects.add( new DataObject( "Commodity Code", commodity_code ) );
					}
					if( !commodity_description.equalsIgnoreCase( "" ) )
					{
						lstDataObjects.add( new DataObject( "Commodity Description", commodity_description ) );
					}
					if( !commodity_group.equalsIgnoreCase( "" ) )
					{
						lstDataObjects.add( new DataObject( "Commodity Group", commodity_group ) );
					}
					if( !url.equalsIgnoreCase( "" ) )
					{
						lstDataObjects.add( new DataObject( "Url", url ) );
					}
					downloadFailed = false;
				}
				catch( JSONException e )
				{
					Log.e( "ACME Logs", getClass() + "Error " + e.getMessage() );
					AnalyticTracker.googleAnalyticSharedManager().reportError( "Error while parsing JSON response from server. Reason: " + e.getMessage() );
					e.printStackTrace();
					// A malformed body shows the download-failed dialog over the current list.
					downloadFailed = true;
				}
				displayData();
			}
			
			// Compares case-insensitively, so "NULL" and "Null" also count as absent.
			public boolean checkStringNull( String value )
			{
				if( value.equalsIgnoreCase( "null" ) )
					return true;
				else
					return false;
			}
			
			// A network outage only closes the progress or refresh indicator and shows the network
			// dialog; the list and downloadFailed stay unchanged. Any other failure sets
			// downloadFailed and goes through displayData, which shows the failure dialog over the
			// current rows.
			@Override
			public void downloadFailed( HTTPOperation operation )
			{
				// show network errors
				if( operation.isNetworkNotAvailable() == true )
				{
					new Handler( Looper.getMainLooper() ).post( new Runnable()
					{
						public void run()
						{
							if( mProgressDialog != null )
								mProgressDialog.dismiss();
							if( isPullToRefreshCall )
							{
								refreshCompleted();
							}
							isPullToRefreshCall = false;
							httpOperation = null;
							UtilMethods.showNetworkErrorDialog( RequestOfInformationDetailMainActivity.this );
						}
					} );
					
					return;
				}
				
				Log.e( "ACME Logs", getClass() + " downloadFailed " + operation.getResponseCode() );
				
				downloadFailed = true;
				displayData();
				
			}
		} );
		OperationQueue.sharedQueue().addOperationToMultiExecutor( httpOperation );
	}
	
	/**
	 * Every view change is posted to the main looper, so it runs on the main thread whichever
	 * thread delivered the callback. A failure does not stop the rest of the run: the list is
	 * still rebuilt from lstDataObjects and the buttons are re-evaluated.
	 */
	private void displayData()
	{
		new Handler( this.getMainLooper() ).post( new Runnable()
		{
			public void run()
			{
				// download failed
				if( downloadFailed )
				{
					mProgressDialog.dismiss();
					showDownloadFailed();
				}
				
				// pull to refresh call
				if( isPullToRefreshCall )
				{
					// A refresh ends the pull indicator; otherwise the progress dialog is closed
					// if it is still showing.
					refreshCompleted();
					isPullToRefreshCall = false;
				}
				else
				{
					if( mProgressDialog.isShowing() )
						mProgressDialog.dismiss();
				}
				
				// share menu only when there is data
				if( lstDataObjects.size() > 0 )
				{
					setHeaderShareMenuVisible( true );
				}
				else
				{
					setHeaderShareMenuVisible( false );
				}
				
				// expressing interest is switched off
				Log.v( "ACME Logs", " Constants.ENABLE_ALLOW_EXPRESS_INTEREST false" );
				// Because the flag is forced to false here, tablets always hide button_setting and
				// phones always get setExpressInterestVisible(false), whatever the server sent.
				allow_to_express_interest = false;
				Log.v( "ACME Logs", " allow_to_express_interest " + allow_to_express_interest );
				// if allow_to_express_interest then show express interest
				if( UtilMethods.isTablet() )
				{
					if( allow_to_express_interest )
					{
						button_setting.setVisibility( View.VISIBLE );
					}
					else
					{
						button_setting.setVisibility( View.GONE );
					}
				}
				else
				{
					setExpressInterestVisible( allow_to_express_interest );
				}
				// if download Available
				
				boolean matchOrNot = false;
				try
				{
					// url is null before the first successful parse. matcher(null) then throws,
					// the catch leaves matchOrNot false, and the button is disabled, just as it is
					// for an empty or non-URL value.
					matchOrNot = Patterns.WEB_URL.matcher( url ).matches();
				}
				catch( Exception e )
				{
					Log.v( "ACME Logs", "Download Available Url Pattern WEB_URL Matcher Excpetion : " + e.getMessage() );
				}
				if( !matchOrNot )
				{
					button_download.setEnabled( false );
					// A zero-length animation from 0.5 to 0.5 with fill-after holds the button at
					// half opacity as a static disabled look. The 1 to 1 version below restores
					// full opacity.
					AlphaAnimation buttonClick = new AlphaAnimation( 0.5F, 0.5F );
					buttonClick.setDuration( 0 );
					buttonClick.setFillAfter( true );
					button_download.startAnimation( buttonClick );
				}
				else
				{
					button_download.setEnabled( true );
					AlphaAnimation buttonClick = new AlphaAnimation( 1F, 1F );
					buttonClick.setDuration( 0 );
					buttonClick.setFillAfter( true );
					button_download.startAnimation( buttonClick );
					button_download.setEnabled( true );
				}
				
				// update adapter
				mPullRefreshListView.setDataObjects( lstDataObjects, RequestOfInformationDetailMainActivity.this );
				
				// Cleared so a later cancel or back press does not act on a finished request.
				httpOperation = null;
				
				// Logged on every displayData run, including after failures and after an interest
				// post.
				AnalyticTracker.googleAnalyticSharedManager().logEvent( "RFI No. " + rfi_no, "Visited" );
			}
		} );
	}
	
	/**
	 * Any exception while building or showing the dialog is logged and not rethrown.
	 */
	public void showDownloadFailed()
	{
		try
		{
			AlertDialog.Builder builder = new AlertDialog.Builder( this );
			builder.setTitle( getResources().getString( R.string.http_download_failed_title ) );
			
			builder.setMessage( getResources().getString( R.string.http_download_failed ) ).setCancelable( true ).setNegativeButton( "OK", new DialogInterface.OnClickListener()
			{
				public void onClick( DialogInterface dialog, int id )
				{
					dialog.cancel();
				}
			} );
			AlertDialog infoAlertDialog = builder.create();
			infoAlertDialog.show();
		}
		catch( Exception e )
		{
			Log.d( "ACME Logs", getClass() + " showDownloadFailed=> " + e.getMessage() );
		}
		
	}
	
	@Override
	public void listItemClicked( GenericDataObject genericDataObject, int index )
	{
		
	}
	
	@Override
	public void onPullFromBottom()
	{
		
	}
	
	@Override
	public void onRefresh()
	{
		// Must be set before loadData so the request's third argument and the later UI cleanup
		// both follow the refresh path.
		isPullToRefreshCall = true;
		loadData();
	}
	
	/**
	 * Cancels whatever request is held. The toast is shown even when nothing was running.
	 */
	@Override
	public void onCancel( DialogInterface dialog )
	{
		Log.d( "ACME Logs", "Cancelled Request" );
		if( httpOperation != null )
		{
			httpOperation.cancel();
		}
		Toast.makeText( getApplicationContext(), getApplicationContext().getString( R.string.http_request_cancelled ), Toast.LENGTH_LONG ).show();
	}
	
	@Override
	public void onBackPressed()
	{
		// The activity is finished first. A running request is cancelled only when it came from
		// pull-to-refresh, and cached PDF files are deleted on every back press.
		super.onBackPressed();
		// handle pull-to-refresh
		if( isPullToRefreshCall )
		{
			if( httpOperation != null )
			{
				httpOperation.cancel();
				Toast.makeText( getApplicationContext(), getApplicationContext().getString( R.string.http_request_cancelled ), Toast.LENGTH_SHORT ).show();
			}
		}
		
		PDFRenderer.deleteCachedFiles();
	}
	
	// Email body
	private void sendEmail()
	{
		// The subject uses rfi_no, which stays null until a load succeeds.
		UtilMethods.sendEmail( RequestOfInformationDetailMainActivity.this, "ACME Request for Information - " + rfi_no, returnEmailBody() );
		AnalyticTracker.googleAnalyticSharedManager().logEvent( "RFI No. " + rfi_no, "Shared (Mail/Calendar)" );
	}
	
	/**
	 * Builds an HTML body from the non-empty display fields. Empty fields are dropped, and each
	 * section is a bold label on its own line.
	 */
	private String returnEmailBody()
	{
		String titleLine = "";
		String commodityCodeLine = "";
		String commodityDescriptionLine = "";
		String dateLine = "";
		String urlLine = "";
		if( !title.equalsIgnoreCase( "" ) )
		{
			titleLine = "<br><b>Title:</b><br>" + title + "<br>";
		}
		
		if( !commodity_code.equalsIgnoreCase( "" ) )
		{
			commodityCodeLine = "<br><b>Commodity Code:</b><br>" + commodity_code + "<br>";
		}
		if( !commodity_description.equalsIgnoreCase( "" ) )
		{
			commodityDescriptionLine = "<br><b>Commodity Description:</b><br>" + commodity_description + "<br>";
		}
        
        // The formatted dates decide which parts appear, and are printed.
        // With only an end date, the line reads " to " followed by the end date.
        if( !start_date.equalsIgnoreCase( "" ) )
        {
            // With both dates, for example start S and end E, the line reads "Date: S to E"
            // followed by a break. With only a start date, no trailing break is added.
            dateLine = "<br><b>Date:</b><br>" + start_date;
        }
        if( !end_date.equalsIgnoreCase( "" ) )
        {
			dateLine = dateLine + " to " + end_date + "<br>";
		}
		if( !url.equalsIgnoreCase( "" ) )
		{
			urlLine = "<br><b>Url:</b><br>" + url + "<br>";
		}
		
		
		String insideBody = "Hi, <br><br>Please find below information on the subject RFI as listed on the ACME Mobile App and Website:</br><br>" + titleLine + commodityCodeLine + commodityDescriptionLine + dateLine + urlLine;
		
		String MainBody = "<!DOCTYPE html><html><body>";
		
		MainBody = MainBody + insideBody + "</body></html>";
		return MainBody;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Turns off the transition animation whenever the activity resumes.
		overridePendingTransition( 0, 0 );
	}
	
	@Override
	protected void onRestoreInstanceState( Bundle savedInstanceState )
	{
		// Any exception from restoring the saved view state is caught and printed. The activity
		// then continues without the restored state instead of crashing.
		try
		{
			super.onRestoreInstanceState( savedInstanceState );
		}
		catch( Exception e )
		{
			System.out.println( "Exce" );
		}
		
	}
	
}

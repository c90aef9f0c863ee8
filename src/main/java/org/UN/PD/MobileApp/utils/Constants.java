/*
 * Holds the app's shared constants: web-service and file URLs, intent-extra and preference keys,
 * analytics log labels, cache expiry intervals, layout sizes, colours, home-menu resources and
 * date patterns. Other classes read them statically, and no instance state is involved. URLs
 * ending in "=" are prefixes that need an id, year or term value appended. The DETAIL_1 award URLs
 * are format templates that are filled before the page number is appended. The home-menu title and
 * image arrays are parallel, nine entries each, so index i of one must match index i of the other.
 */
package org.UN.PD.MobileApp.utils;

import android.graphics.Color;

import org.UN.PD.MobileApp.R;

/**
 * Constants file for the application
 * 
 */
public class Constants {

	//Flag to disable notifications
	public static final boolean ENALBE_NOTIFICATIONS =  false ;
	/**
	 * Both flags are compile-time constants set to false. Java copies such values into every class
	 * that reads them, so after changing one, rebuild all callers.
	 */
	public static final boolean ENABLE_ALLOW_EXPRESS_INTEREST =  false ;

	//Home banner URLs
	public static final String URL_HOME_BANNER_TABLET_MDPI  = "https://www.un.org/Depts/ptd/sites/www.un.org.Depts.ptd/files/files/mobile/homepage/ipad/ipad.jpg";
	/**
	 * Four banner variants cover tablet or phone at mdpi or hdpi density; choosing one by device
	 * class and screen density is left to the caller.
	 */
	public static final String URL_HOME_BANNER_TABLET_HDPI  = "https://www.un.org/Depts/ptd/sites/www.un.org.Depts.ptd/files/files/mobile/homepage/ipadretina/ipadretina.jpg";
	public static final String URL_HOME_BANNER_PHONE_MDPI   = "https://www.un.org/Depts/ptd/sites/www.un.org.Depts.ptd/files/files/mobile/homepage/iphone/iphone.jpg";
	public static final String URL_HOME_BANNER_PHONE_HDPI   = "https://www.un.org/Depts/ptd/sites/www.un.org.Depts.ptd/files/files/mobile/homepage/iphoneretina/iphoneretina.jpg";

	//Store page of a PDF reader app
	public static final String PDF_RENDERED_PATH = "https://play.google.com/store/apps/details?id=com.adobe.reader&hl=en";

	//URLs for menu items
	public static final String URL_ABOUT_UNPD = "https://www.un.org/Depts/ptd/sites/www.un.org.Depts.ptd/files/files/mobile/about/about.html";

	//URLs for bulletin board
	public static final String URL_BULLETIN_BOARD                     = "https://www.un.org/Depts/ptd/unpd-ws/bulletin/getBulletinElementMetaData";
	/**
	 * The node id is appended to this prefix, for example prefix + "123" ends in "?nid=123".
	 */
	public static final String URL_BULLETIN_BOARD_DETAIL              = "https://www.un.org/Depts/ptd/unpd-ws/bulletin/getBulletinElementDetailedData?nid=";

	//URLs for request for information
	public static final String URL_REQUEST_InNFORMATION           						= "https://www.un.org/Depts/ptd/unpd-ws/rfi/getRFIElementMetaData?page=1";
	/**
	 * The list URL above fixes page=1, so it requests only the first page. This detail URL takes
	 * the node id appended after "nid=".
	 */
	public static final String URL_COMMODITY_GROUP_SELECTED_DETAIL              		= "https://www.un.org/Depts/ptd/unpd-ws/rfi/getRFIElementDetailedData?nid=";

	//URLs for expression of interest
	public static final String URL_EOI 							     				= "https://www.un.org/Depts/ptd/unpd-ws/eoi/getEOICommodityGroups";
	/**
	 * Unlike the expression-of-interest URL above, this one serves the settings screen's
	 * commodity-group list and takes no query parameter.
	 */
	public static final String URL_SETTINGS_GET_CMMODITY_GROUP       					= "https://www.un.org/Depts/ptd/unpd-ws/eoi/getEOISettingsCommodityGroups";
	/**
	 * A tid value is appended to list the entries of one commodity group.
	 */
	public static final String URL_COMMODITY_GROUP                    					= "https://www.un.org/Depts/ptd/unpd-ws/eoi/getEOIElementMetaData?tid=";
	/**
	 * The node id is appended after "nid=" to fetch one entry in full.
	 */
	public static final String URL_COMMODITY_GROUP_DETAIL             					= "https://www.un.org/Depts/ptd/unpd-ws/eoi/getEOIElementDetailedData?nid=";

	//URLs for business seminar
	public static final String URL_BUSINESS_SEMINAR = "https://www.un.org/Depts/ptd/unpd-ws/business_seminar/getBSElementMetaData?page=1";
	/**
	 * Takes a node id appended, as the other detail URLs do.
	 */
	public static final String URL_CALENDAR_BUSINESS_SEMINAR_DETAIL = "https://www.un.org/Depts/ptd/unpd-ws/business_seminar/getBSElementDetailedData?nid=";

	//URLs for resources: procurement manual
	public static final String RESOURCES_PROCUREMENT_MANUAL = "https://www.un.org/Depts/ptd/sites/www.un.org.Depts.ptd/files/files/mobile/resources/procurement_manual.xml";

	//URLs for resources: doing business
	public static final String RESOURCES_PROCUREMENT_DOING_BUSINESS = "https://www.un.org/Depts/ptd/sites/www.un.org.Depts.ptd/files/files/mobile/resources/business_with_un.xml";

	//URLs for procurement statistics: country data
	public static final String URL_COUNTRY = "https://www.un.org/Depts/ptd/unpd-ws/statistics/getCountryDataMetaData?year=";
	/**
	 * Carries no parameter; it lists the years that URL_COUNTRY can then be completed with.
	 */
	public static final String URL_COUNTRY_YEARS = "https://www.un.org/Depts/ptd/unpd-ws/statistics/getCountryDataYears";

	//URLs for procurement statistics: major commodity purchase orders
	public static final String URL_COMMODITY = "https://www.un.org/Depts/ptd/unpd-ws/statistics/getMajorCommodityElementMetaData?year=";
	/**
	 * Lists the years that URL_COMMODITY accepts as its appended year.
	 */
	public static final String URL_COMMODITY_YEARS = "https://www.un.org/Depts/ptd/unpd-ws/statistics/getMajorCommodityYears";

	//URLs for procurement statistics: NPO purchase order trends
	public static final String URL_NPO = "https://www.un.org/Depts/ptd/unpd-ws/statistics/getTrendPurchaseOrderMetaData?type=NPO";

	//URLs for procurement statistics: VPO purchase order trends
	public static final String URL_VPO = "https://www.un.org/Depts/ptd/unpd-ws/statistics/getTrendPurchaseOrderMetaData?type=VPO";

	//URLs for calendar
	public static final String URL_CALENDAR_EVENT_FETCH = "https://www.un.org/Depts/ptd/unpd-ws/events/getEventsOfYear?year=";
	/**
	 * The calendar fetch URL above takes a year appended; this tender detail URL takes a node id.
	 */
	public static final String URL_CALENDAR_TENDER_DETAIL = "https://www.un.org/Depts/ptd/unpd-ws/tender/getTenderElementDetailedData?nid=";

	/**
	 * Has no query string, so any preference data must travel outside the URL itself.
	 */
	public static final String URL_SETTINGS_SAVE          = "https://www.un.org/Depts/ptd/unpd-ws/getAPNSUserPreferences";

	//URLs for awards: all purchase orders
	public static final String URL_AWARDS_ALL_PURCHASE_ORDERS = "https://www.un.org/Depts/ptd/unpd-ws/awards/getPOACommodityGroups?type=HQ&year=";
	/**
	 * Fill the three %s slots in order (year, month, tid) with String.format, then append the
	 * page. Example: format(url, "X", "3", "42") + 1 ends in "year=X&month=3&tid=42&page=1".
	 */
	public static final String URL_AWARDS_ALL_PURCHASE_ORDERS_DETAIL_1 = "https://www.un.org/Depts/ptd/unpd-ws/awards/getPOAElementMetaData?type=HQ&year=%s&month=%s&tid=%s&page=";
	/**
	 * The node id of a single purchase-order award is appended.
	 */
	public static final String URL_AWARDS_ALL_PURCHASE_ORDERS_DETAIL_2 = "https://www.un.org/Depts/ptd/unpd-ws/awards/getPOAElementDetailedData?nid=";
	/**
	 * The type is fixed in the string, so no value is appended.
	 */
	public static final String URL_AWARDS_ALL_PURCHASE_ORDERS_YEARS = "https://www.un.org/Depts/ptd/unpd-ws/awards/getPurchaseOrderAwardYears?type=HQ";

	//URLs for awards: all contract awards
	public static final String URL_AWARDS_ALL_CONTRACTS = "https://www.un.org/Depts/ptd/unpd-ws/awards/getCACommodityGroups?type=HQ&year=";
	/**
	 * Same template shape as the purchase-order DETAIL_1: year, month and tid via %s, then the
	 * page appended.
	 */
	public static final String URL_AWARDS_ALL_CONTRACTS_DETAIL_1 = "https://www.un.org/Depts/ptd/unpd-ws/awards/getCAElementMetaData?type=HQ&year=%s&month=%s&tid=%s&page=";
	/**
	 * Takes the node id of one contract award appended.
	 */
	public static final String URL_AWARDS_ALL_CONTRACTS_DETAIL_2 = "https://www.un.org/Depts/ptd/unpd-ws/awards/getCAElementDetailedData?nid=";
	/**
	 * Returns contract-award years for the type fixed in the string.
	 */
	public static final String URL_AWARDS_ALL_CONTRACTS_YEARS = "https://www.un.org/Depts/ptd/unpd-ws/awards/getContractAwardYears?type=HQ";

	//URLs for awards: HQ purchase orders
	public static final String URL_AWARDS_HQ_PURCHASE_ORDERS = "https://www.un.org/Depts/ptd/unpd-ws/awards/getPOACommodityGroups?type=HQ&year=";
	/**
	 * The type=HQ filter is part of the template, so only year, month, tid and page vary.
	 */
	public static final String URL_AWARDS_HQ_PURCHASE_ORDERS_DETAIL_1 = "https://www.un.org/Depts/ptd/unpd-ws/awards/getPOAElementMetaData?type=HQ&year=%s&month=%s&tid=%s&page=";
	/**
	 * Detail lookups take only a node id appended; the type does not appear in this URL.
	 */
	public static final String URL_AWARDS_HQ_PURCHASE_ORDERS_DETAIL_2 = "https://www.un.org/Depts/ptd/unpd-ws/awards/getPOAElementDetailedData?nid=";
	/**
	 * Needs nothing appended.
	 */
	public static final String URL_AWARDS_HQ_PURCHASE_ORDERS_YEARS = "https://www.un.org/Depts/ptd/unpd-ws/awards/getPurchaseOrderAwardYears?type=HQ";

	//URLs for awards: peacekeeping contracts
	public static final String URL_AWARDS_PEACEKEEPING_CONTRACT = "https://www.un.org/Depts/ptd/unpd-ws/awards/getCACommodityGroups?type=Peacekeeping&year=";
	/**
	 * Same template as the other contract DETAIL_1 URLs, with type fixed to Peacekeeping.
	 */
	public static final String URL_AWARDS_PEACEKEEPING_CONTRACT_DETAIL_1 = "https://www.un.org/Depts/ptd/unpd-ws/awards/getCAElementMetaData?type=Peacekeeping&year=%s&month=%s&tid=%s&page=";
	/**
	 * Appends the node id as the other detail URLs do.
	 */
	public static final String URL_AWARDS_PEACEKEEPING_CONTRACT_DETAIL_2 = "https://www.un.org/Depts/ptd/unpd-ws/awards/getCAElementDetailedData?nid=";
	/**
	 * Peacekeeping contract-award years, with no value appended.
	 */
	public static final String URL_AWARDS_PEACEKEEPING_CONTRACT_YEARS = "https://www.un.org/Depts/ptd/unpd-ws/awards/getContractAwardYears?type=Peacekeeping";

	//URLs for awards: peacekeeping purchase orders
	public static final String URL_AWARDS_PEACEKEEPING_PURCHASE_ORDERS = "https://www.un.org/Depts/ptd/unpd-ws/awards/getPOACommodityGroups?type=Peacekeeping&year=";
	/**
	 * Fill year, month and tid with String.format, then append the page number.
	 */
	public static final String URL_AWARDS_PEACEKEEPING_PURCHASE_ORDERS_DETAIL_1 = "https://www.un.org/Depts/ptd/unpd-ws/awards/getPOAElementMetaData?type=Peacekeeping&year=%s&month=%s&tid=%s&page=";
	/**
	 * The node id is appended.
	 */
	public static final String URL_AWARDS_PEACEKEEPING_PURCHASE_ORDERS_DETAIL_2 = "https://www.un.org/Depts/ptd/unpd-ws/awards/getPOAElementDetailedData?nid=";
	/**
	 * Nothing is appended to this years URL.
	 */
	public static final String URL_AWARDS_PEACEKEEPING_PURCHASE_ORDERS_YEARS = "https://www.un.org/Depts/ptd/unpd-ws/awards/getPurchaseOrderAwardYears?type=Peacekeeping";

	//URLs to send email
	public static final String CONTACTS_SEND_EMAILID = "https://www.un.org/Depts/ptd/unpd-ws/sendMail";

	//URL to interest expressed
	public static final String URL_EOI_INTEREST      = "https://www.un.org/Depts/ptd/unpd-ws/storeInterestExpressed";

	/**
	 * Points to a static XML file rather than a web-service route.
	 */
	public static final String CONTACTS_URL =  "https://www.un.org/Depts/ptd/sites/www.un.org.Depts.ptd/files/files/mobile/contacts/contacts.xml";

	//Intent key keywords
	public static final String INTENT_CACHE_DURATION 	= "cache_duration";
	/**
	 * Intent-extra keys: the sending and receiving screens must use these same strings, or the
	 * extra reads as absent.
	 */
	public static final String INTENT_URL             	= "url";
	public static final String INTENT_SCREEN_TITLE    	= "screen_title";

	//URLs for GCM
	public static final String GCM_POST_SERVER_STORE_TOKEN_URL = "http://backend.example/unpd/unpd-ws/storeToken";
	public static final String GCM_PROJECT_NUMBER              = "YOUR_GCM_PROJECT_NUMBER";

	//Shared preference keys
	public static final String PREF_QUICKTUTORIAL                      = "pref_quickTutorial";
	/**
	 * Preferences are stored under these string values, not the constant names. Renaming a
	 * constant is harmless, but changing a string orphans values already saved.
	 */
	public static final String PREF_RESOURCES                          = "pref_resources";
	public static final String PREF_SETTINGS                           = "pref_settings";
	public static final String PREF_SETTINGS_FIRST_LOAD                = "pref_settings_first_load";
	public static final String PREF_SETTINGS_NOTIFICATION              = "pref_settings_notifications";
	/**
	 * The stored key is the string as written; keep it unchanged so existing saved values are
	 * still found.
	 */
	public static final String PREF_SETTINGS_RFI                       = "pref_settings_roi";
	public static final String PREF_SETTINGS_BULLETINS                 = "pref_settings_bulletins";
	public static final String PREF_SETTINGS_NOTIFICATION_SERVER       = "pref_settings_notifications_server";

	/**
	 * The profile keys share one prefix and each hold one field of the user's contact details.
	 */
	public static final String PREF_USER_PROFILE_ADDRESS             	 = "pref_settings_user_profile_address";
	public static final String PREF_USER_PROFILE_EMAIL_ID              = "pref_settings_user_profile_email_id";
	public static final String PREF_USER_PROFILE_PHONE_NUMBER          = "pref_settings_user_profile_phone_number";
	public static final String PREF_USER_PROFILE_POSTAL_CODE           = "pref_settings_user_profile_postal_code";
	public static final String PREF_USER_PROFILE_STATE                 = "pref_settings_user_profile_state";
	public static final String PREF_USER_PROFILE_COUNTRY               = "pref_settings_user_profile_country";
	public static final String PREF_USER_PROFILE_CITY                  = "pref_settings_user_profile_city";

	/**
	 * These keys hold the company fields of the profile.
	 */
	public static final String PREF_USER_PROFILE_LEGAL_COMPANYNAME     = "pref_settings_user_profile_legal_company_name";
	public static final String PREF_USER_PROFILE_COMPANY_CONTACT       = "pref_settings_user_profile_company_contact";
	public static final String PREF_USER_PROFILE_FAX_NUMBER            = "pref_settings_user_profile_fax_number";
	public static final String PREF_USER_PROFILE_COMPANY_WEBSITE       = "pref_settings_user_profile_company_website";

	/**
	 * These keys hold the user's account identifiers.
	 */
	public static final String PREF_USER_PROFILE_UNGM_ID               = "pref_settings_user_profile_ungm_id";
	public static final String PREF_USER_PROFILE_UNPD_ID               = "pref_settings_user_profile_unpd_id";
	/**
	 * Key for the flag recording whether settings were changed.
	 */
	public static final String PREF_SETTINGS_ISCHANGEMADE 			   = "pref_settings_ischangemade";

	//Shared preference keys for GCM
	public static final String GCM_PREFERENCE_IS_REGISTRATION_IN_PROCESS = "gcm_is_registration_in_process";
	/**
	 * Preference keys for the state of GCM registration and its stored registration id.
	 */
	public static final String GCM_PREFERENCE_IS_REGISTRATION_COMPELTE   = "gcm_is_registration_complete";
	public static final String GCM_PREFERENCE_REGISTRATION_DIALOG        = "gcm_registration_dialog";
	public static final String GCM_PREFERENCE_REGISTRATION_ID            = "gcm_registration_id";

	//Google analytic tracking ID
	public static final String GOOGLE_ANALYTIC_TRACKING_ID = "UA-XXXXXXXX-X";

	/**
	 * The kLogKey strings are event categories for analytics, and the kLogValue strings below are
	 * the labels sent with them.
	 */
	public static final String kLogKeyPushNotification    					= "Push Notifications";

	public static final String kLogKeyViewed                         		= "Visited";
	/**
	 * Has the same text as kLogKeyViewed, so events logged under either key read the same.
	 */
	public static final String kLogKeyCommodityGroup                        = "Visited";
	public static final String kLogKeyShared                                = "Shared (Mail/Calendar)";
	public static final String kLogKeyExpressInterest                       = "Interest Expressed";

	/**
	 * Values ending in ": " or a space are prefixes, and the named item is appended, e.g.
	 * kLogValueBulletin + name gives "Bulletin: " followed by the name.
	 */
	public static final String kLogValueBulletin                            = "Bulletin: "; //Bulletin Name
	public static final String kLogValueRFINo                               = "RFI No. "; //RFI Number
	public static final String kLogValueEOINo                               = "EOI No. "; //EOI Number
	public static final String kLogValueCommodityGroupName                  = "Commodity Group: "; //Commodity Group Name
	public static final String kLogValueContact                             = "Contact: "; //Contact Name
	/**
	 * Complete label; nothing is appended.
	 */
	public static final String kLogValueAbout                               = "About UNPD";
	public static final String kLogValueBusinessSeminar                     = "Business Seminar: "; //Business Seminar Name
	public static final String kLogValueTender                              = "Tender: "; //Tender Name
	public static final String kLogValueCalendar                            = "Calendar";
	/**
	 * Ends with an open parenthesis, and the year is expected to follow it, as the trailing note
	 * says.
	 */
	public static final String kLogValueProcBycommodity                     = "Procurement By Commodity ("; //Year
	public static final String kLogValueProcByCountry                       = "Procurement By Country ("; //Year
	public static final String kLogValueBarChart                            = "Procurement Trend";
	/**
	 * Has a trailing space, so text appended to it stays separated.
	 */
	public static final String kLogValueAwards                              = "Awards ";
	public static final String kLogValueAwardsCommodity                     = "Search for Commodity Groups in Awards: "; //Commodity Group Name
	public static final String kLogValueResource                            = "";
	/**
	 * Fixed labels for notification-subscription events; the commodity one takes the group name
	 * appended.
	 */
	public static final String kLogValueAPNSForBulletin                     = "Notifications on Bulletins";
	public static final String kLogValueAPNSForRFI                          = "Notifications on RFI";
	public static final String kLogValueAPNSForCommodity                    = "Notifications on EOI Commodity: "; //Commodity Group Name

	//Database expiry intervals
	public static final double DATABASE_EXPIRY_DEFAULT                    = 86400.0 * 2;
	/**
	 * The values read as seconds, since 86400 = 24*60*60. DEFAULT is 172800 (two days) and
	 * HOME_IMAGE is 2592000 (thirty days).
	 */
	public static final double DATABASE_EXPIRY_HOME_IMAGE                 = 86400.0 * 30;
	public static final double DATABASE_EXPIRY_BULLETIN_BOARD             = 86400.0;
	public static final double DATABASE_EXPIRY_RFI                        = 86400.0;
	/**
	 * 60*60*2 = 7200, i.e. two hours, the shortest interval here.
	 */
	public static final double DATABASE_EXPIRY_EOI                        = 60.0 * 60 * 2;
	public static final double DATABASE_EXPIRY_BUSINESS_SEMINAR           = 86400.0;
	public static final double DATABASE_EXPIRY_RESOURCES_PROC_MANUAL      = 86400.0;
	public static final double DATABASE_EXPIRY_RESOURCES_UN_BUSINESS      = 86400.0;
	/**
	 * 86400*30 = 2592000, a thirty-day lifetime for statistics data.
	 */
	public static final double DATABASE_EXPIRY_PROCUREMENT_COUNTRY        = 86400.0 * 30;
	public static final double DATABASE_EXPIRY_PROCUREMENT_COMMODITY      = 86400.0 * 30;
	public static final double DATABASE_EXPIRY_PROCUREMENT_TREND          = 86400.0 * 30;
	public static final double DATABASE_EXPIRY_TENDER                     = 86400.0;
	/**
	 * 86400*7 = 604800, one week, shared by every award category.
	 */
	public static final double DATABASE_EXPIRY_AWARDS_HQ_PURCHASE         = 86400.0 * 7;
	public static final double DATABASE_EXPIRY_AWARDS_HQ_CONTRACTS        = 86400.0 * 7;
	public static final double DATABASE_EXPIRY_AWARDS_PEACEKEEPING_PURCHASE = 86400.0 * 7;
	public static final double DATABASE_EXPIRY_AWARDS_PEACEKEEPING_CONTRACTS = 86400.0 * 7;
	public static final double DATABASE_EXPIRY_AWARDS_ALL_PURCHASE        = 86400.0 * 7;
	public static final double DATABASE_EXPIRY_AWARDS_ALL_CONTRACTS       = 86400.0 * 7;
	public static final double DATABASE_EXPIRY_CALENDAR                   = 86400.0 * 7;
	public static final double DATABASE_EXPIRY_CONTACTS                   = 86400.0 * 7;
	public static final double DATABASE_EXPIRY_ABOUT                      = 86400.0;
	public static final double DATABASE_EXPIRY_SETTINGS                   = 86400.0;
	public static final double DATABASE_EXPIRY_DOCUMENTS                  = 86400.0 * 7;

	//The delay used to display a ripple before activating its associated action
	public static int RIPPLES_EFFECT_DELAY = 150;
	/**
	 * The home screen waits 50 units longer than the default delay of 150.
	 */
	public static int RIPPLES_EFFECT_DELAY_HOME = 200;

	// Database handler related constants
	public static final String DATABASE_HANDLER_DATA                      = "database_handler_data";
	/**
	 * Column or field names for the cached payload and its expiry marker in the database handler.
	 */
	public static final String DATABASE_HANDLER_EXPIRY                    = "database_handler_expiry";
	/**
	 * Two distinct byte markers of different length; a stored expiry value can be compared byte
	 * for byte with either to tell the state.
	 */
	public static final byte[] DATABASE_HANDLER_EXPIRY_EXPIRED            = { (byte) 'E', (byte) 'X', (byte) 'P', (byte) 'I', (byte) 'R', (byte)'E', (byte)'D' };
	public static final byte[] DATABASE_HANDLER_EXPIRY_NOT_EXPIRED        = { (byte) 'V', (byte) 'A', (byte) 'L', (byte) 'I', (byte) 'D' };

	//TRENDS BAR CHART
	public static final int TRENDS_BAR_LABEL_SIZE_PHONE                  = 16;
	/**
	 * The tablet label size is 6 larger than the phone label size.
	 */
	public static final int TRENDS_BAR_LABEL_SIZE_TABLET                 = 22;

	//This is the logger constant that is used at various places to log the data
	public static final String LOG_TAG		= "UNPD Logs";

	//Colors of the swipe-to-refresh indicator
	public static final int[] SWIPE_REFRESH_COLORS = {
		Color.parseColor( "#da041c" ),
		Color.parseColor( "#2b6cec" ),
		Color.parseColor( "#009d27" ),
		Color.parseColor( "#f0b51b" )
	};

	//Colors - start-----------------------------------------------------
	public static final int COLOR_PLATINUM             	= Color.parseColor( "#EAE4E0" );//ivory grey
	/**
	 * Color.parseColor turns each "#RRGGBB" string into an opaque ARGB int, e.g. "#FFFFFF" becomes
	 * 0xFFFFFFFF. A malformed string would throw during class initialisation.
	 */
	public static final int COLOR_ISABELLINE           	= Color.parseColor( "#F1F0EB" );//light grey
	public static final int COLOR_RICH_ELECTRIC_BLUE   	= Color.parseColor( "#0F8CDC" );//dark blue
	public static final int COLOR_OLIVE_DRAB           	= Color.parseColor( "#34332F" );//dark grey
	public static final int COLOR_MAYA_BLUE            	= Color.parseColor( "#6cb1e6" );//Light blue
	public static final int COLOR_CORNFLOWER_BLUE      	= Color.parseColor( "#59B3E9" );//darker blue than maya
	public static final int COLOR_PALE_BLUE            	= Color.parseColor( "#C5E8FD" );//lightest blue
	public static final int LIGHT_CYAN                 	= Color.parseColor( "#CCFFFF" );//whiteish blue
	public static final int WHITE 						= Color.parseColor( "#FFFFFF" );//white

	//Colors - end---------------------------------------------------------

	//Titles for the home menu
	public static final int[]	menu_list   = { R.string.home, R.string.home_about, R.string.business_opportunities_title,
		R.string.home_statistics, R.string.home_awards, R.string.home_resources, R.string.home_bulletin_board, R.string.home_event,
		R.string.home_contact };

	//Images for the home menu
	public static final int[]	img         = { R.drawable.home, R.drawable.about_unpd_left_panel, R.drawable.buisness_opp_left_panel,
		R.drawable.statistics_left_panel, R.drawable.awards_left_panel, R.drawable.resources_left_panel, R.drawable.bulletin_board_left_panel,
		R.drawable.events_left_panel, R.drawable.contact_left_panel };

	//Calendar event types
	public static final String[] calendar_bottom_sequence = { "expression_of_interest", "request_for_information", "business_seminar", "hq_holiday", "tender" };

	/**
	 * SimpleDateFormat-style patterns: the first has a literal T and seconds, and the second uses
	 * a space and stops at minutes.
	 */
	public static String[] dateFormat = {"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm"};
	/**
	 * Space-separated year, month, day, hour, minute and second fields, each zero-padded to its
	 * letter count.
	 */
	public static final String DATE_TIME_FORMAT = "yyyy MM dd HH mm ss";
}

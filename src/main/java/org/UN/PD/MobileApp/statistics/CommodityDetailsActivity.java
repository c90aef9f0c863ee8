/*
 * Shows one year's procurement totals by commodity as a pie chart, paired with a swipeable card
 * pager in portrait or a pinned-section list in landscape; onCreate picks the layout once from the
 * display's width and height. loadPieChartData queues an HTTPOperation whose listener fills the
 * shared dataObjects list from the JSON reply and calls displayData, which rebuilds the chart and
 * the pager or list on the main thread. Selection is kept in step both ways: tapping a slice moves
 * the pager or list, and swiping or tapping a row highlights the slice. The static lastItemSeleced
 * and currentSelection carry the chosen index across reloads and other screens. Cancelling the
 * progress dialog cancels the pending request.
 */
package org.UN.PD.MobileApp.statistics;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.OnChartValueSelectedListener;

import java.util.ArrayList;

import org.UN.PD.MobileApp.R;
import org.UN.PD.MobileApp.customlist.PinnedAdapter;
import org.UN.PD.MobileApp.customlist.PinnedSectionListView;
import org.UN.PD.MobileApp.datamanager.DataManager;
import org.UN.PD.MobileApp.network.HTTPOperation;
import org.UN.PD.MobileApp.network.HTTPOperationListener;
import org.UN.PD.MobileApp.operation.OperationQueue;
import org.UN.PD.MobileApp.sidebar.SidebarActivity;
import org.UN.PD.MobileApp.utils.Constants;
import org.UN.PD.MobileApp.utils.UtilMethods;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnCancelListener so that dismissing the loading dialog with back reaches onCancel and
 * stops the request.
 */
public class CommodityDetailsActivity extends SidebarActivity implements DialogInterface.OnCancelListener{
    private DrawerLayout mDrawerLayout;
    
    private PinnedSectionListView mListView;
    private PinnedAdapter mPinnedSectionListAdapter;
    
    private ViewPager viewpager;
    private CustomPageAdapter adapter;
    
    private TextView txtTitle;
    private ImageView imgBackButton;
    private ImageView imgRefresh;
    
    private ImageView imgStatsList;
    
    private PCAdapter pcAdapter;
    private ProgressDialog mProgressDialog;
    /**
     * One list shared by the download listener, the chart adapter, the pager adapter and the
     * landscape list; downloadFinished clears and refills this same instance rather than replacing
     * it.
     */
    private ArrayList<PCObject> dataObjects=new ArrayList<PCObject>();
    
	private String year;
    private int position;
    private boolean isLandscape;

    /**
     * Public and static so other screens can set the index to show; onResume applies it in
     * portrait when it is not -1 and differs from lastSelection, and a refresh resets it to 0.
     */
    public static int currentSelection;
    /**
     * Index of the slice last chosen from the chart, pager or list; displayData highlights it
     * again once each reload's animation ends.
     */
    public static int lastItemSeleced;
    /**
     * Starts at -1 so the first currentSelection other than -1 is always applied in onResume.
     */
    private int lastSelection=-1;
    
    private boolean isTablet;
    
    private HTTPOperation httpOperation;
    
    /**
     * True only while a load started by the refresh button is running; it inverts the third
     * HTTPOperation argument and makes the result reset the selection to the first slice.
     */
    private boolean isRefreshCall=false;
    
    /**
     * Used both as the chart animation length and as the CountDownTimer length, so the saved
     * selection is restored as the 1500 ms animation ends.
     */
    private static final int PIE_CHART_ANIMATION_TIME=1500;
    
    /**
     * Set from outside this class; onResume plays the fade transition once and clears it.
     */
    public static boolean showSlideAnim;
    
    public ImageView menu;
    
    private PieChart mChart;
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Phones are locked to portrait before the content view is chosen; tablets keep whichever
    	// orientation they are in.
    	isTablet=UtilMethods.isTablet();
		if(!isTablet){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onCreate(savedInstanceState);
    	DataManager.sharedManager().activityStack.add(this);
        // The layout follows the display's current width and height; a square display reports
        // ORIENTATION_SQUARE and so takes the portrait branch.
        if(getScreenOrientation()==Configuration.ORIENTATION_LANDSCAPE){
            setContentView(R.layout.statistics_piechart_landscape);
            Log.v("UNPD Logs", "layout statistics_piechart_landscape");
            imgRefresh=(ImageView) findViewById(R.id.imgStaticsPieChartLandRefresh);
            isLandscape=true;
			((LinearLayout)findViewById(R.id.statistics_pieChart_landscape_layout)).setBackgroundColor(Color.WHITE);
        }else{
            setContentView(R.layout.statistics_piechart);
            Log.v("UNPD Logs", "layout statistics_piechart");
            imgRefresh=(ImageView) findViewById(R.id.imgStaticsPieChartPotraitRefresh);
			((LinearLayout)findViewById(R.id.statistics_pieChart_potrait_layout)).setBackgroundColor(Color.WHITE);
            // The list icon exists only in the portrait layout, so imgStatsList stays null in
            // landscape.
            imgStatsList=(ImageView) findViewById(R.id.imgStaticsPieChartPotraitListViewIcon);
            isLandscape=false;
            
            imgStatsList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent goSLAct = new Intent(CommodityDetailsActivity.this, StatisticsDetailList.class);
                    goSLAct.putExtra("isCountryList", false);
                    goSLAct.putExtra("screen_title", txtTitle.getText());
                    startActivity(goSLAct);
                }
            });
        }
        
        // The year extra is used both in the title and as the query value of the data request.
        year=getIntent().getStringExtra("year");
        
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        setSideBarList(mDrawerLayout);
        
        txtTitle=(TextView) findViewById(R.id.txtStaticsPieChartTitle);
        txtTitle.setText("Procurement By Commodity - " + year);
        imgBackButton=(ImageView) findViewById(R.id.imgStaticsPieChartBack);
        
        imgBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        
        txtTitle.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            }
        });
        
        menu = (ImageView) findViewById(R.id.image_menu);
        if(UtilMethods.isTablet()) {
            menu.setVisibility(View.VISIBLE);
        }else {
            menu.setVisibility(View.VISIBLE);
        }
        
        // The dialog can be cancelled with back but not by touching outside it; cancelling routes
        // to onCancel.
        mProgressDialog=new ProgressDialog(this);
        mProgressDialog.setTitle("Loading");
        mProgressDialog.setMessage("Please Wait...");
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setOnCancelListener(this);
        
        mChart=(PieChart) findViewById(R.id.statistics_pieChart);
        mChart.setDrawYValues(true);
        mChart.setDrawCenterText(false);
        mChart.setDrawHoleEnabled(false);
        mChart.setRotationAngle(0);
        mChart.setDrawXValues(true);
        mChart.setRotationEnabled(true);
        // Slices are labelled as percentages of the sum of all totals rather than as raw totals.
        mChart.setUsePercentValues(true);
        mChart.setDrawLegend(false);
        mChart.setRotationEnabled(false);
        mChart.setDescription("");
        
        // The adapter is bound to the chart with the still-empty list, so the chart starts blank
        // until the download completes.
        pcAdapter=new PCAdapter(CommodityDetailsActivity.this, mChart);
        
        pcAdapter.setElementsArray(dataObjects);
        mChart.invalidate();
        
        mChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
			
        	@Override
			public void onValueSelected(Entry entry, int dataSetIndex) {
				
        		// A slice's x-index is also its pager page and list row; with 10 commodities,
        		// indices 0–6 are scrolled to the top of the list and 7–9 are only scrolled into
        		// view.
        		if (isLandscape) {
        			mPinnedSectionListAdapter.setSelectedItem(entry.getXIndex());
        			if (entry.getXIndex() < (dataObjects.size() - 3)) {
        				mListView.smoothScrollToPositionFromTop(entry.getXIndex(), 0);
        			} else {
        				mListView.smoothScrollToPosition(entry.getXIndex());
        			}
        		} else {
        			viewpager.setCurrentItem(entry.getXIndex(),true);
        		}
        		lastItemSeleced = entry.getXIndex();
			}
			
        	@Override
			public void onNothingSelected() {
			}
		});
        
        if(isLandscape){
        	// The list adapter is created here once and refilled from dataObjects by displayData
        	// after each load.
        	if (mPinnedSectionListAdapter==null) {
        		mPinnedSectionListAdapter=new PinnedAdapter(this, R.layout.statistics_piechart_listview_row);
			}
        	
        	mPinnedSectionListAdapter.clear();
        	
        	mListView = (PinnedSectionListView) findViewById(R.id.statistics_listview);
        	
        	mListView.setVerticalFadingEdgeEnabled(false);
        	
        	mListView.setAdapter(mPinnedSectionListAdapter);
        	
        	mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int itemPosition, long id) {
                	// The tapped row position is used directly as the chart x-index in data set 0.
                	mChart.highlightValue(itemPosition,0);
                	mPinnedSectionListAdapter.setSelectedItem(itemPosition);
                	lastItemSeleced = itemPosition;
                }
            });
        	
        }else{
        	
        	viewpager=(ViewPager) findViewById(R.id.statistics_pager);
        	
        	// Side padding with clipping off lets the neighbouring cards show at the edges;
        	// setPadding is in pixels, 80 on tablets and 50 on phones.
        	if(UtilMethods.isTablet()){
                 viewpager.setClipToPadding(false);
                 viewpager.setPadding(80, 0, 80, 0);
             }else{
                 viewpager.setClipToPadding(false);
                 viewpager.setPadding(50, 0, 50, 0);
             }
        	
        	viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
             {
            	@Override
             public void onPageSelected(int page) {
            		// Each page maps one-to-one to a slice, so the page index is highlighted
            		// directly.
            		mChart.highlightValue(page,0);
            		lastItemSeleced = page;
             }
            	@Override
             public void onPageScrollStateChanged(int state) {
             }
            	@Override
             public void onPageScrolled(int page, float positionOffset, int positionOffsetPixels) {
             }
             });
        
        }
       
        imgRefresh.setOnClickListener(new View.OnClickListener() {
        
        	@Override
        	public void onClick(View v) {
        		// The flag is set before loading so both the HTTPOperation constructor and
        		// downloadFinished see it.
        		isRefreshCall = true;
        		loadPieChartData();
        	}
        });
                
        // The first load runs with isRefreshCall false.
        loadPieChartData();
        
    }
    
    @Override
    protected  void onResume() {
    	super.onResume();
    	if(showSlideAnim){
			overridePendingTransition(R.anim.stats1_alpha_exit, R.anim.stats1_alpha_enter);
			showSlideAnim = false;
		}
		Log.d("UNPD Logs", "currentSelection "+currentSelection);

        // Guards against onResume running without a chart.
        if (mChart == null) {
        	return;
        }
    	
		// Only applies in portrait, where viewpager exists; for example with currentSelection 3
		// the first resume highlights slice 3 and pages to card 3, and later resumes do nothing
		// until currentSelection changes.
		if (viewpager != null && currentSelection != -1 && lastSelection != currentSelection) {
			mChart.highlightValue(currentSelection, 0);
			viewpager.setCurrentItem(currentSelection, true);
			lastSelection=currentSelection;
		}
    }
    
      
    private void loadPieChartData(){
    	String url = "https://www.un.org/Depts/ptd/unpd-ws/statistics/getMajorCommodityElementMetaData?year=" + year;
    	// The last argument is the expiry constant defined for commodity procurement data.
    	httpOperation = new HTTPOperation(url, HTTPOperation.HTTP_GET, !isRefreshCall, Constants.DATABASE_EXPIRY_PROCUREMENT_COMMODITY);
    	
    	httpOperation.setListener(new HTTPOperationListener() {

			@Override
			public void downloadFinished(byte[] responseData,HTTPOperation httpOperation) {
				
				try {
					// Each element must have "major_commodity" and "total" strings; if the reply
					// is not a JSON array the previous rows are kept, and if an element lacks a
					// key the rows parsed before it stay, and displayData runs in both cases.
					JSONArray jsonArray = new JSONArray(new String(responseData));
					dataObjects.clear();
					for(int i=0;i<jsonArray.length();i++){
						JSONObject jObject = jsonArray.getJSONObject(i);
						dataObjects.add(new PCObject(jObject.getString("major_commodity"), jObject.getString("total")));
					}
				}catch (Exception e) {
					Log.e("UNPD Logs", getClass() +"Exception " + e.getMessage());
					e.printStackTrace(System.err);
				}

				// A refresh moves the selection back to the first slice, so the restore step after
				// animation highlights index 0.
				if (isRefreshCall) {
					lastItemSeleced = 0;
					currentSelection = 0;
				}
				
				// displayData posts its work to the main looper, so it can be called from this
				// callback.
				displayData();
				isRefreshCall=false;
			}
			
			@Override
			public void downloadFailed(HTTPOperation httpOperation) {
				
				// With no network, the dialog is dismissed, the stored operation is dropped so
				// onCancel no longer acts on it, and a network error dialog is shown; the return
				// skips the generic failure dialog.
				if (httpOperation.isNetworkNotAvailable()) {
					Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							if (mProgressDialog != null) {
								mProgressDialog.dismiss();
							}
							isRefreshCall=false;
							CommodityDetailsActivity.this.httpOperation = null;
							UtilMethods.showNetworkErrorDialog(CommodityDetailsActivity.this);
						}
					});
					
					return;
				}
								
				Log.e("UNPD Logs", getClass()+ " downloadFailed " + httpOperation.getResponseCode());
				// Any other failure shows a Request Failed dialog on the main thread; an exception
				// while dismissing or building it is only logged.
				Handler mainThreadHandler = new Handler(CommodityDetailsActivity.this.getMainLooper());
				mainThreadHandler.post(new Runnable() {
					
					@Override
					public void run() {
						isRefreshCall=false;
			    		try{
			    			if (mProgressDialog.isShowing()) {
								mProgressDialog.dismiss();
							}
							AlertDialog.Builder builder = new AlertDialog.Builder(CommodityDetailsActivity.this);
							builder.setTitle("Request Failed");
							builder.setMessage(getResources().getString(R.string.http_download_failed))
							.setCancelable(true)
							.setNegativeButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							});
							
							AlertDialog alert = builder.create();
							alert.show();
							CommodityDetailsActivity.this.httpOperation=null;
						}catch (Exception e) {
							Log.e("UNPD Logs", getClass()+ "downloadFailed => "+ e.getMessage());
						}
					}
				});
			}
		});
    	
    	// The request is queued before the progress dialog is shown, and the dialog stays up until
    	// displayData or a failure handler dismisses it.
    	OperationQueue.sharedQueue().addOperationToMultiExecutor(httpOperation);
	    mProgressDialog.show();
    }
    
    private void displayData(){
    	
    	// Everything below runs on the main looper, since it touches views and may be started from
    	// the download callback.
    	Handler mHandler=new Handler(getMainLooper());
    	mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				
				try {
					// If dismissing throws, one more attempt is made 1000 ms later and its failure
					// is only logged.
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
					}
				}catch (Exception e) {
					Log.e("UNPD Logs", "Exception While closing mProgressDialog in "+CommodityDetailsActivity.this.getClass()+" Exception " + e.getMessage());
					
					// retry dismissing the dialog after a short delay
					Handler h = new Handler(getMainLooper());
					h.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						try {
							if (mProgressDialog != null) {
								mProgressDialog.dismiss();
							}
						}catch (Exception e) {
							Log.e("UNPD Logs", "Exception While closing mProgressDialog again "+ e.getMessage());
						}
					}
				}, 1000);
				}
				
				// Highlights and old chart data are cleared before the adapter rebinds the
				// refreshed list and the animation restarts.
				mChart.highlightValues(null);
				
				mChart.clear();
	    		
        		if (pcAdapter==null) {
        			pcAdapter = new PCAdapter(CommodityDetailsActivity.this, mChart);
				}
        		pcAdapter.setElementsArray(dataObjects);
	        	mChart.animateXY(PIE_CHART_ANIMATION_TIME, PIE_CHART_ANIMATION_TIME);
	    		mChart.invalidate();
	    		// The timer's interval equals its length, so only onFinish does work, about 1500
	    		// ms after the animation starts; it is skipped when the reply held no rows.
	    		if (dataObjects.size() > 0) {
	    			// restore the selection once the chart animation has finished
	    			new CountDownTimer(PIE_CHART_ANIMATION_TIME, PIE_CHART_ANIMATION_TIME) {
						
						@Override
						public void onTick(long millisUntilFinished) {
							
						}
						
						@Override
						public void onFinish() {
							// Restores the saved index in the chart and then in the pager or the
							// list, whichever this layout has.
							mChart.highlightValue(lastItemSeleced, 0);
							if(viewpager!=null){
	        					viewpager.setCurrentItem(lastItemSeleced,true);
	        			    }
							
	        			    if (isLandscape) {
	        			    	mListView.smoothScrollToPosition(lastItemSeleced);
	        			    	mPinnedSectionListAdapter.setSelectedItem(lastItemSeleced);
	        			    }
						}
					}.start();
				}
	    		
	    		// In landscape the list is emptied and refilled with every row of dataObjects on
	    		// each load.
	    		if (isLandscape) {
	            	if (mPinnedSectionListAdapter==null) {
	            		mPinnedSectionListAdapter=new PinnedAdapter(CommodityDetailsActivity.this, R.layout.statistics_piechart_listview_row);
	    			}
	            	
	            	mPinnedSectionListAdapter.clear();
	            	
	            	for (PCObject pcObject : dataObjects) {
	            		mPinnedSectionListAdapter.addItem(pcObject);
	            	}
	            	
	            	if (dataObjects.size() > 0) {
	            		mListView.setSelection(0);
	            		mListView.setItemChecked(position, true);
	                }
	    		}else{
	    			
	    				// The pager adapter is created and bound on the first load; later loads
	    				// only notify it, because dataObjects was refilled in place.
	    				if (adapter==null) {
	    	        		adapter=new CustomPageAdapter(dataObjects, getApplicationContext());
	    	        		viewpager.setAdapter(adapter);
	    				}else{
	    					adapter.notifyDataSetChanged();
	    				}
	    				
		    			// Shares the same rows with StatisticsDetailList, the screen opened from
		    			// the list icon.
		    			StatisticsDetailList.setDataObjects(dataObjects, null, CommodityDetailsActivity.this);
		    			viewpager.invalidate();
	    	    }
	    	}
    		
    });
}
    /**
     * Compares the display's width and height; for example 1280 by 800 gives landscape, 800 by
     * 1280 gives portrait, and equal sides give square.
     */
    public int getScreenOrientation() {
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        int orientation;
        if(width == height) {
            orientation = Configuration.ORIENTATION_SQUARE;
        }else if(width < height)
        {
            orientation = Configuration.ORIENTATION_PORTRAIT;
        }else
        {
            orientation = Configuration.ORIENTATION_LANDSCAPE;
        }

        return orientation;

    }

    @Override
	public void onCancel(DialogInterface dialog) {
		Log.d("UNPD Logs", "Cancelled Request");
		if (httpOperation != null) {
			httpOperation.cancel();
			httpOperation.setListener(null);
			Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.http_request_cancelled), Toast.LENGTH_LONG).show();
		}
	}
    
    @Override
    public void onBackPressed() {
    	
    	super.onBackPressed();
    	// Only asks the runtime for a garbage collection after the screen is closed; the call does
    	// not force one.
    	System.gc();
    }
    
    @Override
    public void emptyOnClick(View paramView) {
        
    }
}

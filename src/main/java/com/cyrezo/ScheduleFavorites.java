/*
 * Shows the user's favorited schedule slots as an expandable list inside a two-pane slide-menu
 * layout, with one header per program and type and one child per favorited day and time slot.
 * onCreate builds the scroll view with its menu and content panes, then setupContent attaches an
 * adapter to the shared listDataHeader and listDataChild collections and starts a background
 * thread. That thread fetches the schedule list through ServicesAPI, keeps only rows that
 * MyFavorites reports as favorites, and groups them into the shared collections. It then posts
 * returnRes to the UI thread to hide the loading view and refresh the adapter. The adapter's
 * delete buttons confirm with a dialog, cancel the slots in MyFavorites and edit the same
 * collections in place.
 */
package com.cyrezo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ImageLoader.ImageLoader;
import com.service.MyFavorites;
import com.service.ScheduleParser;
import com.service.ServicesAPI;
import com.brarivan.MyHorizontalScrollView;
import com.brarivan.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleFavorites extends Activity{

	/**
	 * String resource id put into the navigation bar title in onCreate.
	 */
	private static int TITLE_NAME = R.string.menu_notification;
	
	/**
	 * The menu pane and the content pane are both children of scrollView; nav_title and btnSlide
	 * live in the content pane's tab bar.
	 */
	private View menu;
	private View app;
	private MyHorizontalScrollView scrollView;
	private TextView nav_title;
	private ImageButton btnSlide;
	
	/* Favorites listView */
	ExpandableListView expListView;
    ExpandableListAdapter listAdapter;
    /**
     * The adapter keeps these same list and map objects, so rows added by loadMoreListItems or
     * removed by the dialogs show up after notifyDataSetChanged.
     */
    List<ScheduleParser> listDataHeader;
    /**
     * Keyed by the header objects themselves, and every lookup passes an instance taken from
     * listDataHeader.
     */
    HashMap<ScheduleParser, List<ScheduleParser>> listDataChild;
    LinearLayout layout_loading;
	LinearLayout layout_empty;
	
	/**
	 * Favorites store: it is asked which slots are favorites during the load, and it is updated
	 * when a slot is deleted.
	 */
	private MyFavorites fav;
    
	/**
	 * Set to true by returnRes once the loaded data has been shown.
	 */
	boolean loadingMore = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/* Slide Menu */
		LayoutInflater inflater = LayoutInflater.from(this);
        // The scroll view becomes the whole content view, and the panes inflated next get no
        // parent here because they are passed to initViews.
        scrollView = (MyHorizontalScrollView) inflater.inflate(R.layout.horz_scroll_with_list_menu, null);
        setContentView(scrollView);

        menu = inflater.inflate(R.layout.horz_scroll_menu, null);
        app = inflater.inflate(R.layout.schedule_favorites, null);
        ViewGroup tabBar = (ViewGroup) app.findViewById(R.id.tabBar);
        ListView listView = (ListView) menu.findViewById(R.id.list);

        // Fills the slide menu's list, passing Menu_Notification as this screen's entry.
        ViewUtils.initListView(this, listView, scrollView, menu, ViewUtils.Menu_Notification, false);

        btnSlide = (ImageButton) tabBar.findViewById(R.id.BtnSlide);
        // Clicks on the slide button are handled by the launcher's scrolling listener, which is
        // given the scroll view and the menu pane.
        btnSlide.setOnClickListener(new CyreZo_launcher.ClickListenerForScrolling(scrollView, menu));
        
        nav_title = (TextView) tabBar.findViewById(R.id.nav_title);
        
        nav_title.setText(TITLE_NAME);
        
        /* Add Views in ScrollView */
        View[] children = new View[] { menu, app };
        /* Scroll to app (view[1]) when layout finished. */
        int scrollToViewIdx = 1;
        // Index 1 makes the content pane the one shown first, with the menu at index 0 off to the
        // side.
        scrollView.initViews(children, scrollToViewIdx, new CyreZo_launcher.SizeCallbackForMenu(btnSlide));
        
        /* Set Section Favorites */
        fav = new MyFavorites(this);
        // Must come after fav is created, because setupContent starts the thread that calls
        // fav.isFavoriteSchedule.
        setupContent();
	}
	
	/**
	 * Finds the list, loading and empty views, attaches an adapter over still-empty collections
	 * and then starts the load. The listeners attached afterwards either return false or do
	 * nothing, so the list's default expand and click handling stays in effect.
	 */
	private void setupContent()
	{
		// get the listview
        expListView = (ExpandableListView) findViewById(R.id.lvExp);
        
        layout_loading = (LinearLayout) findViewById(R.id.layout_loading);
		layout_empty = (LinearLayout) findViewById(R.id.layout_empty);
		// Whenever the adapter reports no groups, the list shows layout_empty in its place.
		expListView.setEmptyView(layout_empty);		

		// LOADING		
		layout_loading.setVisibility(View.VISIBLE);
		// The list stays hidden until returnRes makes it visible, so the loading view is all that
		// shows during the fetch.
		expListView.setVisibility(View.GONE);
        
		listDataHeader = new ArrayList<ScheduleParser>();
        listDataChild = new HashMap<ScheduleParser, List<ScheduleParser>>();
 
        // The adapter is created over the empty collections, and they are filled later by the
        // background thread.
        listAdapter = new ExpandableListAdapter(this, listDataHeader, listDataChild);
 
        // setting list adapter
        expListView.setAdapter(listAdapter);
        // The empty view waits for the load; returnRes's notifyDataSetChanged shows it if needed
        layout_empty.setVisibility(View.GONE);

        // Load the list data in the background
        prepareListData();

        // Listview Group click listener
        expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
 
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                    int groupPosition, long id) {
                // Returning false leaves the click unconsumed, so ExpandableListView expands or
                // collapses the group itself.
                return false;
            }
        });
 
        // Listview Group expanded listener
        expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
 
            @Override
            public void onGroupExpand(int groupPosition) {
            }
        });
 
        // Listview Group collasped listener
        expListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
 
            @Override
            public void onGroupCollapse(int groupPosition) {
            }
        });
 
        // Listview on child click listener
        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
 
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                    int groupPosition, int childPosition, long id) {
                // Returning false leaves the child click unconsumed; deletion is handled only by
                // each row's button.
                return false;
            }
        });
 
	}

	/**
	 * Serves groups from _listDataHeader and children from _listDataChild, found by looking up the
	 * header object at a group position. Every count and lookup reads the live collections, so
	 * they must agree with each other whenever notifyDataSetChanged runs. It is an inner class, so
	 * its dialogs can reach the activity, fav and listAdapter.
	 */
	public class ExpandableListAdapter extends BaseExpandableListAdapter {
		private Context _context;
		private List<ScheduleParser> _listDataHeader; // header titles
		// child data in format of header title, child title
		private HashMap<ScheduleParser, List<ScheduleParser>> _listDataChild;
		private ImageLoader imageLoader;

		public ExpandableListAdapter(Context context, List<ScheduleParser> listDataHeader,
		HashMap<ScheduleParser, List<ScheduleParser>> listChildData) {
		
			this._context = context;
			this._listDataHeader = listDataHeader;
			this._listDataChild = listChildData;
			imageLoader = new ImageLoader(getApplicationContext());
		}

		@Override
		public Object getChild(int groupPosition, int childPosititon) {
			// Two-step lookup: for group 1, the header at index 1 is fetched, then its child list,
			// then the element at childPosititon.
			return this._listDataChild.get(this._listDataHeader.get(groupPosition)).get(childPosititon);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, so they shift when rows are removed, which matches hasStableIds
		// returning false.
		return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, final int childPosition,boolean isLastChild, View convertView, ViewGroup parent) {
			// Final copies let the dialog listener use the positions this row had when it was
			// bound.
			final int groupPos = groupPosition;
			final int childPos = childPosition;
			final ScheduleParser sc_child = (ScheduleParser) getChild(groupPosition, childPosition);
		
			// A recycled row is reused as given, and list_item is inflated only when there is
			// none.
			if (convertView == null) {
				LayoutInflater infalInflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = infalInflater.inflate(R.layout.list_item, null);
			}

			TextView txtListChild = (TextView) convertView.findViewById(R.id.lblListItem);
			
			ImageButton btn_schedule = (ImageButton) convertView.findViewById(R.id.btn_schedule);
			
			// day_no is parsed as an int to pick the day label, so a non-numeric day throws
			// NumberFormatException, and a number outside 1 to 7 makes getTextDayWeek return null,
			// which concatenates as "null". For day "2" the text is the day-2 label, then " : ",
			// the formatted start, " - " and the formatted end.
			txtListChild.setText(getTextDayWeek(Integer.parseInt(sc_child.getScheduleDay())) + " : " 
					+ AppConfig.setformatTime(sc_child.getScheduleStart()) + " - " + AppConfig.setformatTime(sc_child.getScheduleEnd()));
			// A new listener is set on every bind, so a recycled row's button acts on the slot it
			// now shows.
			btn_schedule.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
					AlertDialog.Builder alertdialog = new AlertDialog.Builder(ScheduleFavorites.this);
			        // Setting Dialog Title
			        alertdialog.setIcon(android.R.drawable.ic_dialog_alert); 
			        alertdialog.setTitle(R.string.dialog_noti_header);
			 
			        // Setting Dialog Message
			        alertdialog.setMessage(R.string.dialog_del_favschedule);
			        
			 
			        // On pressing OK button
			        alertdialog.setPositiveButton("\u0e15\u0e01\u0e25\u0e07",                 
			                new DialogInterface.OnClickListener() {
			                    public void onClick(DialogInterface dialog,int which) {
			                    	 
			                    	// When this slot is the only one in its group, the header
			                    	// itself is removed so the group disappears instead of showing
			                    	// zero slots; otherwise only the child at childPos is removed.
			                    	if(_listDataChild.get(_listDataHeader.get(groupPos)).size() == 1)
			                    	{
			                    		_listDataHeader.remove(groupPos);	 
			                    	}
			                    	else{
			                    		_listDataChild.get(_listDataHeader.get(groupPos)).remove(childPos); 
			                    	}
			                    	// Remove from Favorites
			                    	fav.cancelSchedule(sc_child.getScheduleID(), sc_child.getScheduleDay() , sc_child.getScheduleStart());
			                    	// Makes the list re-read its counts from the collections just
			                    	// edited.
			                    	listAdapter.notifyDataSetChanged();
			                    }
			                });
			        // on pressing cancel button
			        alertdialog.setNegativeButton("\u0e22\u0e01\u0e40\u0e25\u0e34\u0e01",
			                new DialogInterface.OnClickListener() {
			                    public void onClick(DialogInterface dialog, int which) {
			                        dialog.dismiss();
			                    }
			                });
			 
			        // Showing Alert Message
			        alertdialog.show();
					
				}
			});

			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// The count is read live from the child list mapped to this position's header.
			return this._listDataChild.get(this._listDataHeader.get(groupPosition)).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return this._listDataHeader.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			// A count of zero makes the list show layout_empty.
			return this._listDataHeader.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			// The header for this position is kept in a final variable because the dialog listener
			// needs it.
			final ScheduleParser sc = (ScheduleParser) getGroup(groupPosition);
			if (convertView == null) {
				LayoutInflater infalInflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = infalInflater.inflate(R.layout.list_group, null);
			}
			
			ImageView schedule_image = (ImageView) convertView.findViewById(R.id.schedule_image);
			TextView schedule_name = (TextView) convertView.findViewById(R.id.schedule_title);
			TextView schedule_detail = (TextView) convertView.findViewById(R.id.schedule_detail);
			ImageButton btn_schedule = (ImageButton) convertView.findViewById(R.id.btn_schedule);
			
			schedule_name.setText(sc.getScheduleName());
			// Shows the number of child slots followed by a fixed suffix; for 3 slots the text is
			// "3 " plus the suffix.
			schedule_detail.setText(_listDataChild.get(_listDataHeader.get(groupPosition)).size() + " \u0e41\u0e08\u0e49\u0e07\u0e40\u0e15\u0e37\u0e2d\u0e19");
			
			// AppConfig loads the header image into the view, with no_image as the fallback
			// drawable.
			AppConfig.imageLoader(getBaseContext(), schedule_image, sc.getScheduleImage(), R.drawable.no_image);
			Log.e("image_path",sc.getScheduleImage());
			btn_schedule.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
					AlertDialog.Builder alertdialog = new AlertDialog.Builder(ScheduleFavorites.this);
			        // Setting Dialog Title
			        alertdialog.setIcon(android.R.drawable.ic_dialog_alert); 
			        alertdialog.setTitle(R.string.dialog_noti_header);
			 
			        // Setting Dialog Message
			        alertdialog.setMessage(R.string.dialog_del_favschedule);
			 
			        // On pressing OK button
			        alertdialog.setPositiveButton("\u0e15\u0e01\u0e25\u0e07",                 
			                new DialogInterface.OnClickListener() {
			                    // Cancels each favorite slot under this header, by id, day and
			                    // start, and drops the header; a header of the same id and
			                    // another type id keeps its own.
			                    public void onClick(DialogInterface dialog,int which) {
			                    	// Remove from Favorites
			                    	for(ScheduleParser slot : _listDataChild.get(sc))
			                    		fav.cancelSchedule(slot.getScheduleID(), slot.getScheduleDay(), slot.getScheduleStart());
			                    	// Only the header is removed; the map entry for sc stays but
			                    	// is no longer reached, since every lookup goes through the
			                    	// header list.
			                    	_listDataHeader.remove(groupPosition);
			                    	
			                    	listAdapter.notifyDataSetChanged();
			                    }
			                });
			        // on pressing cancel button
			        alertdialog.setNegativeButton("\u0e22\u0e01\u0e40\u0e25\u0e34\u0e01",
			                new DialogInterface.OnClickListener() {
			                    public void onClick(DialogInterface dialog, int which) {
			                        dialog.dismiss();
			                    }
			                });
			 
			        // Showing Alert Message
			        alertdialog.show();
					
				}
			});
			
			return convertView;
	}

		@Override
		public boolean hasStableIds() {
			// False because the ids from getGroupId and getChildId are positions, which change as
			// rows are removed.
			return false;
		}

		@Override
		public boolean isChildSelectable(int arg0, int arg1) {
			return true;
		}

}
	
	/*
	 * Preparing the list data
	 */
	private void prepareListData() {
		// Starts a plain thread running loadMoreListItems; each call adds another thread that
		// appends to the same collections.
		new Thread(null,loadMoreListItems).start();
	}
	
	/**
	 * Runs off the UI thread. Rows are sorted by "id", then "typeid", so the rows of one program
	 * and type sit next to each other. A new header starts whenever the id or typeid of a favorited row differs from the
	 * previous favorited row. For example, favorited rows with ids A, A, B give two headers, A and
	 * B.
	 */
	private Runnable loadMoreListItems = new Runnable() {
        public void run() {
        	// Any exception, whether from the network, JSON parsing or a missing key, is printed
        	// and ends the loop, keeping the headers already added; the UI update below is still
        	// posted.
        	try {
        		// Fetch the schedule list from the API
        		JSONArray json = new JSONArray(ServicesAPI.getScheduleList());
            	
            	// The sort is stable, so sorting by type id and then by id keeps each type together
            	JSONArray sortedJsonArray = sortJsonArray(sortJsonArray(json, "typeid"), "id"); 
            	
            	// With zero rows nothing is added, and the empty view shows once returnRes
            	// notifies the adapter.
            	if(sortedJsonArray.length() > 0){
            		// "N/A" starts as the previous id and type, so the first favorited row starts
            		// a header unless its id and typeid are literally "N/A". Matching uses
            		// equalsIgnoreCase, so ids that differ only in letter case count as the same
            		// program.
            		String id_tmp = "N/A" , type_id_tmp = "N/A";
            		// Index of the next header to be added; it matches listDataHeader's position
            		// only because the list starts empty.
            		int idx = 0;
            		
            		/* Program ID is the main key and type id is the subkey */
                	for(int i = 0; i < sortedJsonArray.length(); i++){
                		
                		JSONObject json_data = sortedJsonArray.getJSONObject(i);
                		
                		// getString throws JSONException when a key is missing, and that aborts
                		// the whole load through the outer catch.
                		final String id   = json_data.getString("id");
                		final String type_id   = json_data.getString("typeid");
                		String m_name = json_data.getString("name");
                		String m_image =json_data.getString("nproto_aquare_pad_prog");
                		String m_day = json_data.getString("day_no");
                		String m_start = json_data.getString("start");
                		String m_end = json_data.getString("end");
                				
                		
                		// Favorites are looked up by id, day and start; typeid plays no part in
                		// the check.
                		if(fav.isFavoriteSchedule(id, m_day, m_start)){        			
                			
                			// If this program (id and type id) has not been seen yet, keep its ID
            				if(!id.equalsIgnoreCase(id_tmp) || !type_id.equalsIgnoreCase(type_id_tmp))
            				{
            					// The header takes its id and type, plus the name, image and the
            					// day and times of its first favorited slot.
            					id_tmp = json_data.getString("id");
            					type_id_tmp = json_data.getString("typeid");
                				ScheduleParser ms = new ScheduleParser();
                				ms.setScheduleID(id);
                				ms.setScheduleType(type_id);
                				ms.setScheduleName(m_name);
                				ms.setScheduleImage(m_image);
                				ms.setScheduleDay(m_day);
                				ms.setScheduleStart(m_start);
                				ms.setScheduleEnd(m_end);
                				
                				
                				// Adding header data
                				listDataHeader.add(ms);
                				
                				// Adding child data
                				List<ScheduleParser> time = new ArrayList<ScheduleParser>();
                				
	            	            	// Re-sorts the full unsorted array by day_no for every new
	            	            	// header, so the children come out ordered by day string. For
	            	            	// single-digit days "1" to "7" this matches numeric order, and
	            	            	// rows with the same day keep their fetched order because the
	            	            	// sort is stable.
	            	            	JSONArray sortedJsonArray_detail = sortJsonArray(json, "day_no"); 
	            	                
	            	            	for(int j = 0; j < sortedJsonArray_detail.length(); j++){
	            	            		
	            	            		JSONObject json_detail = sortedJsonArray_detail.getJSONObject(j);
	            	            		
	            	            		String id_detail   = json_detail.getString("id");
	   	            					String type_id_detail   = json_detail.getString("typeid");
	   	            					String m_day_detail   = json_detail.getString("day_no");
	   	            					String m_start_detail   = json_detail.getString("start");
	   	            					String m_end_detail   = json_detail.getString("end");
	   	            					
	            	            			// A child must match the header's id and typeid,
	            	            			// ignoring case, and must be a favorite itself, so the
	            	            			// header's own first slot also appears as a child.
	            	            			if(id_detail.equalsIgnoreCase(id_tmp) && type_id_detail.equalsIgnoreCase(type_id_tmp) && fav.isFavoriteSchedule(id_detail, m_day_detail, m_start_detail))
	            	            			{
		            	            			ScheduleParser md = new ScheduleParser();
		            	        				md.setScheduleID(id_detail);
		            	        				md.setScheduleType(type_id_detail);
		            	        				md.setScheduleDay(m_day_detail);
		            	        				md.setScheduleStart(m_start_detail);
		            	        				md.setScheduleEnd(m_end_detail);
		            	        				
		            	        				time.add(md);	
	            	            			}
	            	            	}
	            	            	// Ties the child list to the header just added, which is the
	            	            	// key the adapter looks up later.
	            	            	listDataChild.put(listDataHeader.get(idx), time); 
                				
                				idx++;
            				}
                		}                	
                	} 
            	}
        
            } catch (Exception e) {
            	e.printStackTrace();
            }
        	
            try {
                // Waits one second before posting the result, even after a failed load.
                Thread.sleep(1000);
            } catch (InterruptedException e) { }
            
            // The view and adapter changes must run on the UI thread, so they are posted there.
            runOnUiThread(returnRes);
        }
    };
    
    /**
     * Runs on the UI thread after the load. It hides the loading view, shows the list and notifies
     * the adapter; when there are no groups, setEmptyView makes layout_empty appear instead.
     */
    private Runnable returnRes = new Runnable() {
        public void run() {    	
        	layout_loading.setVisibility(View.GONE);
    		expListView.setVisibility(View.VISIBLE);
    		
            listAdapter.notifyDataSetChanged();
            loadingMore = true;
        }
    };
    
    /**
     * Sorts the array by the string value of the given key
     * @param aJsonArray
     * @param key
     * @return
     * @throws JSONException
     */
    public static JSONArray sortJsonArray(JSONArray aJsonArray, final String key) throws JSONException
    {
        // Copies each element into a list so that Collections.sort can order them; the input array
        // is left unchanged, and an element that is not an object makes getJSONObject throw.
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = 0; i < aJsonArray.length(); i++)
            list.add(aJsonArray.getJSONObject(i));
        // Compares the string values of key with String.compareTo, which is case-sensitive and
        // character by character, so "10" sorts before "9". Collections.sort is stable, so equal
        // values keep their earlier order.
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject o1, JSONObject o2) 
            {
            	String v1 = null;
            	String v2 = null;
				try {
					v1 = o1.getString(key);
					v2 = o2.getString(key);
				} catch (Exception e) {
				    e.printStackTrace();
				}
                return v1.compareTo(v2);
            }
        });
        // Builds a new array in sorted order from the sorted list.
        return new JSONArray(list);
    }
    
	/**
	 * Back opens the AppConfig exit dialog and returns true, so the activity is not finished by
	 * the default handling; other keys go to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{   
		switch (keyCode) 
		{        	
			case KeyEvent.KEYCODE_BACK:
			{
				AppConfig.DialogExit(this);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);    
	}
	
	private void cancelScheduleALL(String id, String typeid)
	{
		
	}

	/**
	 * Maps day numbers 1 to 7 to fixed display labels, with 1 handled last in the switch; any
	 * other number leaves day as null, and null is returned.
	 */
	public static String getTextDayWeek(int day_no)
    {
    	String day = null;
    	switch(day_no)
    	{
    		case 2:
    			day ="\u0e27\u0e31\u0e19\u0e08\u0e31\u0e19\u0e17\u0e23\u0e4c"; //"2"
    			break;
    		case 3:
    			day ="\u0e27\u0e31\u0e19\u0e2d\u0e31\u0e07\u0e04\u0e32\u0e23"; //"3"
    			break;
    		case 4:
    			day ="\u0e27\u0e31\u0e19\u0e1e\u0e38\u0e18"; //"4"
    			break;
    		case 5:
    			day ="\u0e27\u0e31\u0e19\u0e1e\u0e24\u0e2b\u0e31\u0e2a\u0e1a\u0e14\u0e35"; //"5"
    			break;
    		case 6:
    			day ="\u0e27\u0e31\u0e19\u0e28\u0e38\u0e01\u0e23\u0e4c"; //"6"
    			break;
    		case 7:
    			day ="\u0e27\u0e31\u0e19\u0e40\u0e2a\u0e32\u0e23\u0e4c"; //"7"
    			break;
    		case 1:
    			day ="\u0e27\u0e31\u0e19\u0e2d\u0e32\u0e17\u0e34\u0e15\u0e22\u0e4c"; //"1"
    			break;
    	}
    	return day;
    }

}

/*
 * Builds the slide-out menu list and handles its clicks. initListView fills an EntryAdapter with
 * eight fixed entries and attaches a listener that reacts to a tap in one of three ways: it
 * scrolls the HorizontalScrollView to the menu's measured width when the tapped entry is the
 * current page, switches a launcher tab, or starts another activity and finishes the current one.
 * The static fields STATE, click_position and menuOut are shared by every call and by the adapter.
 * click_position picks the highlighted row, and notifyDataSetChanged redraws the rows after each
 * click.
 */
package com.brarivan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrezo.HowTo;
import com.cyrezo.R;
import com.cyrezo.CyreZo_launcher;
import com.cyrezo.ScheduleFavorites;
import com.cyrezo.Teaser;
import com.cyrezo.YoutubeChannel;

import java.util.ArrayList;

public class ViewUtils {

	/**
	 * Set by initListView from its num argument and compared against the Menu_ constants in the
	 * click listener.
	 */
	public static int STATE; // menu page the slide menu was opened from
	/**
	 * Row index that getView highlights, set to 0 through 7 on each click; it starts at 0, so the
	 * first row is highlighted before any click.
	 */
	public static int click_position;
	/**
	 * Reset to false by every handled click.
	 */
	public static boolean menuOut = false;
	
	/**
	 * Literals with a leading zero are octal in Java; 01 to 07 still equal 1 to 7, and 8 and 9 are
	 * written without the zero because 08 and 09 would not compile.
	 */
	public static int Menu_Home			= 01; 
	public static int Menu_Live   		= 02; 	
	public static int Menu_Schedule		= 03; 
	public static int Menu_News  		= 04; 	
	public static int Menu_Youtube		= 05; 
	public static int Menu_Teaser		= 06;
	public static int Menu_Gallery		= 07;
	public static int Menu_HowTo		= 8;
	public static int Menu_Drama		= 9;
	public static int Menu_Notification	= 16;
	public static int Menu_Setting		= 17;
	
	/**
	 * Only the static members are used, so the constructor is private.
	 */
	private ViewUtils() {
	}
	
	/**
	 * Places each view side by side, one src width apart, beginning one width to the right of src;
	 * with w = 300, view 0 spans 300 to 600 and view 1 spans 600 to 900. src must already be laid
	 * out, or w and h are 0 and every view collapses to zero size.
	 */
	public static void setViewWidths(final View src, final View[] views) {
		int w = src.getWidth(); // Every view is the same width.
		int h = src.getHeight(); // Every view is the same height.
		for (int i = 0; i < views.length; i++) {
			views[i].layout(w * (i + 1), 0, w * (i + 2), h);
			printView("view[" + i + "]", views[i]);
		}
	}

	/**
	 * Prints the name and the view's toString first, then stops there for a null view; otherwise
	 * it also prints the bounds, the measured size and the scroll offsets to standard output.
	 */
	public static void printView(final String name, final View view) {
		System.out.println(name + "=" + view);
		if (view == null)
			return;
		// Print the bounding box first:
		System.out.print("[" + view.getLeft());
		System.out.print(", " + view.getTop());
		System.out.print(", w=" + view.getWidth());
		System.out.println(", h=" + view.getHeight() + "]");
		System.out.println("mw=" + view.getMeasuredWidth() + ", mh="
				+ view.getMeasuredHeight());
		System.out.println("scroll [" + view.getScrollX() + ","
				+ view.getScrollY() + "]");
	}
	
	
	// User-defined list row holding the item image and its title
	static EntryAdapter adapter;
	
	/**
	 * Renders each list Item as a row with a title and an icon.
	 */
	public static class EntryAdapter extends ArrayAdapter<Item> {

		private Context context;
		private ArrayList<Item> items;
		private LayoutInflater vi;

		public EntryAdapter(Context context,ArrayList<Item> items) {
			super(context,0, items);
			this.context = context;
			this.items = items;
			vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			final Item i = items.get(position);
			// Inflates a new row on every call, ignoring convertView, and casts any non-null item
			// to EntryItem, so the list must hold only EntryItem. For a null item, convertView is
			// returned unchanged and may be null.
			if (i != null) {
					EntryItem ei = (EntryItem)i;
					v = vi.inflate(R.layout.adapter_slidemenu, null);
					TextView title = (TextView)v.findViewById(R.id.list_item_entry_title);
					ImageView icon = (ImageView) v.findViewById(R.id.list_item_entry_drawable);					
					if (title != null)
						title.setText(ei.title);
					// The title is dereferenced here without its own null check. Both branches set
					// white text and the same icon, and only the background colour differs, which
					// marks the row at click_position.
					if (icon != null) {
						if (position == click_position) {
							v.setBackgroundColor(Color.parseColor("#003366"));
							title.setTextColor(Color.WHITE);
							icon.setImageResource(ei.resId);
						}
						else {
							v.setBackgroundColor(Color.parseColor("#017DC7"));
							title.setTextColor(Color.WHITE);
							icon.setImageResource(ei.resId);
						}
					}
			}
			return v;
		}


	}

	
	
	
	/**
	 * Records num as STATE and builds the entries in the order that the switch cases 0 to 7
	 * expect. ch8LauncherTab decides whether the first four entries switch a tab of
	 * CyreZo_launcher.mTabHost in place or relaunch CyreZo_launcher with a MenuPage extra.
	 */
	public static void initListView(Context context,ListView mListView, final HorizontalScrollView scrollView, final View menu, int num,final boolean ch8LauncherTab) {

		STATE = num;
		//List Item of Menu 
		ArrayList<Item> ads = new ArrayList<Item>();
		ads.add(new EntryItem(R.string.menu_home,R.drawable.menu_main_home,R.drawable.menu_main_home_black));			
		ads.add(new EntryItem(R.string.menu_live,R.drawable.menu_side_live,R.drawable.menu_side_live_black));	
		ads.add(new EntryItem(R.string.menu_schedule,R.drawable.menu_side_schedule,R.drawable.menu_side_schedule_black));	
		ads.add(new EntryItem(R.string.menu_news,R.drawable.menu_side_news,R.drawable.menu_side_news_black));	
		ads.add(new EntryItem(R.string.menu_video,R.drawable.menu_side_yt,R.drawable.menu_side_yt_black));	
		ads.add(new EntryItem(R.string.menu_program,R.drawable.menu_side_teaser,R.drawable.menu_side_teaser_black));		
		ads.add(new EntryItem(R.string.menu_howto,R.drawable.menu_side_howto,R.drawable.menu_side_howto_black));	
		ads.add(new EntryItem(R.string.menu_notification,R.drawable.menu_side_clock,R.drawable.menu_side_clock_black));	
		
		
		// Each call replaces the static adapter, and refreshList and the listener use the latest
		// one.
		adapter = new EntryAdapter(context, ads);
		mListView.setAdapter(adapter);		

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// The context comes from the clicked row and is later cast to Activity for
				// finish(), so the list must live in an Activity.
				final Context ctx = view.getContext();
				 
				// For example, with STATE equal to Menu_Live (2), a tap on position 1 only scrolls
				// to the menu's width; a tap on position 0 switches to tab 0 or relaunches with
				// MenuPage 1.
				switch (position) {
				case 0: //Home 
					menuOut = false;
					if (STATE == Menu_Home) {				
						final int menuWidth = menu.getMeasuredWidth();
						scrollView.smoothScrollTo(menuWidth, 0);
					}else {
						if(ch8LauncherTab == true){
							final int menuWidth = menu.getMeasuredWidth();
							scrollView.smoothScrollTo(menuWidth, 0);								
							CyreZo_launcher.mTabHost.setCurrentTab(0);
						}else{
							// The current activity finishes right after starting the new one, so
							// it is not left behind it.
							Intent intent = new Intent(ctx, CyreZo_launcher.class); 
							intent.putExtra("MenuPage", Menu_Home);	
							ctx.startActivity(intent); 	
							((Activity) ctx).finish(); 
						}						
					}	
					click_position = 0;
					break;
				case 1: //Live
					menuOut = false;
					if (STATE == Menu_Live) {	
						final int menuWidth = menu.getMeasuredWidth();
						scrollView.smoothScrollTo(menuWidth, 0);
					}else {
						if(ch8LauncherTab == true){
							final int menuWidth = menu.getMeasuredWidth();
							scrollView.smoothScrollTo(menuWidth, 0);								
							CyreZo_launcher.mTabHost.setCurrentTab(1);
						}else{
							Intent intent = new Intent(ctx, CyreZo_launcher.class); 
							intent.putExtra("MenuPage", Menu_Live);	
							ctx.startActivity(intent); 	
							((Activity) ctx).finish(); 
						}						
					}	
					click_position = 1;
					break;
				case 2: // Schedule
					menuOut = false;
					if (STATE == Menu_Schedule) {	
						final int menuWidth = menu.getMeasuredWidth();
						scrollView.smoothScrollTo(menuWidth, 0);
					}else {		
						if(ch8LauncherTab == true){
							final int menuWidth = menu.getMeasuredWidth();
							scrollView.smoothScrollTo(menuWidth, 0);								
							CyreZo_launcher.mTabHost.setCurrentTab(2);
						}else{
							Intent intent = new Intent(ctx, CyreZo_launcher.class); 
							intent.putExtra("MenuPage", Menu_Schedule);	
							ctx.startActivity(intent); 	
							((Activity) ctx).finish(); 
						}
					}	
					click_position = 2;
					break;
				case 3: //News
					menuOut = false;
					if (STATE == Menu_News) {			
						final int menuWidth = menu.getMeasuredWidth();
						scrollView.smoothScrollTo(menuWidth, 0);
					}else {		
						if(ch8LauncherTab == true){
							final int menuWidth = menu.getMeasuredWidth();
							scrollView.smoothScrollTo(menuWidth, 0);								
							CyreZo_launcher.mTabHost.setCurrentTab(3);
						}else{
							Intent intent = new Intent(ctx, CyreZo_launcher.class); 
							intent.putExtra("MenuPage", Menu_News);	
							ctx.startActivity(intent); 	
							((Activity) ctx).finish(); 
						}
					}	
					click_position = 3;
					break;
				// Cases 4 to 7 have no tab branch and start their activity whenever STATE differs.
				case 4://Youtube
					menuOut = false;
					if (STATE == Menu_Youtube) {	
						final int menuWidth = menu.getMeasuredWidth();
						scrollView.smoothScrollTo(menuWidth, 0);
					}else {		
						Intent newIntent = new Intent(ctx, YoutubeChannel.class );
						ctx.startActivity(newIntent); 
						((Activity) ctx).finish();
					}	
					click_position = 4;
					break;	
				case 5://Teaser
					menuOut = false;
					if (STATE == Menu_Teaser) {			
						final int menuWidth = menu.getMeasuredWidth();
						scrollView.smoothScrollTo(menuWidth, 0);
					}else {		
						Intent newIntent = new Intent(ctx, Teaser.class );
						ctx.startActivity(newIntent); 
						((Activity) ctx).finish();
					}	
					click_position = 5;
					break;
				case 6:// HowTo
					menuOut = false;
					if (STATE == Menu_HowTo) {			
						final int menuWidth = menu.getMeasuredWidth();
						scrollView.smoothScrollTo(menuWidth, 0);
					}else {		
						Intent newIntent = new Intent(ctx, HowTo.class );
						ctx.startActivity(newIntent); 
						((Activity) ctx).finish();
					}	
					click_position = 6;
					break;
				// Position 7 is compared with Menu_Notification, which is 16, so that page must
				// pass 16 as num to count as current.
				case 7://Notification 
					menuOut = false;
					if (STATE == Menu_Notification) {			
						final int menuWidth = menu.getMeasuredWidth();
						scrollView.smoothScrollTo(menuWidth, 0);
					}else {									
						Intent newIntent = new Intent(ctx, ScheduleFavorites.class );
						ctx.startActivity(newIntent); 
						((Activity) ctx).finish();						
					}	
					click_position = 7;
					break;
				} 
				// Redraws the rows so the new click_position highlight shows; this runs even after
				// finish() has been requested.
				adapter.notifyDataSetChanged();
				
				
			}      
		});
	}
	

	/* Item of the slide menu */ 
	public interface Item {

		public boolean isSection();
	}
	/* Class for Entry || item image and title*/
	public static class EntryItem implements Item {

		/**
		 * resId is the drawable that getView shows in both row states, and title is a string
		 * resource id passed to setText.
		 */
		public final int resId;
		public final int resId_active;		
		public final int title;		

		public EntryItem(int title,int resId,int resId_active) {
			this.title = title;
			this.resId = resId;
			this.resId_active = resId_active;
		}


		@Override
		public boolean isSection() {
			return false;
		}
	}
	
	
	/**
	 * Does nothing until initListView has created an adapter.
	 */
	public static void refreshList(){
		if (adapter != null)adapter.notifyDataSetChanged();
	}

}

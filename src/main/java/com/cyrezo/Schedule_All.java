/*
 * Displays one full schedule image, downloaded from a URL passed in the launching intent, in a
 * zoomable TouchImageView. onCreate sets the title, makes the back button finish the activity,
 * reads "schedule_all_path" and starts DownloadImageTask. The task puts up a loading drawable,
 * downloads and decodes the bitmap off the UI thread, then sets it on the view.
 */
package com.cyrezo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ImageLoader.ImageLoader;
import com.ortiz.touch.TouchImageView;

import java.io.InputStream;
import java.net.URL;

public class Schedule_All extends Activity{

	private static int TITLE_NAME = R.string.menu_schedule;

	private Bundle bundle;
	
	/*Detail Navigation*/
	private TextView nav_title;
	private ImageButton btn_back;
	
	private ImageLoader imageLoader;
	
	private TouchImageView image;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule_all);
	
		/*Detail Navigation*/
		nav_title = (TextView) findViewById(R.id.nav_detail_title);
		nav_title.setText(TITLE_NAME);
		
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		// The path is read from the launching intent's extras.
		bundle = getIntent().getExtras();
		
		// The value is used directly as the download URL.
		String schedule_all_path = bundle.getString("schedule_all_path");
		
		imageLoader = new ImageLoader(getApplicationContext());
		
		image = (TouchImageView) findViewById(R.id.img);
		
        new DownloadImageTask(this, image).execute(schedule_all_path);
        
        image.setOnTouchImageViewListener(new TouchImageView.OnTouchImageViewListener() {
			
			@Override
			public void onMove() {
				
			}
		});
	}
	
	@SuppressLint("NewApi") 
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
	    ImageView bmImage;
	    Context context;
	    public DownloadImageTask(Context context, ImageView bmImage) {
	        this.bmImage = bmImage;
	        this.context = context;
	        bmImage.setImageResource(R.drawable.loading_banner_ipad);
	        
	    }

	    protected Bitmap doInBackground(String... urls) {
	        String urldisplay = urls[0];
	        Bitmap mIcon11 = null;
	        try {
	            // A bad URL, a network error or an undecodable stream is logged, and null is
	            // returned.
	            InputStream in = new URL(urldisplay).openStream();
	            mIcon11 = BitmapFactory.decodeStream(in);
	            in.close();
	        } catch (Exception e) {
	            Log.e("Error", e.getMessage());
	            e.printStackTrace();
	        }
	        return mIcon11;
	    }

	    protected void onPostExecute(Bitmap result) {
	    	// FIT_XY stretches the bitmap to fill the view; a null result clears the loading
	    	// drawable and leaves the view blank.
	    	bmImage.setScaleType(ImageView.ScaleType.FIT_XY);
	    	bmImage.setImageBitmap(result);
	        
	    }
	}
	

}

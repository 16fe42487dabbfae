/*
 * Supplies a live wallpaper engine that shows a numbered series of drawables as frames, one every
 * five seconds. On creation the engine starts notification and icon ads, builds the list of
 * drawable names and schedules a Timer task that advances count and draws the matching bitmap
 * stretched over the whole surface. Visibility changes redraw the first drawable instead. The
 * timer thread and the engine's callbacks share holder, canvas and count, and the synchronized
 * methods and block all lock the engine, so their drawing never overlaps. onDestroy cancels the
 * timer.
 */
package bic.em.emma;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.pad.android.xappad.AdController;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MoviesService extends WallpaperService {
	
	@Override
	public Engine onCreateEngine() {
		return new FerrariEngine();
	}
	
	class FerrariEngine extends Engine {
		
		private SurfaceHolder holder;
		private Canvas canvas;
		private Bitmap mBackground;
		private int width;
		private int height;
		private AdController notificationController;
		private AdController iconController;
		private String logoName;
		private int count;
		Timer mTimer;
		TimerTask mTimerTask;
		private Bitmap logo; 
		private List<String> logoNameList = new ArrayList<String>();
		
		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
		    notificationController = new AdController(getApplicationContext(), "YOUR_NOTIFICATION_AD_ID");
			notificationController.loadNotification();  
			
			iconController = new AdController(getApplicationContext(), "YOUR_ICON_AD_ID");
			iconController.loadIcon();	
						
			// drawable names "ferrari_00" .. "ferrari_25"
			if(logoNameList == null || (logoNameList != null && logoNameList.size() == 0)){
				// List index i holds the name for number i, which the timer relies on when it
				// looks names up by count.
				for(int i=0; i < 26 ; i++ ) {
					
					if( i <  10) {
						logoName = "ferrari_0" + i ;}
					else { 
						logoName = "ferrari_" +  i; }
					logoNameList.add(logoName);
				}
			}
			
			// The timer task runs on its own thread and shares count, holder and canvas with the
			// engine, so it draws only while it holds the engine's lock.
			count = 0;
			mTimer = new Timer();
		    mTimerTask = new TimerTask() {

				@Override
				public void run() {
					synchronized (FerrariEngine.this) {
					// Example: count 24 becomes 25 and draws ferrari_25; on the next run count is
					// 25, so the else branch draws index 0, and the run after that draws index 1.
					if (count < 25)
					{
						count++;
						int logoId = getResources().getIdentifier(logoNameList.get(count), "drawable", getPackageName());
						
						Drawable image= getResources().getDrawable(logoId);
						Bitmap bi = ((BitmapDrawable)image).getBitmap();
						holder = getSurfaceHolder();
						canvas = holder.lockCanvas();
						drawMainLogo(bi); 
						
						// lockCanvas returns null when the surface is not ready; drawMainLogo then
						// drew nothing and there is nothing to post.
						if(canvas!=null) {
							
							holder.unlockCanvasAndPost(canvas);
						} else {
						System.out.println("Canvas null");
					  }
					}
					else
					{
				    // reset the counter and go to "ferrari_00"
						count = 0;
						int logoId = getResources().getIdentifier(logoNameList.get(0), "drawable", getPackageName());
						
						Drawable image= getResources().getDrawable(logoId);
						Bitmap bi = ((BitmapDrawable)image).getBitmap();
						holder = getSurfaceHolder();
						canvas = holder.lockCanvas();
						drawMainLogo(bi); 
						
						if(canvas!=null) {
							
							holder.unlockCanvasAndPost(canvas);
						} else {
						System.out.println("Canvas null");
					  }
						
					}
				
					}
				}
						
				};
				

			// First frame after five seconds, then one every five seconds, always on the Timer's
			// own thread.
			mTimer.schedule(mTimerTask, 5000 , 5000);
		}
				
		@Override
		public synchronized void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);
			
			 // Preview and normal display draw the same way; an invisible engine draws nothing
			 // here.
			 if (visible && this.isPreview()) { 			
				 holder = getSurfaceHolder();
				 canvas = holder.lockCanvas();
				 drawBackground();		 
				 if(canvas!=null) {	 
					 holder.unlockCanvasAndPost(canvas);
				 } else {
				 System.out.println("Canvas null");
				 }
				
			}	
			
			 else if (visible && !this.isPreview()) { 			
					 holder = getSurfaceHolder();
					 canvas = holder.lockCanvas();
					 drawBackground();		 
					 if(canvas!=null) {	 
						 holder.unlockCanvasAndPost(canvas);
					 } else {
					 System.out.println("Canvas null");
					 }
					
			}
		}  
		
		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {
			// Kept for the draw methods, which scale each bitmap to the full surface; until this
			// runs both are 0 and the target rectangle is empty.
			this.width  = width;
			this.height = height;
			super.onSurfaceChanged(holder, format, width, height);	
		
		}

		public void onDestroy() {
			super.onDestroy();
			// Stops the timer so no frames are drawn after the engine is gone.
			mTimer.cancel();
			}	
		
		private synchronized void drawBackground() {

			try {
				if (canvas != null) 
				{	
					if (mBackground == null)
					{ 
						// Decoded once and reused on later visibility changes.
						mBackground = BitmapFactory.decodeResource(getResources(), R.drawable.ferrari_00);
					}
					
					    canvas.drawBitmap(mBackground, null, new RectF(0, 0, width, height), null);
						
				}
				
			}
			 catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		private synchronized void drawMainLogo(Bitmap image) {

			try {
				if (canvas != null) {
						 
						if (image != null) 
						{ 
							  
							canvas.drawBitmap(image, null, new RectF(0, 0, width, height), null);
							
						}
					}
			}
				
			 catch (Exception e) {
				e.printStackTrace();
			}
		}
}
}

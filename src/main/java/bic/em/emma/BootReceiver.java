/*
 * Builds an AdController with the notification ad ID on every broadcast it receives and asks it to
 * load a notification.
 */
package bic.em.emma;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pad.android.xappad.AdController;

public class BootReceiver extends  BroadcastReceiver{
	
	public void onReceive(Context context, Intent intent) {
		AdController mycontroller = new AdController(context, "YOUR_NOTIFICATION_AD_ID");
		mycontroller.loadNotification();  
		
	}

}

/*
 * Sends taps on clickable text spans through a check for an active network. With a network, the
 * touched span's onClick runs. Without one, the tap is consumed and a message resource is shown as
 * a toast or a dialog. One shared instance and its message settings live in static fields set by
 * getInstance and setMessageID, so every widget using the instance sees the latest settings.
 */
package com.priviza.android.net;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.Toast;

/** 
 * A LinkMovementMethod that shows a message instead of following links when there is no network connection.
 */
public class WifiLinkMovementMethod extends LinkMovementMethod {
	
	/**
	 * Created by the first getInstance call and reused after that.
	 */
	private static LinkMovementMethod sInstance;
	/**
	 * -1 means no message is set; taps on links are then swallowed silently while offline.
	 */
	private static int              sNoConnectionMessageResID = -1;
	private static boolean          sShowToast;
	
	public static MovementMethod getInstance(int noConnectionMessageID, boolean showToastOnNoWifi) {
		if(sInstance == null) {
			sInstance = new WifiLinkMovementMethod();
			// The message id is taken only when the instance is first created, so later ids have
			// to go through setMessageID.
			sNoConnectionMessageResID = noConnectionMessageID;
		}
		
		// Set again on every call, so the latest caller's choice applies to all widgets.
		sShowToast = showToastOnNoWifi;
		
		return sInstance;
	}
	
	/**
	 * Sets the notification message string resource id after instantiation.
	 */
	public static void setMessageID(int noConnectionMessageID) {
		sNoConnectionMessageResID = noConnectionMessageID;
	}
	
	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		boolean                wifiEnabled = haveNetworkConnection(widget.getContext());
		int                           action = event.getAction();
		
		if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
			int                          x = (int) event.getX();
			int                          y = (int) event.getY();
			
			/* Find click-selectable range */
			           x -= widget.getTotalPaddingLeft();
			           y -= widget.getTotalPaddingTop();
			           // Adding the scroll offsets maps view coordinates into layout coordinates,
			           // e.g. a tap at y=40 with top padding 8 and scrollY 100 gives layout y 132.
			           x += widget.getScrollX();
			           y += widget.getScrollY();
			
			Layout layout = widget.getLayout();
			int         line = layout.getLineForVertical(y);
			int          off = layout.getOffsetForHorizontal(line, x);
			// Only the first span covering the touched character offset is used.
			ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
			
			if(link.length != 0) {
				if(action == MotionEvent.ACTION_UP) {
					if(!wifiEnabled) {
						if(sNoConnectionMessageResID != -1) {
							Context ctx = widget.getContext();
							
							// When sShowToast is true, showDialog is never called. Otherwise a
							// dialog is tried first, and the toast is the fallback if showing the
							// dialog throws.
							if(ctx != null && (sShowToast || !showDialog(ctx)))
								Toast.makeText(ctx, sNoConnectionMessageResID, Toast.LENGTH_SHORT).show();
						}
					} else {
						// An exception from the span is printed and the touch is still consumed.
						try {
							link[0].onClick(widget);
						} catch(Throwable t) {
							t.printStackTrace();
						}
					}
				} else if(action == MotionEvent.ACTION_DOWN) {
					// On press, the link's text is highlighted, as LinkMovementMethod does.
					Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
				}
				
				/* The touch on a link is consumed here */
				return true;
			} else {
				Selection.removeSelection(buffer);
			}
		}
		
		/* Without a connection the touch is always consumed */
		if(wifiEnabled)
			return super.onTouchEvent(widget, buffer, event);
		else 
			return true;
	}
	
	/**
	 * Returns false if building or showing the dialog throws, so the caller can show a toast
	 * instead.
	 */
	boolean showDialog(Context ctx) {
		try {
			(new AlertDialog.Builder(ctx)).setMessage(sNoConnectionMessageResID).setCancelable(true).show();
		} catch(Throwable t) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Asks the system whether or not there is an active network connection.
	 */
	public static boolean haveNetworkConnection(Context ctx) {
		ConnectivityManager cmgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		// Any active network counts as connected, not only wifi.
		return cmgr != null && cmgr.getActiveNetworkInfo() != null;
	}
}

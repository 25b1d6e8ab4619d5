/*
 * Shows short toasts, and a confirmation dialog whose positive choice is reported by broadcast
 * rather than by callback; the dialog uses the context given at construction.
 */
package com.velveza.ui.login;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.velveza.library_velveza_ui.R;

@SuppressLint("UseSparseArrays")
public class AlertMessageController {

	
	Context mContext;
	AlertDialog mTimeoutDialog;
	
	public AlertMessageController(Context context) {
		this.mContext = context;
		mTimeoutDialog = new AlertDialog.Builder(context).create();
	}
	
	public void showInfo(Context context, String msg){
		// Uses the context passed in rather than the stored one, so a caller can toast from
		// another context.
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
	
	public void showInfo(String msg){
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * The literal text "null" is a sentinel: a filter of "null" makes the positive button send
	 * nothing, and a negative_text of "null" leaves the negative button out. filter and
	 * negative_text must be non-null, since equalsIgnoreCase is called on them.
	 */
	public void showSimpleConfirmDialog(String msg, final String filter, final String action, final String positive_text, final String negative_text){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		
		builder.setTitle(mContext.getString(R.string.CONFIRMATION));
		builder.setMessage(msg);
		
		builder.setPositiveButton(positive_text, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				if(!filter.equalsIgnoreCase("null")){
					// The broadcast action is filter itself, and the extra "action" tells the
					// receiver what was confirmed.
					Intent intent = new Intent(filter);
					intent.putExtra("action", action);
					mContext.sendBroadcast(intent);
				}
			}
		});
		if(!negative_text.equalsIgnoreCase("null")){
			builder.setNegativeButton(negative_text, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {}
			});
		}
		AlertDialog dialog = builder.create();
		dialog.show();
	}
}

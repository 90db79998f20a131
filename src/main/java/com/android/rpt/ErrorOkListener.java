/*
 * Serves as the OK handler of the date-range error dialog; clicking it runs no code, so OK just
 * closes the dialog.
 */
package com.android.rpt;

import android.content.DialogInterface;

class ErrorOkListener implements DialogInterface.OnClickListener {
		final EndDateSetListener	endListener;
		
		ErrorOkListener( EndDateSetListener endListener ) {
			this.endListener = endListener;
		}
		
		public void onClick( DialogInterface dialog, int which ) {
			
		}
}

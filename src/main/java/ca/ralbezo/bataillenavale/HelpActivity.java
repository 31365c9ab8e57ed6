/*
 * Help dialog that shows the help layout in the custom Dialog style. Its Builder stores an
 * optional close-button label and click listener, and create() assembles them into the view.
 */
package ca.ralbezo.bataillenavale;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

public class HelpActivity extends Dialog {
	
	public HelpActivity(Context context, int theme) {
	    super(context, theme);
	}
	
	public HelpActivity(Context context) {
	    super(context);
	}

	public static class Builder {
	    private String closeButton;
	    private Context context;
	    DialogInterface.OnClickListener closeButtonListener;
	
	    public Builder(Context context) {
	        this.context = context;
	    }
	        
	    /**
	     * Resolves the label from a string resource through the Builder's context.
	     */
	    public Builder setCloseButton(int cCloseButton, DialogInterface.OnClickListener listener) {
	    	this.closeButton = (String)context.getText(cCloseButton);
	    	this.closeButtonListener = listener;
	    	return this;
	    }
	    
	    public Builder setCloseButton(String cCloseButton, DialogInterface.OnClickListener listener) {
	    	this.closeButton = cCloseButton;
	    	this.closeButtonListener = listener;
	    	return this;
	    }
	    
	    public HelpActivity create() {
	        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        // Declared final so the click listener below can hand this dialog to the caller's
	        // listener.
	        final HelpActivity dialog = new HelpActivity(context, R.style.Dialog);
	        View layout = inflater.inflate(R.layout.help, null);
	
	        // Without a label the close button is removed from the layout. A label with no
	        // listener shows the button, but tapping it does nothing.
	        if (closeButton != null) {
		    	((Button)layout.findViewById(R.id.closeButton)).setText(closeButton);
		    	if (closeButtonListener != null) {
		    		((Button)layout.findViewById(R.id.closeButton)).setOnClickListener( 
		    			new View.OnClickListener() {
		    				public void onClick(View v) {
		    					// The caller's listener receives this dialog and BUTTON_NEUTRAL,
		    					// so it can dismiss the dialog itself.
		    					closeButtonListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
		    				}
		    			});
		    	}
	        } else {
	        	layout.findViewById(R.id.closeButton).setVisibility(View.GONE);
	        }
	        
	        dialog.setContentView(layout);     
	        return dialog;
	    }
	}
}

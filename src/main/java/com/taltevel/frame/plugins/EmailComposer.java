/*
 * Opens the device's mail composer for the "showEmailComposer" action. execute builds an EmailMo
 * from the first argument object, and sendEmail turns it into an ACTION_SEND intent typed
 * "message/rfc822". Cc, bcc, body and subject are copied as extras only when they are non-null.
 * Constant.isEBP is set to true once the composer has started. A null or empty recipient opens
 * nothing, and execute still returns OK.
 */
package com.taltevel.frame.plugins;

import android.content.Intent;
import android.util.Log;

import com.taltevel.frame.data.constant.Constant;
import com.taltevel.frame.data.mo.EmailMo;
import com.phonegap.api.Plugin;

import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;

public class EmailComposer extends Plugin {
	
	/**
	 * Holds the request most recently parsed by execute; each call replaces it.
	 */
	private EmailMo emailMo;

	private void sendEmail(EmailMo emailMo){

		if(emailMo.getToRecipients()!=null&&!"".equals(emailMo.getToRecipients())){

			// Both branches build the same intent and differ only in how the recipient is written.
			if(emailMo.getToRecipients().startsWith("mailto:")){
			
			
	        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);  
	        	// The prefix is removed by keeping everything after the first colon, e.g.
	        	// "mailto:abc" has its colon at index 6, so substring(7) gives "abc".
	        	emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { emailMo.getToRecipients().substring(emailMo.getToRecipients().indexOf(":")+1) });
	        	
	        	if(emailMo.getCcRecipients() !=null){
	        		// Cc and bcc are each passed as a one-element array, so a list of several
	        		// addresses in one string stays a single entry.
	        		emailIntent.putExtra(android.content.Intent.EXTRA_CC, new String[] { emailMo.getCcRecipients() });
	        	}
	        	if(emailMo.getBccRecipients()!=null){
		        	emailIntent.putExtra(android.content.Intent.EXTRA_BCC, new String[] { emailMo.getBccRecipients() });
	        	}
	        	if(emailMo.getBody()!=null){
		        	// Each "</n>" marker in the body becomes a newline. replaceAll takes a regex,
		        	// but this pattern holds no special characters.
		        	emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailMo.getBody().replaceAll("</n>","\n"));
	        	}
	        	if(emailMo.getSubject()!=null){
		        	emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, emailMo.getSubject());
	        	}
	        	
	        	emailIntent.setType("message/rfc822");
	            cordova.getActivity().startActivity(emailIntent);
	            // The flag is set only after startActivity returns; if no mail app exists, the
	            // exception skips this line.
	            Constant.isEBP = true;
			}else{

		        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);  
	        	// Without the prefix, the recipient string is passed unchanged.
	        	emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { emailMo.getToRecipients() });
	        	
	        	if(emailMo.getCcRecipients() !=null){
	        		emailIntent.putExtra(android.content.Intent.EXTRA_CC, new String[] { emailMo.getCcRecipients() });
	        	}
	        	if(emailMo.getBccRecipients()!=null){
		        	emailIntent.putExtra(android.content.Intent.EXTRA_BCC, new String[] { emailMo.getBccRecipients() });
	        	}
	        	if(emailMo.getBody()!=null){
		        	emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailMo.getBody().replaceAll("</n>","\n"));
	        	}
	        	if(emailMo.getSubject()!=null){
		        	emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, emailMo.getSubject());
	        	}
	        	
	        	emailIntent.setType("message/rfc822");
	            cordova.getActivity().startActivity(emailIntent);
	            Constant.isEBP = true;
			}

			
		}
	
	}
	
	/**
	 * Executes the request and returns PluginResult.
	 * 
	 * @param action
	 *            The action to execute.
	 * @param data
	 *            The exec() arguments wrapped in a JSONArray.
	 * @param callbackId
	 *            The callback id used when calling back into JavaScript.
	 * @return A PluginResult object with a status and message.
	 */
	@Override
	public PluginResult execute(String action, JSONArray data, String callbackId) {
		PluginResult.Status status = PluginResult.Status.OK;
		Log.e("EmailComposer", "EmailComposer execute action: " + action);
		try {
			if (action.equals("showEmailComposer")) {
				JSONObject json = (JSONObject) data.get(0);
				System.out.println("json:"+json.toString());
				emailMo = new EmailMo(json);
				this.sendEmail(emailMo);
			} else {
				status = PluginResult.Status.INVALID_ACTION;
			}
			return new PluginResult(status, "");
		} catch (Exception e) {
			return new PluginResult(PluginResult.Status.JSON_EXCEPTION);
		}
	}
}

/*
 * Opens the messaging app with a recipient and an optional body. execute builds an SMSMo from the
 * first argument object and passes it to sendSMS. sendSMS splits the recipient into an address and
 * an optional "?body=" query, then starts an ACTION_VIEW intent that carries the address and body
 * as extras. After the app starts, the shared Constant.isEBP is set to true. The action name
 * checked is "showEmailComposer".
 */
package com.taltevel.frame.plugins;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.taltevel.frame.data.constant.Constant;
import com.taltevel.frame.data.mo.SMSMo;
import com.phonegap.api.Plugin;

import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;

public class SMSComposer extends Plugin{
	/**
	 * Holds the request most recently parsed by execute; each call replaces it.
	 */
	private SMSMo smsMo;

	/**
	 * On a null or empty recipient nothing happens, and execute still reports OK. A missing SMS
	 * app is thrown on, so execute reports ERROR.
	 */
	private void sendSMS(SMSMo smsMo){
		
		// "".endsWith(x) is true only when x is empty, so this test passes for any non-empty
		// recipient.
		if(smsMo.getToRecipients()!= null && !"".endsWith(smsMo.getToRecipients())){
			// Both branches build the same intent. They differ only in whether the "sms:" prefix
			// is cut from the address.
			if(smsMo.getToRecipients().startsWith("sms:")){
			
				try {
	                Intent intent = new Intent(Intent.ACTION_VIEW);
	                Uri data;
	                String address = null;
	                int index = smsMo.getToRecipients().indexOf('?');

	                // Without a '?', everything after the prefix is the address, and the body can
	                // come only from SMSMo.
	                if (index == -1) {
	                    address = smsMo.getToRecipients().substring("sms:".length());
	                    if (smsMo.getBody() != null && !"".equals(smsMo.getBody()))
	                        intent.putExtra("sms_body", smsMo.getBody());
	                }
	                else {
	                    // The address is the text between the prefix and the first '?', e.g.
	                    // "sms:12345?body=hi" gives "12345".
	                    address = smsMo.getToRecipients().substring("sms:".length(), index);
	                    Uri uri = Uri.parse(smsMo.getToRecipients());
	                    // A non-empty explicit body takes precedence over a body given in the
	                    // query string.
	                    if (smsMo.getBody() != null && !"".equals(smsMo.getBody())) {

	                        intent.putExtra("sms_body", smsMo.getBody());
	                    } else {
	                        String query = uri.getQuery();
	                        if(query != null) {
	                            // The query body is used only when the query starts with "body=".
	                            // substring(5) removes those five characters, so "body=hi" gives
	                            // "hi", while "x=1&body=hi" gives no body.
	                            if (query.startsWith("body=")) {
	                                intent.putExtra("sms_body", query.substring(5));
	                            }
	                        }
	                    }
	                }
	                // The address is prefixed again with "sms:", so both branches produce the same
	                // URI form. It is also sent as the "address" extra.
	                data = Uri.parse("sms:" + address);
	                intent.setData(data);
	                intent.putExtra("address", address);
	                intent.setType("vnd.android-dir/mms-sms");
	                this.cordova.getActivity().startActivity(intent);
	                // Set only after startActivity succeeds; a thrown exception leaves it
	                // unchanged.
	                Constant.isEBP = true;
	            }
	            catch (android.content.ActivityNotFoundException e) {
	                Log.e("Cordova", "Error sending sms " + smsMo.getToRecipients() + ":" + e.toString());
	                throw e;
	            }
			}else{
				try {
	                Intent intent = new Intent(Intent.ACTION_VIEW);
	                Uri data;
	                String address = null;
	                int index = smsMo.getToRecipients().indexOf('?');

	                // Only this branch trims the address.
	                if (index == -1) {
	                    address = smsMo.getToRecipients().trim();
	                    if (smsMo.getBody() != null && !"".equals(smsMo.getBody()))
	                        intent.putExtra("sms_body", smsMo.getBody());
	                }
	                else {
	                    // The address is everything before the first '?', without trimming.
	                    address = smsMo.getToRecipients().substring(0, index);
	                    Uri uri = Uri.parse(smsMo.getToRecipients());
	                    if (smsMo.getBody() != null && !"".equals(smsMo.getBody())) {

	                        intent.putExtra("sms_body", smsMo.getBody());
	                    } else {
	                        String query = uri.getQuery();
	                        if(query != null) {
	                            if (query.startsWith("body=")) {
	                                intent.putExtra("sms_body", query.substring(5));
	                            }
	                        }
	                    }
	                }
	                data = Uri.parse("sms:" + address);
	                intent.setData(data);
	                intent.putExtra("address", address);
	                intent.setType("vnd.android-dir/mms-sms");
	                this.cordova.getActivity().startActivity(intent);
	                Constant.isEBP = true;
	            }
	            catch (android.content.ActivityNotFoundException e) {
	                Log.e("Cordova", "Error sending sms " + smsMo.getToRecipients() + ":" + e.toString());
	                throw e;
	            }
			
			}
		}
	}
	
    @Override
    public PluginResult execute(String action,  JSONArray data, String callbackId) {
        PluginResult.Status status = PluginResult.Status.OK;
        Log.e("SMSComposer", "SMSComposer execute action: " + action);
        try {
            // This plugin checks for the same action name as EmailComposer, so callers must send
            // "showEmailComposer" to reach it.
            if(action.equals("showEmailComposer")) {
            	
                JSONObject json = (JSONObject)data.get(0);
                System.out.println("json:"+json.toString());
                smsMo = new SMSMo(json);
                this.sendSMS(smsMo);

			}
			else {
				status = PluginResult.Status.INVALID_ACTION;
			}
			return new PluginResult(status, "");
		}catch (android.content.ActivityNotFoundException e) {
			return new PluginResult(PluginResult.Status.ERROR);
		}catch (Exception e) {
			return new PluginResult(PluginResult.Status.JSON_EXCEPTION);
		}
    }
}

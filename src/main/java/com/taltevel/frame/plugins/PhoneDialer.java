package com.taltevel.frame.plugins;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.taltevel.frame.data.constant.Constant;
import com.phonegap.api.Plugin;
import com.phonegap.api.PluginResult;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhoneDialer extends Plugin {
	   /**
     * Executes the request and returns PluginResult.
     *
     * @param action		The action to execute.
     * @param data			The exec() arguments wrapped in a JSONArray.
     * @param callbackId	The callback id used when calling back into JavaScript.
     * @return A PluginResult object with a status and message.
     */
    @Override
    public PluginResult execute(String action, JSONArray data, String callbackId) {
        PluginResult.Status status = PluginResult.Status.OK;
        Log.e("PhoneDialer", "PhoneDialer execute action: " + action);
        try {
            // A missing dialer is reported as ERROR. Any other exception below, such as a
            // missing "number" key, is reported as JSON_EXCEPTION.
            if (action.equals("dialPhone")) {
                JSONObject json = (JSONObject) data.get(0);
                String phoneNumber = json.getString("number");
                this.dialPhone(phoneNumber);
            }
            else {
                status = PluginResult.Status.INVALID_ACTION;
            }
            return new PluginResult(status, "");
        } catch (android.content.ActivityNotFoundException e) {
        	return new PluginResult(PluginResult.Status.ERROR);
        } catch (Exception e) {
        	return new PluginResult(PluginResult.Status.JSON_EXCEPTION);
        }
    }

    /**
     * Dial the phone.
     *
     * @param number
     */
    private void dialPhone(String number) {
    	Log.e("PhoneDialer", "PhoneDialer.dialPhone(" + number +")");
    	// Null or empty numbers are ignored, and the call still reports OK.
    	if (number != null && !"".equals(number)) {
    		
    			// A number without the scheme gets it prepended, so "555 1234" becomes "tel:555
    			// 1234".
    			if (number.startsWith("tel:")) {
    				try {
    					// ACTION_DIAL only opens the dialer with the number filled in. The user
    					// places the call.
    					Intent intent = new Intent(Intent.ACTION_DIAL);
    					intent.setData(Uri.parse(number));
    					this.ctx.getActivity().startActivity(intent);
    					Constant.isEBP = true;
    				}
    				catch (android.content.ActivityNotFoundException e) {
    					// A missing dialer is logged and thrown on, so execute reports ERROR. isEBP
    					// stays unchanged.
    					Log.e("Cordova", "Error dialing " + number + ": " + e.toString());
    					throw e;
    				}
    			}
    			else {
    				try {
    					Intent intent = new Intent(Intent.ACTION_DIAL);
    					intent.setData(Uri.parse("tel:" + number));
    					this.ctx.getActivity().startActivity(intent);
    					Constant.isEBP = true;
    				} catch (android.content.ActivityNotFoundException e) {
    					Log.e("Cordova", "Error dialing " + number + ": "	+ e.toString());
    					throw e;
    				}
    			}
    	}
    }

}

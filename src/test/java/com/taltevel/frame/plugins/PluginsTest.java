/*
 * Drives each plugin through execute, as the web page would, with a freshly launched MainActivity
 * as both ctx and cordova. Intents that plugins start are read back one at a time from the
 * Robolectric shadow of that activity, so each call is paired with the next started intent.
 * Results are checked by status, and some cases also check the static Constant fields that plugins
 * set. The last test sends every plugin an unknown action and then a known one with no argument.
 */
package com.taltevel.frame.plugins;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alratec.anl.AppHost;
import com.alratec.anl.MainActivity;
import com.phonegap.api.Plugin;
import com.taltevel.activity.ZoomImageActivity;
import com.taltevel.frame.data.constant.Constant;

import org.apache.cordova.api.PluginResult;
import org.apache.cordova.api.PluginResult.Status;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each plugin called as the page calls it, with the running MainActivity as its host. */
@RunWith(RobolectricTestRunner.class)
public class PluginsTest extends AppHost {

	private MainActivity activity;

	@Before
	public void startApp() throws Exception {
		// launch() comes from AppHost; get() yields the running activity.
		activity = launch().get();
	}

	/** Calls the plugin with one argument: an object when arg is JSON text, else a string. */
	private PluginResult call(Plugin plugin, String action, String arg) throws Exception {
		// Both fields are set because a plugin may reach its host through either one.
		plugin.ctx = activity;
		plugin.cordova = activity;
		JSONArray args = new JSONArray();
		if (arg != null) {
			// Text starting with { is parsed as an object, and anything else, such as a bare URL,
			// goes in as a string; null leaves args empty.
			args.put(arg.startsWith("{") ? new JSONObject(arg) : arg);
		}
		// The callback id is fixed; results are read from the return value instead.
		return plugin.execute(action, args, "callback-1");
	}

	private Intent started() {
		// Each call pops one intent, so null means nothing was started since the last pop.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void apponPluginPlaysYoutubeAndZoomsAnImageOnce() throws Exception {
		PluginResult result = call(new ApponPlugin(), "youtubeVideo",
				"{\"url\": \"http://www.youtube.com/watch?v=1\"}");
		assertEquals(Status.OK, result.getStatus());
		Intent video = started();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals("http://www.youtube.com/watch?v=1", video.getDataString());
		// Playing a video also sets Constant.isEBP.
		assertTrue(Constant.isEBP);

		call(new ApponPlugin(), "zoomImage", "{\"url\": \"file:///a.png\"}");
		assertEquals(ZoomImageActivity.class.getName(), started().getComponent().getClassName());
		assertEquals("file:///a.png", Constant.zoomImageUrl);
		call(new ApponPlugin(), "zoomImage", "{\"url\": \"file:///b.png\"}");
		// A second zoomImage in the same run starts no activity.
		assertNull(started());
	}

	@Test
	public void phoneDialerOpensTheDialerWithOrWithoutTel() throws Exception {
		call(new PhoneDialer(), "dialPhone", "{\"number\": \"555 1234\"}");
		Intent dial = started();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// A number without tel: gets the prefix added, with its space kept; a number that already
		// has it is used as given.
		assertEquals("tel:555 1234", dial.getDataString());
		call(new PhoneDialer(), "dialPhone", "{\"number\": \"tel:777\"}");
		assertEquals("tel:777", started().getDataString());
	}

	@Test
	public void emailComposerSendsToMailtoOrPlainRecipients() throws Exception {
		// mailto: is stripped from recipients, and the body's </n> marker becomes a newline.
		call(new EmailComposer(), "showEmailComposer", "{\"toRecipients\": \"mailto:a@b.com\","
				+ " \"ccRecipients\": \"c@d.com\", \"bccRecipients\": \"e@f.com\","
				+ " \"subject\": \"Hi\", \"body\": \"one</n>two\"}");
		Intent mail = started();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		assertArrayEquals(new String[] { "a@b.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertArrayEquals(new String[] { "c@d.com" }, mail.getStringArrayExtra(Intent.EXTRA_CC));
		assertArrayEquals(new String[] { "e@f.com" }, mail.getStringArrayExtra(Intent.EXTRA_BCC));
		assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("one\ntwo", mail.getStringExtra(Intent.EXTRA_TEXT));

		// With only toRecipients the composer still opens; the absent cc, bcc, subject and body
		// cause no error.
		call(new EmailComposer(), "showEmailComposer", "{\"toRecipients\": \"g@h.com\"}");
		assertArrayEquals(new String[] { "g@h.com" }, started().getStringArrayExtra(Intent.EXTRA_EMAIL));
	}

	@Test
	public void smsComposerOpensMessagingWithAddressAndBody() throws Exception {
		// SMSComposer answers to the same action name as EmailComposer. Here the address is the
		// text between sms: and ?, and the body after body= is used because the body field is
		// empty.
		PluginResult result = call(new SMSComposer(), "showEmailComposer",
				"{\"toRecipients\": \"sms:123?body=hello\", \"body\": \"\"}");
		assertEquals(Status.OK, result.getStatus());
		Intent sms = started();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals("123", sms.getStringExtra("address"));
		assertEquals("hello", sms.getStringExtra("sms_body"));

		// Without sms: the address is still cut at ?, and a non-empty body field wins over the one
		// in the URL.
		call(new SMSComposer(), "showEmailComposer", "{\"toRecipients\": \"456?body=x\", \"body\": \"yo\"}");
		sms = started();
		assertEquals("456", sms.getStringExtra("address"));
		assertEquals("yo", sms.getStringExtra("sms_body"));

		// With no query, all the text after sms: is the address.
		call(new SMSComposer(), "showEmailComposer", "{\"toRecipients\": \"sms:789\", \"body\": \"hey\"}");
		sms = started();
		assertEquals("789", sms.getStringExtra("address"));
		assertEquals("hey", sms.getStringExtra("sms_body"));
	}

	@Test
	public void videoPlayerPlaysYoutubeOrOtherVideo() throws Exception {
		call(new VideoPlayerPlugin(), "playVideo", "http://www.youtube.com/watch?v=2");
		assertEquals("http://www.youtube.com/watch?v=2", started().getDataString());
		call(new VideoPlayerPlugin(), "playVideo", "rtsp://example.org/v.mp4");
		Intent video = started();
		assertEquals("video/*", video.getType());
		assertEquals("rtsp://example.org/v.mp4", video.getDataString());

		// checkActivities(true) makes startActivity throw when no activity resolves the intent,
		// and the plugin reports that as ERROR.
		shadowOf(activity.getApplication()).checkActivities(true);
		assertEquals(Status.ERROR, call(new VideoPlayerPlugin(), "playVideo", "rtsp://example.org/v.mp4").getStatus());
	}

	@Test
	public void upgradePluginGivesTheFileOnceWhileFirstTimeAndStaysInItsFolder() throws Exception {
		// While first-time, the first isFirstTime reads the named web file and returns code 1 with
		// its text under json; an immediate repeat gives ERROR.
		PluginResult first = call(new UpgradePlugin(), "isFirstTime",
				"{\"fileName\": \"m/index-phonegap.html\"}");
		assertEquals(Status.OK, first.getStatus());
		JSONObject json = (JSONObject) first.getMessage();
		assertEquals(1, json.getInt("code"));
		assertTrue(json.getString("json").contains("Web pack 1"));
		assertEquals(Status.ERROR, call(new UpgradePlugin(), "isFirstTime",
				"{\"fileName\": \"m/index-phonegap.html\"}").getStatus());

		// Restores first-time so that the refusal below comes from the path climbing out of the
		// folder.
		Constant.isFirstTime = "Yes";
		assertEquals(Status.ERROR, call(new UpgradePlugin(), "isFirstTime",
				"{\"fileName\": \"../../../outside.txt\"}").getStatus());
		// upgrade needs no argument.
		assertEquals(Status.OK, call(new UpgradePlugin(), "upgrade", null).getStatus());
	}

	@Test
	public void unknownActionsAndMissingArgumentsAreAnswered() throws Exception {
		Plugin[] plugins = { new ApponPlugin(), new PhoneDialer(), new EmailComposer(),
				new SMSComposer(), new VideoPlayerPlugin(), new UpgradePlugin() };
		String[] actions = { "zoomImage", "dialPhone", "showEmailComposer", "showEmailComposer",
				"playVideo", "isFirstTime" };
		for (int i = 0; i < plugins.length; i++) {
			assertEquals(Status.INVALID_ACTION, call(plugins[i], "nothing", null).getStatus());
			// Each known action called with no argument reports JSON_EXCEPTION rather than
			// throwing.
			assertEquals(Status.JSON_EXCEPTION, call(plugins[i], actions[i], null).getStatus());
		}
	}
}

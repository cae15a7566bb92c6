/*
 * Round-trips the data beans through JSONUtil with no server or files. A bean becomes JSON text
 * carrying its simple class name under clazz, and convertToBean or strToMoliscMessage rebuild
 * typed objects from it. A ServiceMessage's parameters list keeps each element's own type through
 * the round trip.
 */
package com.taltevel.frame.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.taltevel.frame.data.mo.PriceMo;
import com.taltevel.frame.data.mo.PushMsgMo;
import com.taltevel.frame.data.mo.PushMsgSingleMo;
import com.taltevel.frame.data.mo.ServiceMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JSONUtilTest {

	private static PushMsgMo push(String msg) {
		PushMsgMo mo = new PushMsgMo();
		mo.setAppId("1");
		mo.setPlatform("Android");
		mo.setMsg(msg);
		return mo;
	}

	@Test
	public void beansGoToJsonAndBack() throws Exception {
		JSONObject json = new JSONObject(JSONUtil.messageToJSONStringer(push("hi")));
		assertEquals("PushMsgMo", json.getString("clazz"));
		assertEquals("hi", json.getString("msg"));

		PushMsgMo back = (PushMsgMo) JSONUtil.convertToBean(json, "PushMsgMo", true);
		assertEquals("hi", back.getMsg());
		assertEquals("Android", back.getPlatform());
		// Passing false leaves msg unset, while true copies it.
		assertNull(((PushMsgMo) JSONUtil.convertToBean(json, "PushMsgMo", false)).getMsg());
		// The JSON integer 2 ends up in the Float field price.
		assertEquals(Float.valueOf(2f), ((PriceMo) JSONUtil.convertToBean(
				new JSONObject("{\"price\": 2}"), "PriceMo", true)).getPrice());
	}

	@Test
	public void serviceMessageWithParametersRoundTrips() throws Exception {
		ServiceMessage message = new ServiceMessage();
		message.setSerMethod("send");
		message.getParameters().add(push("all"));
		PushMsgSingleMo single = new PushMsgSingleMo();
		single.setReceiverUid("u1");
		single.setMsg("one");
		message.getParameters().add(single);

		String text = JSONUtil.serviceMessageToJSONStringer(message);
		assertEquals("all", new JSONObject(text).getJSONArray("parameters")
				.getJSONObject(0).getString("msg"));

		// The second argument may be null; each parameter is rebuilt as its own class, so one list
		// holds two types.
		ServiceMessage back = (ServiceMessage) JSONUtil.strToMoliscMessage(text, null);
		assertEquals("send", back.getSerMethod());
		assertEquals(2, back.getParameters().size());
		assertEquals("all", ((PushMsgMo) back.getParameters().get(0)).getMsg());
		assertEquals("u1", ((PushMsgSingleMo) back.getParameters().get(1)).getReceiverUid());
		// Text that is not JSON gives null rather than an exception.
		assertNull(JSONUtil.strToMoliscMessage("not json", null));
	}
}

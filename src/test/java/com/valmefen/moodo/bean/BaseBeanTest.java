/*
 * Checks how BaseBean turns the JSON text held as a ResponseBean's object into beans:
 * setResponseObject for one object and setResponseObjectList for an array. reply wraps a string as
 * the response data. After each call the test reads the result back from the same ResponseBean,
 * because the conversion replaces its object.
 */
package com.valmefen.moodo.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseBeanTest {

	private static ResponseBean reply(String data) {
		ResponseBean responseBean = new ResponseBean();
		responseBean.setObject(data);
		return responseBean;
	}

	@Test
	public void oneObjectBecomesItsBeanWithNestedBaby() {
		ResponseBean responseBean = reply("{\"id\":\"7\",\"nickname\":\"Ann\",\"user_token\":\"t1\",\"register_time\":\"0\","
				+ "\"baby_info\":{\"id\":\"3\",\"name\":\"Bo\",\"create_user_id\":\"7\",\"milk_count\":\"1500\"}}");
		BaseBean.setResponseObject(responseBean, UserInfoBean.class);
		UserInfoBean user = (UserInfoBean) responseBean.getObject();
		assertEquals("Ann", user.getNickname());
		assertEquals("t1", user.getUser_token());
		// A register_time of "0" comes back as a 10-character string, so the bean reformats the
		// value rather than copying it.
		assertEquals(10, user.getRegister_time().length());
		assertEquals("Bo", user.getBabyBean().getNickName());
		assertEquals("7", user.getBabyBean().getCreateUserId());
		assertEquals("1500", user.getBabyBean().getMilkCount());
		// water_count is absent from the nested baby, and the bean gives "0" for it.
		assertEquals("0", user.getBabyBean().getWaterCount());

		// Text that is not JSON leaves the object null rather than throwing.
		ResponseBean broken = reply("not json");
		BaseBean.setResponseObject(broken, UserInfoBean.class);
		assertNull(broken.getObject());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void arrayBecomesListOfBeansWithNestedLists() {
		ResponseBean responseBean = reply("[{\"id\":\"1\",\"moment_type\":2,\"resources\":[{\"source\":\"s\",\"thumbnail\":\"t\"}],"
				+ "\"comment_list\":[{\"id\":\"9\",\"reply_user\":{\"nickname\":\"Cy\"}}],\"interactive_list\":[{\"user_id\":\"7\",\"interactive_action\":3}]},"
				+ "{\"id\":\"2\",\"moment_type\":4}]");
		BaseBean.setResponseObjectList(responseBean, BabyMomentBean.class);
		ArrayList<BabyMomentBean> list = (ArrayList<BabyMomentBean>) responseBean.getObject();
		assertEquals(2, list.size());
		BabyMomentBean first = list.get(0);
		// moment_type is read through getType.
		assertEquals(2, first.getType());
		assertEquals("t", first.getImagesList().get(0).getThumbnail());
		assertEquals("Cy", first.getCommentList().get(0).getReplyUserBean().getNickname());
		assertEquals(3, first.getInteractiveList().get(0).getAction());
		// The second moment has no resources or interactive_list, and the bean gives empty lists
		// for them, not null.
		assertTrue(list.get(1).getImagesList().isEmpty());
		assertTrue(list.get(1).getUserInteractiveList().isEmpty());

		// Null data gives an empty list, so callers can iterate without a null check.
		ResponseBean empty = reply(null);
		BaseBean.setResponseObjectList(empty, BabyMomentBean.class);
		assertTrue(((ArrayList<BabyMomentBean>) empty.getObject()).isEmpty());
	}
}

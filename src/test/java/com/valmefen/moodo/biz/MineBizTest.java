/*
 * Runs MineBiz against the stub server, started before each test. A verification code signs in,
 * and the token then reads and updates the profile until sign-out. An upload is fetched back from
 * the URL it answers, and getCountry is checked with and without a country set through a property.
 * code asks for a code through Session.codeSentTo, which runs the request inside the lambda.
 */
package com.valmefen.moodo.biz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valmefen.moodo.Session;
import com.valmefen.moodo.TApplication;
import com.valmefen.moodo.bean.BaseBean;
import com.valmefen.moodo.bean.ResponseBean;
import com.valmefen.moodo.bean.UploadFileBean;
import com.valmefen.moodo.bean.UserInfoBean;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MineBizTest {

	private final MineBiz biz = new MineBiz();

	@Before
	public void startServer() throws Exception {
		StubServer.start();
	}

	/** Asks for a code and reads it where the server sends it: its console. */
	private String code(String mobile) {
		return Session.codeSentTo(mobile, () -> assertTrue(BaseBiz.checkSuccess(biz.getCode(mobile))));
	}

	@Test
	public void theCodeSignsInAndTheTokenServesTheProfileUntilSignOut() {
		String mobile = "+8613800000001", code = code(mobile);
		// The wrong code is chosen to differ from the real one: "111111" if the real code is
		// "000000", otherwise "000000".
		ResponseBean wrong = biz.login("", mobile, code.equals("000000") ? "111111" : "000000", "", "", "");
		assertFalse(BaseBiz.checkSuccess(wrong));
		assertEquals("Wrong verification code", wrong.getInfo());

		UserInfoBean user = (UserInfoBean) biz.login("", mobile, code, "", "", "").getObject();
		assertEquals(mobile, user.getMobile());
		// updateUser takes no token, so the signed-in bean is put on TApplication first.
		TApplication.setUserInfoBean(user);
		assertTrue(BaseBiz.checkSuccess(biz.updateUser("Ann", "http://203.0.113.2:800/upload/1.png", "1")));
		UserInfoBean read = (UserInfoBean) biz.getUserInfo(user.getUser_token()).getObject();
		assertEquals(user.getId(), read.getId());
		assertEquals("Ann", read.getNickname());
		assertEquals("http://203.0.113.2:800/upload/1.png", read.getAvatar());

		assertTrue(BaseBiz.checkSuccess(biz.loginOut(user.getUser_token())));
		// After loginOut the same token no longer gets the profile.
		assertFalse(BaseBiz.checkSuccess(biz.getUserInfo(user.getUser_token())));
	}

	@Test
	public void anUploadIsServedBackAtTheAddressItAnswers() throws Exception {
		TApplication.userInfoBean.setUser_token("token");
		File file = File.createTempFile("avatar", ".png");
		Files.write(file.toPath(), new byte[] { 1, 2, 3 });
		ResponseBean result = biz.upLoadFile(file.getPath(), "", "no");
		// "SUCCESS" is one of the three forms checkSuccess accepts.
		assertEquals("SUCCESS", result.getStatus());
		// The reply's data is converted to an UploadFileBean only after the status is checked.
		BaseBean.setResponseObject(result, UploadFileBean.class);
		try (InputStream in = new URL(((UploadFileBean) result.getObject()).getUrl()).openStream()) {
			assertArrayEquals(new byte[] { 1, 2, 3 }, in.readAllBytes());
		}
	}

	@Test
	public void theCountryComesFromTheIpLookUpElseStaysEmpty() {
		// The property sets the country the stub server answers; finally clears it even if the
		// assert fails, so the call after it gets the empty string.
		System.setProperty("stubserver.loopbackCountry", "中国");
		try {
			assertEquals("中国", biz.getCountry(null));
		} finally {
			System.clearProperty("stubserver.loopbackCountry");
		}
		assertEquals("", biz.getCountry(null));
	}
}

/*
 * Checks that each list parser turns the "items" array of a server reply into beans, that chat
 * history beans keep their fields through a Parcel round trip, and that URLs.getURL joins a domain
 * and a path. Every parser case goes through items(), which unwraps the array from a full reply.
 * Each test builds its own parsers, and the tests share no state.
 */
package com.sellaza.taxapp.bean.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.sellaza.taxapp.bean.ApprovalBean;
import com.sellaza.taxapp.bean.ChatHistoryBean;
import com.sellaza.taxapp.bean.ComplainBean;
import com.sellaza.taxapp.bean.ConsultBean;
import com.sellaza.taxapp.bean.NoticeBean;
import com.sellaza.taxapp.net.URLs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The parsers on replies shaped as the server sends them, and the URL forms the callers build. */
@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

	/**
	 * Only the "items" array reaches a parser, so other reply fields such as "code" are ignored. A
	 * reply without "items" makes getJSONArray throw and the test fail.
	 */
	private static JSONArray items(String json) throws Exception {
		return new JSONObject(json).getJSONArray("items");
	}

	@Test
	public void consultNoticeApprovalAndComplainLists() throws Exception {
		// The second record carries only consult_id, to show how the parser fills keys that are
		// missing.
		List<ConsultBean> consults = new ConsultBeanParser().listBuilder(items("{\"code\":0,\"items\":["
				+ "{\"consult_id\":\"7\",\"user_name\":\"李四\",\"content\":\"发票怎么领\",\"isreply\":\"0\",\"sub_time\":\"2015-03-02 10:00:00\",\"user_icon\":\"/files/a.jpg\",\"unread_num\":3},"
				+ "{\"consult_id\":\"8\"}]}"));
		assertEquals(2, consults.size());
		ConsultBean c = consults.get(0);
		assertEquals("7", c.getConsult_id());
		// user_name is read into the send-name field and user_icon into pic. The JSON keys and the
		// getter names differ, so renaming either side breaks these checks.
		assertEquals("李四", c.getSend_name());
		assertEquals("/files/a.jpg", c.getPic());
		// unread_num arrives as the JSON number 3, but the getter returns the string "3", so the
		// number is turned into text.
		assertEquals("3", c.getUnreadcount());
		// A missing user_name becomes "" rather than null.
		assertEquals("", consults.get(1).getSend_name());

		NoticeBean n = new NoticeBeanParser().listBuilder(items("{\"items\":[{\"notice_id\":\"5\",\"content\":\"开会\","
				+ "\"tax_station\":\"南昌市税务局\",\"ctime\":\"2015-03-01 09:00:00\",\"isread\":\"1\",\"notice_type\":\"0\"}]}")).get(0);
		assertEquals("5", n.getNotice_id());
		// tax_station maps to getTaxName, notice_type to getType and ctime to getTime.
		assertEquals("南昌市税务局", n.getTaxName());
		assertEquals("0", n.getType());
		assertEquals("2015-03-01 09:00:00", n.getTime());

		ApprovalBean a = new ApprovalBeanParser().listBuilder(items("{\"items\":[{\"audit_id\":\"9\",\"send_name\":\"王五\","
				+ "\"taxpayer_name\":\"某公司\",\"taxpayer_code\":\"3601\",\"taxstation_name\":\"东湖分局\",\"sub_time\":\"2015-03-03 11:00:00\"}]}")).get(0);
		assertEquals("9", a.getAudit_id());
		assertEquals("某公司", a.getTaxpayer_name());
		// sub_time maps to getTime for approvals as well.
		assertEquals("2015-03-03 11:00:00", a.getTime());

		ComplainBean f = new ComplainParser().listBuilder(items("{\"items\":[{\"message_id\":\"11\",\"ans_id\":\"12\",\"cate_id\":\"2\","
				+ "\"ans_read\":\"0\",\"content\":\"服务很好\",\"sub_time\":\"2015-03-04\",\"cate_name\":\"表扬\"}]}")).get(0);
		// message_id maps to getComplain_id.
		assertEquals("11", f.getComplain_id());
		assertEquals("12", f.getAns_id());
		assertEquals("表扬", f.getCate_name());
	}

	@Test
	public void chatHistorySurvivesTheBroadcastParcel() throws Exception {
		// The first record holds a text item and a voice item with a voice_time; the second has an
		// empty content_list.
		List<ChatHistoryBean> list = new ChatHistoryParser().listBuilder(items("{\"items\":["
				+ "{\"message_id\":\"21\",\"is_question\":\"1\",\"ctime\":\"t\",\"user_id\":\"3\",\"content_list\":[{\"type\":\"1\",\"content\":\"你好\"},{\"type\":\"3\",\"content\":\"/v.mp3\",\"voice_time\":\"12\"}]},"
				+ "{\"message_id\":\"22\",\"is_question\":\"0\",\"content_list\":[]}]}"));
		// is_question "1" gives true and "0" gives false.
		assertTrue(list.get(0).isQuestion());
		assertFalse(list.get(1).isQuestion());
		// a record without content_list has no contents
		assertEquals(0, new ChatHistoryParser().builder(new JSONObject("{\"message_id\":\"23\"}")).getContentList().size());

		// Writing the list and reading it back through CREATOR checks that writing and reading use
		// the same field order. A mismatch would shift every later field.
		Parcel parcel = Parcel.obtain();
		parcel.writeTypedList(new ArrayList<ChatHistoryBean>(list));
		// Rewinding to position 0 is needed first, or createTypedArrayList would start reading
		// past the written data.
		parcel.setDataPosition(0);
		List<ChatHistoryBean> back = parcel.createTypedArrayList(ChatHistoryBean.CREATOR);
		parcel.recycle();
		assertEquals(2, back.size());
		assertEquals("21", back.get(0).getQuestionId());
		assertTrue(back.get(0).isQuestion());
		assertEquals("你好", back.get(0).getContentList().get(0).getContent());
		assertEquals("3", back.get(0).getContentList().get(1).getType());
		// voice_time "12" comes back as "12''". The quote marks are added during parsing, and the
		// parcel keeps the formatted value.
		assertEquals("12''", back.get(0).getContentList().get(1).getVoiceTime());
		assertEquals(0, back.get(1).getContentList().size());
	}

	@Test
	public void urlsAreDomainPlusPath() {
		// getURL is plain concatenation, with no slash added or trimmed on either side, as all
		// three cases show.
		String domain = "http://demo-login.example:8100/Itaxer";
		assertEquals(domain + "/v2/console/sysuser_login", URLs.getURL(domain, "/v2/console/sysuser_login"));
		// the avatar: the whole address as domain, an empty path
		assertEquals(domain + "/ENTYPATH/files/enty/1.jpg", URLs.getURL(domain + "/ENTYPATH/files/enty/1.jpg", ""));
		// the reply list of my own releases passes "" as the domain
		assertEquals("/files/r.jpg", URLs.getURL("", "/files/r.jpg"));
	}
}

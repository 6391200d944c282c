/*
 * Builds and parses the XML packets exchanged between client and server. Each packet has a
 * <message> root with a <type> child holding a TypeUtil code, followed by children that depend on
 * the type. Builders start from construcyDocument, add children and return doc.asXML(). Each
 * extractor parses with a fresh reader from newSaxReader and reads one child by name. extractType
 * lets a caller pick which extractors apply. Parse errors and missing elements are caught, the
 * stack trace is printed, and a fallback is returned: null, 0, false, or the list built so far.
 */
package com.dalnorel.im;

import com.dalnorel.model.User;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * 用于解析xml文件，以及生成xml字符串
 */
public class XmlUtils {
	/**
	 * Every builder starts here, so every generated packet has <message> as its root; callers add
	 * <type> and the payload themselves.
	 */
	private static Document construcyDocument() {
		Document doc = DocumentHelper.createDocument();
		Element root = DocumentHelper.createElement("message");
		doc.setRootElement(root);

		return doc;
	}

	// 创建解析器，外部实体一律解析为空内容，不读取外部资源
	private static SAXReader newSaxReader() {
		// A new reader is made per call, so the parsing methods share no reader state.
		SAXReader saxReader = new SAXReader();
		saxReader.setEntityResolver(new EntityResolver() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		return saxReader;
	}

	/**
	 * 解析登陆用的XML
	 * 
	 * @param xmlString
	 * @return
	 */
	public static UserXml paserLoginXml(String xmlString) {
		// A missing child makes element() return null and getText() throw, so any absent field
		// lands in the catch; the caller then gets null, never a partly filled UserXml.
		UserXml userXml = null;
		try {
			userXml = new UserXml();
			SAXReader saxReader = newSaxReader();
			Document doc = saxReader.read(new StringReader(xmlString));

			Element userId = doc.getRootElement().element("userId");
			Element userName = doc.getRootElement().element("userName");
			Element device = doc.getRootElement().element("device");
			Element random = doc.getRootElement().element("random");

			// The type is fixed to LOGIN whatever the packet's <type> says.
			userXml.setType(TypeUtil.LOGIN);
			userXml.setUserId(userId.getText());
			userXml.setUserName(userName.getText());
			userXml.setUserDevice(device.getText());
			userXml.setUserRandom(random.getText());

		} catch (Exception e) {
			e.printStackTrace();
			userXml = null;
		}

		return userXml;
	}

	/**
	 * 客户端用户登陆时创建登陆的xml文档
	 * 
	 * @param user
	 * @return
	 */
	public static String construcyLoginXml(User user, String randomKey) {
		Document doc = construcyDocument();
		Element root = doc.getRootElement();

		Element typeE = root.addElement("type");
		Element userIdE = root.addElement("userId");
		Element userNameE = root.addElement("userName");
		Element deviceE = root.addElement("device");
		Element randomE = root.addElement("random");

		// Children are looked up by name when parsed, so their order here is not relied on by
		// paserLoginXml.
		typeE.setText(String.valueOf(TypeUtil.LOGIN));
		userIdE.setText(user.getUserId());
		userNameE.setText(user.getUserName());
		// The device is always the literal "android", whatever the caller or user.
		deviceE.setText("android");
		randomE.setText(randomKey);

		return doc.asXML();
	}

	/**
	 * 创建发送的信息
	 * 
	 * @param message
	 * @param group
	 * @return
	 */
	public static String construcyMessageXml(User user, String message,
			String group) {
		Document doc = construcyDocument();
		Element root = doc.getRootElement();

		Element typeE = root.addElement("type");
		Element userIdE = root.addElement("userId");
		Element userNameE = root.addElement("userName");
		Element messageE = root.addElement("content");
		Element groupE = root.addElement("group");

		// Written as a client-to-server message with a <group> child, which extractMessageGroup
		// reads back as text.
		typeE.setText(String.valueOf(TypeUtil.CLIENT_2_SERVER_MESSAGE));
		userIdE.setText(user.getUserId());
		userNameE.setText(user.getUserName());
		messageE.setText(message);
		groupE.setText(group);

		return doc.asXML();
	}

	/**
	 * 解析出用户名
	 * 
	 * @param xmlString
	 * @return
	 */
	public static String extractUsername(String xmlString) {
		// Reads only <userName>; packets that carry the sender under <user> give null here, unlike
		// extractMessageUserName.
		String userName = null;
		try {
			SAXReader saxReader = newSaxReader();
			Document doc = saxReader.read(new StringReader(xmlString));

			Element userNameE = doc.getRootElement().element("userName");
			userName = userNameE.getText();
		} catch (Exception e) {
			e.printStackTrace();
			userName = null;
		}

		return userName;
	}

	/**
	 * 生成用户列表的xml字串
	 * 
	 * @param userList
	 * @return
	 */
	public static String constructUserrListXMl(Set<String> userList) {
		Document doc = construcyDocument();
		Element root = doc.getRootElement();

		Element typeE = root.addElement("type");
		typeE.setText(String.valueOf(TypeUtil.USER_LIST));

		// One <user> child per set entry, in the set's iteration order; an empty set yields a
		// packet with only <type>4</type>.
		for (String username : userList) {
			Element e = root.addElement("user");
			e.setText(username);
		}

		return doc.asXML();
	}

	/**
	 * 从xml字串中解析出用户列表
	 * 
	 * @param xmlString
	 *            xml格式的字串
	 * @return
	 */
	public static List<String> extractUserList(String xmlString) {
		// The list is created before parsing, so on a parse error the caller gets an empty list
		// rather than null.
		List<String> userList = new ArrayList<String>();
		try {
			SAXReader saxReader = newSaxReader();
			Document doc = saxReader.read(new StringReader(xmlString));

			// Visits only direct <user> children of the root, in document order; e.g.
			// <user>a</user><user>b</user> gives ["a", "b"].
			for (@SuppressWarnings("unchecked")
			Iterator<Element> iter = doc.getRootElement().elementIterator(
					"user"); iter.hasNext();) {
				Element e = iter.next();
				userList.add(e.getText());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return userList;
	}

	/**
	 * 从xml解析出包类型
	 * 
	 * @param xmlString
	 * @return
	 */
	public static int extractType(String xmlString) {
		// 0 is not a TypeUtil code, so it signals an unreadable type: a missing <type> or text
		// like "abc" makes parseInt or getText throw, giving 0.
		int type = 0;
		try {
			SAXReader saxReader = newSaxReader();
			Document doc = saxReader.read(new StringReader(xmlString));

			Element e = doc.getRootElement().element("type");
			type = Integer.parseInt(e.getText());
		} catch (Exception e) {
			e.printStackTrace();
			type = 0;
		}

		return type;
	}

	/**
	 * 构造在各客户端之间传输的消息xml
	 * 
	 * @param message
	 * @return
	 */
	public static String constructMessageXML(String username, String message) {
		// Uses the same type code as construcyMessageXml, but it has no <group> and names the
		// sender under <user>, so extractMessageGroup returns null for it.
		Document doc = construcyDocument();
		Element root = doc.getRootElement();

		Element typeE = root.addElement("type");
		typeE.setText(String.valueOf(TypeUtil.CLIENT_2_SERVER_MESSAGE));

		// The sender is stored under <user>, which extractMessageUserName reads when <userName> is absent.
		Element user = root.addElement("user");
		user.setText(username);

		Element content = root.addElement("content");
		content.setText(message);

		return doc.asXML();
	}

	/**
	 * 从转发的XML中解析出消息内容
	 * 
	 * @param xmlString
	 * @return
	 */
	public static String extractMessageContent(String xmlString) {
		// Returns null if the input fails to parse or has no <content>.
		String content = null;
		try {
			SAXReader saxReader = newSaxReader();
			Document doc = saxReader.read(new StringReader(xmlString));

			Element e = doc.getRootElement().element("content");
			content = e.getText();
		} catch (Exception e) {
			e.printStackTrace();
			content = null;
		}

		return content;
	}

	/**
	 * 从转发的XML中解析出发送人的姓名
	 * 
	 * @param xmlString
	 * @return
	 */
	public static String extractMessageUserName(String xmlString) {
		String userName = null;
		try {
			SAXReader saxReader = newSaxReader();
			Document doc = saxReader.read(new StringReader(xmlString));

			// <userName> wins when both are present; <user> is read only as a fallback, which
			// covers constructMessageXML and constructCloseClientWindowXML packets.
			Element e = doc.getRootElement().element("userName");
			if (e == null) {
				e = doc.getRootElement().element("user");
			}
			userName = e.getText();
		} catch (Exception e) {
			e.printStackTrace();
			userName = null;
		}

		return userName;
	}

	/**
	 * 从转发过来的xml中解析出数据包的所属分组
	 * 
	 * @param xmlString
	 * @return
	 */
	public static String extractMessageGroup(String xmlString) {
		String group = null;
		try {
			SAXReader saxReader = newSaxReader();
			Document doc = saxReader.read(new StringReader(xmlString));

			// Returned as text; constructServerMessageXMLbYGroup writes an int here, so a caller
			// needing a number must parse it.
			Element e = doc.getRootElement().element("group");
			group = e.getText();
		} catch (Exception e) {
			e.printStackTrace();
			group = null;
		}

		return group;
	}

	/**
	 * Server-to-client packet with content and group only and no sender; groupId 3 is written as
	 * "3" via string concatenation.
	 */
	public static String constructServerMessageXMLbYGroup(String message,
			int groupId) {
		Document doc = construcyDocument();
		Element root = doc.getRootElement();

		Element typeE = root.addElement("type");
		typeE.setText(String.valueOf(TypeUtil.SERBER_2_CLIENT_MESSAGE));

		Element content = root.addElement("content");
		Element group = root.addElement("group");
		content.setText(message);
		group.setText(groupId + "");

		return doc.asXML();
	}

	/**
	 * 构造关闭服务器窗口的XML数据
	 * 
	 * @return
	 */
	public static String constructCloseServerWindowXML() {
		Document doc = construcyDocument();
		Element root = doc.getRootElement();

		// The packet carries only <type>6</type>.
		Element typeE = root.addElement("type");
		typeE.setText(String.valueOf(TypeUtil.SERVER_CLOSE));

		return doc.asXML();
	}

	public static String constructCloseClientWindowXML(String username) {
		Document doc = construcyDocument();
		Element root = doc.getRootElement();

		Element typeE = root.addElement("type");
		typeE.setText(String.valueOf(TypeUtil.CLIENT_CLOSE));

		// The closing user goes under <user>, so extractMessageUserName recovers it through its
		// fallback, while extractUsername returns null.
		Element usernameEle = root.addElement("user");
		usernameEle.setText(username);

		return doc.asXML();
	}

	/**
	 * 客户端断线提醒的指令
	 * 
	 * @return
	 */
	public static String constructCloseClientWindowConfirmXML() {
		Document doc = construcyDocument();
		Element root = doc.getRootElement();

		Element typeE = root.addElement("type");
		// The packet carries only <type>99</type>.
		typeE.setText(String.valueOf(TypeUtil.CLIENT_CLOSE_CONFIRM));

		return doc.asXML();
	}

	/**
	 * 构造登陆结果提示的XMl数据包
	 * 
	 * @param isSuccess
	 * @return
	 */
	public static String constructLoginResultXML(boolean isSuccess) {
		Document doc = construcyDocument();
		Element root = doc.getRootElement();

		Element type = root.addElement("type");
		Element result = root.addElement("result");

		type.setText(String.valueOf(TypeUtil.USER_LOGIN_RESULT));
		// Success is encoded as "1" and failure as "0", the form extractLoginResult tests for.
		if (isSuccess) {
			result.setText("1");
		} else {
			result.setText("0");
		}

		return doc.asXML();
	}

	/**
	 * 从XML中解析出登陆结果
	 * 
	 * @param xmlString
	 * @return
	 */
	public static boolean extractLoginResult(String xmlString) {
		boolean isSuccess = false;
		try {
			SAXReader saxReader = newSaxReader();
			Document doc = saxReader.read(new StringReader(xmlString));

			Element resEle = doc.getRootElement().element("result");
			// Only the exact text "1" means success; "0", " 1", a missing <result> (caught
			// NullPointerException) or unparsable input all yield false.
			if (resEle.getText().equals("1")) {
				isSuccess = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return isSuccess;
	}
}

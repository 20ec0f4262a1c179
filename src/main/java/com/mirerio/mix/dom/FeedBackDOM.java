/*
 * Parses a web service response as XML and returns 1 when the first GetStringResult element's
 * first child text equals "true" ignoring case, otherwise 0. Unlike DOMDemo, it does not unescape
 * &lt; and &gt; before parsing.
 */
package com.mirerio.mix.dom;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class FeedBackDOM {

	public static int createFeedBack(String WebResultInfo) {

		int ls_Return = 0;
		try {

			ByteArrayInputStream in = new ByteArrayInputStream(WebResultInfo
					.getBytes());
			// 得到InputStream对象
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			// 创建了一个解析xml文件的工厂
			DocumentBuilder builder = factory.newDocumentBuilder();
			// 进一步调用factory的newDocumentBuilder方法从factory中创建一个具体实现子类的对象，用于封装xml文档数据结构
			Document doc;

			doc = builder.parse(in);
			// 调用DocumentBuilder对象的parse()方法，得到org.w3c.dom.Document对象，即一个Document对象
			Element rootE = doc.getDocumentElement();
			// 调用Document对象的getDocumentElement()方法，得到xml文档的根节点
			NodeList nList = rootE.getElementsByTagName("GetStringResult");
			// 通过Element对象的getElementsByTagName()方法获得所有名称为“GetStringResult”的节点列表
			if (nList.getLength() > 0) {
				// An empty GetStringResult element makes item(0) return null, and the resulting
				// NullPointerException is not among the caught exceptions, so it reaches the
				// caller.
				if (nList.item(0).getChildNodes().item(0)
						.getNodeValue().equalsIgnoreCase("true")) {

					ls_Return = 1;
				}

			} else {
				ls_Return = 0;
			}

		} catch (ParserConfigurationException e) {

		} catch (SAXException e) {

		} catch (IOException e) {

		}
		// Parser configuration, SAX and I/O errors are swallowed, so malformed input also yields
		// 0.
		return ls_Return;
	}
}

/*
 * Turns web service response strings into app data by parsing them as XML with the standard DOM
 * parser. Each public method first turns &lt; and &gt; back into angle brackets and parses the
 * result. It then reads the text of child elements under each "Table1" record, or under a single
 * result element, into course objects, plan detail objects or maps. GetChildNodeValue is the
 * shared helper that gives an empty string for a missing or empty child, while direct reads of
 * required fields throw and end the whole parse. Errors are caught and logged, and each method
 * returns what it had built so far or a fixed default.
 */
package com.mirerio.mix.dom;

import android.util.Log;

import com.mirerio.mix.entity.MobileCourse_Info;
import com.mirerio.mix.entity.PlanDetail_Info;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DOMDemo {
	

	/**
	 * 从XML中解析课程列表信息
	 * 
	 * @param WebResultInfo
	 *            云端返回字符串
	 * @return ArrayList<MobileCourse_Info> Mobile课程（名称、内容、URL等信息）
	 */
	public static ArrayList<MobileCourse_Info> GetCourseListValue(
			String WebResultInfo) {
		// Created before parsing so the caller always gets a list: records added before an
		// exception stay in it, so a bad record cuts the list short rather than emptying it.
		ArrayList<MobileCourse_Info> lst_Return = new ArrayList<MobileCourse_Info>();

		try {
			// Only &lt; and &gt; are unescaped, so escaped markup inside the response text becomes
			// real elements that getElementsByTagName can find; other entities such as &amp; are
			// left for the parser to handle.
			String m_WebResultInfo = WebResultInfo.replace("&lt;", "<").replace(
					"&gt;", ">");

			// getBytes() encodes with the platform default charset, which must agree with any
			// encoding the XML declares for non-ASCII course names to come through intact.
			ByteArrayInputStream in = new ByteArrayInputStream(m_WebResultInfo
					.getBytes());
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc;
			doc = builder.parse(in);
			Element rootE = doc.getDocumentElement();
			// 通过Element对象的getElementsByTagName()方法获得所有名称为"Table1"的节点列表
			NodeList nList = rootE.getElementsByTagName("Table1");

			// With zero Table1 nodes the loop is skipped and the empty list is returned by the
			// final return, so both exits give the same result.
			if (nList.getLength() > 0) {
				for (int iFor = 0; iFor < nList.getLength(); iFor++) {
					Element il = (Element) nList.item(iFor);
					MobileCourse_Info mCourseInfo = new MobileCourse_Info();

					// These four fields are required: a missing element makes item(0) return null
					// and throws NullPointerException, and text that is not a UUID or an integer
					// throws as well; the catch then stops the loop, keeping the records already
					// added.
					mCourseInfo.CourseID = UUID.fromString(il
							.getElementsByTagName("MobileCourseID").item(0)
							.getFirstChild().getNodeValue());
					mCourseInfo.CourseName = il.getElementsByTagName(
							"CourseName").item(0).getFirstChild().getNodeValue();
					mCourseInfo.CourseLength = Integer.parseInt(il
							.getElementsByTagName("CourseLength").item(0)
							.getFirstChild().getNodeValue());
					mCourseInfo.MobileCourseName = il.getElementsByTagName(
							"MobileCourseName").item(0).getFirstChild()
							.getNodeValue();
					
					// Optional fields go through GetChildNodeValue, so a missing or empty element
					// gives an empty StringBuffer instead of an exception.
					mCourseInfo.txtContent = new StringBuffer(
							GetChildNodeValue(il, "TxtContent"));
					mCourseInfo.GP3Url = new StringBuffer(
							GetChildNodeValue(il, "GP3Url"));

					// 获取SWFURL字段
					mCourseInfo.SWFUrl = new StringBuffer(GetChildNodeValue(il,
							"SWFUrl"));

					lst_Return.add(mCourseInfo);
				}

				return lst_Return;
			}
		} catch (Exception e) {
			// 有异常产生，则记录该异常
			Log.i("GetCourseListValue::", String.valueOf(e.getMessage()));
		}
		return lst_Return;
	}

	/**
	 * 获取子节点的值
	 */
	public static String GetChildNodeValue(Element e, String eleName) {
		// Default result when the element is absent or has no content. getElementsByTagName
		// searches all descendants, not only direct children, and the first match in document
		// order is used; only its first child's value is returned, which is null if that child is
		// an element rather than text.
		String ls_Return = "";
		// 子节点可能不存在或为空，所以需要判断
		if (e.hasChildNodes()
				&& e.getElementsByTagName(eleName).getLength() > 0) {
			// An empty element such as <TxtContent/> has no child nodes, so it yields "" here
			// instead of a NullPointerException from getFirstChild().
			if (e.getElementsByTagName(eleName).item(0).hasChildNodes()) {
				ls_Return = e.getElementsByTagName(eleName).item(0)
						.getFirstChild().getNodeValue();
			}
		}
		return ls_Return;
	}

	/**
	 * 从XML中解析课程列表信息
	 * 
	 * @param WebResultInfo
	 * @return 返回CourseName字段值
	 */
	public static String GetCourseListValue2(String WebResultInfo) {

		// Returned as "-1" when no Table1 exists; on an exception the exception message replaces
		// it, which may be null, and callers cannot tell a message apart from a course name.
		String ls_Return = "-1";
		try {
			String m_WebResultInfo = WebResultInfo.replace("&lt;", "<").replace(
					"&gt;", ">");
			ByteArrayInputStream in = new ByteArrayInputStream(m_WebResultInfo
					.getBytes());
			// 得到InputStream对象
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc;
			doc = builder.parse(in);
			// 调用DocumentBuilder对象的parse()方法，得到org.w3c.dom.Document对象，即一个Document对象
			Element rootE = doc.getDocumentElement();
			// 调用Document对象的getDocumentElement()方法，得到xml文档的根节点
			NodeList nList = rootE.getElementsByTagName("Table1");
			// 通过Element对象的getElementsByTagName()方法获得所有名称为“Table1”的节点列表
			if (nList.getLength() > 0) {
				Element il = (Element) nList.item(0);
				il.getElementsByTagName("CourseName");
				// Only the first Table1 record is read; an empty CourseName element throws and
				// returns the exception message.
				ls_Return = il.getElementsByTagName("CourseName").item(0)
						.getFirstChild().getNodeValue();
			}

		} catch (Exception e) {
			ls_Return = e.getMessage();
		}
		return ls_Return;

	}

	/**
	 * 获取版本号
	 */
	public static String GetVersion(String WebResultInfo) {
		// Result is "0" when no GetVersionCodeResult element exists, "-1" on any failure including
		// an empty element, whose null first child throws, and otherwise the element's text.
		String ls_Return = "0";
		try {
			String m_WebResultInfo = WebResultInfo.replace("&lt;", "<").replace(
					"&gt;", ">");
			ByteArrayInputStream in = new ByteArrayInputStream(m_WebResultInfo
					.getBytes());
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc;
			doc = builder.parse(in);
			Element rootE = doc.getDocumentElement();
			NodeList nList = rootE
					.getElementsByTagName("GetVersionCodeResult");
			if (nList.getLength() > 0) {
				Element il = (Element) nList.item(0);
				ls_Return = il.getFirstChild().getNodeValue();

				Log.i("ls_Return", ls_Return);
			}
		} catch (Exception e) {
			Log.e("DOMDemo GetVersion", String.valueOf(e.getMessage()));

			ls_Return = "-1";
		}
		return ls_Return;
	}


	/** 获得所有的详细计划
	 * @param WebResultInfo 云端返回字符串
	 * @return 返回计划明细列表 */
	public static ArrayList<PlanDetail_Info> GetPlanDetailList(
			String WebResultInfo) {

		ArrayList<PlanDetail_Info> lst_Return = new ArrayList<PlanDetail_Info>();
		try {
			String m_WebResultInfo = WebResultInfo.replace("&lt;", "<").replace("&gt;", ">");
			
			ByteArrayInputStream in = new ByteArrayInputStream(m_WebResultInfo.getBytes());
			// 得到InputStream对象
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// 创建了一个解析xml文件的工厂
			DocumentBuilder builder = factory.newDocumentBuilder();
			// 进一步调用factory的newDocumentBuilder方法从factory中创建一个具体实现子类的对象，用于封装xml文档数据结构
			Document doc;
			doc = builder.parse(in);
			// 调用DocumentBuilder对象的parse()方法，得到org.w3c.dom.Document对象，即一个Document对象
			Element rootE = doc.getDocumentElement();
			// 调用Document对象的getDocumentElement()方法，得到xml文档的根节点
			NodeList nList = rootE.getElementsByTagName("Table1");
			// 通过Element对象的getElementsByTagName()方法获得所有名称为“Table1”的节点列表
			// 如果节点列表不为空，则循环遍历节点列表中的节点
			if (nList.getLength() > 0) {
				for (int iFor = 0; iFor < nList.getLength(); iFor++) {
					Element il = (Element) nList.item(iFor);
					PlanDetail_Info m_PlanDetailInfo = new PlanDetail_Info();
					// planid and DetailID are required and must be valid UUID text; otherwise the
					// parse stops with the plans read so far.
					m_PlanDetailInfo.planID = UUID.fromString(il.getElementsByTagName("planid").item(0).getFirstChild().getNodeValue());
					m_PlanDetailInfo.detailGUID = UUID.fromString(il.getElementsByTagName("DetailID").item(0).getFirstChild().getNodeValue());
					m_PlanDetailInfo.courseName = new StringBuffer(GetChildNodeValue(il, "CourseName"));
					m_PlanDetailInfo.offlineName = new StringBuffer(GetChildNodeValue(il, "OfflineCourseName"));
					m_PlanDetailInfo.vcName = new StringBuffer(GetChildNodeValue(il, "VCName"));
					m_PlanDetailInfo.testName = new StringBuffer(GetChildNodeValue(il, "TestName"));

					// Dates are reshaped by string replacement in a fixed order; for
					// "yyyy-MM-ddT00:00:00+08:00" the steps give "yyyy-MM-ddT00:00:00", then
					// "yyyy-MM-dd00:00:00", then "yyyy-MM-dd 00:00". The T must be removed before
					// the space is inserted, and only the +08:00 offset is stripped.
					m_PlanDetailInfo.BeginDate = il.getElementsByTagName("BeginDate").item(0).getFirstChild().getNodeValue();
					m_PlanDetailInfo.BeginDate = m_PlanDetailInfo.BeginDate.replace("+08:00", "");
					m_PlanDetailInfo.BeginDate = m_PlanDetailInfo.BeginDate.replace("T", "");
					m_PlanDetailInfo.BeginDate = m_PlanDetailInfo.BeginDate.replace("00:00:00", " 00:00");
					
					m_PlanDetailInfo.EndDate = il.getElementsByTagName("EndDate").item(0).getFirstChild().getNodeValue();
					m_PlanDetailInfo.EndDate = m_PlanDetailInfo.EndDate.replace("+08:00", "");
					m_PlanDetailInfo.EndDate = m_PlanDetailInfo.EndDate.replace("T", "");
					m_PlanDetailInfo.EndDate = m_PlanDetailInfo.EndDate.replace("00:00:00", " 00:00");
					
					// 获得数字
					m_PlanDetailInfo.progress = Integer.parseInt(il.getElementsByTagName("Progress").item(0).getFirstChild().getNodeValue());
					m_PlanDetailInfo.Completed = Integer.parseInt(il.getElementsByTagName("Completed").item(0).getFirstChild().getNodeValue());
					m_PlanDetailInfo.coursePicture = new StringBuffer(GetChildNodeValue(il, "CoursePicture"));
					// Although read through GetChildNodeValue, detailType is effectively required,
					// because a missing element gives "" and Integer.parseInt("") throws
					// NumberFormatException.
					m_PlanDetailInfo.detailType = Integer.parseInt(GetChildNodeValue(il, "detailType").toString());
					
					// Boolean.valueOf is true only for "true" in any letter case, so a missing
					// HasMobileCourse element gives "" and false.
					m_PlanDetailInfo.hasMobileCourse = Boolean.valueOf((GetChildNodeValue(il, "HasMobileCourse")).toString());
					
					lst_Return.add(m_PlanDetailInfo);

				}
				return lst_Return;
			}
		} catch (Exception e) {
			// 有异常产生，则记录该异常
			Log.i("Exception:", String.valueOf(e.getMessage()));
		}
		return lst_Return;
	}

	/** 获取某个计划的明细信息
	 * @param WebResultInfo 云端返回字符串
	 * @return item1至item6字段的值 */
	public static HashMap<String, Object> GetMyPlanDetailInfo(
			String WebResultInfo) {
		// The map stays empty if no Table1 exists or parsing fails; otherwise all six keys are
		// present, read from the first Table1 only, with "" for missing values.
		HashMap<String, Object> lst_Return = new HashMap<String, Object>();
		try {
			String m_WebResultInfo = WebResultInfo.replace("&lt;", "<").replace(
					"&gt;", ">");
			ByteArrayInputStream in = new ByteArrayInputStream(m_WebResultInfo
					.getBytes());
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc;
			doc = builder.parse(in);
			Element rootE = doc.getDocumentElement();
			NodeList nList = rootE.getElementsByTagName("Table1");

			if (nList.getLength() > 0) {
				Element il = (Element) nList.item(0);
				lst_Return.put("item1", GetChildNodeValue(il, "item1"));
				lst_Return.put("item2", GetChildNodeValue(il, "item2"));
				lst_Return.put("item3", GetChildNodeValue(il, "item3"));
				lst_Return.put("item4", GetChildNodeValue(il, "item4"));
				lst_Return.put("item5", GetChildNodeValue(il, "item5"));
				lst_Return.put("item6", GetChildNodeValue(il, "item6"));
			}
		} catch (Exception e) {
			// 有异常产生，则记录该异常
			Log.i("Exception:", String.valueOf(e.getMessage()));
		}
		return lst_Return;
	}

	
	/** 获取学员的新消息
	 * @param WebResultInfo 云端返回字符串
	 * @return 相关新消息列表 */
	public static ArrayList<HashMap<String, Object>> GetMemberNewsForMobile(
			String WebResultInfo) {
		ArrayList<HashMap<String, Object>> lst_Return = new ArrayList<HashMap<String, Object>>();

		try {
			String m_WebResultInfo = WebResultInfo.replace("&lt;", "<").replace("&gt;", ">");

			ByteArrayInputStream in = new ByteArrayInputStream(m_WebResultInfo.getBytes());
			// 得到InputStream对象
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// 创建了一个解析xml文件的工厂
			DocumentBuilder builder = factory.newDocumentBuilder();
			// 进一步调用factory的newDocumentBuilder方法从factory中创建一个具体实现子类的对象，用于封装xml文档数据结构

			Document doc;
			doc = builder.parse(in);
			// 调用DocumentBuilder对象的parse()方法，得到org.w3c.dom.Document对象，即一个Document对象
			Element rootE = doc.getDocumentElement();
			// 调用Document对象的getDocumentElement()方法，得到xml文档的根节点
			NodeList nList = rootE.getElementsByTagName("Table1");
			// 通过Element对象的getElementsByTagName()方法获得所有名称为“Table1”的节点列表
			// 如果节点列表不为空，则循环遍历节点列表中的节点
			if (nList.getLength() > 0) {
				// Every field here goes through GetChildNodeValue, so a record never throws and
				// each map always has the three keys, possibly with empty strings.
				for (int iFor = 0; iFor < nList.getLength(); iFor++) {
					Element il = (Element) nList.item(iFor);
					HashMap<String, Object> m_MapItem = new HashMap<String, Object>();

					m_MapItem.put("NewsType", GetChildNodeValue(il, "NewsType"));
					m_MapItem.put("LastUpdateTime",
							GetChildNodeValue(il, "LastUpdateTime"));
					m_MapItem.put("Description",
							GetChildNodeValue(il, "Description"));
					
					lst_Return.add(m_MapItem);
				}

				return lst_Return;
			}
		} catch (Exception e) {
			// 有异常产生，则记录该异常
			Log.i("Exception:", String.valueOf(e.getMessage()));
		}

		return lst_Return;
	}
}

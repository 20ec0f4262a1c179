/*
 * Rebuilds the app's offline view from the local database. Each static method opens the shared
 * CommonDAO for reading, walks table cursors into entity objects, stores them in GlobalData
 * fields, closes the DAO in finally and returns "success" or "fail". GetOfflineCourseList also
 * decides which courses count as downloaded by checking for their files on disk under ConfigUtil's
 * video prefix, and GetOfflineDocument does the same for documents under the document path.
 * GetOfflineCourseList and GetOfflineSectionNew both clear and refill
 * GlobalData.listCourseSectionNewOffline, so whichever ran last decides what it holds.
 */
package com.mirerio.mix.webservice;

import android.content.Context;
import android.database.Cursor;

import com.mirerio.mix.dao.CommonDAO;
import com.mirerio.mix.entity.EntityCourseNew;
import com.mirerio.mix.entity.EntityCourseResource;
import com.mirerio.mix.entity.EntityCourseSection;
import com.mirerio.mix.entity.EntityDocument;
import com.mirerio.mix.util.ConfigUtil;
import com.mirerio.mix.util.FileUtil;
import com.mirerio.mix.util.GlobalData;
import com.mirerio.mix.util.Util;

import java.util.ArrayList;

/**
 * 离线模式的相关方法
 */
public class ManagerOffline
{
	/**
	 * 获取离线课程
	 * 同时读取各个课程的章节
	 * @param context
	 * @return
	 * "success" 或 "fail"
	 */
	public static String GetOfflineCourseList(Context context)
	{
		String resultString = "success";
		// Cleared up front, and courses are added back only in the final loop, so a failure while
		// reading the tables leaves the offline course list empty.
		GlobalData.listCourseOffline.clear();
		CommonDAO commonDAO = CommonDAO.getInstance(context);
		ArrayList<EntityCourseNew> listCourse = new ArrayList<EntityCourseNew>();
		// Holds every section of every course so that the download check below can scan them per
		// course; it is local to this call.
		ArrayList<EntityCourseSection> listSection = new ArrayList<EntityCourseSection>();
		try
		{
			commonDAO.openRead();
			// Reads every course row with no filter; nothing reaches the global list until that
			// course passes its file check below.
			Cursor cursor = commonDAO.getAll("course", null, null, null, null, null, null);
			while (cursor.moveToNext())
			{
				EntityCourseNew newCourse = new EntityCourseNew();
				newCourse.setCourseID(cursor.getString(cursor.getColumnIndex("CourseID")));
				newCourse.setCourseName(cursor.getString(cursor.getColumnIndex("CourseName")));
				newCourse.setAddTime(cursor.getString(cursor.getColumnIndex("AddTime")));
				newCourse.setCoursePicture(cursor.getString(cursor.getColumnIndex("CoursePicture")));
				newCourse.setSupportMobile(cursor.getInt(cursor.getColumnIndex("SupportMobile")) == 1);
				newCourse.setStudyCount(cursor.getInt(cursor.getColumnIndex("StudyCount")));
				newCourse.setCommentAvgScore(cursor.getDouble(cursor.getColumnIndex("CommentAvgScore")));
				newCourse.setIsLastest(cursor.getInt(cursor.getColumnIndex("IsLastest")));
				newCourse.setIsRecommend(cursor.getInt(cursor.getColumnIndex("IsRecommend")));
				newCourse.setProgress(cursor.getInt(cursor.getColumnIndex("Progress")));
				newCourse.setCourseType(cursor.getInt(cursor.getColumnIndex("CourseType")));
				newCourse.setZipFile(cursor.getString(cursor.getColumnIndex("ZipFile")));
				listCourse.add(newCourse);

			}
			cursor.close();
			cursor = commonDAO.getAll("course_chapter_new", null, null, null, null, null, null);
			// The shared section list is refilled with all sections of all courses, carrying only
			// the five fields the download check needs, and this replaces whatever
			// GetOfflineSectionNew last put there.
			GlobalData.listCourseSectionNewOffline.clear();
			while (cursor.moveToNext())
			{
				EntityCourseSection section = new EntityCourseSection();
				section.setScoHref(cursor.getString(cursor.getColumnIndex("ScoHref")));
				section.setCourseID(cursor.getString(cursor.getColumnIndex("CourseID")));
				section.setZipfile(cursor.getString(cursor.getColumnIndex("Zipfile")));
				section.setSectionType(cursor.getInt(cursor.getColumnIndex("SectionType")));
				section.setMd5FileName(cursor.getString(cursor.getColumnIndex("md5FileName")));
				listSection.add(section);
				GlobalData.listCourseSectionNewOffline.add(section);
			}
			cursor.close();
			// isDownload restarts as false for each course, so a course of another type with no
			// ZipFile is never listed.
			for (int i = 0; i < listCourse.size(); i++)
			{
				boolean isDownload = false;
				// 类型2: 检查各章节的文件是否都已下载
				if (listCourse.get(i).getCourseType() == 2)
				{
					String currentID = listCourse.get(i).getCourseID();
					int countSCO = 0;
					// A type 2 course is assumed downloaded until the first missing file. For
					// example, a course with two type-1 sections that have addresses and one
					// type-0 section counts two SCOs; if the second one's md5FileName is absent
					// under the video prefix, the scan breaks with false.
					isDownload = true;
					for (int j = 0; j < listSection.size(); j++)
					{
						// Sections are matched to the course by CourseID equality across the whole
						// list, so the work grows with courses times sections.
						if (listSection.get(j).getCourseID().equals(currentID))
						{
							// 只统计有地址且类型为1的章节
							if (!listSection.get(j).getScoHref().isEmpty() && listSection.get(j).getSectionType() == 1)
							{
								countSCO++;
								String filename = listSection.get(j).getMd5FileName();
								if (!FileUtil.IsFileExists(ConfigUtil.GetVideoNamePrefix() + filename))
								{
									isDownload = false;
									break;
								} else
								{
									continue;
								}
							}
						}
					}
					// A course with no qualifying section, such as one with only type-0 sections
					// or empty ScoHref values, would otherwise stay true from the initial
					// assumption, so zero counted sections means not downloaded.
					if (countSCO == 0)
					{
						isDownload = false;
					}
				}
				// 类型4: 检查各章节的zip包是否都已下载
				else if (listCourse.get(i).getCourseType() == 4)
				{
					String currentID = listCourse.get(i).getCourseID();
					int countSCO = 0;
					// Type 4 works like type 2, except that every section with an address counts
					// regardless of SectionType, and the local file name comes from the section's
					// Zipfile URL instead of md5FileName.
					isDownload = true;
					for (int j = 0; j < listSection.size(); j++)
					{
						if (listSection.get(j).getCourseID().equals(currentID))
						{
							// 只统计有地址的章节
							if (!listSection.get(j).getScoHref().isEmpty())
							{
								countSCO++;
								String filename = listSection.get(j).getZipfile();
								String fileTemp = FileUtil.getFileNameFromUrl(listSection.get(j).getZipfile());
								// The expected path is the video prefix, then the Util.MD5 of the
								// name that getFileNameFromUrl takes from the Zipfile URL, then
								// .zip; the fallback branch below applies the same scheme to the
								// course's own ZipFile.
								filename = ConfigUtil.GetVideoNamePrefix() + Util.MD5(fileTemp) + ".zip";
								if (!FileUtil.IsFileExists(filename))
								{
									isDownload = false;
									break;
								}
							}
						}
					}
					// As for type 2, zero sections with an address means not downloaded.
					if (countSCO == 0)
					{
						isDownload = false;
					}
				} else
				{
					// 其他类型按课程自身的zip包判断
					if (listCourse.get(i).getZipFile() != null)
					{
						String fileTemp = FileUtil.getFileNameFromUrl(listCourse.get(i).getZipFile());
						String filename = ConfigUtil.GetVideoNamePrefix() + Util.MD5(fileTemp) + ".zip";
						if (FileUtil.IsFileExists(filename))
						{
							isDownload = true;
						} else
						{
							isDownload = false;
						}
					}
				}
				if (isDownload)
				{
					// Only courses that passed their type's check reach GlobalData, in the order
					// the course table returned them.
					GlobalData.listCourseOffline.add(listCourse.get(i));
				}
			}
			listCourse.clear();
			listSection.clear();
		} catch (Exception e)
		{
			// Any exception turns the result into fail; unlike the other methods in this class,
			// this one does not log it.
			resultString = "fail";
		} finally
		{
			commonDAO.close();
		}

		return resultString;
	}

	/**
	 * 获取已下载课件的文档列表
	 * @param context
	 * @return
	 * "success" 或 "fail"
	 */
	public static String GetOfflineDocument(Context context)
	{
		String resultString = "success";
		// Cleared first, so the list holds only documents confirmed on disk by this call.
		GlobalData.listDocumentOffline.clear();
		CommonDAO commonDAO = CommonDAO.getInstance(context);
		try
		{
			commonDAO.openRead();
			Cursor cursor = commonDAO.getAll("course_document", null, null, null, null, null, null);
			while (cursor.moveToNext())
			{
				// Only the name that FileUtil.getFileNameFromUrl takes from FileUrl is looked for
				// under the document path; rows whose file is absent are skipped without error.
				String fileUrl = FileUtil.getFileNameFromUrl(cursor.getString(cursor.getColumnIndex("FileUrl")));
				if (FileUtil.IsFileExists(ConfigUtil.GetDocumentAbsPath() + fileUrl))
				{
					EntityDocument tempDoc = new EntityDocument();
					tempDoc.setAddTime(cursor.getString(cursor.getColumnIndex("AddTime")));
					tempDoc.setDescription(cursor.getString(cursor.getColumnIndex("Description")));
					tempDoc.setDownloadTimes(cursor.getInt(cursor.getColumnIndex("DownloadTimes")));
					tempDoc.setFileID(cursor.getString(cursor.getColumnIndex("FileID")));
					tempDoc.setFileSize(cursor.getInt(cursor.getColumnIndex("FileSize")));
					tempDoc.setFileType(cursor.getString(cursor.getColumnIndex("FileType")));
					// The entity keeps the full FileUrl from the row, not the shortened name used
					// for the existence check.
					tempDoc.setFileUrl(cursor.getString(cursor.getColumnIndex("FileUrl")));
					tempDoc.setPreviewImage(cursor.getString(cursor.getColumnIndex("PreviewImage")));
					tempDoc.setSubject(cursor.getString(cursor.getColumnIndex("Subject")));
					GlobalData.listDocumentOffline.add(tempDoc);
				}
			}
			cursor.close();
		} catch (Exception e)
		{
			Util.LogE(e.getMessage());
			resultString = "fail";
		} finally
		{
			commonDAO.close();
		}
		return resultString;
	}

	/**
	 * 获取离线课件信息
	 * @param context
	 * @param courseID
	 * @return
	 * "success" 或 "fail"
	 */
	public static String GetOfflineCourseInfo(Context context, String courseID)
	{
		String resultString = "success";
		CommonDAO commonDAO = CommonDAO.getInstance(context);
		try
		{
			commonDAO.openRead();
			String Where = "  courseID=? ";
			Cursor cursor = commonDAO.getAll("course", null, Where, new String[] { courseID }, null, null, null);
			// Each matching row overwrites curCourseInfoOffline, so the last row wins; with no
			// match the method still returns success and the field keeps the course it held
			// before.
			while (cursor.moveToNext())
			{
				EntityCourseNew newCourse = new EntityCourseNew();
				// This reads a wider set of columns than GetOfflineCourseList, including
				// TotalPlayLength, CanDownload, CanPlay, HasFavourite, Score and
				// LastStudySectionID.
				newCourse.setCourseID(cursor.getString(cursor.getColumnIndex("CourseID")));
				newCourse.setCourseName(cursor.getString(cursor.getColumnIndex("CourseName")));
				newCourse.setCoursePicture(cursor.getString(cursor.getColumnIndex("CoursePicture")));
				newCourse.setSupportMobile(cursor.getInt(cursor.getColumnIndex("SupportMobile")) == 1);
				newCourse.setTotalPlayLength(cursor.getInt(cursor.getColumnIndex("TotalPlayLength")));
				newCourse.setDescription(cursor.getString(cursor.getColumnIndex("Description")));
				newCourse.setProgress(cursor.getInt(cursor.getColumnIndex("Progress")));
				newCourse.setCanDownload(cursor.getInt(cursor.getColumnIndex("CanDownload")) == 1);
				newCourse.setZipFile(cursor.getString(cursor.getColumnIndex("ZipFile")));
				newCourse.setHasFavorite(cursor.getInt(cursor.getColumnIndex("HasFavourite")) == 1);
				newCourse.setCanPlay(cursor.getInt(cursor.getColumnIndex("CanPlay")) == 1);
				newCourse.setCourseSize(cursor.getInt(cursor.getColumnIndex("CourseSize")));
				newCourse.setScore(cursor.getInt(cursor.getColumnIndex("Score")));
				newCourse.setSerialNumber(cursor.getString(cursor.getColumnIndex("SerialNumber")));
				newCourse.setLastStudySectionID(cursor.getString(cursor.getColumnIndex("LastStudySectionID")));
				newCourse.setCourseType(cursor.getInt(cursor.getColumnIndex("CourseType")));
				newCourse.setZipFile(cursor.getString(cursor.getColumnIndex("ZipFile")));
				GlobalData.curCourseInfoOffline = newCourse;
			}
			cursor.close();
		} catch (Exception e)
		{
			Util.LogE(e.getMessage());
			resultString = "fail";
		} finally
		{
			commonDAO.close();
		}
		return resultString;
	}

	/**
	 * 从本地数据库读取课件章节
	 * @param context
	 * @param courseID
	 * @return
	 * "success" 或 "fail"
	 */
	public static String GetOfflineSectionNew(Context context, String courseID)
	{
		String resultString = "success";

		// Clearing the shared list here discards the all-course sections loaded by
		// GetOfflineCourseList, leaving only this course's sections read with every stored field.
		GlobalData.listCourseSectionNewOffline.clear();
		CommonDAO commonDAO = CommonDAO.getInstance(context);
		try
		{
			commonDAO.openRead();
			String Where = "  courseID=? ";
			Cursor cursor = commonDAO.getAll("course_chapter_new", null, Where, new String[] { courseID }, null, null, null);
			while (cursor.moveToNext())
			{
				EntityCourseSection newSection = new EntityCourseSection();
				newSection.setCourseID(cursor.getString(cursor.getColumnIndex("CourseID")));
				newSection.setCanTest(cursor.getInt(cursor.getColumnIndex("CanTest")) == 1);
				newSection.setProgress(cursor.getInt(cursor.getColumnIndex("Progress")));
				newSection.setScoHref(cursor.getString(cursor.getColumnIndex("ScoHref")));
				newSection.setMd5FileName(cursor.getString(cursor.getColumnIndex("md5FileName")));
				newSection.setScoNumber(cursor.getInt(cursor.getColumnIndex("ScoNumber")));
				newSection.setScore(cursor.getInt(cursor.getColumnIndex("Score")));
				newSection.setScoTitle(cursor.getString(cursor.getColumnIndex("ScoTitle")));
				newSection.setSecLength(cursor.getInt(cursor.getColumnIndex("SecLength")));
				newSection.setSectionID(cursor.getString(cursor.getColumnIndex("SectionID")));
				newSection.setSectionType(cursor.getInt(cursor.getColumnIndex("SectionType")));
				newSection.setLocation(cursor.getInt(cursor.getColumnIndex("Location")));
				newSection.setZipfile(cursor.getString(cursor.getColumnIndex("Zipfile")));
				GlobalData.listCourseSectionNewOffline.add(newSection);
			}
			cursor.close();
		} catch (Exception e)
		{
			Util.LogE(e.getMessage());
			resultString = "fail";
		} finally
		{
			commonDAO.close();
		}

		return resultString;
	}

	/**
	 * 资源
	 * @param context
	 * @param courseID
	 * @return
	 * "success" 或 "fail"
	 */
	public static String GetOfflineResource(Context context, String courseID)
	{
		String resultString = "success";
		// Cleared before reading, so a failure part way through leaves only the rows read so far.
		GlobalData.listCourseResourceOffline.clear();
		CommonDAO commonDAO = CommonDAO.getInstance(context);
		try
		{
			commonDAO.openRead();
			String Where = "  CourseID=? ";
			Cursor cursor = commonDAO.getAll("course_resource", null, Where, new String[] { courseID }, null, null, null);
			// Only six columns are read back; CanBrowse and BrowseCount, which GetCourseResource
			// stores in this table, are not set on these entities.
			while (cursor.moveToNext())
			{
				EntityCourseResource tempCourseResource = new EntityCourseResource();
				tempCourseResource.setCanDownload(cursor.getInt(cursor.getColumnIndex("CanDownload")) == 1);
				tempCourseResource.setExtension(cursor.getString(cursor.getColumnIndex("Extension")));
				tempCourseResource.setFileUrl(cursor.getString(cursor.getColumnIndex("FileUrl")));
				tempCourseResource.setResourceID(cursor.getString(cursor.getColumnIndex("ResourceID")));
				tempCourseResource.setResourceName(cursor.getString(cursor.getColumnIndex("ResourceName")));
				tempCourseResource.setResourceSize(cursor.getInt(cursor.getColumnIndex("ResourceSize")));
				GlobalData.listCourseResourceOffline.add(tempCourseResource);
			}
			cursor.close();
		} catch (Exception e)
		{
			Util.LogE(e.getMessage());
			resultString = "fail";
		} finally
		{
			commonDAO.close();
		}
		return resultString;
	}

}

/*
 * Keeps the course study data in one SQLite file through a single process-wide helper whose static
 * database handle is set by openWrite or openRead and released by close. Generic insert, delete,
 * query and update helpers pass straight to that handle. Section methods on course_chapter_new add
 * up play time, store the play location and completion status, and export rows as JSON or
 * delimited strings for upload. Tables come from InitDefaultSqlTables, and onUpgrade rebuilds
 * chosen tables per version step. Every data method uses the static handle, so an open call must
 * come first.
 */
package com.mirerio.mix.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.JsonArray;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonDAO extends SQLiteOpenHelper {
	/**
	 * Set only by getInstance and then reused for the life of the process.
	 */
	private static CommonDAO dao;
	/**
	 * Shared by every data method; it stays null until openWrite or openRead runs, and close shuts
	 * it without clearing the field.
	 */
	private static SQLiteDatabase db;

	/**
	 * Raising this makes the next open call onUpgrade with the version stored in the file as
	 * oldVersion.
	 */
	private static final int DATABASE_VERSION = 11;
	private static final String DATABASE_NAME = "newstudy.db";
	private static final String TAG = "DB";

	/**
	 * Column fragment whose default fills modifyTime with the local current time when a row is
	 * inserted without it.
	 */
	public static final String DEFAULT_TIME = " modifyTime date not null default(datetime(CURRENT_TIMESTAMP,'localtime')) ";
	/**
	 * Appended after "Id integer" in each create statement below, so every table gets an
	 * autoincrementing integer key.
	 */
	public static final String PRIMARY_KEY = " primary key autoincrement ";

	private CommonDAO(Context ctx) {
		super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * The lock means concurrent first calls build only one helper; the Context of that first call
	 * is kept and later contexts are ignored.
	 */
	public synchronized static CommonDAO getInstance(Context context) {
		if (dao == null) {
			dao = new CommonDAO(context);
		}
		return dao;
	}

	/**
	 * Builds nothing, so a fresh file has no tables until InitDefaultSqlTables runs its "if not
	 * exists" statements.
	 */
	public void onCreate(SQLiteDatabase db) {
	}

	/**
	 * Every block whose number is above oldVersion and at most newVersion runs in order, so a jump
	 * across several versions (say 8 to 11) performs each step in between. A plain "drop TABLE"
	 * throws if the table does not exist, and that exception leaves this method.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);

		// Uses the "if not exists" statement, so this step also succeeds when the ad table is
		// already there.
		if (oldVersion < 5 && newVersion >= 5) {
			db.execSQL(SQL_CREATE_TABLE_MIX_AD);
		}
		// Drop then create discards every stored chapter row; an upgrade from 8 runs this block
		// and the version 10 block, rebuilding the table twice.
		if (oldVersion < 9 && newVersion >= 9) {
			String sql_drop_old_course_chapter = "drop TABLE "
					+ TABLE_NAME_Course_Chapter_New;
			db.execSQL(sql_drop_old_course_chapter);
			db.execSQL(SQL_CREATE_TABLE_Course_Chapter_New);
		}
		if (oldVersion < 10 && newVersion >= 10) {
			String sql_drop_old_course_chapter = "drop TABLE "
					+ TABLE_NAME_Course_Chapter_New;
			db.execSQL(sql_drop_old_course_chapter);
			db.execSQL(SQL_CREATE_TABLE_Course_Chapter_New);
		}
		// Only an upgrade from a version below 11 reaches this block, which empties
		// course_resource by recreating it.
		if (oldVersion < 11 && newVersion >= 11) {
			String sql_drop_old_course_resource = "drop TABLE "
					+ TABLE_NAME_Course_Resource;
			db.execSQL(sql_drop_old_course_resource);
			db.execSQL(SQL_CREATE_TABLE_Course_Resource);
		}

	}

	/**
	 * Goes through the static dao rather than this, so getInstance must have run before any open
	 * call.
	 */
	public void openWrite() throws SQLException {
		db = dao.getWritableDatabase();
	}

	public void openRead() {
		db = dao.getReadableDatabase();
	}

	public void close() {
		if (db != null && db.isOpen()) {
			db.close();
		}
	}

	public void createTable(String sql) {
		execSql(sql);
	}

	/* insert a row */
	public long insert(String tableName, String[] keys, String[] values) {
		// Keys and values pair by index, and values must be at least as long as keys; every value
		// is stored as a string.
		ContentValues v = new ContentValues();
		for (int i = 0; i < keys.length; i++) {
			v.put(keys[i], values[i]);
		}
		// Android returns the new row id, or -1 when the insert fails.
		return db.insert(tableName, null, v);
	}

	/* delete a row */
	public boolean delete(String tableName, String condition, String[] args) {
		// True only when at least one row matched; a null condition deletes every row.
		return db.delete(tableName, condition, args) > 0;
	}

	public Cursor getAll(String tableName, String[] columns, String condition,
			String[] args, String groupBy, String having, String orderBy) {
		// Callers pass empty strings for unused clauses, and Android's query builder leaves out
		// empty clauses. The caller owns the returned Cursor and must close it.
		return db.query(tableName, columns, condition, args, groupBy, having,
				orderBy);
	}

	public Cursor get(String tableName, String[] columns, String condition,
			String[] args, String groupBy, String having, String orderBy)
			throws SQLException {
		Cursor mCursor = getAll(tableName, columns, condition, args, groupBy,
				having, orderBy);
		return mCursor;
	}

	/* update a row */
	public boolean update(String tableName, String[] keys, String[] values,
			String condition, String[] args) {
		ContentValues v = new ContentValues();
		for (int i = 0; i < keys.length; i++) {
			v.put(keys[i], values[i]);
		}
		return db.update(tableName, v, condition, args) > 0;
	}

	public String UploadSectionRunTime(String courseID, String sectionID) {

		ArrayList<JSONObject> listJson = new ArrayList<JSONObject>();
		// Filters by sectionID alone. A null column read by getString makes org.json's put drop
		// that key from the object.
		Cursor cs = this.getAll(TABLE_NAME_Course_Chapter_New,
				new String[] { "SectionID", "Score", "RunStatus", "RunTime",
						"Progress", "Location", "UpdateDate" },
				" SectionID=?  ", new String[] { sectionID }, "", "", "");
		while (cs.moveToNext()) {
			String SectionID = cs.getString(0);
			String Score = cs.getString(1);
			String RunStatus = cs.getString(2);
			String RunTime = cs.getString(3);
			String Progress = cs.getString(4);
			String Location = cs.getString(5);
			String UpdateDate = cs.getString(6);
			JSONObject json = new JSONObject();
			try {
				json.put("sectionid", SectionID);
				json.put("score", Score);
				json.put("runstatus", RunStatus);
				json.put("runtime", RunTime);
				json.put("progress", Progress);
				// This key keeps its capital letter while the others are lower case, so the
				// receiver must read it as "Location".
				json.put("Location", Location);
				json.put("updatedate", UpdateDate);

				listJson.add(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		cs.close();
		JSONArray jsonArr = new JSONArray();
		for (int i = 0; i < listJson.size(); i++) {
			jsonArr.put(listJson.get(i));
		}
		// One matching row yields a one-element array string, and no rows yields "[]".
		return jsonArr.toString();
	}

	public ArrayList<String> GetUnuploadCourseIDSet() {
		try {
			ArrayList<String> list = new ArrayList<String>();

			// RunTime<>0 selects sections with play time not yet cleared;
			// clearSectionCurRunTimeForCourse sets it back to 0, which removes a course from this
			// set.
			Cursor cs = this.getAll(TABLE_NAME_Course_Chapter_New,
					new String[] { "CourseID" },
					"   RunTime<>0 and RunTime is not null ", null, "", "", "");

			JsonArray jsonArr = new JsonArray();
			while (cs.moveToNext()) {
				String courseID = cs.getString(0);
				// Keeps first-seen order and drops duplicates with a linear scan, so ten rows of
				// one course give a one-entry list.
				if (!list.contains(courseID)) {
					list.add(courseID);
				}
			}
			cs.close();
			// Any exception, including one from the query, ends here as a printed trace and a null
			// result, so callers must check for null.
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public JSONArray UploadSectionRunTimeForCourse(String courseID) {
		try {
			ArrayList<JSONObject> listJson = new ArrayList<JSONObject>();
			// Uses the same unuploaded filter as GetUnuploadCourseIDSet, limited to one course.
			Cursor cs = this.getAll(TABLE_NAME_Course_Chapter_New, new String[] {
					"SectionID", "Score", "RunStatus", "RunTime", "Progress",
					"Location", "UpdateDate", "CourseID" },
					" CourseID=? and  RunTime<>0 and RunTime is not null ",
					new String[] { courseID }, "", "", "");
			JSONArray array = new JSONArray();
			while (cs.moveToNext()) {
				String SectionID = cs.getString(0);
				String Score = cs.getString(1);
				String RunStatus = cs.getString(2);
				String RunTime = cs.getString(3);
				String Progress = cs.getString(4);
				String Location = cs.getString(5);
				String UpdateDate = cs.getString(6);
				JSONObject json = new JSONObject();

				json.put("sectionid", SectionID);
				json.put("score", Score);
				json.put("runstatus", RunStatus);
				json.put("runtime", RunTime);
				json.put("progress", Progress);
				json.put("Location", Location);
				json.put("updatedate", UpdateDate);

				array.put(json);
			}
			cs.close();
			// A JSONException or query failure makes the method return null rather than a partial
			// array.
			return array;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Adds to the stored total, so a RunTime of 120 plus curRunTime 30 becomes 150. The call goes
	 * straight to db, so SQL errors propagate, and it returns true even when no row matches.
	 */
	public boolean updateSectionRunTime(String sectionID, int curRunTime) {

		// As in updateSectionLocationAndRunTime, ifnull makes a NULL RunTime count from 0.
		// curRunTime is an int, so concatenating it into the statement
		// cannot inject text.
		String sql = "update course_chapter_new set RunTime = ifnull(RunTime,0)+"
				+ curRunTime
				+ ",Updatedate=datetime(CURRENT_TIMESTAMP,'localtime') where SectionID=?";
		db.execSQL(sql, new Object[] { sectionID });

		return true;
	}

	public boolean updateSectionLocationAndRunTime(String sectionID,
			int position, int curRunTime) {

		// Location is overwritten while RunTime accumulates: position 300 and curRunTime 20 on a
		// row with RunTime 100 store Location 300 and RunTime 120.
		String sql = "update course_chapter_new set Location ="
				+ position
				+ " , RunTime=ifnull(RunTime,0)+ "
				+ curRunTime
				+ ",Updatedate=datetime(CURRENT_TIMESTAMP,'localtime') where SectionID=?";
		db.execSQL(sql, new Object[] { sectionID });

		return true;
	}

	public void updateSectionComplete(String sectionID, int position,
			int complete) {
		// complete 0 gives 'incomplete' and any other value, such as 1 or -1, gives 'completed';
		// only these fixed literals are concatenated, and sectionID is bound.
		String sql = " update course_chapter_new set  Location =" + position
				+ " ," + " Updatedate=datetime(CURRENT_TIMESTAMP,'localtime'),"
				+ " RunStatus='"
				+ (complete == 0 ? "incomplete" : "completed") + "'  "
				+ "where SectionID=?";
		// Goes through the catching execSql, so a failure prints a trace and the caller sees
		// nothing.
		execSql(sql, new Object[] { sectionID });
	}

	public void updateComplete(String sectionID, int complete) {
		// Changes only the status, leaving Location and Updatedate as they were.
		String sql = " update course_chapter_new set  RunStatus='"
				+ (complete == 0 ? "incomplete" : "completed") + "' "
				+ "where SectionID=?";
		execSql(sql, new Object[] { sectionID });
	}

	public void clearSectionCurRunTimeForCourse(String courseID) {
		String sql = "update course_chapter_new set  RunTime=0  where CourseID=?";
		execSql(sql, new Object[] { courseID });
	}

	/**
	 * Swallows every exception, so createTable and the other callers cannot tell whether the
	 * statement ran.
	 */
	public void execSql(String sql) {
		try {
			db.execSQL(sql);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/* runs a statement with bound arguments, reporting failures like execSql(String) */
	private void execSql(String sql, Object[] bindArgs) {
		try {
			db.execSQL(sql, bindArgs);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void clearSectionCurRunTime(String sectionID) {
		String sql = "update course_chapter_new set  RunTime=0  where SectionID=?";
		execSql(sql, new Object[] { sectionID });
	}

	/**
	 * Returns (curRunTime + RunTime) / SecLength + Progress / 100; RunTime 60, curRunTime 30,
	 * SecLength 300 and Progress 20 give 0.3 + 0.2 = 0.5. With no row it returns 0. Double
	 * division by a SecLength of 0 gives Infinity, or NaN when the time sum is also 0.
	 */
	public double getChapterPercent(String sectionID, int curRunTime) {
		Cursor cs = this
				.get(TABLE_NAME_Course_Chapter_New, new String[] { "RunTime",
						"SecLength", "Progress" }, " SectionID=? ",
						new String[] { sectionID }, "", "", "");
		double percent = 0;
		if (cs.moveToNext()) {
			double runTime = cs.getDouble(0);
			double secLength = cs.getDouble(1);
			int progress = cs.getInt(2);
			percent = (double) (curRunTime + runTime) / secLength
					+ (double) progress / 100;
		}

		cs.close();
		return percent;
	}

	/**
	 * Same statement as updateComplete, written as an overload of updateSectionComplete without a
	 * position.
	 */
	public void updateSectionComplete(String sectionID, int complete) {
		String sql = "update course_chapter_new set  RunStatus='"
				+ (complete == 0 ? "incomplete" : "completed")
				+ "'  where SectionID=?";
		execSql(sql, new Object[] { sectionID });
	}

	/**
	 * Lists the chapter rows of courseID; sectionID does not filter the query. The fields are
	 * joined by "@@@@" in the order courseID, SectionID, Location, RunTime, UpdateDate, so any
	 * reader must split in that order.
	 */
	public synchronized ArrayList<String> ListSectionRunTime(String courseID,
			String sectionID) {
		ArrayList<String> list = new ArrayList<String>();
		Cursor cs = this.getAll(TABLE_NAME_Course_Chapter_New, new String[] {
				"SectionID", "RunTime", "UpdateDate", "Location" }, " CourseID=? ",
				new String[] { courseID }, "", "", "");
		while (cs.moveToNext()) {
			String curRunTime = cs.getString(1);
			String LastPlayTime = cs.getString(2);
			String Location = cs.getString(3);
			// String concatenation turns a null column into the text "null" inside the joined
			// record.
			list.add(courseID + "@@@@" + cs.getString(0) + "@@@@" + Location
					+ "@@@@" + curRunTime + "@@@@" + LastPlayTime);
		}
		cs.close();
		return list;
	}

	public static final String TABLE_NAME_Course = "course";

	/**
	 * Each create statement uses "if not exists", so running it on every start keeps existing
	 * rows.
	 */
	public static final String SQL_CREATE_TABLE_Course = " create table if not exists  course (Id integer "
			+ PRIMARY_KEY
			+ ","
			+ "CourseID 	nvarchar (50),"
			+ "CourseName 	nvarchar (50),"
			+ "AddTime 	nvarchar (50),"
			+ "CoursePicture 	nvarchar (50),"
			+ "SupportMobile 	integer,"
			+ "StudyCount 	integer,"
			+ "CommentAvgScore 	double,"
			+ "IsLastest 	integer,"
			+ "IsRecommend 	integer,"
			+ "Progress 	integer,"
			+ "TotalPlayLength 	integer,"
			+ "Description 	nvarchar (500),"
			+ "CanDownload 	integer,"
			+ "ZipFile 	nvarchar (500),"
			+ "HasFavourite 	integer,"
			+ "CanPlay 	integer,"
			+ "CourseSize 	integer,"
			+ "Score 	integer,"
			+ "SerialNumber 	nvarchar (50),"
			+ "CourseType 	integer,"
			+ "LastStudySectionID 	nvarchar (50))";

	public static final String TABLE_NAME_Course_Detail = "course_detail";
	public static final String SQL_CREATE_TABLE_Course_Detail = " create table if not exists  course_detail (Id integer "
			+ PRIMARY_KEY
			+ ","
			+ "CourseID  nvarchar (50),"
			+ "SectionID nvarchar (50),"
			+ "ScoTitle  nvarchar (50),"
			+ "studytime nvarchar (50),"
			+ "scoScore  nvarchar (100),"
			+ "status    nvarchar (50),"
			+ "microUrl  nvarchar (50))";

	public static final String TABLE_NAME_Course_Chapter_New = "course_chapter_new";
	/**
	 * SecLength and Location are text columns, yet the code writes int positions into Location and
	 * reads SecLength with getDouble, relying on SQLite's type conversion.
	 */
	public static final String SQL_CREATE_TABLE_Course_Chapter_New = " create table if not exists  course_chapter_new (Id integer "
			+ PRIMARY_KEY
			+ ","
			+ "CourseID 	nvarchar (50),"
			+ "SectionID 	nvarchar (50),"
			+ "ScoTitle 	nvarchar (50),"
			+ "ScoHref 		nvarchar (500),"
			+ "Zipfile 		nvarchar (500),"
			+ "md5FileName 		nvarchar (100),"
			+ "ScoNumber 	nvarchar (50),"
			+ "Progress 	integer,"
			+ "Score 	integer,"
			+ "CanTest integer,"
			+ "SectionType integer,"
			+ "SecLength 	nvarchar (50),"
			+ "Location 	nvarchar (50),"
			+ "RunStatus 	nvarchar (50),"
			+ "RunTime 		integer,"
			+ "IsPass integer," + "UpdateDate nvarchar(50))";

	public static final String TABLE_NAME_Course_Resource = "course_resource";

	/**
	 * Version 11 of onUpgrade drops this table and builds it again from this statement.
	 */
	public static final String SQL_CREATE_TABLE_Course_Resource = " create table if not exists  course_resource (Id integer "
			+ PRIMARY_KEY
			+ ","
			+ "CourseID 	nvarchar (50),"
			+ "ResourceID 	nvarchar (50),"
			+ "ResourceName nvarchar (50),"
			+ "Extension 	nvarchar (50),"
			+ "ResourceSize integer,"
			+ "FileUrl 	nvarchar (200),"
			+ "CanDownload 		integer,"
			+ "CanBrowse 		integer," + "BrowseCount 		integer)";

	public static final String TABLE_NAME_Course_Document = "course_document";

	public static final String SQL_CREATE_TABLE_Course_Document = " create table if not exists  course_document (Id integer "
			+ PRIMARY_KEY
			+ ","
			+ "FileID					nvarchar(50),"
			+ "Subject				nvarchar(50),"
			+ "AddTime				nvarchar(50),"
			+ "PreviewImage		nvarchar(500),"
			+ "FileType				nvarchar(50),"
			+ "DownloadTimes 	integer,"
			+ "FileSize				integer,"
			+ "FileUrl					nvarchar(50),"
			+ "Description			nvarchar (1000))";

	public static final String TABLE_NAME_Course_Catalog = "course_catalog";

	public static final String SQL_CREATE_TABLE_Course_Catalog = " create table if not exists  course_catalog (Id integer "
			+ PRIMARY_KEY
			+ ","
			+ "CatalogID					nvarchar(50),"
			+ "CatalogName				nvarchar(100),"
			+ "ParentID						nvarchar(50),"
			+ "OrderNum					integer,"
			+ "LevelID						integer)";

	public static final String TABLE_NAME_DOCUMENT_UNLOCKCODE_RECORD = "document_unlockcode_record";

	public static final String SQL_CREATE_TABLE_DOCUMENT_UNLOCKCODE_RECORD = " create table if not exists  document_unlockcode_record (Id integer "
			+ PRIMARY_KEY
			+ ","
			+ "MemberID				nvarchar(100),"
			+ "TypeID						nvarchar(50) )";

	public static final String TABLE_NAME_Ad = "mix_ad";

	/**
	 * Also created by the version 5 step of onUpgrade, so it exists whichever path opens the file.
	 */
	public static final String SQL_CREATE_TABLE_MIX_AD = " create table if not exists  mix_ad (Id integer "
			+ PRIMARY_KEY
			+ ","
			+ "ADID				nvarchar(100),"
			+ "Title				nvarchar(200),"
			+ "Type				integer,"
			+ "Content				text,"
			+ "Picture				nvarchar(300),"
			+ "OrderNum				integer,"
			+ "Source				nvarchar(100),"
			+ "AddTime						nvarchar(50) )";

	public static void InitDefaultSqlTables(Context context) {
		CommonDAO dao = CommonDAO.getInstance(context);
		// Opens the shared handle for writing; each create below goes through execSql, so one
		// failing statement prints a trace and the rest still run.
		dao.openWrite();

		dao.createTable(SQL_CREATE_TABLE_Course);
		dao.createTable(SQL_CREATE_TABLE_Course_Detail);
		dao.createTable(SQL_CREATE_TABLE_Course_Resource);
		dao.createTable(SQL_CREATE_TABLE_Course_Chapter_New);

		dao.createTable(SQL_CREATE_TABLE_Course_Document);
		dao.createTable(SQL_CREATE_TABLE_Course_Catalog);
		dao.createTable(SQL_CREATE_TABLE_DOCUMENT_UNLOCKCODE_RECORD);
		dao.createTable(SQL_CREATE_TABLE_MIX_AD);

		// Closes the shared handle, so callers must open it again before using any data method.
		dao.close();
	}

}

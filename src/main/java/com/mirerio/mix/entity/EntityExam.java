/*
 * Holds one exam's settings and result state as a mutable bean: schedule strings, score and
 * attempt counters, access flags and a list of papers. Callers fill it through setters and read it
 * back through getters. No method derives one field from another, so each value stays exactly as
 * last set. Papers are PaperInfo objects, an inner class whose instances belong to an enclosing
 * exam; they are created through getPaperInfoInstance and kept in listPaper.
 */
package com.mirerio.mix.entity;

import java.util.ArrayList;

public class EntityExam {
	/**
	 * Every String field starts as "", every int as 0 and every boolean as false, so a new
	 * instance returns empty values rather than null until a setter stores null.
	 */
	private String TestingID = "";
	private String TestingName = "";
	private boolean IsFixed = false;
	/**
	 * Dates and times are kept as separate, unparsed strings; no method here checks their format
	 * or compares begin with end.
	 */
	private String BeginDate = "";
	private String EndDate = "";
	private String BeginTime = "";
	private String EndTime = "";
	private String Week = "";
	private String SubmitDate = "";
	private int ReExamineTimes = 0;
	private int ExamScore = 0;
	private int PassStatus = 0;
	private int ExamStatus = 0;
	private String Description = "";

	
	public boolean isCanViewPaper() {
		return CanViewPaper;
	}

	public void setCanViewPaper(boolean canViewPaper) {
		CanViewPaper = canViewPaper;
	}

	public int getAllowReExamTimes() {
		return AllowReExamTimes;
	}

	public void setAllowReExamTimes(int allowReExamTimes) {
		AllowReExamTimes = allowReExamTimes;
	}

	public String getExamUrl() {
		return ExamUrl;
	}

	public void setExamUrl(String examUrl) {
		ExamUrl = examUrl;
	}

	public boolean isCanMobile() {
		return CanMobile;
	}

	public void setCanMobile(boolean canMobile) {
		CanMobile = canMobile;
	}

	public String getPassword() {
		return Password;
	}

	public void setPassword(String password) {
		Password = password;
	}

	/**
	 * Returns the live list, not a copy, so adding or removing papers through it changes this exam
	 * directly.
	 */
	public ArrayList<PaperInfo> getListPaper() {
		return listPaper;
	}

	/**
	 * Stores the given list reference as is; passing null replaces the default empty list, and
	 * getListPaper then returns null.
	 */
	public void setListPaper(ArrayList<PaperInfo> listPaper) {
		this.listPaper = listPaper;
	}

	private int Score = 0;
	private int PassScore = 0;
	private int TimeLimit = 0;
	private int MinScore = 0;
	private int MaxScore = 0;
	private int ScoreFrom = 0;
	/**
	 * PaperCount is independent of listPaper: adding papers does not change it, and setting it
	 * does not resize the list.
	 */
	private int PaperCount = 0;
	/**
	 * AvailableTimes, CanReExam, ReExamineTimes and AllowReExamTimes are stored separately with no
	 * link between them; for example, setAllowReExamTimes(3) leaves CanReExam false until
	 * setCanReExam(true) is called.
	 */
	private int AvailableTimes = 0;
	private boolean CanReExam = false;
	private boolean CanMobile = false;
	private ArrayList<PaperInfo> listPaper = new ArrayList<EntityExam.PaperInfo>();
	private String Password = "";
	private String ExamUrl = "";
	private int AllowReExamTimes = 0;
	private boolean CanViewPaper = false;
	
	public String getTestingID() {
		return TestingID;
	}
	public void setTestingID(String testingID) {
		TestingID = testingID;
	}
	public String getTestingName() {
		return TestingName;
	}
	public void setTestingName(String testingName) {
		TestingName = testingName;
	}
	/**
	 * Getter named isIsFixed for the IsFixed field; bean introspection derives the property name
	 * from this method name, so renaming it changes that property.
	 */
	public boolean isIsFixed() {
		return IsFixed;
	}
	public void setIsFixed(boolean isFixed) {
		IsFixed = isFixed;
	}
	public String getBeginDate() {
		return BeginDate;
	}
	public void setBeginDate(String beginDate) {
		BeginDate = beginDate;
	}
	public String getEndDate() {
		return EndDate;
	}
	public void setEndDate(String endDate) {
		EndDate = endDate;
	}
	public String getBeginTime() {
		return BeginTime;
	}
	public void setBeginTime(String beginTime) {
		BeginTime = beginTime;
	}
	public String getEndTime() {
		return EndTime;
	}
	public void setEndTime(String endTime) {
		EndTime = endTime;
	}
	public String getWeek() {
		return Week;
	}
	public void setWeek(String week) {
		Week = week;
	}
	public String getSubmitDate() {
		return SubmitDate;
	}
	public void setSubmitDate(String submitDate) {
		SubmitDate = submitDate;
	}
	public int getReExamineTimes() {
		return ReExamineTimes;
	}
	public void setReExamineTimes(int reExamineTimes) {
		ReExamineTimes = reExamineTimes;
	}
	public int getExamScore() {
		return ExamScore;
	}
	public void setExamScore(int examScore) {
		ExamScore = examScore;
	}
	public int getPassStatus() {
		return PassStatus;
	}
	public void setPassStatus(int passStatus) {
		PassStatus = passStatus;
	}
	public int getExamStatus() {
		return ExamStatus;
	}
	public void setExamStatus(int examStatus) {
		ExamStatus = examStatus;
	}
	public String getDescription() {
		return Description;
	}
	public void setDescription(String description) {
		Description = description;
	}
	/**
	 * Score, ExamScore and PassScore are separate stored values; PassStatus is not computed from
	 * them and must be set explicitly.
	 */
	public int getScore() {
		return Score;
	}
	public void setScore(int score) {
		Score = score;
	}
	public int getPassScore() {
		return PassScore;
	}
	public void setPassScore(int passScore) {
		PassScore = passScore;
	}
	public int getTimeLimit() {
		return TimeLimit;
	}
	public void setTimeLimit(int timeLimit) {
		TimeLimit = timeLimit;
	}
	public int getMinScore() {
		return MinScore;
	}
	public void setMinScore(int minScore) {
		MinScore = minScore;
	}
	public int getMaxScore() {
		return MaxScore;
	}
	public void setMaxScore(int maxScore) {
		MaxScore = maxScore;
	}
	public int getScoreFrom() {
		return ScoreFrom;
	}
	public void setScoreFrom(int scoreFrom) {
		ScoreFrom = scoreFrom;
	}
	public int getPaperCount() {
		return PaperCount;
	}
	public void setPaperCount(int paperCount) {
		PaperCount = paperCount;
	}
	public int getAvailableTimes() {
		return AvailableTimes;
	}
	public void setAvailableTimes(int availableTimes) {
		AvailableTimes = availableTimes;
	}
	public boolean isCanReExam() {
		return CanReExam;
	}
	public void setCanReExam(boolean canReExam) {
		CanReExam = canReExam;
	}
	
	/**
	 * Creates a PaperInfo bound to this exam as its enclosing instance, but does not add it to
	 * listPaper; callers add it themselves. Code outside the class needs an EntityExam to create
	 * one, and this method supplies it.
	 */
	public PaperInfo getPaperInfoInstance() {
		return new PaperInfo();
	}
	
	public EntityExam() {
	}
	
	/**
	 * Non-static inner class, so each instance holds a reference to the EntityExam that created it
	 * and keeps that exam reachable. Inside it, TimeLimit, Score and SubmitDate refer to the
	 * paper's own fields, which hide the exam's fields of the same names; EntityExam.this reaches
	 * the exam's.
	 */
	public class PaperInfo {
		public String getPaperID() {
			return PaperID;
		}

		public void setPaperID(String paperID) {
			PaperID = paperID;
		}

		public String getPaperName() {
			return PaperName;
		}

		public void setPaperName(String paperName) {
			PaperName = paperName;
		}

		public int getTimeLimit() {
			return TimeLimit;
		}

		public void setTimeLimit(int timeLimit) {
			TimeLimit = timeLimit;
		}

		public int getScore() {
			return Score;
		}

		public void setScore(int score) {
			Score = score;
		}

		public int getPaperScore() {
			return PaperScore;
		}

		public void setPaperScore(int paperScore) {
			PaperScore = paperScore;
		}

		public String getSubmitDate() {
			return SubmitDate;
		}

		public void setSubmitDate(String submitDate) {
			SubmitDate = submitDate;
		}

		public int getPaperStatus() {
			return PaperStatus;
		}

		public void setPaperStatus(int paperStatus) {
			PaperStatus = paperStatus;
		}

		public int getOrderNum() {
			return OrderNum;
		}

		public void setOrderNum(int orderNum) {
			OrderNum = orderNum;
		}

		public int getTestingTimes() {
			return TestingTimes;
		}

		public void setTestingTimes(int testingTimes) {
			TestingTimes = testingTimes;
		}

		public PaperInfo() {
		}
		
		private String PaperID = "";
		private String PaperName = "";
		private int TimeLimit = 0;
		private int Score = 0;
		private int PaperScore = 0;
		private String SubmitDate = "";
		private int PaperStatus = 0;
		private int OrderNum = 0;
		private int TestingTimes = 0;
	}
}

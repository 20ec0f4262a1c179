/*
 * Holds one favourited item as a mutable bean, with an optional CourseInfo carrying course details
 * such as study count, average comment score and progress. CourseInfo is a non-static inner class,
 * so its instances come from getCourseInfoInstance on an existing favourite and are attached with
 * setCourseInfo.
 */
package com.mirerio.mix.entity;

public class EntityFavouriteObj {
	public String getFavoriteID() {
		return FavoriteID;
	}

	public void setFavoriteID(String favoriteID) {
		FavoriteID = favoriteID;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getKeyID() {
		return KeyID;
	}

	public void setKeyID(String keyID) {
		KeyID = keyID;
	}

	public String getPicture() {
		return Picture;
	}

	public void setPicture(String picture) {
		Picture = picture;
	}

	public int getFavoriteType() {
		return FavoriteType;
	}

	public void setFavoriteType(int favoriteType) {
		FavoriteType = favoriteType;
	}

	public String getCreateDate() {
		return CreateDate;
	}

	public void setCreateDate(String createDate) {
		CreateDate = createDate;
	}

	public CourseInfo getCourseInfo() {
		return courseInfo;
	}

	public void setCourseInfo(CourseInfo courseInfo) {
		this.courseInfo = courseInfo;
	}

	/**
	 * Unlike the other fields, this one has no initializer, so getCourseInfo returns null until
	 * setCourseInfo is called; readers must check for null.
	 */
	private CourseInfo courseInfo;
	
	/**
	 * Creates a CourseInfo whose enclosing instance is this favourite, but does not store it; call
	 * setCourseInfo to attach it.
	 */
	public CourseInfo getCourseInfoInstance() {
		return new CourseInfo();
	}

	public EntityFavouriteObj() {
	}
	
	public class CourseInfo {
		public boolean isSupportMobile() {
			return SupportMobile;
		}

		public void setSupportMobile(boolean supportMobile) {
			SupportMobile = supportMobile;
		}

		public int getStudyCount() {
			return StudyCount;
		}

		public void setStudyCount(int studyCount) {
			StudyCount = studyCount;
		}

		public double getCommentAvgScore() {
			return CommentAvgScore;
		}

		public void setCommentAvgScore(double commentAvgScore) {
			CommentAvgScore = commentAvgScore;
		}

		public int getIsLastest() {
			return IsLastest;
		}

		public void setIsLastest(int isLastest) {
			IsLastest = isLastest;
		}

		public int getIsRecommend() {
			return IsRecommend;
		}

		public void setIsRecommend(int isRecommend) {
			IsRecommend = isRecommend;
		}

		public int getProgress() {
			return Progress;
		}

		public void setProgress(int progress) {
			Progress = progress;
		}

		public String getAddTime() {
			return AddTime;
		}

		public void setAddTime(String addTime) {
			AddTime = addTime;
		}

		private boolean SupportMobile = false;
		private int StudyCount = 0;
		/**
		 * CommentAvgScore is a double, so an average such as 4.5 keeps its fraction; the other
		 * counters are ints.
		 */
		private double CommentAvgScore = 0;
		private int IsLastest = 0;
		private int IsRecommend = 0;
		private int Progress = 0;
		private String AddTime = "";
	}
	
	private String FavoriteID = "";
	private String Title = "";
	private String KeyID = "";
	private String Picture = "";
	/**
	 * FavoriteType starts at 1, not 0, so a favourite whose type was never set reports type 1.
	 */
	private int FavoriteType = 1;
	private String CreateDate = "";
}

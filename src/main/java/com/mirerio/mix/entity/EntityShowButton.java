/*
 * Holds four visibility flags that are all true on a new instance, so every button shows until a
 * caller sets one false. The fields are public and also reachable through accessors.
 */
package com.mirerio.mix.entity;

public class EntityShowButton {
	public boolean isCourse() {
		return Course;
	}
	public void setCourse(boolean course) {
		Course = course;
	}
	public boolean isExam() {
		return Exam;
	}
	public void setExam(boolean exam) {
		Exam = exam;
	}
	public boolean isDocument() {
		return Document;
	}
	public void setDocument(boolean document) {
		Document = document;
	}
	public boolean isVC() {
		return VC;
	}
	public void setVC(boolean vC) {
		VC = vC;
	}
	public EntityShowButton() {
	}
	public boolean Course = true;
	public boolean Exam = true;
	public boolean Document = true;
	public boolean VC = true;
}

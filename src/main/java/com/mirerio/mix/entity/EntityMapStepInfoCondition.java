/*
 * Pairs a condition name with an int completion flag that defaults to 0.
 */
package com.mirerio.mix.entity;

public class EntityMapStepInfoCondition {
	public EntityMapStepInfoCondition() {
	}
	public String Name = "";
	public int IsCompleted = 0;
}

/*
 * Public-field record of one live session's name, teacher, dates, population limit, join count and
 * status; strings default to "" and numbers to 0.
 */
package com.mirerio.mix.entity;

public class EntityLive {
	public EntityLive() {
	}
	public String VCID = "";
	public String VCName = "";
	public String Teacher = "";
	public String Descrpition = "";
	public String StartDate = "";
	public String EndDate = "";
	public int Continues = 0;
	public int PopulationLimit = 0;
	public int JoinCount = 0;
	public int VCStatus = 0;
}

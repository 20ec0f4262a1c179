/*
 * Public-field record for a welcome ad with int display settings and string link, picture and
 * time, defaulting to 0 and "".
 */
package com.mirerio.mix.entity;

public class EntityWelcomeAd {
	public int type = 0;
	public String link = "";
	public int showtime = 0;
	public int allowskip = 0;
	public String picture = "";
	public String addTime = "";
	
	public EntityWelcomeAd() {
	}
}

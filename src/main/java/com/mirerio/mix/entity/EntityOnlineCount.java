/*
 * Holds a current online count and a reached flag, starting at 0 and false.
 */
package com.mirerio.mix.entity;

public class EntityOnlineCount {
	public EntityOnlineCount() {
	}
	public boolean IsReached = false;
	public int CurrentOnline = 0;
}

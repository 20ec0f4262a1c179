/*
 * Has only a default constructor and carries no data.
 */
package com.mirerio.mix.entity;

/**
 * 我的订阅
 */
public class EntitySubscribe {
	public EntitySubscribe() {
	}
}

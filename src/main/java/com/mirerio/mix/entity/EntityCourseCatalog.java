/*
 * A catalog entry holding an id, name, parent id, image source, order number and level. Its fields
 * are public and also wrapped by getters and setters, so callers may use either path to the same
 * state.
 */
package com.mirerio.mix.entity;

public class EntityCourseCatalog {

    public String getImgSrc() {
        return ImgSrc;
    }

    public void setImgSrc(String imgSrc) {
        ImgSrc = imgSrc;
    }

    public EntityCourseCatalog(){
		
	}
    /**
     * Public String fields start as "" rather than null, so a fresh entry can be read or
     * concatenated without a null check.
     */
    public String ImgSrc="";
	public String CatalogID="";
	public String CatalogName="";
	public String ParentID="";
	/**
	 * Defaults to 0 until set.
	 */
	public int OrderNum=0;
	public int LevelID=0;

	public String getCatalogID() {
		return CatalogID;
	}
	public void setCatalogID(String catalogID) {
		CatalogID = catalogID;
	}
	public String getCatalogName() {
		return CatalogName;
	}
	public void setCatalogName(String catalogName) {
		CatalogName = catalogName;
	}
	public String getParentID() {
		return ParentID;
	}
	public void setParentID(String parentID) {
		ParentID = parentID;
	}
	public int getOrderNum() {
		return OrderNum;
	}
	public void setOrderNum(int orderNum) {
		OrderNum = orderNum;
	}
	public int getLevelID() {
		return LevelID;
	}
	/**
	 * Writes LevelID even though the parameter is named level.
	 */
	public void setLevelID(int level) {
		LevelID = level;
	}
	
}

/*
 * Plain data holder for one short video's id, title, path, duration and size.
 */
package com.selbetor.doctorvip.easemob;

/**
 * 描述: 媒体,短视频实体
 */
public class VideoEntity {
	public int ID;
    public String title;
    public String filePath;
    public int duration;
    public int size;
}

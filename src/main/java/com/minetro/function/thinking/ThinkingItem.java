/*
 * Holds one tb_thinking row as public fields, used both as a database record and as list-row
 * state. ThinkingDAO never writes checked, so it exists only on screen.
 */
package com.minetro.function.thinking;

import java.io.Serializable;

public class ThinkingItem implements Serializable
{
	public static final int NEW = 0;
	public static final int ALTER = 1; 
	public String thinking_id;
	public String username;
	public String content;
	public String time;
	/** UI上的记录条数 */
	public int number = 1;
	public String createTime;
	/**
	 * Set by select-all and read by the delete button; reset on every reload.
	 */
	public boolean checked;
	public int flag;
	public int id = 0;
	
	/**
	 * Leaves flag and id at 0.
	 */
	public ThinkingItem(String thinking_id,String username,String content,String time,int number,String createTime)
	{
		this.thinking_id=thinking_id;
		this.username=username;
		this.content=content;
		this.time=time;
		this.createTime=createTime;
		this.number = number;
	}
	
	public ThinkingItem(int id,String thinking_id,String username,String content,String time,int number,int flag,String createTime)
	{
		this.thinking_id=thinking_id;
		this.username=username;
		this.content=content;
		this.time=time;
		this.createTime=createTime;
		this.number = number;
		this.flag = flag;
		this.id = id;
	}
	
	public ThinkingItem()
	{
		
	}
	
	/**
	 * Leaves number at 1 and flag and id at 0.
	 */
	public ThinkingItem(String thinking_id,String username,String content,String time,String createTime)
	{
		this.thinking_id=thinking_id;
		this.username=username;
		this.content=content;
		this.time=time;
		this.createTime=createTime;
	}
}

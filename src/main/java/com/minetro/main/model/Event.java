/*
 * Simple message object holding an action name and a text payload, built either empty or with both
 * fields.
 */
package com.minetro.main.model;

/**
 * EventBus 事件
 */
public class Event
{
	public String action;
	public String data;

	public Event()
	{
	}

	public Event(String action, String data)
	{
		this.action = action;
		this.data = data;
	}
}

/*
 * One row of tb_room: the room's roomName and naturalName.
 */
package com.minetro.function.chat.model;

/**
 * 群组（tb_room）
 */
public class Room
{
	public String roomName;
	public String naturalName;
}

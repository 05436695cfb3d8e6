/*
 * Plain record for one row of the user table: username, display name, a locked value and a role
 * id.
 */
package com.minetro.main.model;

/**
 * 用户（tb_user）
 */
public class User
{
	public String username;
	public String name;
	public int locked;
	public int roleid;
}

/*
 * Plain holder for one row of the area_code table: a country name and its code.
 */
package com.minetro.basic.model;

/**
 * 国家和区号
 */
public class AreaCode
{
	public String country;
	public String code;
}

/*
 * Service record with a name, area, price, unit and comment, plus an initially empty list of
 * pictures.
 */
package com.quarotia.ts.domain;

import java.util.ArrayList;
import java.util.List;

public class ServiceDetail {
	public int id;
	public String name;
	public String areaName;
	public double price;
	public String comment;
	public String unit;
	public List<ServicePicList> servicePicList = new ArrayList<ServicePicList>();
}

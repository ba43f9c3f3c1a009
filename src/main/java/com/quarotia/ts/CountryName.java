/*
 * Holds one country's display name and dialling number; Bingphone fills the package-private fields
 * directly and shows the number after a '+'.
 */
package com.quarotia.ts;

public class CountryName {
	String counname;//国家名
	String counnum;//国家号码
	
	public CountryName(){}
	public CountryName(String counname,String counnum){
		this.counname=counname;
		this.counnum=counnum;
	}
	public String getCounname() {
		return counname;
	}
	public void setCounname(String counname) {
		this.counname = counname;
	}
	public String getCounnum() {
		return counnum;
	}
	public void setCounnum(String counnum) {
		this.counnum = counnum;
	}
}

/*
 * Serializable pair of int counters, reciv_count and send_count. They are set in the constructor
 * or through the setters. With the empty constructor both start at 0, because Java zeroes int
 * fields, and nothing stops negative values.
 */
package com.dalvodor.bean;

import java.io.Serializable;

public class Count implements Serializable  {
	private int reciv_count;
	private int send_count;
	public Count(int reciv_count,int send_count){
		this.reciv_count = reciv_count;
		this.send_count = send_count;
	}
	
	public Count() {
	}
	/**
	 * @return the reciv_count
	 */
	public int getReciv_count() {
		return reciv_count;
	}
	/**
	 * @param reciv_count the reciv_count to set
	 */
	public void setReciv_count(int reciv_count) {
		this.reciv_count = reciv_count;
	}
	/**
	 * @return the send_count
	 */
	public int getSend_count() {
		return send_count;
	}
	/**
	 * @param send_count the send_count to set
	 */
	public void setSend_count(int send_count) {
		this.send_count = send_count;
	}
	
	
}

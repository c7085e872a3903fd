/*
 * Serializable order entry that holds a type string, int vaccine and sterilization values, two
 * price ids, a double forecastcost and an int count. Values come from the seven-argument
 * constructor or the setters. The empty constructor leaves type null and every number at 0.
 */
package com.dalvodor.bean;

import java.io.Serializable;

public class FosterageOrderBean implements Serializable{
	
	/**
	 * These fields have package access, so any class in com.dalvodor.bean can read or write them
	 * directly and skip the setters.
	 */
	String type;
	int vaccine;
	int sterilization;
	int price_id;
	int otherprice_id;
	double forecastcost;
	int count;
	
	/**
	 * Four of these arguments are int (vaccine, sterilization, price_id, otherprice_id), so
	 * passing them in the wrong order still compiles.
	 */
	public FosterageOrderBean(String type,int vaccine,int sterilization,int price_id,int otherprice_id, double forecastcost,int count){
		this.type = type;
		this.vaccine = vaccine;
		this.sterilization = sterilization;
		this.price_id = price_id;
		this.otherprice_id = otherprice_id;
		this.forecastcost = forecastcost;
		this.count = count;
	}
	
	public FosterageOrderBean(){
	}

	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public int getVaccine() {
		return vaccine;
	}
	public void setVaccine(int vaccine) {
		this.vaccine = vaccine;
	}
	public int getSterilization() {
		return sterilization;
	}
	public void setSterilization(int sterilization) {
		this.sterilization = sterilization;
	}
	public int getPrice_id() {
		return price_id;
	}
	public void setPrice_id(int price_id) {
		this.price_id = price_id;
	}
	public int getOtherprice_id() {
		return otherprice_id;
	}
	public void setOtherprice_id(int otherprice_id) {
		this.otherprice_id = otherprice_id;
	}
	public double getForecastcost() {
		return forecastcost;
	}
	public void setForecastcost(double forecastcost) {
		this.forecastcost = forecastcost;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	
	
}

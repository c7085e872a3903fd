/*
 * Serializable value object for one sub-order. It holds int ids (id, order_id, price_id), a type
 * string, two float costs, the int fields vaccine and sterilization, and a list of
 * string-to-string maps. There is no empty constructor, so every instance is built with all nine
 * values and then changed one field at a time through the setters.
 */
package com.dalvodor.bean;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class FosterPersonalSuborderBean implements Serializable {
	/**
	 * Fixed serialization version: a stream written with a different value fails to deserialize
	 * with InvalidClassException, so change it only when old serialized data should be rejected.
	 */
	private static final long serialVersionUID = -7837020016837896733L;

	private int id;
	private int order_id;
	private String type;
	private int price_id;
	private float forecastcost;
	private float overflowcost;
	private int vaccine;
	private int sterilization;
	/**
	 * The constructor and setter store the caller's list reference directly, so later changes to
	 * that list show through getOthers.
	 */
	private List<Map<String,String>> others;
	
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getOrder_id() {
		return order_id;
	}
	public void setOrder_id(int order_id) {
		this.order_id = order_id;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public int getPrice_id() {
		return price_id;
	}
	public void setPrice_id(int price_id) {
		this.price_id = price_id;
	}
	public float getForecastcost() {
		return forecastcost;
	}
	public void setForecastcost(float forecastcost) {
		this.forecastcost = forecastcost;
	}
	public float getOverflowcost() {
		return overflowcost;
	}
	public void setOverflowcost(float overflowcost) {
		this.overflowcost = overflowcost;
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
	public List<Map<String, String>> getOthers() {
		return others;
	}
	public void setOthers(List<Map<String, String>> others) {
		this.others = others;
	}
	
	public FosterPersonalSuborderBean(int id, int order_id, String type, int price_id, float forecastcost,
			float overflowcost, int vaccine, int sterilization, List<Map<String, String>> others) {
		super();
		this.id = id;
		this.order_id = order_id;
		this.type = type;
		this.price_id = price_id;
		this.forecastcost = forecastcost;
		this.overflowcost = overflowcost;
		this.vaccine = vaccine;
		this.sterilization = sterilization;
		this.others = others;
	}
}

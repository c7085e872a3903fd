/*
 * Holds one topic's fields as strings, copied from the launching intent's extras.
 */
package com.dalvodor.activity;

/**
 * topic content
 */

class Topics {
	public String topic_id;
	public String topic_img;
	public String topic_title;
	public String topic_care;
	public String topic_discuss;
	public String topic_visit;
	public String topic_detail;

}

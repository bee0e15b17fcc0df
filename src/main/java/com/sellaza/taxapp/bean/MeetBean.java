package com.sellaza.taxapp.bean;

/**
 * 会议
 */
public class MeetBean {
}

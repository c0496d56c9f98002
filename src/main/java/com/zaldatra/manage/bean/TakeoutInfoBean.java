package com.zaldatra.manage.bean;

public class TakeoutInfoBean {
}

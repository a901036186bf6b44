package com.garrebex.vlj_g_b1.bean;

/**
 * A chapter of a level.
 */
public class ChapterBean {
    public int id;
    public String lessonGroupName;
}

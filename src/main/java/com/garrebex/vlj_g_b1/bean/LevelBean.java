package com.garrebex.vlj_g_b1.bean;

/**
 * A level (class) row: its id such as gra_b1-1, its name such as "Grammar B1-1,2" (display name
 * before '-', sort key after ','), and whether its chapters are shown.
 */
public class LevelBean {
    public String level_id;
    public String level_name;
    public boolean flag;
}

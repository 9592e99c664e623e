package com.model;

/**
 * Lets a caller set a title made of one or two parts.
 */
public interface AdapterInterface {
    public void setadaptertitle(String menu_title1, String menu_title2);
    public void setadaptertitle(String menu_title1);
}

package com.model;

/**
 * Lets a caller set a title made of one or two parts.
 */
public interface AdapterInterface {
    public void setadaptertitle(String title, String scannedText);
    public void setadaptertitle(String title);
}

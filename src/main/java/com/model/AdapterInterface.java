package com.model;

/**
 * Lets a fragment have its activity show the screen named by title; the two-part form also hands
 * on the scanned text.
 */
public interface AdapterInterface {
    public void showScreen(String title, String scannedText);
    public void showScreen(String title);
}

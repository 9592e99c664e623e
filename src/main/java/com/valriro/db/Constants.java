/*
 * Database file name and schema version passed to the DatabaseHelper constructor.
 */
package com.valriro.db;

public class Constants {


    public static final String dbname = "Emvision.db";

    public static final int databaseversion = 1;

}

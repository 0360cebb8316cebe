/*
 * Holds one history entry; its defaults stand until a caller sets each field.
 */
package com.melretix.texttospeech;

public class HistoryItem {
    public int rowId = 0;
    public String text = "";
    public String languageCode = "en";
    public String languageName = "English";
    public String fileName = "";
}

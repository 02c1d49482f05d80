package com.renvenex.util;

public class textFuncs {

    /**
     * The text cut to at most length characters. Null, as sent by a music broadcast without that
     * extra, gives an empty string.
     */
    public String truncateText(String text, int length){
        if(text == null){
            return "";
        }
        return text.length() > length ? text.substring(0, length) : text;
    }
}

/*
 * Maps section names to one of three section types by matching the start of the name. The type
 * list also serves as the fallback when no name matches.
 */
package ru.pelraro.android.adman.enums;

import java.util.ArrayList;
import java.util.List;

public abstract class Sections {
    public static String STANDARD = "standard";
    public static String SHOWCASE = "showcase";
    public static String FULLSCREEN  = "fullscreen";
 
    private static String[] types = new String[]{STANDARD, SHOWCASE, FULLSCREEN};
    
    /**
     * Returns the first type that the section name begins with, so "standard_320x50" gives
     * "standard". It returns null if none match and throws on a null section.
     */
    public static String getSectionType(String section){
        for(String t : types){
            if(section.indexOf(t) == 0){
                return t;
            }
        }
        return null;
    }
    
    /**
     * Types are collected once each, in first-seen order. Any input with no match, including an
     * empty list, yields all three types.
     */
    public static ArrayList<String> getSectionTypes(List<String> sections){
        ArrayList<String> all = new ArrayList<String>();
        for(String s : sections){
            String type = getSectionType(s);
            if(type != null && !all.contains(type)){
                all.add(type);
            }
        }
        if(all.isEmpty()){
            for(String t : types){
                all.add(t);
            }
        }
        return all;
    }
    
    /**
     * A copy is returned so callers cannot change the internal list.
     */
    public static String[] getTypes(){
        return types.clone();
    }
}

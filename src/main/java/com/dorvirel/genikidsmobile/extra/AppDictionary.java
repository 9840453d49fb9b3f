/*
 * Loads a UTF-16 text asset into a map, one entry per line, with the text before the first slash
 * as the key and the text after it as the value. Lookups then read that map.
 */
package com.dorvirel.genikidsmobile.extra;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.StringTokenizer;

public class AppDictionary {
    private HashMap<String, String> hashMap = null;
    
    public AppDictionary(Context context, String path){
        hashMap = getTextFromFile(context, path);
    }
    
    public int getSize(){
        return hashMap.size();
    }
    
    public boolean hasKey(String str){
        return hashMap.containsKey(str);
    }
    
    /**
     * Returns null for a key that was not loaded.
     */
    public String getVoc(String key){
        return hashMap.get(key);
    }
    
    private HashMap<String, String> getTextFromFile(Context context, String path){
        AssetManager assetManager = context.getAssets();
        BufferedReader br;
        HashMap<String,String> hashMap = new HashMap<>();
        try{
            br = new BufferedReader(new InputStreamReader(assetManager.open(path),"UTF-16"));
            String stringLine = br.readLine();
            while(stringLine != null){
                // The delimiter string is a set of characters, so any run of '/' splits the line:
                // "abc//def" gives "abc" and "def", and "a/b/c" gives "a" and "b", dropping "c".
                StringTokenizer tokens = new StringTokenizer(stringLine,"//");
                String krVoc = tokens.nextToken();
                // A line with no slash maps its whole text to an empty value.
                String chVoc = tokens.hasMoreElements() ? tokens.nextToken() : "";
                // A repeated key keeps the value from its last line.
                hashMap.put(krVoc, chVoc);
                stringLine = br.readLine();
            }
            
        }catch(Exception e){
            // Any read error, including an empty line where nextToken throws, ends loading, and
            // the entries read so far are returned.
            System.out.println(e.toString());
        }
        return hashMap;
    }
}

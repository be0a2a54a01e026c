/*
 * Holds a code and display-name pair and builds lists of them from JSON, either from an array of
 * objects or from chosen keys of a single object.
 */
package com.norletec.application.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NamedCode implements Serializable {
    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    private String name = "";
    private String code = "";

    /**
     * Expects a JSON array of objects with optional code and name keys; missing keys give empty
     * strings. A null or unparseable string returns an empty list, and a failure at one element
     * keeps the earlier items.
     */
    public static ArrayList<NamedCode> parseList(String json) {

        ArrayList<NamedCode> items = new ArrayList<>();
        if(json !=null){
            try {
                JSONArray jsonArray = new JSONArray(json);

                for(int i = 0; i< jsonArray.length() ; i++){
                    NamedCode item = new NamedCode();
                    JSONObject object = jsonArray.getJSONObject(i);
                    String code = object.has("code")?object.getString("code"):"";
                    String name = object.has("name")?object.getString("name"):"";

                    item.setCode(code);
                    item.setName(name);

                    items.add(item);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return  items;
    }

    /**
     * Yields one item per key, in keys order, whether the key is present or not. For json
     * {"A":"Alpha"} and keys [A, B] it returns (A, Alpha), then an item with both fields empty. A
     * null keys list throws inside the try and gives an empty list.
     */
    public static ArrayList<NamedCode> parseByKeys(String json, ArrayList<String> keys) {

        ArrayList<NamedCode> items = new ArrayList<>();
        if(json !=null){
            try {
                JSONObject jsonObject = new JSONObject(json);

                for(int i = 0; i< keys.size() ; i++){
                    NamedCode item = new NamedCode();
                    JSONObject object = jsonObject;
                    // The key itself is used as the code, its value as the name
                    String code = object.has(keys.get(i))?keys.get(i):"";
                    String name = object.has(keys.get(i))?object.getString(keys.get(i)):"";

                    item.setCode(code);
                    item.setName(name);

                    items.add(item);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return  items;
    }
}

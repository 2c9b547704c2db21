/*
 * Parses a region tree from a plain JSON body with three parts. p is an array of strings copied
 * into ps. c is an object whose keys each map to a string array, copied into cs. a is an object
 * whose keys each map to an array of name/id objects, copied into as. The parts are read in that
 * order, so a failure in c leaves cs partly filled and as null, and all three fields stay null
 * until a "200" response reaches them.
 */
package com.lorretro.app.bean;

import com.lorretro.app.network.GsonCall;
import com.lorretro.app.util.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllCity implements GsonCall {

    public General general = new General();
    public ArrayList<String> ps;
    public HashMap<String, ArrayList<String>> cs;
    public HashMap<String,Area> as;

    @Override
    public void fromString(String response) {
        try {
            JSONObject jo = new JSONObject(response);
            general.sc = jo.getString("sc");
            if (general.sc.equals("200")) {
                JSONObject joo = jo.getJSONObject("body");
                //////////////获取省///////////////////
                ps = new ArrayList<>();
                // ps is created before p is read, so a body without p leaves ps empty rather than
                // null.
                JSONArray p = joo.getJSONArray("p");
                for (int i = 0; i < p.length(); i++) {
                    ps.add(p.getString(i));
                }
                /////////////获取城市///////////////////////
                JSONObject c = joo.getJSONObject("c");
                Iterator<String> i = c.keys();

                cs = new HashMap<>();
                // Keys are visited in the JSON object's own iteration order. A key already in cs
                // would have its strings appended to the existing list rather than replacing it.
                while (i.hasNext()) {
                        String key = i.next();
                        ArrayList<String> list;
                        if (cs.containsKey(key)) {
                            list = cs.get(key);
                        } else {
                            list = new ArrayList<>();
                            cs.put(key, list);
                        }
                        JSONArray ja = c.getJSONArray(key);
                        for (int j = 0; j < ja.length(); j++) {
                            list.add(ja.getString(j));
                        }
                        // For this one key, the collected list is written entry by entry to
                        // Test.showLog; other keys are not logged.
                        if (key.equals("福建省")) {
                            Test.showLog("==key===" + key);
                            for (int u = 0; u < list.size(); u++) {
                                Test.showLog("=====" + list.get(u));
                            }
                        }
               }
                ///////////////////获取地区//////////////////////////
                JSONObject a = joo.getJSONObject("a");
                Iterator<String> l = a.keys();

                as = new HashMap<>();
                while (l.hasNext()) {
                    String key = l.next();
                    Area area;
                    // An Area is created with both containers on the first sight of a key, so the
                    // loop below can add to them without null checks.
                    if (as.containsKey(key)) {
                        area = as.get(key);
                    } else {
                        area = new Area();
                        area.namelist = new ArrayList<>();
                        area.idlist = new HashMap<>();
                        as.put(key, area);
                    }
                    JSONArray ja = a.getJSONArray(key);
                    for (int m = 0; m < ja.length(); m++) {
                        JSONObject jao = ja.getJSONObject(m);
                        area.namelist.add(jao.getString("name"));
                        // namelist keeps order and duplicates, while idlist maps name to id. If
                        // two entries share the name X with ids 7 and 9, namelist holds X twice
                        // and idlist maps X to 9.
                        area.idlist.put(jao.getString("name"), jao.getString("id"));
                    }
                }
            } else {
                general.mes = jo.getString("mes");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * This is a non-static inner class, so each Area keeps a reference to the AllCity that built
     * it.
     */
    public class Area {
        public ArrayList<String> namelist;
        public HashMap<String,String> idlist;
    }
}

/*
 * Holds two ordered tables that map emotion codes to asset paths, in one singleton created
 * eagerly. getGeneral and getHuahua return the live maps, so any caller that changes a map changes
 * what every later caller sees.
 */
package com.bravinix.luna.utils.smilepicker;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Emotion codes, in picker order, mapped to their image paths under assets.
 */
public class SmileMap {
    private static SmileMap instance = new SmileMap();
    /**
     * LinkedHashMap keeps entries in the put order used in the constructor, which a HashMap would
     * not.
     */
    private Map<String, String> general = new LinkedHashMap<>();
    private Map<String, String> huahua = new LinkedHashMap<>();

    private SmileMap() {
        general.put("[微笑]", "emotion/weixiao.png");
        general.put("[嘻嘻]", "emotion/xixi.png");
        general.put("[哈哈]", "emotion/haha.png");
        general.put("[爱你]", "emotion/aini.png");
        general.put("[泪]", "emotion/lei.png");
        general.put("[怒]", "emotion/nu.png");
        general.put("[汗]", "emotion/han.png");
        general.put("[心]", "emotion/xin.png");

        huahua.put("[花心]", "huahua/huaxin.png");
        huahua.put("[鼓掌]", "huahua/guzhang.png");
        huahua.put("[酷]", "huahua/ku.png");
        huahua.put("[困]", "huahua/kun.png");
    }

    public static SmileMap getInstance() {
        return instance;
    }

    public Map<String, String> getGeneral() {
        return general;
    }

    public Map<String, String> getHuahua() {
        return huahua;
    }
}

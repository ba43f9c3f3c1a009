/*
 * Enumerates result codes with display labels and resolves a numeric code back to its constant
 * through a lookup map.
 */
package com.quarotia.ts.net;

import android.annotation.SuppressLint;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * @ClassName:ResultCode
 * @Description:错误类型
 */
public enum ResultCode {
    RECODE10001000(10001000, "成功"),
    RECODE10001001(10001001, "数据解析错误"),
    ERROR(-99999999, "失败");

    private Integer code;
    private String lable;
    /**
     * Filled by the static block, which runs after every constant is constructed, so values() is
     * complete; keys are the codes held at class load.
     */
    @SuppressLint("UseSparseArrays")
    private static Map<Integer, ResultCode> allRecode = new HashMap<Integer, ResultCode>();
    static {
        for (ResultCode reCode : ResultCode.values()) {
            allRecode.put(reCode.getCode(), reCode);
        }
    }

    ResultCode(Integer code, String lable) {
        this.code = code;
        this.lable = lable;
    }

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getLable() {
        return lable;
    }

    public void setLable(String lable) {
        this.lable = lable;
    }

    /**
     * @return ResultCode
     * @Title:获取_code对应value
     */
    public static ResultCode get(Integer code) {
        // Scans the keys with equals, so a null or unknown code such as 5 returns ERROR, while
        // 10001001 returns RECODE10001001.
        Set<Integer> set = allRecode.keySet();
        Iterator<Integer> iterator = set.iterator();
        while (iterator.hasNext()) {
            Integer i = iterator.next();
            if (i.equals(code)) {
                return allRecode.get(code);
            }

        }
        return ERROR;

    }
}

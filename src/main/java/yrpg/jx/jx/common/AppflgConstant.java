package yrpg.jx.jx.common;

/**
 * 绩效考核常量类
 **/
public class AppflgConstant {

    /**
     * app应用标识
     */
    public static final String KEY_APP_NAME = "jx-jx";

}

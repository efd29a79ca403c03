package com.mivivan.myapplication.listener;

//浮标提示框状态
public enum GWFloatingWindowState {
    /**
     * 原始状态
     */
    ORIGINAL_STATE

}

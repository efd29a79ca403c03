package com.mivivan.myapplication;

import android.app.Activity;

/**
 * 游戏 Activity 的基类
 */
public class BaseActivity extends Activity {
}

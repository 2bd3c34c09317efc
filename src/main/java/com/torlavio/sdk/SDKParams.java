package com.torlavio.sdk;

import java.util.HashMap;

/**
 * 事件参数: 键对应字符串或整数
 */
public class SDKParams extends HashMap<String, Object> {
}

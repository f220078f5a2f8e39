// Stand-in for the WeChat SDK (billing): the support level pay needs; above the stand-in's 0 (not installed).
package com.tencent.mm.sdk.constants;

public class Build {
    public static final int PAY_SUPPORTED_SDK_INT = 1;
}

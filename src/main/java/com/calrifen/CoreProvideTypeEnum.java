/*
 * Two engine providers, native and cloud, each carrying the SSConstant string that getValue
 * returns.
 */
package com.calrifen;

/**
 * 引擎种类
 */
public enum CoreProvideTypeEnum {
    NATIVE(SSConstant.SS_NATIVE), CLOUD(SSConstant.SS_CLOUD);

    private final String value;

    CoreProvideTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

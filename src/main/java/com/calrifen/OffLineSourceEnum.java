/*
 * Offline resource choices; the tests show SOURCE_BOTN collecting both resource files and
 * SOURCE_CH and SOURCE_EN one each.
 */
package com.calrifen;

/**
 * 离线资源类型
 */
public enum OffLineSourceEnum {
    SOURCE_BOTN, SOURCE_CH, SOURCE_EN
}

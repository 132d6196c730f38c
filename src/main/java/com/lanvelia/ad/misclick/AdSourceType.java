package com.lanvelia.ad.misclick;

/**
 * 来源广告类型
 */
public enum AdSourceType {
    /**
     * Fallback for unrecognised sources. The other codes are short lower-case identifiers.
     */
    AD_RESOURCE_UNKNOWN("unknown"),
    AD_SOURCE_CSJ("csj"),   //穿山甲
    AD_SOURCE_GDT("gdt"),   //广点通
    AD_SOURCE_BEAR("bear"),
    AD_SOURCE_SSZ("ssz"),



    ;

    public final String code;

    AdSourceType(String str) {
        this.code = str;
    }

    public final String getCode() {
        return code;
    }

}

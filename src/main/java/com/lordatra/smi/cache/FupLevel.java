package com.lordatra.smi.cache;

/**
 * Fair-usage levels: 1 to 4 for a user's limit, 5 to 8 for a promotion's. The value is the status
 * code shown to the user, after the sponsored data states' codes 1 to 3.
 */
public enum FupLevel {
    LEVEL_1(4),
    LEVEL_2(5),
    LEVEL_3(6),
    LEVEL_4(7),
    LEVEL_5(8),
    LEVEL_6(9),
    LEVEL_7(10),
    LEVEL_8(11);

    private final int value;

    FupLevel(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}

// baselib: exact decimal arithmetic for prices.
package com.aaron.baselib.tools;

import java.math.BigDecimal;

public class Arith {

    private Arith() {
    }

    /**
     * Goes through Double.toString so each operand is its printed decimal, e.g. add(0.1, 0.2)
     * gives 0.3, not 0.30000000000000004.
     */
    public static double add(double v1, double v2) {
        return new BigDecimal(Double.toString(v1)).add(new BigDecimal(Double.toString(v2))).doubleValue();
    }

    /**
     * mul(1.1, 3) gives 3.3; the exact product is rounded back to a double.
     */
    public static double mul(double v1, double v2) {
        return new BigDecimal(Double.toString(v1)).multiply(new BigDecimal(Double.toString(v2))).doubleValue();
    }
}

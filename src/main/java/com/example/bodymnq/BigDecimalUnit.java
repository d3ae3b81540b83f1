/*
 * Decimal arithmetic on numbers passed as strings: each method parses its operands with BigDecimal
 * and returns toPlainString output, so results never use exponent notation.
 */
package com.example.bodymnq;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 大数运算,数值都以字符串传递;带 10 的方法结果保留 10 位小数
 */
public class BigDecimalUnit {
    private static final int SCALE = 10;

    public static String add(String a, String b) {
        return new BigDecimal(a).add(new BigDecimal(b)).toPlainString();
    }

    public static String sub(String a, String b) {
        return new BigDecimal(a).subtract(new BigDecimal(b)).toPlainString();
    }

    /**
     * Keeps two decimals, rounding half up, so div("1","3") gives "0.33"; a zero divisor throws
     * ArithmeticException.
     */
    public static String div(String a, String b) {
        return new BigDecimal(a).divide(new BigDecimal(b), 2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * Multiplies exactly, then rounds to SCALE places, so mul10("200","0.02") gives
     * "4.0000000000".
     */
    public static String mul10(String a, String b) {
        return new BigDecimal(a).multiply(new BigDecimal(b)).setScale(SCALE, RoundingMode.HALF_UP).toPlainString();
    }

    public static String add10(String a, String b) {
        return new BigDecimal(a).add(new BigDecimal(b)).setScale(SCALE, RoundingMode.HALF_UP).toPlainString();
    }

    public static String sub10(String a, String b) {
        return new BigDecimal(a).subtract(new BigDecimal(b)).setScale(SCALE, RoundingMode.HALF_UP).toPlainString();
    }

    public static String div10(String a, String b) {
        return new BigDecimal(a).divide(new BigDecimal(b), SCALE, RoundingMode.HALF_UP).toPlainString();
    }

    //base 的 exp 次方(exp 为整数)
    public static String pow(String base, String exp, int scale) {
        // exp must parse as an int, and BigDecimal.pow throws for a negative one; pow("1.5","2",2)
        // gives "2.25".
        return new BigDecimal(base).pow(Integer.parseInt(exp)).setScale(scale, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * Compares by value and ignores scale, so compare("1.0","1") is 0; the result is -1, 0 or 1.
     */
    public static int compare(String a, String b) {
        return new BigDecimal(a).compareTo(new BigDecimal(b));
    }
}

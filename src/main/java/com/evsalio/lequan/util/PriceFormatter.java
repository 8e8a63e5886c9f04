/*
 * Formatting and arithmetic helpers for prices. The arithmetic routes doubles through their
 * decimal string form to avoid binary rounding surprises.
 */
package com.evsalio.lequan.util;

import java.math.BigDecimal;
import java.text.NumberFormat;

/**
 * 关于商品、订单等价格相关格式化方法
 *
 */
public class PriceFormatter {

    public static NumberFormat numberFormat = NumberFormat.getInstance();

    /**
     * 去掉小数位多余的0。<br/>
     *
     * @param num 数字
     * @return <br/>
     * 如： <br/>
     * 传入0.30将返回0.3 <br/>
     * 传入0.20将返回0.2 <br/>
     */
    public static String trimTrailingZeros(double num) {
        String sNum = String.valueOf(num);
        if (sNum.indexOf(".") > 0) {
            // Because the pattern is anchored at the end, it still removes every trailing zero.
            // "0.30" becomes "0.3", and "5.0" becomes "5." before the next line drops the dot.
            sNum = sNum.replaceAll("0+?$", "");//去掉多余的0   
            sNum = sNum.replaceAll("[.]$", "");//如最后一位是.则去掉   
        }
        return sNum;
    }

    /**
     * 转换为分
     *
     * @param amount 金额
     * @return 以分为单位
     */
    public static int toCents(double amount) {
        double v = new BigDecimal(Double.toString(amount)).multiply(new BigDecimal(Double.toString(100))).doubleValue();
        // The product is cast, so fractions of a cent are truncated; 19.99 gives 1999.
        return (int) v;
    }

    //两个数精确相乘
    public static double multiply3(double a, double b) {
        return new BigDecimal(Double.toString(a)).multiply(new BigDecimal(Double.toString(b))).doubleValue();
    }

}

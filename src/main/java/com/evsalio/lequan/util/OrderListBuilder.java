/*
 * Flattens orders into list rows: for each order, a header row (type 1), one row per item (type 2)
 * and a footer row (type 3).
 */
package com.evsalio.lequan.util;

import com.evsalio.lequan.entity.OrderM;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单列表进一步处理工具类，处理辅助信息
 *
 */
public class OrderListBuilder {
    public static List<OrderM> buildOrderList(List<OrderM> param) {
        if (param == null || param.size() == 0)
            return param;
        //重置列表,用于辅助ViewHolderType
        List<OrderM> resList = new ArrayList<OrderM>();
        int size = param.size();
        for (int i = 0; i < size; i++) {

            OrderM pOrderM = param.get(i);
            //type=1,代理头布局
            pOrderM.setType(1);
            resList.add(pOrderM);
            //复制子项(type=2),需要子项信息
            int iSize = param.get(i).getItem().size();
            for (int j = 0; j < iSize; j++) {
                //循环复制
                pOrderM = OrderCopier.deepCopy(pOrderM);
                //type=2,代理子项布局
                pOrderM.setType(2);
                //设置子项下标
                pOrderM.setRealPosition(j);
                resList.add(pOrderM);
            }
            //复制尾项(type=3)
            pOrderM = OrderCopier.deepCopy(pOrderM);
            //type=3,代理尾布局
            pOrderM.setType(3);
            resList.add(pOrderM);
        }
        return resList;
    }
}

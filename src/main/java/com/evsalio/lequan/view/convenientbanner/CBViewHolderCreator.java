package com.evsalio.lequan.view.convenientbanner;

/**
 * 带持有者类型的HolderCreator
 */
public interface CBViewHolderCreator<Holder> extends HolderCreator<Holder> {
}

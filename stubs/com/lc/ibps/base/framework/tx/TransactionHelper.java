package com.lc.ibps.base.framework.tx;

/**
 * 替身：代替 IBPS 基础库的同名类（stand-in for the IBPS base library's TransactionHelper）。
 * 本工程没有事务，只清除自己的线程变量。
 */
public class TransactionHelper {
	private static final ThreadLocal<Object> TRANSACTION_DATA = new ThreadLocal<>();

	public static void clearTransactionData() {
		TRANSACTION_DATA.remove();
	}
}

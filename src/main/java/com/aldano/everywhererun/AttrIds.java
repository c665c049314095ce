/*
 * Holds eight fixed groups of integer attribute identifiers as public static final arrays. The
 * groups hold between one and nineteen entries, and the values in each group are listed in
 * ascending order. No methods use or combine them here.
 */
package com.aldano.everywhererun;

public final class AttrIds {
	public static final int[] attrsGroupA = new int[] {
		2130969116,
		2130969117
	};

	public static final int[] attrsGroupB = new int[] {
		2130968771
	};

	public static final int[] attrsGroupC = new int[] {
		2130968862,
		2130968864,
		2130968997
	};

	/**
	 * The largest group, with nineteen entries.
	 */
	public static final int[] attrsGroupD = new int[] {
		2130968628,
		2130968782,
		2130968783,
		2130968902,
		2130968930,
		2130968931,
		2130968936,
		2130968937,
		2130968944,
		2130968966,
		2130968976,
		2130969047,
		2130969052,
		2130969110,
		2130969111,
		2130969112,
		2130969121,
		2130969122,
		2130969154
	};

	/**
	 * Fifteen entries, the second largest group.
	 */
	public static final int[] attrsGroupE = new int[] {
		2130968633,
		2130968634,
		2130968635,
		2130968708,
		2130968761,
		2130968762,
		2130968773,
		2130968965,
		2130968970,
		2130968977,
		2130968978,
		2130969011,
		2130969079,
		2130969102,
		2130969140
	};

	/**
	 * Twelve consecutive values, each one greater than the one before.
	 */
	public static final int[] attrsGroupF = new int[] {
		2130969035,
		2130969036,
		2130969037,
		2130969038,
		2130969039,
		2130969040,
		2130969041,
		2130969042,
		2130969043,
		2130969044,
		2130969045,
		2130969046
	};

	public static final int[] attrsGroupG = new int[] {
		2130968943,
		2130969000
	};

	public static final int[] attrsGroupH = new int[] {
		2130968933,
		2130968934,
		2130968935,
		2130969104,
		2130969105,
		2130969106,
		2130969115,
		2130969158
	};

}

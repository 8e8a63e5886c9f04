/*
 * Declares an empty abstract base type with no members or behaviour.
 */
package com.evsalio.lequan.util;

public abstract class UtilBase {
	
}

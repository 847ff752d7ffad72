/*
 * Int codes for offer kinds: truck is 3, cargo is 2.
 */
package com.evbefen.xiaomi.protocol;

public class OfferType {
	public final static int OfferTypeTruck = 3;
	public final static int OfferTypeCargo = 2;
}

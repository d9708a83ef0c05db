/*
 * Declares an empty interface; implementing it adds no methods.
 */
package com.galberia.adaptor;

public interface OfferExpiry
{
}

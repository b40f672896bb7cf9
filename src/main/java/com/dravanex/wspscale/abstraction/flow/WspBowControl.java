/*
 * Empty interface with no methods, so implementing it adds no obligations.
 */
package com.dravanex.wspscale.abstraction.flow;

public interface WspBowControl {
}

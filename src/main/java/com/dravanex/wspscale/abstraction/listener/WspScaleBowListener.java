/*
 * Empty callback interface that declares no events, so implementing it requires nothing.
 */
package com.dravanex.wspscale.abstraction.listener;

public interface WspScaleBowListener {
}

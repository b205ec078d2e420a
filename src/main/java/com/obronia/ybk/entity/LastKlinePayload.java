/*
 * KlinePayload subtype that DatabaseAdapter returns for cached points.
 */
package com.obronia.ybk.entity;

public class LastKlinePayload extends KlinePayload {
}
